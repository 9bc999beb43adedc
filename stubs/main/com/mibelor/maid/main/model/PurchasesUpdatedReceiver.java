// Stand-in for Google Play in-app billing: the IabBroadcastReceiver of the Play billing sample. It
// passes Play's "purchases updated" broadcast (com.android.vending.billing.PURCHASES_UPDATED) on
// to its listener; without Play nothing sends it.
package com.mibelor.maid.main.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchasesUpdatedReceiver extends BroadcastReceiver {
    public interface Listener {
        void onPurchasesUpdated();
    }

    private final Listener listener;

    public PurchasesUpdatedReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
