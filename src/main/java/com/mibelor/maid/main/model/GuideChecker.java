package com.mibelor.maid.main.model;

import android.content.Context;

/**
 * Whether the home screen shows only the first-use guide. That is the case when the home layout
 * has no app grid ("gv_useapp"): there are no apps to load, and the guide leads to the add screen.
 * With a grid, the guide is started by the grid itself (GuideGridView) once its items are laid out.
 */
public class GuideChecker {

    public static boolean needGuide(Context context) {
        return ResourceUtil.getId(context, "gv_useapp") == 0;
    }
}
