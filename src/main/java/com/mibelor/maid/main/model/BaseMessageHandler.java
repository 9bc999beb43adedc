package com.mibelor.maid.main.model;

import android.os.Message;

/**
 * One state of a PayTask. The task passes every message to its current state; a state that
 * stays longer than its timeout makes the task time out.
 */
public abstract class BaseMessageHandler {
    /** In milliseconds; a state that sets none gives up after a minute. */
    private long timeout = 60000L;
    private long enterTime = System.currentTimeMillis();

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /** Called by the task when it enters this state; restarts the timeout clock. */
    void onEnter() {
        enterTime = System.currentTimeMillis();
    }

    public boolean isTimeout() {
        return System.currentTimeMillis() - enterTime > timeout;
    }

    public abstract void handleMessage(PayTask task, Message msg);
}
