package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app grid of one clone space (uid 1 and up). Its tag is the uid as a string; a tap starts
 * the app in that space through ShortcutActivity, as its desktop shortcut and notification do.
 */
public class GridItemView extends GridView {
    /** Set when an app was just added to this space, until the grid is redrawn. */
    public boolean checked;
    /** Set while an app is being installed into this space. */
    public boolean installing;

    private int uid;
    private boolean editMode;
    private List<AppInfo> list = new ArrayList<AppInfo>();
    private final AppsAdapter appsAdapter = new AppsAdapter();

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridItemView(Context context, int uid) {
        super(context);
        this.uid = uid;
        setTag(String.valueOf(uid));
        setNumColumns(4);
        init();
    }

    private void init() {
        setAdapter(appsAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode || position >= list.size()) {
                    return;
                }
                AppInfo app = list.get(position);
                Intent intent = new Intent(getContext(), ShortcutActivity.class);
                intent.putExtra("gameid", app.getGameId());
                intent.putExtra("savePath", app.getPath());
                intent.putExtra("gamelib", app.getAppPackageName());
                intent.putExtra("user", uid);
                getContext().startActivity(intent);
            }
        });
    }

    public int getUid() {
        return uid;
    }

    public List<AppInfo> getList() {
        return list;
    }

    public void setList(List<AppInfo> apps) {
        list = apps != null ? apps : new ArrayList<AppInfo>();
        appsAdapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        appsAdapter.notifyDataSetChanged();
    }

    /** In the home's scroller the grid is as tall as all its rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** Reads this space's apps again and redraws. */
    public void refreshView() {
        checked = false;
        setList(InitialData.getInstance(getContext()).getAppsForUid(-1, uid));
    }

    private class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell;
            ImageView icon;
            TextView name;
            if (convertView instanceof LinearLayout) {
                cell = (LinearLayout) convertView;
                icon = (ImageView) cell.getChildAt(0);
                name = (TextView) cell.getChildAt(1);
            } else {
                cell = new LinearLayout(getContext());
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                icon = new ImageView(getContext());
                int size = (int) (48 * getResources().getDisplayMetrics().density);
                cell.addView(icon, new LinearLayout.LayoutParams(size, size));
                name = new TextView(getContext());
                name.setGravity(Gravity.CENTER);
                name.setSingleLine(true);
                cell.addView(name);
            }
            AppInfo app = list.get(position);
            Bitmap bitmap = app.getAppIcon();
            if (bitmap == null && app.getIconPath() != null) {
                bitmap = BitmapFactory.decodeFile(app.getIconPath());
            }
            icon.setImageBitmap(bitmap);
            name.setText(app.getAppName());
            cell.setAlpha(editMode ? 0.6f : 1f);
            return cell;
        }
    }
}
