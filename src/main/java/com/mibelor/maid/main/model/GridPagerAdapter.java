package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.AppInfo;

import java.util.List;

/**
 * The grids of the other clone spaces, one GridItemView per space that holds apps, below the main
 * grid of the home screen.
 */
public class GridPagerAdapter extends LinearLayout {

    public GridPagerAdapter(Context context) {
        this(context, null);
    }

    public GridPagerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getGridViewListSize() {
        return getChildCount();
    }

    /** The grid at the index, or null. */
    public GridItemView getGridItem(int index) {
        View child = getChildAt(index);
        return child instanceof GridItemView ? (GridItemView) child : null;
    }

    public GridItemView getGridView(int index) {
        return getGridItem(index);
    }

    public GridItemView findItemByUid(int uid) {
        for (int i = 0; i < getChildCount(); i++) {
            GridItemView item = getGridItem(i);
            if (item != null && item.getUid() == uid) {
                return item;
            }
        }
        return null;
    }

    /** The space a new clone would get: one past the highest space. */
    public int getNextUid() {
        return PlatformSdk.getMaxUid(getContext()) + 1;
    }

    /** How many of the shown spaces already hold the app's package. */
    public int indexOfApp(AppInfo app) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            GridItemView item = getGridItem(i);
            if (item != null && contains(item.getList(), app.getAppPackageName())) {
                count++;
            }
        }
        return count;
    }

    /** Spaces were added (count of them): the grids are built again so the new ones appear. */
    public void moveItems(int count) {
        if (count != 0) {
            refresh(true);
        }
    }

    public void refresh() {
        refresh(true);
    }

    /**
     * With reload the grids are built again from the spaces' app lists (spaces without apps get
     * none); without it the shown grids leave edit mode, which redraws them.
     */
    public void refresh(boolean reload) {
        if (!reload) {
            for (int i = 0; i < getChildCount(); i++) {
                GridItemView item = getGridItem(i);
                if (item != null) {
                    item.setEditMode(false);
                }
            }
            return;
        }
        removeAllViews();
        int maxUid = PlatformSdk.getMaxUid(getContext());
        for (int uid = 1; uid <= maxUid; uid++) {
            List<AppInfo> apps = InitialData.getInstance(getContext()).getAppsForUid(-1, uid);
            if (apps != null && apps.size() > 0) {
                GridItemView item = new GridItemView(getContext(), uid);
                item.setList(apps);
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void refreshPages() {
        refresh(true);
    }

    public void refreshGrid(int index) {
        GridItemView item = getGridItem(index);
        if (item != null) {
            item.refreshView();
        }
    }

    /**
     * Gives the grid at the index a new list. A grid left without apps is removed, and true tells
     * the caller that the later grids moved up by one.
     */
    public boolean updateGrid(List<AppInfo> apps, int index) {
        GridItemView item = getGridItem(index);
        if (item == null) {
            return false;
        }
        if (apps == null || apps.isEmpty()) {
            removeView(item);
            return true;
        }
        item.setList(apps);
        return false;
    }

    public void setEditMode(boolean editMode) {
        for (int i = 0; i < getChildCount(); i++) {
            GridItemView item = getGridItem(i);
            if (item != null) {
                item.setEditMode(editMode);
            }
        }
    }

    public void setPagerEnabled(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setShown(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    private static boolean contains(List<AppInfo> apps, String pkg) {
        if (apps == null || pkg == null) {
            return false;
        }
        for (AppInfo app : apps) {
            if (app != null && pkg.equals(app.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }
}
