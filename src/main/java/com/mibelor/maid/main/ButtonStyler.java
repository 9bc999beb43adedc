package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.component.BaseComponent;
import com.mibelor.maid.main.model.ResourceUtil;

// Puts skin values (from DefaultComponent / BaseComponent) on views; a null view or an absent value
// (null, 0) leaves the view as its layout made it. The tag names the styled view.
public class ButtonStyler {

    // Suffix of the skin's resource names ("" for the default skin).
    public static String getStyleSuffix() {
        return BaseComponent.getThemeName();
    }

    public static Drawable getStyledDrawable(Context context, String name) {
        Drawable drawable = BaseComponent.getDrawable(context, name + getStyleSuffix());
        return drawable != null ? drawable : BaseComponent.getDrawable(context, name);
    }

    public static View findViewByName(String idName, View root) {
        if (root == null) {
            return null;
        }
        int id = ResourceUtil.getId(root.getContext(), idName);
        return id == 0 ? null : root.findViewById(id);
    }

    public static View findViewByName(String idName, Activity activity) {
        if (activity == null) {
            return null;
        }
        int id = ResourceUtil.getId(activity, idName);
        return id == 0 ? null : activity.findViewById(id);
    }

    public static View findView(String idName, View root) {
        return findViewByName(idName, root);
    }

    public static View findView(String idName, Activity activity) {
        return findViewByName(idName, activity);
    }

    public static View findChild(String idName, View root) {
        return findViewByName(idName, root);
    }

    public static void applyBackground(View view, Drawable drawable, String tag) {
        if (view != null && drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void applyBackground(View view, Bitmap bitmap, String tag) {
        if (view != null && bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    public static void applyBackground(View view, int resId, String tag) {
        if (view != null && resId != 0) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackground(View view, Drawable drawable, String tag) {
        applyBackground(view, drawable, tag);
    }

    public static void applySelector(TextView view, Drawable selector, String tag) {
        applyBackground(view, selector, tag);
    }

    public static void applyDrawable(ImageView view, Drawable drawable, String tag) {
        if (view != null && drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static void applyIcon(ImageView view, int resId, String tag) {
        if (view != null && resId != 0) {
            view.setImageResource(resId);
        }
    }

    public static void applyText(TextView view, CharSequence text, String tag) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    public static void applyVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    // An image view shows the drawable, any other view takes it as background.
    public static void applyStyle(View view, Drawable drawable, String tag) {
        if (view instanceof ImageView) {
            applyDrawable((ImageView) view, drawable, tag);
        } else {
            applyBackground(view, drawable, tag);
        }
    }

    // A text view takes the colour as text colour, any other view as background.
    public static void applyStyle(View view, int color, String tag) {
        if (view == null || color == 0) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    // The skin's background for the view of that name, when the skin has one of its own.
    public static void applyStyle(String tag, View view) {
        String suffix = getStyleSuffix();
        if (view == null || suffix.length() == 0) {
            return;
        }
        applyBackground(view, BaseComponent.getDrawable(view.getContext(), tag + suffix), tag);
    }
}
