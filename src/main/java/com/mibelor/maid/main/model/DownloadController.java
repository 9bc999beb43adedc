package com.mibelor.maid.main.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The mini view of the home screen centre ("new_center"): a carousel of apps waiting to be cloned
 * into a space. A tap on one hands it to the minify callback, which installs it; the item leaves
 * the carousel when its install has finished.
 */
public class DownloadController extends LinearLayout {
    /** Collapsed, the carousel shows this many items. */
    private static final int COLLAPSED_COUNT = 4;

    private final List<AppInfo> items = new ArrayList<AppInfo>();
    private final List<AppInfo> installing = new ArrayList<AppInfo>();
    private final HorizontalScrollView carousel;
    private final LinearLayout itemRow;
    private final ProgressBar progress;
    private AppActionListener minifyCallback;
    private boolean expanded;
    private boolean minified = true;

    public DownloadController(Context context) {
        this(context, null);
    }

    public DownloadController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        carousel = new HorizontalScrollView(context);
        itemRow = new LinearLayout(context);
        itemRow.setOrientation(HORIZONTAL);
        carousel.addView(itemRow);
        addView(carousel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMinifyCallback(AppActionListener callback) {
        minifyCallback = callback;
    }

    /** Adds the app for the space uid, once per package and space. */
    public void addItem(AppInfo app, int uid) {
        for (AppInfo item : items) {
            if (item.getUid() == uid && item.getAppPackageName() != null
                    && item.getAppPackageName().equals(app.getAppPackageName())) {
                return;
            }
        }
        app.setUid(uid);
        items.add(app);
        refresh();
    }

    /** The app picked for the space uid is installed: it leaves the carousel. */
    public void onInstallFinished(int uid) {
        for (int i = installing.size() - 1; i >= 0; i--) {
            AppInfo app = installing.get(i);
            if (app.getUid() == uid) {
                installing.remove(i);
                items.remove(app);
            }
        }
        setLoading(!installing.isEmpty());
        refresh();
    }

    /** Back collapses an expanded carousel; true when the key was used for that. */
    public boolean handleBack(boolean collapse) {
        if (collapse && expanded) {
            setExpanded(false);
            return true;
        }
        return false;
    }

    public void pause() {
        setLoading(false);
    }

    public void setCarouselVisible(boolean visible) {
        carousel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        refresh();
    }

    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? VISIBLE : GONE);
    }

    /** Minified, the item names are left out and only the icons show. */
    public void setMinified(boolean minified) {
        this.minified = minified;
        refresh();
    }

    /** Builds the item views again. */
    public void refresh() {
        itemRow.removeAllViews();
        int shown = expanded ? items.size() : Math.min(items.size(), COLLAPSED_COUNT);
        for (int i = 0; i < shown; i++) {
            itemRow.addView(itemView(items.get(i)));
        }
    }

    private View itemView(final AppInfo app) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(getContext());
        Bitmap bitmap = app.getAppIcon();
        if (bitmap == null && app.getIconPath() != null) {
            bitmap = BitmapFactory.decodeFile(app.getIconPath());
        }
        icon.setImageBitmap(bitmap);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        cell.addView(icon, new LayoutParams(size, size));
        if (!minified) {
            TextView name = new TextView(getContext());
            name.setText(app.getAppName());
            name.setSingleLine(true);
            cell.addView(name);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (minifyCallback == null || installing.contains(app)) {
                    return;
                }
                installing.add(app);
                setLoading(true);
                minifyCallback.onAppSelected(app);
            }
        });
        return cell;
    }
}
