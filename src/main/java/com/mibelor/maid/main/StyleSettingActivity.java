/*
 * Shows a grid of display styles on a settings screen and lets the user pick one. onCreate
 * inflates the "style_setting" layout by name, initViews finds the back button and grid, and
 * setupGridView attaches a StyleAdapter. The adapter builds two style items, sizes each cell from
 * the screen width and a style bitmap's aspect ratio, and checks the item whose id matches the
 * stored display style. Tapping a cell saves that style, reports an event, refreshes the styling
 * and closes the screen with a slide-out animation. Back-button taps pass through onClick, which
 * drops a tap arriving within 300 ms of the previous one.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;

public class StyleSettingActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private GridView gridView;
    /**
     * Holds the previous and latest click timestamps in milliseconds; onClick shifts them left so
     * the gap between the last two taps can be measured.
     */
    private long[] clickTimes = new long[2];

    /**
     * Resolves the view id from its resource name at runtime and tags the view with an int that
     * onClick reads back to pick an action; when no view is found it returns null and sets no tag.
     */
    private View findViewAndTag(String resName, int tag) {
        View v = findViewById(ResourceUtil.getViewId(context, resName));
        if (v != null) {
            v.setTag(tag);
        }

        return v;
    }

    private void setupGridView() {
        gridView.setAdapter(new StyleAdapter());
    }

    private void initViews(View container) {
        // context must be set here before findViewAndTag and the adapter constructor use it, so
        // initViews has to run before setupGridView.
        context = StyleSettingActivity.this;

        backButton = (ImageView) findViewAndTag("more_setting_iv_back", 0);
        backButton.setOnClickListener(this);

        gridView = (GridView) findViewAndTag("gv", 0);
    }

    @Override
    public void onClick(View v) {
        // Example: taps at 1000 and 1200 ms leave a 200 ms gap, under 300, so the second is
        // ignored; the very first tap compares against 0 and always passes.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();

        // 为避免重复执行点击事件，此处做一个防重措施
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }

        // The int tag is parsed back through its string form; tag 0 is the back button and closes
        // the activity, any other value does nothing.
        int id = Integer.valueOf(v.getTag().toString());

        switch (id) {
            case 0:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are later found through the activity's findViewById, so setContentView must come
        // before initViews.
        View containerView = ResourceUtil.inflateLayout(StyleSettingActivity.this, "style_setting");
        setContentView(containerView);

        initViews(containerView);
        setupGridView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public class StyleItem {
        public int styleId;
        public String imageName;
        public String titleName;
        public boolean defaultSelected = false;
    }

    public class ViewHolder {
        public View rootView;
        public ImageView imageView;
        public View selectedView;

        public TextView nameView;
        public TextView recomView;
    }

    public class StyleAdapter extends BaseAdapter {

        public ArrayList<StyleItem> items = new ArrayList<StyleSettingActivity.StyleItem>();

        public int columnWidth;
        public int itemHeight;

        /**
         * Builds the items for style ids 7 and 8, with titles and image names taken from
         * DisplayStyleSetter; only id 7 is flagged defaultSelected.
         */
        public StyleAdapter() {
            StyleItem item;
            item = new StyleItem();
            item.styleId = 7;
            item.titleName = DisplayStyleSetter.getStyleTitle(item.styleId);
            item.imageName = DisplayStyleSetter.getStyleImageName(item.styleId);
            item.defaultSelected = true;
            items.add(item);

            item = new StyleItem();
            item.styleId = 8;
            item.titleName = DisplayStyleSetter.getStyleTitle(item.styleId);
            item.imageName = DisplayStyleSetter.getStyleImageName(item.styleId);
            items.add(item);

            // screen size comes as "width,height"; three columns share the remaining width
            String size = DensityUtil.getScreenSize(context);
            // Example: a width of 1080 and 37 dp equal to 111 px at density 3 give (1080 - 111) /
            // 3 = 323 px per column; a non-numeric width throws NumberFormatException.
            String[] array = size.split(",");
            columnWidth = (new Integer(array[0])
                    - DensityUtil.dip2px(context, 37.0f)) / 3;
            ResourceUtil.getDrawableId(context, item.imageName);
            Bitmap bitmap = ResourceUtil.getBitmap(context, item.imageName);
            // Uses the bitmap of the last item built, id 8, and keeps its aspect ratio at column
            // width; multiplying first limits truncation, so a 300x400 bitmap with width 323 gives
            // 323 * 400 / 300 = 430.
            itemHeight = columnWidth * bitmap.getHeight() / bitmap.getWidth();
            Log.d("StyleSettingActivity", "StyleAdapter: " + itemHeight + "\t"
                    + columnWidth + "\t" + bitmap.getHeight() + "\t"
                    + bitmap.getWidth());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int which) {
            return items.get(which);
        }

        @Override
        public long getItemId(int which) {
            return 0;
        }

        @Override
        public View getView(int which, View convertView, ViewGroup parent) {

            // Child views are looked up once per inflated cell and cached in a ViewHolder stored
            // as the view's tag; recycled views reuse that holder.
            if (null == convertView) {
                convertView = (View) ResourceUtil
                        .inflateLayout(context, "style_item");
                final ViewHolder holder = new ViewHolder();

                holder.rootView = (View) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "root_drawable"));

                holder.imageView = (ImageView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "drawable"));

                holder.selectedView = convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "iv_selected"));

                holder.nameView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "textName"));

                holder.recomView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "office_recom"));
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            final StyleItem item = items.get(which);
            // Every cell gets the same minimum height computed in the constructor, so rows line
            // up.
            holder.imageView.setMinimumHeight(itemHeight);
            holder.selectedView.setMinimumHeight(itemHeight);
            holder.recomView
                    .setVisibility(item.defaultSelected ? View.GONE : View.GONE);
            holder.nameView.setText(ResourceUtil
                    .getString(context, item.titleName));
            int drawableId = ResourceUtil.getDrawableId(context, item.imageName);
            holder.imageView.setImageResource(drawableId);
            // The check mark shows only on the item whose styleId equals the stored display style.
            holder.selectedView
                    .setVisibility(GlobalConfig.getDisplayStyle2(context) == item.styleId ? View.VISIBLE
                            : View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //替换风格
                    GlobalConfig.saveDisplayStyle(context, item.styleId);
                    // Reported after the save, with event id 117 and the flags code read from
                    // GlobalConfig.
                    EventTracker.getInstance()
                            .newEvent()
                            .setEventId(117)
                            .setValue(GlobalConfig.getFlagsCode(context))
                            .setAction("u")
                            .report(context);

                    DisplayStyleSetter.refresh(context);
                    exitPage();

                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Plays no enter animation and the "slide_right_out" animation looked up by name; if that
     * resource is missing, getIdentifier returns 0 and no exit animation runs.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }
}
