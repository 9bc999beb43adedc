package com.mibelor.maid.main;

import java.util.concurrent.Future;

/**
 * Handle of a request running in the background; cancel stops it if it has not finished.
 */
public class RequestHandle {
    private final Future<?> future;

    public RequestHandle(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
