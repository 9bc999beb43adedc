package com.mibelor.maid.main.model;

import android.os.Message;

/**
 * A request queued in PlatService. The id comes from PlatService.nextId(); the client id is the
 * caller's own id for the request, sent back in every result broadcast. A task leaves the queue
 * once it is finished or timed out.
 */
public abstract class PayTask {
    private final int taskId;
    private final String clientId;
    private boolean finished = false;
    private boolean handled = false;

    protected PayTask(String clientId) {
        this.taskId = PlatService.nextId();
        this.clientId = clientId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getId() {
        return taskId;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** Set once the result has been delivered to the caller. */
    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public abstract boolean isTimeout();

    public abstract void onTimeout();

    public abstract void handleMessage(Message msg);

    public abstract void start();
}
