package com.mibelor.maid;

import android.content.Context;

import com.mibelor.maid.main.GlobalConfig;

/**
 * Process-wide UI and state flags shared by the home grid, its adapter and the screens around it.
 */
public class AppConfig {

    /** The home grid loads the main space's apps when it is set up (nothing else fills it at start). */
    public static boolean autoLoad = true;
    public static int currentIndex = -1;
    public static int editPosition = -1;
    public static boolean enabled;
    public static boolean hideStatusBar;
    public static boolean iconChanged;
    public static int iconHintState;
    public static boolean installInProgress;
    public static boolean installing;
    public static boolean lastItemInstalling;
    public static int lastScrollState;
    public static boolean lastUseAnimating;
    public static boolean needArm64;
    public static boolean needRefresh;
    public static boolean openingGame;
    public static boolean pendingAnimation;
    public static boolean pendingRefresh;
    public static int scrollState;
    public static boolean secondGroupOpened;
    public static int status;
    public static boolean stopped;
    public static boolean touchActive;
    public static boolean touchFlag;

    /** The tabbed home (MainActivity) is in use, so pages open as its tabs. */
    public static boolean useMainTabs(Context context) {
        return GlobalConfig.useMainActivity(context);
    }
}
