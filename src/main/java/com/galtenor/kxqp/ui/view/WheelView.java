package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows three rows of items, the middle one is the selection.
 * A drag snaps to the nearest row and reports it to the listener.
 */
public class WheelView extends ScrollView {
    private static final int OFFSET = 1; // empty rows above and below the list
    private static final int ROW_DP = 40;

    public static class Item {
        public String type;
        public String id;
        public String name;

        public Item() {
        }

        public Item(String type, String id, String name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        public Item(Item other) {
            this(other.type, other.id, other.name);
        }

        // same kind of entry with the same shown name
        public static boolean isSame(Item a, Item b) {
            if (a == null || b == null) {
                return a == b;
            }
            return TextUtils.equals(a.type, b.type) && TextUtils.equals(a.name, b.name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Item)) {
                return false;
            }
            Item other = (Item) o;
            return TextUtils.equals(type, other.type) && TextUtils.equals(id, other.id)
                    && TextUtils.equals(name, other.name);
        }

        @Override
        public int hashCode() {
            int h = type == null ? 0 : type.hashCode();
            h = 31 * h + (id == null ? 0 : id.hashCode());
            return 31 * h + (name == null ? 0 : name.hashCode());
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, Item item, boolean isUserScrolled);
    }

    private LinearLayout container;
    private final List<Item> items = new ArrayList<Item>();
    private int selectedIndex;
    private int rowHeight;
    private OnWheelViewListener listener;
    private int lastScrollY = -1;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            snapTo(Math.round((float) y / rowHeight), true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP,
                context.getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(rowHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        refresh();
    }

    // rebuilds the rows and selects the first item
    public void refresh() {
        container.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createRow(""));
        }
        for (Item item : items) {
            container.addView(createRow(item.name));
        }
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createRow(""));
        }
        scrollTo(0, 0);
        snapTo(0, false);
    }

    public Item getSeletedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1;
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setSingleLine(true);
        tv.setText(text);
        return tv;
    }

    private void snapTo(int index, boolean byUser) {
        if (items.isEmpty()) {
            selectedIndex = 0;
            return;
        }
        index = Math.max(0, Math.min(index, items.size() - 1));
        selectedIndex = index;
        smoothScrollTo(0, index * rowHeight);
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(
                    i == index + OFFSET ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
        if (listener != null) {
            listener.onSelected(index, items.get(index), byUser);
        }
    }
}
