package com.mibelor.maid.main;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the home grid adapter: holds the hosting fragment and declares what the uninstall
 * helper and the fragment call on any grid adapter.
 */
public abstract class BaseShortcutAdapter extends BaseAdapter {
    protected MainFragment mFragment;

    public void setmFragment(MainFragment fragment) {
        mFragment = fragment;
    }

    public abstract void addList(List list);

    public abstract DataChangeListener getDataChangeListener();

    public abstract void notifyData();

    public abstract void uninstallApp(AppInfo appInfo);
}
