package com.mibelor.maid.main;

/**
 * Receives a pay platform's result for one order. callerParam is the value the caller handed in
 * with the order; code 0 means paid.
 */
public interface PayCallback {
    void onPayFinish(String orderNo, String callerParam, int code, String msg);
}
