package com.mibelor.maid.dispatch;

import android.content.Context;

/** Sends a push on to its target; the callback hears of the result. */
public abstract class BaseSender<T> {
    private T callback;

    public void setCallback(T callback) {
        this.callback = callback;
    }

    public T getCallback() {
        return callback;
    }

    abstract void launch(Context context);
}
