/*
 * Stores a target string and, on launch, passes it with the inherited callback to
 * Navigator.navigate.
 */
package com.mibelor.maid.dispatch;

import android.content.Context;

import com.mibelor.maid.dispatch.callback.MessageCallback;
import com.mibelor.maid.main.Navigator;

public class PromoLauncher extends BaseSender<MessageCallback> {
    private String target;

    /**
     * Call this before launch, or launch passes a null target.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    void launch(Context context) {
        Navigator.navigate(context, target, getCallback());
    }
}
