package com.mibelor.maid.main;

/**
 * Answers whether an app is installed in a clone space.
 */
public interface AppStatusChecker {
    boolean isInstalled(String pkg, int uid);
}
