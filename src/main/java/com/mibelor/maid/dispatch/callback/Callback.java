package com.mibelor.maid.dispatch.callback;

/** A receiver of one push type. */
public interface Callback {
    String getType();
}
