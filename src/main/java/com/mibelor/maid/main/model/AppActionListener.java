package com.mibelor.maid.main.model;

import com.mibelor.maid.main.AppInfo;

/**
 * Told which app the user picked in the mini (DownloadController) view, so it can be installed.
 */
public interface AppActionListener {
    void onAppSelected(AppInfo app);
}
