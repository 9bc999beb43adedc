package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.main.model.ResourceUtil;

import java.io.File;

/**
 * Icon animations of the home grid: the "adding" pulse on a recommended cell while an app is
 * cloned, the result animation once the add finished, the zoom on the newly added cell and the
 * pulse on an offline cell whose app is being launched.
 */
public class IconAnimator {
    // decoded icon files, shared by every grid
    private static final LruCache<String, Bitmap> sIconCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private Context context;
    private View addingView;
    private TextView addingLabel;
    private CharSequence addingLabelText;
    private View launchingView;
    private View offlineView;
    private int result;
    private boolean animating;
    private boolean launching;

    public IconAnimator(Context context, AppShortcutGridAdapter adapter) {
        this.context = context;
    }

    /** The cached bitmap of an icon that is shown animated; a local file is decoded on first use. */
    public static Bitmap getDynamicBitmap(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("/")) {
            return loadCachedIcon(url);
        }
        return sIconCache.get(url);
    }

    /** Decodes an icon file once and keeps it in memory; null when the file is missing. */
    public static Bitmap loadCachedIcon(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = sIconCache.get(path);
        if (bitmap == null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                sIconCache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Starts the "adding" pulse on the tapped recommended cell. */
    public void playAnimation(View view, int position, TextView label) {
        animating = true;
        addingView = view;
        addingLabel = label;
        if (label != null) {
            addingLabelText = label.getText();
            String adding = ResourceUtil.getString(context, "adding");
            if (adding != null && adding.length() > 0) {
                label.setText(adding);
            }
        }
        if (view != null) {
            view.startAnimation(pulse(Animation.INFINITE));
        }
    }

    /** Stops the running pulse; the add result follows through setResult and start. */
    public void stop() {
        if (addingView != null) {
            addingView.clearAnimation();
        }
        if (addingLabel != null && addingLabelText != null) {
            addingLabel.setText(addingLabelText);
        }
    }

    /** 1 when the add succeeded, -1 when it failed. */
    public void setResult(int result) {
        this.result = result;
    }

    /** Plays the result of the add on the cell: a short zoom on success, a shake on failure. */
    public void start() {
        View view = addingView;
        addingView = null;
        addingLabel = null;
        addingLabelText = null;
        if (view == null) {
            return;
        }
        Animation animation = result == 1 ? ResourceUtil.loadAnimation(context, "zoom_in")
                : ResourceUtil.loadAnimation(context, "shake");
        if (animation == null) {
            animation = pulse(1);
        }
        view.startAnimation(animation);
        if (result != 1) {
            animating = false;
        }
    }

    /** True while an added app waits to be shown as the last cell. */
    public boolean isReady() {
        return animating && context != null;
    }

    public boolean canAnimate() {
        return animating && context != null && !launching;
    }

    /** Zooms in the newly added last cell and shows its "new" badge. */
    public void startLastUseAnimation(View view, ImageView badge, TextView title, ImageView actionIcon) {
        animating = false;
        if (view == null) {
            AppConfig.lastUseAnimating = false;
            return;
        }
        Animation animation = ResourceUtil.loadAnimation(context, "zoom_in");
        if (animation == null) {
            animation = pulse(1);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppConfig.lastUseAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }

    /** Pulses an offline cell while its app is launched (used when no launch window may float). */
    public void play(AppInfo appInfo, Context context, View view) {
        if (view == null) {
            return;
        }
        launching = true;
        offlineView = view;
        launchingView = view;
        view.startAnimation(pulse(Animation.INFINITE));
    }

    public void setLaunching(boolean launching) {
        this.launching = launching;
    }

    public void hideLaunching() {
        if (launchingView != null) {
            launchingView.clearAnimation();
            launchingView = null;
        }
    }

    public void removeOfflineView() {
        if (offlineView != null) {
            offlineView.clearAnimation();
            offlineView = null;
        }
        launching = false;
    }

    public void stopOfflineAnimation(Context context) {
        removeOfflineView();
        hideLaunching();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /** Set by the home fragment when an app was added to the space. */
    public void setRunning(boolean running) {
        this.animating = running;
    }

    /** Clears every running animation and state. */
    public void reset() {
        stop();
        addingView = null;
        addingLabel = null;
        addingLabelText = null;
        hideLaunching();
        removeOfflineView();
        animating = false;
        launching = false;
        result = 0;
    }

    private static Animation pulse(int repeatCount) {
        ScaleAnimation animation = new ScaleAnimation(1f, 0.88f, 1f, 0.88f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(repeatCount);
        return animation;
    }
}
