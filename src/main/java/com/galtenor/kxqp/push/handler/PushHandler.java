package com.galtenor.kxqp.push.handler;

import android.text.TextUtils;

import com.galtenor.kxqp.push.callback.InfoListener;
import com.mibelor.maid.main.InformationItem;

/**
 * One link of a chain of handlers, one per push type: an item is handled by the link of its type,
 * else passed on.
 */
public abstract class PushHandler implements InfoListener {
    private final String type;
    private PushHandler next;

    public PushHandler(String type) {
        this.type = type;
    }

    public abstract void handle(InformationItem item);

    /** Returns its argument, so calls chain down the list. */
    public PushHandler setNext(PushHandler next) {
        this.next = next;
        return next;
    }

    @Override
    public void dispatchInfo(InformationItem item) {
        if (item == null) {
            return;
        }
        if (TextUtils.equals(type, item.getType())) {
            handle(item);
        } else if (next != null) {
            next.dispatchInfo(item);
        }
    }
}
