package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;

// The display style (skin) the user picks on StyleSettingActivity: 7 (default) or 8.
public class DisplayStyleSetter {

    // The style this process draws with; -1 until one is applied.
    private static int appliedStyle = -1;

    public static void apply(int style) {
        appliedStyle = style;
    }

    public static void applyDisplayStyle(int style) {
        apply(style);
    }

    // Re-applies the stored choice.
    public static void refresh(Context context) {
        apply(GlobalConfig.getDisplayStyle2(context));
    }

    // String resource name of the style's name.
    public static String getStyleName(int style) {
        return style == 8 ? "style_white" : "style_blue";
    }

    public static String getStyleTitle(int style) {
        return getStyleName(style);
    }

    // Drawable resource name of the style's preview picture.
    public static String getStyleImageName(int style) {
        return style == 8 ? "img_style_white" : "img_style_blue";
    }

    // Whether the user has opened the style page (the "new" badge in the user centre goes then).
    public static boolean isStyleEnabled(Context context) {
        return context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean("style_setting_seen", false);
    }

    public static void setStyleEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("style_setting_seen", enabled).apply();
    }
}
