package com.mibelor.maid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

// Background setters that ignore a null view or an absent (0) resource.
public class BackgroundHelper {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundDrawable(int resId, View view, Resources resources) {
        if (view == null || resId == 0 || resources == null) {
            return;
        }
        setBackground(view, resources.getDrawable(resId));
    }

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        if (context == null) {
            return;
        }
        setBackgroundDrawable(resId, view, context.getResources());
    }
}
