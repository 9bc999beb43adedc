package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

// Looks resources up by name (getIdentifier in the app's package); 0 / null / "" when the name is absent.
public class ResourceUtil {

    public static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null || name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    // The app's resources, from the application context: a screen that overrides getResources()
    // with this (PlatformGameActivity) must not be asked again.
    public static Resources getResources(Context context) {
        return getResourceContext(context).getResources();
    }

    public static Context getResourceContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ids

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdRes(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getResId(Context context, String name) {
        return getId(context, name);
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name);
    }

    public static int getTagKey(Context context, String name) {
        return getId(context, name);
    }

    public static int idOfId(String name, Context context) {
        return getId(context, name);
    }

    // drawables

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDrawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getIdByName(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static Bitmap getBitmap(Context context, String name) {
        int id = getDrawableId(context, name);
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static Bitmap loadBitmap(Context context, String name) {
        return getBitmap(context, name);
    }

    // strings

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public static String getString(Context context, int resId) {
        if (resId == 0) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    public static String getStringByName(Context context, String name) {
        return getString(context, name);
    }

    public static String getResString(Context context, String name) {
        return getString(context, name);
    }

    // colours

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        if (id == 0) {
            return 0;
        }
        return context.getResources().getColor(id);
    }

    // dimensions, in px

    public static int getDimen(Context context, String name) {
        int id = getIdentifier(context, name, "dimen");
        if (id == 0) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int getDimension(Context context, String name) {
        return getDimen(context, name);
    }

    // styles

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStyleId(Context context, String name) {
        return getStyle(context, name);
    }

    public static int getStyleRes(Context context, String name) {
        return getStyle(context, name);
    }

    // animations

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static Animation loadAnimation(Context context, String name) {
        int id = getAnimId(context, name);
        if (id == 0) {
            return null;
        }
        return AnimationUtils.loadAnimation(context, id);
    }

    // layouts

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getResLayoutId(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int idOfLayout(String name, Context context) {
        return getLayoutId(context, name);
    }

    public static View getLayout(Context context, String name) {
        int id = getLayoutId(context, name);
        if (id == 0) {
            return null;
        }
        return LayoutInflater.from(context).inflate(id, null);
    }

    public static View inflateLayout(Context context, String name) {
        return getLayout(context, name);
    }

    public static View getLayoutView(Context context, String name) {
        return getLayout(context, name);
    }

    public static View getLayoutByName(Context context, String name) {
        return getLayout(context, name);
    }

    public static ViewGroup getView(Context context, String name) {
        View view = getLayout(context, name);
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    // The layout id of that name, or null when the app has no such layout.
    public static Object findResource(Context context, String name) {
        int id = getLayoutId(context, name);
        return id == 0 ? null : Integer.valueOf(id);
    }

    // screen and drawing helpers

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    // Windows of the app's own screens carry no title bar.
    public static void applyWindowStyle(Window window) {
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap roundBitmap(Bitmap bitmap, int radiusX, int radiusY) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
