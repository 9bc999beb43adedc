package com.mibelor.maid.main;

/**
 * Where the home-screen shortcut permission flow stands. -1: no flow is running, so the home
 * screen may start one when it comes back from adding an icon ("addIcon").
 */
public class ShortcutState {
    private static int mode = -1;
    private static int state = -1;

    public static int getMode() {
        return mode;
    }

    public static int getState() {
        return state;
    }
}
