package com.mibelor.maid.main;

/**
 * Told when the grid's app list changed (an app was added or uninstalled).
 */
public interface DataChangeListener {
    void onDataChanged();
}
