package com.galtenor.kxqp.utils;

/** Told when a worker thread starts and ends, so its host knows when it is idle. */
public interface ThreadListener {
    void onThreadStart(Thread thread);

    void onThreadEnd(Thread thread);
}
