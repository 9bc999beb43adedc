package com.mibelor.maid.main.model;

/**
 * Result of starting a task's payment, sent to the tasks as message 4. The report key names the
 * event reported on success.
 */
public class TaskResult {
    private final int taskId;
    private final boolean success;
    private final String reportKey;

    public TaskResult(int taskId, boolean success, String reportKey) {
        this.taskId = taskId;
        this.success = success;
        this.reportKey = reportKey;
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReportKey() {
        return reportKey;
    }
}
