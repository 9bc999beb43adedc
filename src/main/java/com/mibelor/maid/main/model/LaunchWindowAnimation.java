/*
 * Drives one process-wide dialog that plays a launch animation around an app icon. Callers first
 * set an anchor view or an AppInfo (optionally with a screen position) through chained setters,
 * then call showDialog or startAppAnimationDialog. The ripple grows from that position, and when
 * its end callback fires the dialog is dismissed and the anchor, app info and location are
 * cleared, so each launch needs the setters again. While floatWindow is true the dialog is a
 * non-focusable TYPE_TOAST window; a BadTokenException turns this off and retries once. A receiver
 * for closed system dialogs can dismiss it, and dismissDialog resets the flags to their defaults.
 */
package com.mibelor.maid.main.model;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.ButtonStyler;
import com.mibelor.maid.main.ClickGuard;
import com.mibelor.maid.main.DefaultComponent;
import com.mibelor.maid.main.DensityUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.mibelor.maid.main.AppInfo;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import com.mibelor.maid.main.GearAnimView;

/**
 * 类描述 :应用启动动画窗口
 */
public class LaunchWindowAnimation {

    /**
     * Created lazily in registerReceiver and then reused, so unregisterReceiver removes the same
     * object that was registered.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * These compare against the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS; only the home-key and
     * recent-apps reasons lead to a dismissal.
     */
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";



    private TextView contentDetailView;
    private View howHandleView;
    /**
     * Shared instance; every setter returns it, so calls can be chained.
     */
    private static LaunchWindowAnimation instance = null;

    /**
     * Null whenever no launch dialog is active; the animation-end callback and dismissDialog set
     * it back to null.
     */
    private Dialog dialog = null;
    private GearAnimView rippleView;
    private View anchorView = null;
    private View splashTopView;
    private AppInfo appInfo;
    /**
     * Read by CloseDialogReceiver: while true, a home or recent-apps press dismisses even a
     * floating dialog; dismissDialog resets it to false.
     */
    private boolean launchStatus = false;
    /**
     * Limits the BadTokenException recovery in startAppAnimationDialog to a single nested retry.
     */
    private int retryCount = 0;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static LaunchWindowAnimation getInstance() {
        if (instance == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (instance == null) {
                    instance = new LaunchWindowAnimation();
                }
            }
        }
        return instance;
    }

    /** 悬浮窗显示 */
    private boolean floatWindow = true;

    /**
     * Views are looked up by resource name through ResourceUtil; the top splash view is hidden so
     * only the animation part of the layout shows.
     */
    private void initHowHandleView(Context context, ViewGroup view) {
        Log.d("LaunchWindowAnimation", "showHowHandleView initHowHandleView");
        splashTopView = view.findViewById(ResourceUtil.getId(context,
                "splashTopView"));
        splashTopView.setVisibility(View.GONE);
        contentDetailView = view.findViewById(ResourceUtil.getId(context,
                "tv_content_detail"));
        howHandleView = view.findViewById(ResourceUtil.getId(context,
                "tv_how_handle"));
    }

    /**
     * When true the icon's foreground image is cleared, leaving only the app icon background;
     * dismissDialog resets it to false.
     */
    private boolean iconHidden;

    /**
     * Called when the ripple reports its start; on API 23 and above the gear, icon and ripple
     * views stay hidden until this point, while older versions show them earlier.
     */
    private void startIconAnimation(AnimationDrawable animation, ImageView gearView, ImageView iconView){
        if (animation != null) {
            animation.start();
        }
        if (Build.VERSION.SDK_INT >=23) {
            if (gearView != null) gearView.setVisibility(View.VISIBLE);
            if (iconView != null) iconView.setVisibility(View.VISIBLE);
            if (rippleView != null) rippleView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Without a style name the bundled icon_front drawable is used; with a style, ButtonStyler
     * gets a transparent drawable and the frontImg key instead.
     */
    private void setFrontIcon(ImageView iconView, Context context){
        int frontIconId = DefaultComponent.getDrawableId(context, "icon_front");
        if (TextUtils.isEmpty(DefaultComponent.getStyleName())){
            iconView.setImageDrawable(context.getResources().getDrawable(frontIconId));
        } else {
            ButtonStyler.applyDrawable(iconView, new ColorDrawable(Color.TRANSPARENT), "frontImg");
        }
    }
    /**
     * With show true, an already showing dialog is dismissed and rebuilt; with show false, the
     * showing dialog is returned untouched. A null context returns null, and any exception is
     * logged and leads to returning the current dialog field.
     */
    @SuppressWarnings("deprecation")
    public Dialog startAppAnimationDialog(final Context context, boolean show) {
        Log.d("LaunchWindowAnimation", "startAppAnimationDialog");
        if (context == null) {
            return null;
        }

        // 判断是否显示游戏启动中的弹框
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (show) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.e("LaunchWindowAnimation", "startAppAnimationDialog dialog dismiss", e);
                    }
                } else {
                    return dialog;
                }
            }
            // Any old dialog that was not returned is dropped here, so from now on dialog is null
            // and a fresh one is built below.
            dialog = null;
        }

        // With neither an anchor nor app info there is nothing to animate, and since dialog is
        // null here this returns null.
        if (anchorView == null && appInfo == null) {
            return dialog;
        }
        try {
            // Ripple origin order: the anchor's on-screen position, then the location from
            // setAppInfoWithLocation, else x 0 and y from the second comma-separated value of
            // getScreenSize (a string such as "1080,1920" gives y 1920).
            int x = 0;
            int y = 0;
            if (anchorView != null) {
                int[] pos = new int[2];
                anchorView.getLocationOnScreen(pos);
                x = pos[0];
                y = pos[1];

            } else if (location != null) {
                x = location[0];
                y = location[1];
            } else {
                y = Integer.valueOf(DensityUtil.getScreenSize(context).split(",")[1]);
            }
            final String packageName = context.getPackageName();

            ViewGroup layout = null;
            if (dialog == null) {
                int dialogTheme = context.getResources().getIdentifier("ad_dialog_theme", "style", packageName);
                dialog = new Dialog(context, dialogTheme);
                layout = (ViewGroup) ResourceUtil.getLayout(context, "start_animation_for_dialog");
                if(layout == null) return dialog;
                int id = context.getResources().getIdentifier("transparent", "color", context.getPackageName());
                layout.setBackgroundColor(context.getResources().getColor(id));

                dialog.setContentView(layout);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);

                WindowManager.LayoutParams lp = window.getAttributes();

                Log.d("LaunchWindowAnimation", "startAppAnimationDialog: " + floatWindow);
                // As a TYPE_TOAST window with FLAG_NOT_FOCUSABLE the dialog takes no key focus;
                // when floatWindow is false it stays an ordinary dialog tied to the Activity.
                if (floatWindow) {
                    window.setType(WindowManager.LayoutParams.TYPE_TOAST);
                    //弹窗之外的flag
                    lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
                window.setAttributes(lp);

                // Consuming the back key means the user cannot cancel the dialog with back; only
                // the animation end or dismissDialog closes it, and all other keys pass through.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;// 默认返回 false ，修改返回 true
                        }
                        return false;
                    }
                });
            }
            if (dialog != null && !dialog.isShowing()) {
                rippleView = layout.findViewById(layout.getResources().getIdentifier("rippleView", "id", packageName));
                final ImageView gearView = layout.findViewById(layout.getResources().getIdentifier("gearView", "id", packageName));
                final ImageView iconView = layout.findViewById(layout.getResources().getIdentifier("iconView", "id", packageName));
                // The gear image must hold an AnimationDrawable, otherwise the cast throws and the
                // outer catch handles it.
                final AnimationDrawable animation = (AnimationDrawable) gearView.getDrawable();

                initHowHandleView(context, layout);

                // Icon source order: the background of the anchor's item_app_icon view turned into
                // a bitmap, then the AppInfo bitmap from ClickGuard, and if neither gives one, an
                // asynchronous load from the app icon path.
                Drawable cachedBitmap = null;
                if (anchorView != null) {
                    //获取应用图标，取缓存的背景图
                    int drawableId = anchorView.getResources().getIdentifier("item_app_icon", "id", packageName);
                    if (drawableId > 0) {
                        ImageView appIcon = (ImageView) anchorView.findViewById(drawableId);
                        Log.d("LaunchWindowAnimation", "appIcon = " + appIcon);
                        if (appIcon != null) {
                            Drawable bgDrawable = appIcon.getBackground();
                            Log.d("LaunchWindowAnimation", "background = " + bgDrawable);
                            Bitmap bitmap = ApkInfoHelper.drawableToBitmap(bgDrawable);
                            Log.d("LaunchWindowAnimation", "bitmap = " + bitmap);
                            if (bitmap != null) {
                                cachedBitmap = new BitmapDrawable(bitmap);
                            }
                        }
                    }
                } else if (appInfo != null) {
                    Bitmap bitmap = ClickGuard.getIconBitmap(appInfo, context);
                    cachedBitmap  = new BitmapDrawable(context.getResources(), bitmap);
                }

                // setBackground exists from Jelly Bean on; older versions use the deprecated
                // setBackgroundDrawable.
                if (cachedBitmap != null) {
                    //获取全局应用启动时的背景图效果
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        iconView.setBackground(cachedBitmap);
                    } else {
                        iconView.setBackgroundDrawable(cachedBitmap);
                    }
                } else {
                    // 从appitem图标路径获取bitmap到缓存
                    Log.d("LaunchWindowAnimation",
                            "appInfo = " + appInfo + (appInfo != null ? appInfo.getAppIconPath() : ""));
                    // The image is loaded as a file URI with default_icon as the placeholder; with
                    // no app info the URI is just the bare scheme. Only the completion callback
                    // acts, storing the bitmap on the AppInfo if it is still set.
                    ImageLoaderUtil.displayImageBg(
                            context,
                            "file://" + (appInfo != null ? appInfo.getAppIconPath() : ""),
                            new ImageViewAware(iconView),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // 缓存
                                    if (appInfo != null) {
                                        appInfo.setIcon(loadedImage);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            },
                            0,
                            0,
                            ResourceUtil.getDrawableId(context, "default_icon"),
                            true);
                }

                // The front image goes in the foreground while the app icon sits in the
                // background, so clearing the foreground leaves the plain icon.
                if (!iconHidden) {
                    setFrontIcon(iconView, context);
                } else {
                    iconView.setImageDrawable(null);
                }
                // Below API 23 the views appear as soon as the dialog is built; from 23 on they
                // wait for the ripple's start callback.
                if (Build.VERSION.SDK_INT < 23) {
                    if (gearView != null) gearView.setVisibility(View.VISIBLE);
                    if (iconView != null) iconView.setVisibility(View.VISIBLE);
                    if (rippleView != null) rippleView.setVisibility(View.VISIBLE);
                }
                rippleView.setClickable(true);
                // Start begins the gear animation; end closes the dialog and clears anchor, app
                // info and location, so stale targets are not reused by the next launch.
                rippleView.setStartAnimationLister(
                        new StartAnimationLister() {
                            @Override
                            public void onAnimationStart() {
                                startIconAnimation(animation, gearView, iconView);
                            }

                            @Override
                            public void onAnimationEnd() {
                                Log.e("LaunchWindowAnimation", "animationEnd()");
                                if (dialog != null && dialog.isShowing()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e("LaunchWindowAnimation", "animationEnd()", e);
                                    }
                                }
                                dialog = null;
                                if (anchorView != null){
                                    anchorView = null;
                                }
                                if (appInfo != null){
                                    appInfo = null;
                                }
                                if (location != null){
                                    location= null;
                                }
                            }
                        });

                // Copies for the anonymous listener, which can only capture effectively final
                // locals.
                final int tempx = x;
                final int tempy = y;
                // With pendingShow set, the ripple is shown at full size and the icon animation
                // starts right away and the flag is cleared; otherwise the ripple expands from the
                // computed origin and the icon animation waits for the ripple's start callback.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Log.d("dev", "dialog:" + dialog);
                        if (pendingShow) {
                            pendingShow = false;
                            rippleView.showRippleImmediately();
                            startIconAnimation(animation, gearView, iconView);
                        } else {
                            rippleView.startRipple(tempx, tempy);
                        }
                    }
                });

                // show dialog
                if (dialog != null && !dialog.isShowing() && context != null
                        && context instanceof Activity && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }

            return dialog;
        } catch (Exception e) {

            Log.e("LaunchWindowAnimation", "startAppAnimationDialog: has exception = " + e.getMessage());
            e.printStackTrace();
            // A BadTokenException while floating switches to an ordinary dialog and rebuilds
            // through showDialog; retryCount is 1 during that nested call, so a second failure
            // does not recurse again, and it is reset to 0 afterwards.
            if (floatWindow && e instanceof WindowManager.BadTokenException) {
                setFloatWindow(false);
                if (retryCount == 0) {
                    //重试一次
                    retryCount = 1;
                    showDialog(context);
                }
            }
            retryCount = 0;
        }
        return dialog;
    }
    /**
     * Set only by setAppInfoWithLocation; read as x at index 0 and y at index 1 for the ripple
     * origin.
     */
    private int[] location;
    /**
     * A null anchor is ignored and the previous one is kept; the animation-end callback or
     * dismissDialog clears it.
     */
    public LaunchWindowAnimation setAnchorView(View anchorView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        return instance;
    }

    /**
     * Null is ignored, so an earlier app info stays until the animation ends or dismissDialog
     * runs.
     */
    public LaunchWindowAnimation setAppInfo(AppInfo AppInfo) {
        if (AppInfo != null) {
            this.appInfo = AppInfo;
        }
        return instance;
    }

    /**
     * Sets the app info and an explicit ripple origin used when there is no anchor view; either
     * argument may be null and is then left unchanged.
     */
    public LaunchWindowAnimation setAppInfoWithLocation(AppInfo AppInfo, int[] location) {
        setAppInfo(AppInfo);
        if (location != null) {
            this.location = location;
        }
        return instance;
    }

    /**
     * Only affects the next dialog built; dismissDialog resets it to false.
     */
    public LaunchWindowAnimation setIconHidden(boolean hidden) {
        this.iconHidden = hidden;
        return instance;
    }

    /**
     * Below KitKat this returns true without checking. From KitKat on it calls the hidden
     * AppOpsManager.checkOp by reflection with op 24, the calling uid and this package. It is true
     * only when the returned mode equals MODE_ALLOWED, and any reflection failure returns false.
     */
    public boolean isFloatWindowPermitted(Context context) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsMgr = null;
            int floatIntCoarse = 1;
            try {
                appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class c = AppOpsManager.class;
                Method m = c.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
                Object ppMode = m.invoke(appOpsMgr, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});
                floatIntCoarse = Integer.parseInt(ppMode.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            flag = floatIntCoarse == AppOpsManager.MODE_ALLOWED;
        }
        Log.d("LaunchWindowAnimation", "flag = " + flag);
        return flag;
    }

    /**
     * Shorthand that forces a fresh dialog even if one is showing.
     */
    public Dialog showDialog(Context context) {
        return startAppAnimationDialog(context, true);
    }

    /**
     * Takes effect on the next build and also changes how CloseDialogReceiver reacts;
     * dismissDialog restores it to true.
     */
    public LaunchWindowAnimation setFloatWindow(boolean floatWindow) {
        this.floatWindow = floatWindow;
        return instance;
    }
    public boolean isFloatWindow() {
        return floatWindow;
    }

    public LaunchWindowAnimation setLaunchStatus(boolean launch) {
        this.launchStatus = launch;
        return instance;
    }

    /**
     * Each call registers the same receiver object on the given context; any failure is printed
     * and swallowed.
     */
    public void registerReceiver(Context context) {
        Log.d("LaunchWindowAnimation", "registerReceive: " + context);
        if (context != null) {
            try {
                if (closeReceiver == null) {
                    closeReceiver = new CloseDialogReceiver();
                }
                Log.d("LaunchWindowAnimation", "registerReceive: ");
                //系统通知
                context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A floating dialog outlives home or recent-apps presses unless launchStatus is set; a
     * non-floating one is always dismissed on those reasons.
     */
    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                Log.e("LaunchWindowAnimation", "isLaunchStatus=" + launchStatus + ",isFloatWindow=" + floatWindow);
                if (TextUtils.equals(reason, homeKeyValue)
                        || TextUtils.equals(reason, recentAppsValue)) {
                    if (launchStatus || !floatWindow) {
                        dismissDialog();
                    }
                }
            }
        }
    }

    public boolean isLaunchStatus() {
        return launchStatus;
    }

    /**
     * Resets launchStatus, iconHidden and floatWindow to their defaults. When a ripple exists and
     * no immediate show is pending, it only ends the ripple, and the dialog and references are
     * then cleared by the onAnimationEnd callback. Otherwise it dismisses the dialog and clears
     * the anchor, app info and location directly.
     */
    public void dismissDialog() {
        Log.d("LaunchWindowAnimation", "dev disMissDialog " + rippleView);

        launchStatus = false;
        iconHidden = false;
        floatWindow = true;
        if (rippleView != null && !pendingShow) {
            rippleView.endRipple();
        } else {

            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (anchorView != null){
                anchorView = null;
            }
            if (appInfo != null){
                appInfo = null;
            }
            if (location != null){
                location= null;
            }
        }
        dismissing = false;
        pendingShow = false;
    }
    /**
     * Pass the context used to register. A call for a context that is not registered does nothing.
     */
    public void unregisterReceiver(Context context) {
        Log.d("LaunchWindowAnimation", "unRegisterReceive: " + context + ", " + closeReceiver);
        if (context != null && closeReceiver != null) {
            try {
                context.unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException e) {
                Log.d("LaunchWindowAnimation", "unRegisterReceive: not registered");
            }
        }
    }

    /**
     * Makes onShow skip the ripple expansion and makes dismissDialog close the dialog directly;
     * dismissDialog clears it.
     */
    private boolean pendingShow;
    private boolean dismissing;

    /**
     * Reports the flag set through setShowing, not whether the dialog window is actually on
     * screen.
     */
    public boolean isShowing() {
        return showing;
    }

    // marks the launch window as up (true) or down; the grid checks it before dismissing
    public LaunchWindowAnimation setShowing(boolean showing) {
        this.showing = showing;
        return instance;
    }

    /**
     * Independent of the dialog's own state; only setShowing changes it.
     */
    private boolean showing;
}
