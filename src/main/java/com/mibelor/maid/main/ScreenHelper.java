package com.mibelor.maid.main;

/**
 * Screen refresh hook called when a screen comes back (after picking pictures). The app keeps no
 * screen state between resumes, so there is nothing to refresh.
 */
public class ScreenHelper {

    public static void refresh() {
    }
}
