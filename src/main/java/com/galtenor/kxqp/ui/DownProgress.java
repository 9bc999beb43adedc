/*
 * A horizontal progress bar followed by a percentage label, kept as children 0 and 1 of this
 * ViewGroup. Every method reads them by those indexes. Only the XML constructor creates the
 * children; views built by the other constructors need init(). onMeasure sizes the label first and
 * gives the bar the rest of the width, and onLayout centers both vertically, side by side.
 * setProgress and reset keep the bar and label in step.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

public class DownProgress extends ViewGroup {
    /**
     * Cached in onSizeChanged. onLayout uses height for vertical centering.
     */
    private int width, height;
    /**
     * Set only in initChildViews. The dp sizes in onMeasure depend on it having run.
     */
    private float density;

    public DownProgress(Context context) {
        super(context);
    }

    public DownProgress(final Context context, AttributeSet attrs) {
        super(context, attrs);

        initChildViews(context);
    }

    public DownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer division truncates: 37 of 40 gives 3700 / 40 = 92, so "92%". A max of 0 would divide
     * by zero, which is why callers pass at least 1.
     */
    public static String formatPercent(long current, long max) {
        int percent = (int) (current * 100 / max);
        return percent + "%";
    }

    /**
     * The add order fixes the indexes: the bar at 0 and the label at 1.
     */
    private void initChildViews(Context context) {
        density = getContext().getResources().getDisplayMetrics().density;
        LayoutInflater li = LayoutInflater.from(context);

        View sub;
        sub = (ProgressBar) li.inflate(ResourceUtil.getResLayoutId(context, "down_progress_main"),
                null, false);
        addView(sub);

        sub = (TextView) li.inflate(ResourceUtil.getResLayoutId(context, "down_progress_text"), null, false);
        addView(sub);
    }

    public void hideLabel() {
        TextView tvLabel = (TextView) getChildAt(1);
        tvLabel.setVisibility(GONE);
    }

    public void setProgress(int max, int progress) {
        // Clamps overshoot: progress 120 with max 100 becomes 100, so "100%".
        if (progress >= max) {
            progress = max;
        }

        setVisibility(VISIBLE);
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        TextView progressText = (TextView) getChildAt(1);
        // Math.max guards a max of 0. Progress is then clamped to 0 and the label reads "0%".
        progressText.setText(formatPercent((long) progress, (long) Math.max(max, 1)));
        Log.d("DownProgress", "setProgress progress: " + progress);
    }

    public int getCurrentPrgress() {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        return progressBar.getProgress();
    }

    public int getMaxProgress() {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        return progressBar.getMax();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        TextView textView = (TextView) getChildAt(1);

        int progressHeight = progressBar.getMeasuredHeight();
        int progressWidth = progressBar.getMeasuredWidth();
        int textHeightMeasured = textView.getMeasuredHeight();
        int textWidthMeasured = textView.getMeasuredWidth();

        int left, right, top, bottom;
        left = 0;
        // Centers the bar: height 60 and bar height 12 give top 24.
        top = (int) ((height - progressHeight) / 2f);
        right = left + progressWidth;

        bottom = top + progressHeight;
        progressBar.layout(left, top, right, bottom);

        top = (int) ((height - textHeightMeasured) / 2f);
        // The label starts where the bar ends.
        left = right;
        right = left + textWidthMeasured;

        bottom = top + textHeightMeasured;
        textView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasured = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasured = MeasureSpec.getSize(heightMeasureSpec);

        int widthMeasureSpecNew, heightMeasureSpecNew;
        // The label gets exactly 26dp, for example 52 px at density 2. The bar then gets the rest,
        // so 300 px total leaves 248, and its height is at most 6dp.
        widthMeasureSpecNew = MeasureSpec.makeMeasureSpec((int) (density * 26), MeasureSpec.EXACTLY);
        heightMeasureSpecNew = MeasureSpec.makeMeasureSpec(heightMeasured, MeasureSpec
                .AT_MOST);

        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        TextView textView = (TextView) getChildAt(1);
        textView.measure(widthMeasureSpecNew, heightMeasureSpecNew);
        widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(widthMeasured - textView.getMeasuredWidth
                (), MeasureSpec.EXACTLY);
        heightMeasureSpecNew = MeasureSpec.makeMeasureSpec((int) (density * 6),
                MeasureSpec.AT_MOST);
        progressBar.measure(widthMeasureSpecNew, heightMeasureSpecNew);

        // Sets this view's own size from the original specs. The children were measured above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads the measured size here; height stays 0 until the first size change.
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    /** Makes sure the bar and label exist (only the XML constructor adds them), then resets. */
    public void init() {
        if (getChildCount() < 2) {
            // Clears any partial set of children so the re-added bar and label land at indexes 0
            // and 1.
            removeAllViews();
            initChildViews(getContext());
        }
        reset();
    }

    /** Back to an empty bar with a "0%" label. */
    public void reset() {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        progressBar.setProgress(0);
        TextView progressText = (TextView) getChildAt(1);
        // With max 100 this gives "0%".
        progressText.setText(formatPercent(0L, (long) Math.max(progressBar.getMax(), 1)));
    }

    public void setBgBlueDrawable(Context context) {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);

        String resName = "download_progress_blue_bg";
        // The drawable is found by name in the given context's package.
        int id = context.getResources().getIdentifier(resName, "drawable", context
                .getPackageName());
        progressBar.setProgressDrawable(context.getResources().getDrawable(id));
    }
}
