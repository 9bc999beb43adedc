/*
 * Draws a bitmap shrunk toward the bottom-right of its bounds by a pixel amount, optionally tinted
 * toward white. Changing the tint level rebuilds the paint's color filter: a cached white
 * PorterDuff overlay per level, or in grayscale mode a zero-saturation matrix combined with a tint
 * matrix. The gray matrix, the scratch tint matrix and the filter cache are static and shared by
 * all instances.
 */
package com.mibelor.maid.main.model;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

class ShrinkingBitmapDrawable extends Drawable {

  /**
   * Rises linearly to 1 over the first 5 percent, holds at 1 until 30 percent, then falls linearly
   * to 0; for example 0.02 gives 0.4, 0.2 gives 1 and 0.65 gives 0.5.
   */
  final static TimeInterpolator interpolator = new TimeInterpolator() {
    @Override
    public float getInterpolation(float input) {
      if (input < 0.05f) {
        return input / 0.05f;
      } else if (input < 0.3f) {
        return 1.0f;
      } else {
        return (1.0f - input) / 0.7f;
      }
    }
  };

  private static ColorMatrix grayMatrix;
  /**
   * Scratch matrix that applyTint overwrites on each grayscale tint change.
   */
  private static final ColorMatrix tintMatrix = new ColorMatrix();
  private Bitmap bitmap;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private int level = 0;
  private boolean grayscale = false;
  private boolean unusedFlag = false;
  /**
   * One filter per level, created on first use and kept for all instances.
   */
  private static final SparseArray<ColorFilter> filterCache = new SparseArray<>();
  public int shrink = 0;

  /**
   * Level 51 maps each color channel c to 0.8c plus 51, and level 255 turns every pixel white;
   * alpha is left as is.
   */
  private static void applyTint(ColorMatrix cacheMatrix, int level) {
    float f = 1f - level / 255f;
    cacheMatrix.setScale(f, f, f, 1f);
    float[] matrix = cacheMatrix.getArray();
    float mixing = level;
    matrix[4] = mixing;
    matrix[9] = mixing;
    matrix[14] = mixing;
  }

  private void updateColorFilter() {
    if (grayscale) {
      // Built once, by the first instance that draws in grayscale.
      if (grayMatrix == null) {
        grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        tintMatrix.set(new float[] {
            0.49019608f, 0f, 0f, 0f, 130f,
            0f, 0.49019608f, 0f, 0f, 130f,
            0f, 0f, 0.49019608f, 0f, 130f,
            0f, 0f, 0f, 1f, 0f });
        grayMatrix.preConcat(tintMatrix);
      }
      if (level == 0) {
        paint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
      } else {
        applyTint(tintMatrix, level);
        // The tint is applied before the gray conversion, and a new filter is built on every
        // change.
        tintMatrix.postConcat(grayMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(tintMatrix));
      }
    } else if (level != 0) {
      ColorFilter filter = filterCache.get(level);
      if (filter == null) {
        filter = new PorterDuffColorFilter(Color.argb(level, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        filterCache.put(level, filter);
      }
      paint.setColorFilter(filter);
    } else {
      paint.setColorFilter(null);
    }
  }

  public int getTintLevel() {
    return level;
  }

  public void setTintLevel(final int level) {
    // Rebuilds the filter and requests a redraw only when the level actually changes.
    if (this.level != level) {
      this.level = level;
      updateColorFilter();
      invalidateSelf();
    }
  }

  ShrinkingBitmapDrawable(Bitmap bitmap) {
    this.bitmap = bitmap;
    setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
  }

  @Override
  public void draw(final Canvas canvas) {
    Rect bounds = getBounds();
    canvas.save();
    // Example: shrink 20 on 200 by 100 bounds gives 0.9 and 0.8, so each side loses 20 px.
    float scaleX = 1 - (float) shrink/bounds.width();
    float scaleY = 1 - (float) shrink/bounds.height();
    Log.d("deawww", "draw: " + scaleX + "\t" + scaleY);
    // The pivot is the bottom-right corner only because the constructor sets the bounds to start
    // at 0,0.
    canvas.scale(scaleX, scaleY, bounds.width(), bounds.height());
    canvas.drawBitmap(bitmap, null, bounds, paint);
    canvas.restore();
  }

  @Override
  public int getAlpha() {
    return alpha;
  }

  @Override
  public int getIntrinsicHeight() {
    return bitmap.getHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getMinimumHeight() {
    return getBounds().height();
  }

  @Override
  public int getMinimumWidth() {
    return getBounds().width();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  private int alpha = 255;

  @Override
  public void setAlpha(final int i) {
    alpha = i;
    paint.setAlpha(i);
  }

  @Override
  public void setColorFilter(final ColorFilter colorFilter) {
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    paint.setFilterBitmap(filter);
    paint.setAntiAlias(filter);
  }
}
