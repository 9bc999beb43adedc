package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a gif (an android.graphics.Movie) scaled into the view. With isLoop false it stops on the
 * last frame and calls the end listener.
 */
public class GameStatusInfo extends View {
    public boolean isLoop = true;

    private Movie movie;
    private boolean paused;
    private long startTime;
    private OnEndListener onEndListener;

    public interface OnEndListener {
        void onEnd();
    }

    public GameStatusInfo(Context context) {
        super(context);
    }

    public GameStatusInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameStatusInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEndListener(OnEndListener listener) {
        this.onEndListener = listener;
    }

    public Movie getMovie() {
        return movie;
    }

    /** Starts the movie from its first frame. */
    public void setMovie(Movie movie) {
        this.movie = movie;
        startTime = 0;
        requestLayout();
        invalidate();
    }

    public void setMovieResource(String path) {
        setMovie(Movie.decodeFile(path));
    }

    public void setMovieResource(InputStream in) {
        setMovie(Movie.decodeStream(in));
    }

    public void setPaused(boolean paused) {
        if (this.paused && !paused) {
            startTime = 0;
        }
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        boolean ended = false;
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = now;
            }
            long played = now - startTime;
            if (!isLoop && played >= duration) {
                movie.setTime(duration - 1);
                paused = true;
                ended = true;
            } else {
                movie.setTime((int) (played % duration));
            }
        }
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (ended) {
            if (onEndListener != null) {
                onEndListener.onEnd();
            }
        } else if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
