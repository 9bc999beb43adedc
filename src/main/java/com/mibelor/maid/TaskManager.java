package com.mibelor.maid;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the download tasks that are running; when the last one ends the idle callback runs (the
 * download service stops itself).
 */
public class TaskManager {
    private final Set<Object> tasks = new HashSet<>();
    private final Runnable onIdle;

    public TaskManager(Runnable onIdle) {
        this.onIdle = onIdle;
    }

    public void addTask(Object task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void removeTask(Object task) {
        boolean idle;
        synchronized (tasks) {
            idle = tasks.remove(task) && tasks.isEmpty();
        }
        if (idle && onIdle != null) {
            onIdle.run();
        }
    }

    public int getTaskCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }
}
