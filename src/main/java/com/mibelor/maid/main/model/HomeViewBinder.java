package com.mibelor.maid.main.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fits the home layout to the user: the round add icon ("m_add") or the add button ("add_but"),
 * and no banner carousel ("cb") for paid or VIP users.
 */
public class HomeViewBinder {
    private final Context context;

    public HomeViewBinder(Context context) {
        this.context = context;
    }

    public void bind(ViewGroup root, boolean paidOrVip, boolean iconAddButton) {
        if (root == null) {
            return;
        }
        show(root, "m_add", iconAddButton);
        show(root, "add_but", !iconAddButton);
        if (paidOrVip) {
            show(root, "cb", false);
        }
    }

    private void show(ViewGroup root, String name, boolean visible) {
        int id = ResourceUtil.getId(context, name);
        View view = id == 0 ? null : root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
