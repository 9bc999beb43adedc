/*
 * A TextView that checks, whenever its size changes, whether its text is wider than a width read
 * from resources. If it is, the text paint gets a horizontal gradient spanning the view, so the
 * end of the text is drawn with falling alpha.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * 文字超出最大宽度时使用渐变着色
 */
public class FadingTextView extends TextView {
    private Paint paint;
    private LinearGradient gradient;
    private int viewWidth = 0;
    /**
     * maxTextWidth stays 0 until the first size change reads the w_rl_app dimension, and that
     * value is then kept for later calls.
     */
    private int maxTextWidth = 0;

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint = getPaint();
        viewWidth = getMeasuredWidth();

        if (maxTextWidth == 0) {
            maxTextWidth = ResourceUtil.getDimen(getContext(), "w_rl_app");
        }

        // The text is measured only here, on a size change, so text set later is not checked
        // again, and a shader once set stays on the paint.
        if (paint.measureText(getText().toString()) > maxTextWidth) {
            // The colour stops sit at 0, 0.3, 0.8 and 1 of the view width. getPaint returns the
            // view's own paint, so setShader changes how this view draws its text.
            gradient = new LinearGradient(0, 0, viewWidth, 0, new int[]{0xffffffff, 0xffffffff, 0x4dffffff, 0xffffff}, new float[]{0, 0.3f, 0.8f, 1f}, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        }
    }
}
