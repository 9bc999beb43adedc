package com.mibelor.maid.main.model;

/**
 * Result of an uninstall confirmation: 1 when the user confirmed, 2 once the removal finished.
 */
public interface UninstallCallback {
    void onResult(int result);
}
