package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-use guide: a dim layer over the screen with a clear circle around each target view,
 * an arrow and a hint text next to it. A tap inside a circle goes to that circle's listener; a tap
 * elsewhere goes to the view's own click listener.
 */
public class GuideView extends View {

    public interface OnCircleClickListener {
        void onCircleClick();
    }

    /** One circle of the guide. Directions: 0 text below the circle, 2 text above it. */
    public static class Builder {
        private final Context context;
        private View target;
        private int padding;
        private Bitmap arrow;
        private float arrowRotation = -1;
        private int direction;
        private String text;
        private int textSizeSp = 14;
        private OnCircleClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The view to circle, with padding pixels of room around it. */
        public Builder setTarget(View target, int padding) {
            this.target = target;
            this.padding = padding;
            return this;
        }

        /** The arrow image, turned by rotation degrees (negative: as it is). */
        public Builder setArrow(Bitmap arrow, float rotation) {
            this.arrow = arrow;
            this.arrowRotation = rotation;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextSize(int sp) {
            this.textSizeSp = sp;
            return this;
        }

        public Builder setOnCircleClickListener(OnCircleClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    private final List<Builder> guides = new ArrayList<Builder>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final int[] ownLocation = new int[2];

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void addGuide(Builder builder) {
        guides.add(builder);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getLocationOnScreen(ownLocation);
        Path holes = new Path();
        for (Builder guide : guides) {
            float[] circle = circle(guide);
            if (circle != null) {
                holes.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
            }
        }
        canvas.save();
        canvas.clipPath(holes, Region.Op.DIFFERENCE);
        canvas.drawColor(0xB0000000);
        canvas.restore();
        for (Builder guide : guides) {
            float[] circle = circle(guide);
            if (circle == null) {
                continue;
            }
            boolean above = guide.direction == 2;
            float y = above ? circle[1] - circle[2] : circle[1] + circle[2];
            if (guide.arrow != null) {
                Bitmap arrow = guide.arrow;
                if (guide.arrowRotation >= 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(guide.arrowRotation);
                    arrow = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
                }
                float top = above ? y - arrow.getHeight() : y;
                canvas.drawBitmap(arrow, circle[0] - arrow.getWidth() / 2f, top, null);
                y = above ? top : top + arrow.getHeight();
            }
            if (guide.text != null) {
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, guide.textSizeSp,
                        getResources().getDisplayMetrics()));
                float width = textPaint.measureText(guide.text);
                float x = Math.max(0, Math.min(getWidth() - width, circle[0] - width / 2));
                float baseline = above ? y - textPaint.descent() : y - textPaint.ascent();
                canvas.drawText(guide.text, x, baseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Builder guide : guides) {
                float[] circle = circle(guide);
                if (circle != null && guide.listener != null) {
                    float dx = event.getX() - circle[0];
                    float dy = event.getY() - circle[1];
                    if (dx * dx + dy * dy <= circle[2] * circle[2]) {
                        guide.listener.onCircleClick();
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /** Centre x, centre y and radius of the guide's circle in this view, or null without target. */
    private float[] circle(Builder guide) {
        if (guide.target == null) {
            return null;
        }
        guide.target.getLocationOnScreen(location);
        float cx = location[0] - ownLocation[0] + guide.target.getWidth() / 2f;
        float cy = location[1] - ownLocation[1] + guide.target.getHeight() / 2f;
        float radius = Math.max(guide.target.getWidth(), guide.target.getHeight()) / 2f + guide.padding;
        return new float[]{cx, cy, radius};
    }
}
