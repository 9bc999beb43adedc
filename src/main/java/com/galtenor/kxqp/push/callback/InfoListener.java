package com.galtenor.kxqp.push.callback;

import com.mibelor.maid.main.InformationItem;

/** Receives the message-centre item the user tapped. */
public interface InfoListener {
    void dispatchInfo(InformationItem item);
}
