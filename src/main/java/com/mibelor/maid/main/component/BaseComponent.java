package com.mibelor.maid.main.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

// Skin resources by name. Only the default skin (theme "") exists, so every lookup resolves to the
// app's own resource of that name; 0 / null when there is none.
public class BaseComponent {

    private static final String DEFAULT_THEME = "";

    public static String getThemeName() {
        return DEFAULT_THEME;
    }

    public static String getStyleName() {
        return DEFAULT_THEME;
    }

    public static String getDefaultValue() {
        return DEFAULT_THEME;
    }

    public static boolean isDefaultStyle() {
        return getThemeName().length() == 0;
    }

    // Nothing is cached per skin, so there is nothing to reload.
    public static void refresh() {
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceUtil.getDrawableId(context, name);
    }

    public static int getDrawableRes(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getBackgroundRes(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDimenId(Context context, String name) {
        return ResourceUtil.getIdentifier(context, name, "dimen");
    }

    public static Drawable getDrawable(Context context, int id) {
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        return getDrawable(context, getDrawableId(context, name));
    }

    public static Drawable getSelector(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int getColor(Context context, String name) {
        return ResourceUtil.getColor(context, name);
    }

    public static Bitmap getBitmap(Context context, String name) {
        return ResourceUtil.getBitmap(context, name);
    }

    public static Bitmap getImage(Context context, String name) {
        return getBitmap(context, name);
    }

    public static View inflateLayout(Context context, String name) {
        return ResourceUtil.getLayout(context, name);
    }

    public static View inflate(Context context, String name) {
        return inflateLayout(context, name);
    }
}
