package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.mibelor.maid.main.model.ResourceUtil;

// Base of the app's screens. onCreate sets no content; subclasses may clear applyBaseStyle or
// hasDefault before super.onCreate to keep the title style off their window.
public class BaseActivity extends FragmentActivity {

    protected boolean applyBaseStyle = true;
    protected boolean hasDefault = true;
    private boolean finishAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (applyBaseStyle && hasDefault) {
            applyTitleStyle(false);
        }
    }

    // Translucent: the window draws under the status bar; otherwise the bar takes the title colour.
    protected void applyTitleStyle(boolean translucent) {
        if (translucent) {
            setTranslucentBar(true);
            return;
        }
        int colorId = ResourceUtil.getColorId(this, "add_title_bg");
        if (colorId != 0) {
            setStatusBarColor(this, colorId);
        }
    }

    public void setStatusBarColor(Activity activity, int colorRes) {
        if (activity == null || colorRes == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    public void setTranslucentBar(boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // Whether finish() plays the slide-out animation.
    public void setFinishAnimation(boolean finishAnimation) {
        this.finishAnimation = finishAnimation;
    }

    @Override
    public void finish() {
        super.finish();
        if (finishAnimation) {
            int anim = ResourceUtil.getAnimId(this, "slide_right_out");
            if (anim != 0) {
                overridePendingTransition(0, anim);
            }
        }
    }
}
