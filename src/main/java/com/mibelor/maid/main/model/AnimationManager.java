package com.mibelor.maid.main.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.main.ScrollContainer;

/**
 * The home grid's small animations: the icon that pops when an app is picked for adding, and the
 * copy of a new tile that flies to its place in the grid. animView is the copy while one runs.
 */
public class AnimationManager {
    private static final long DURATION = 500;
    private static AnimationManager instance;

    public View animView;
    public boolean pending;
    public boolean groupOpened;

    private ViewGroup animParent;
    private View moveTarget;
    private RelativeLayout lastRoot;
    private ImageView lastIcon;
    private ImageView lastBadge;

    public static synchronized AnimationManager getInstance() {
        if (instance == null) {
            instance = new AnimationManager();
        }
        return instance;
    }

    /** Marks that an animation is to start once the launch has been accepted. */
    public static void prepare() {
        getInstance().pending = true;
    }

    /** Plays the pick animation set up by the last call with views, if any. */
    public void startAnimation(Context context) {
        if (lastRoot != null && lastIcon != null) {
            startAnimation(context, lastRoot, lastIcon, lastBadge);
        }
    }

    /** Pops a copy of the icon over the root, and bounces the badge. */
    public void startAnimation(Context context, RelativeLayout root, ImageView icon, ImageView badge) {
        lastRoot = root;
        lastIcon = icon;
        lastBadge = badge;
        pending = false;
        if (root == null || icon == null || icon.getDrawable() == null) {
            return;
        }
        stop();
        ImageView copy = new ImageView(context);
        copy.setImageDrawable(icon.getDrawable().getConstantState() != null
                ? icon.getDrawable().getConstantState().newDrawable() : icon.getDrawable());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(icon.getWidth(), icon.getHeight());
        int[] rootLoc = new int[2];
        int[] iconLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        icon.getLocationInWindow(iconLoc);
        lp.leftMargin = iconLoc[0] - rootLoc[0];
        lp.topMargin = iconLoc[1] - rootLoc[1];
        root.addView(copy, lp);
        animView = copy;
        animParent = root;
        copy.animate().scaleX(1.4f).scaleY(1.4f).alpha(0f).setDuration(DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                }).start();
        if (badge != null) {
            badge.setScaleX(0.6f);
            badge.setScaleY(0.6f);
            badge.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
        }
    }

    /** Flies a picture of startView to endView, scrolling the grid to the target first. */
    public void startMoveAnimation(Context context, View startView, final View endView, ScrollContainer scroller) {
        if (!(context instanceof Activity) || startView == null || endView == null
                || startView.getWidth() <= 0 || startView.getHeight() <= 0) {
            return;
        }
        stop();
        if (scroller != null) {
            scroller.smoothScrollTo(0, endView.getTop());
        }
        Bitmap bitmap = Bitmap.createBitmap(startView.getWidth(), startView.getHeight(), Bitmap.Config.ARGB_8888);
        startView.draw(new Canvas(bitmap));
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        ImageView copy = new ImageView(context);
        copy.setImageBitmap(bitmap);
        int[] decorLoc = new int[2];
        int[] startLoc = new int[2];
        int[] endLoc = new int[2];
        decor.getLocationInWindow(decorLoc);
        startView.getLocationInWindow(startLoc);
        endView.getLocationInWindow(endLoc);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(startView.getWidth(), startView.getHeight());
        lp.leftMargin = startLoc[0] - decorLoc[0];
        lp.topMargin = startLoc[1] - decorLoc[1];
        decor.addView(copy, lp);
        animView = copy;
        animParent = decor;
        moveTarget = endView;
        endView.setVisibility(View.INVISIBLE);
        copy.animate().translationX(endLoc[0] - startLoc[0]).translationY(endLoc[1] - startLoc[1])
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        endView.setVisibility(View.VISIBLE);
                        AppConfig.pendingAnimation = false;
                        stop();
                    }
                }).start();
    }

    /** Ends a running animation at once and removes its copy. */
    public void stop() {
        View view = animView;
        ViewGroup parent = animParent;
        animView = null;
        animParent = null;
        View target = moveTarget;
        moveTarget = null;
        if (target != null) {
            target.setVisibility(View.VISIBLE);
            AppConfig.pendingAnimation = false;
        }
        if (view != null) {
            view.animate().cancel();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    public void finish() {
        stop();
        pending = false;
    }

    /** Forgets the views of the last pick animation. */
    public void clear() {
        lastRoot = null;
        lastIcon = null;
        lastBadge = null;
    }

    public void closeGroup() {
        groupOpened = false;
    }

    public void closeSecondGroup() {
        AppConfig.secondGroupOpened = false;
    }
}
