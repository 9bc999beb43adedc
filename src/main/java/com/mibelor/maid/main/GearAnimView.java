package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.maid.main.model.StartAnimationLister;

/**
 * The circle that grows from the tapped icon over the launch window and shrinks again when the
 * clone is up.
 */
public class GearAnimView extends View {
    private static final long DURATION = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StartAnimationLister lister;
    private ValueAnimator animator;
    private float centerX;
    private float centerY;
    private float radius;

    public GearAnimView(Context context) {
        this(context, null);
    }

    public GearAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GearAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setStartAnimationLister(StartAnimationLister lister) {
        this.lister = lister;
    }

    private float maxRadius() {
        float w = Math.max(centerX, getWidth() - centerX);
        float h = Math.max(centerY, getHeight() - centerY);
        return (float) Math.sqrt(w * w + h * h);
    }

    /** Grows the circle from (x, y) until it covers the view. */
    public void startRipple(int x, int y) {
        centerX = x;
        centerY = y;
        stopAnimator();
        if (lister != null) {
            lister.onAnimationStart();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = maxRadius() * (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void play(int x, int y) {
        startRipple(x, y);
    }

    /** Covers the view at once, without the growing part. */
    public void showRippleImmediately() {
        stopAnimator();
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        radius = maxRadius();
        invalidate();
    }

    /** Shrinks the circle back to its centre, then tells the lister the animation has ended. */
    public void endRipple() {
        stopAnimator();
        animator = ValueAnimator.ofFloat(radius, 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (lister != null) {
                    lister.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void stop() {
        stopAnimator();
        radius = 0;
        invalidate();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
