/*
 * Makes a WebView that, when its ninth ancestor is a ScrollView, takes over vertical drags to
 * scroll that ScrollView and lets its fourth ancestor intercept horizontal swipes.
 * dispatchTouchEvent records the gesture on DOWN, picks horizontal or vertical on MOVE, and on UP
 * flings the ScrollView by gesture speed. It shares locationResult with onTouchEvent, which turns
 * a dragged UP into a CANCEL so the page does not see it as a tap. onScrollChanged reports bottom,
 * top or scrolling to the listener set by setOnScrollChangeListener, and every touch first tries
 * to hide the soft keyboard, at most once per second.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.mibelor.maid.AppConfig;

public class StreamAdWebView extends WebView {
    public StreamAdWebView(Context context) {
        super(context);
    }

    public StreamAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamAdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When false, dispatchTouchEvent hands every event straight to the WebView and never touches
     * the ancestors.
     */
    public boolean interceptEnabled = true;
    float lastY = 0;

    float startX = 0;
    float startY = 0;
    float startScrollY = 0;
    /**
     * The device's scaled touch slop in pixels, used by both touch handlers to tell a drag from a
     * tap.
     */
    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private ScrollView scrollView;
    private long downTime;
    private long upTime;
    /**
     * Reset on DOWN and set on UP only when the finger moved less than touchSlop on both axes.
     */
    public boolean clicked = false;
    long lastKeyboardHideTime = 0;

    private void hideKeyboard(View iv) {
        if (iv == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) iv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // dispatchTouchEvent calls this for every event, so the 1000 ms gap stops a stream of MOVE
        // events from calling hideSoftInputFromWindow each time.
        if (imm != null && (System.currentTimeMillis() - lastKeyboardHideTime > 1000)) {
            Log.d("StreamAdWebView", "imm = " + imm);

            lastKeyboardHideTime = System.currentTimeMillis();
            imm.hideSoftInputFromWindow(iv.getWindowToken(), 0);
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("StreamAdWebView", "dispatchTouchEvent = " + ev.getAction());

        hideKeyboard(this);

        if (!interceptEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        ViewParent realParent = null;
        ViewParent scrollContainer = null;
        ViewParent parent = getParent();
        // The chain must reach eight ancestors; realParent is the ninth, which is checked for null
        // below, and scrollContainer is the fourth.
        if (parent != null && getParent().getParent() != null && getParent().getParent().getParent() != null
                && getParent().getParent().getParent().getParent() != null && getParent().getParent().getParent().getParent().getParent() != null
                && getParent().getParent().getParent().getParent().getParent().getParent() != null
                && getParent().getParent().getParent().getParent().getParent().getParent().getParent() != null
                && getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent() != null) {
            realParent = getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent();
            scrollContainer = getParent().getParent().getParent().getParent();
            Log.d("StreamAdWebView", "realParent = " + realParent + ", value = " + (realParent instanceof ScrollContainer));
        } else {
            return super.dispatchTouchEvent(ev);
        }

        if (realParent == null) {
            return super.dispatchTouchEvent(ev);
        }

        // Custom handling only runs under a ScrollView; any other ninth ancestor leaves touch
        // handling to the WebView.
        if (!(realParent instanceof ScrollView)) {
            return super.dispatchTouchEvent(ev);
        } else {
            scrollView = (ScrollView) realParent;
        }

        int action = ev.getAction();

        Log.d("StreamAdWebView", "action = " + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getRawX();
                startY = ev.getRawY();
                lastY = ev.getRawY();
                // The -1000 locks differ from any real start point, so the first MOVE of a gesture
                // can still count as horizontal.
                lockedX = -1000;
                lockedY = -1000;
                // Both ancestors are told not to intercept, so this view receives the whole
                // gesture until it hands off.
                scrollContainer.requestDisallowInterceptTouchEvent(true);
                realParent.requestDisallowInterceptTouchEvent(true);
                startScrollY = scrollView.getScrollY();
                diffY = 0;
                diffX = 0;
                verticalDragged = false;
                downTime = System.currentTimeMillis();
                locationResult = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getRawY();
                diffY = y - startY;
                diffX = ev.getRawX() - startX;
                // For example, with touchSlop 24, diffX 60 and diffY 20, the 40 px excess marks
                // the move as horizontal. After a handoff the locks equal the start point, so
                // later MOVE events in the same gesture skip this branch.
                final boolean isH = (Math.abs(diffX) - Math.abs(diffY)) > touchSlop && lockedX != startX && lockedY != startY;
                if (!verticalDragged && isH) {
                    // Only the fourth ancestor is allowed to intercept again, so it can take the
                    // horizontal swipe while the ScrollView stays locked out.
                    scrollContainer.requestDisallowInterceptTouchEvent(false);

                    lockedX = startX;
                    lockedY = startY;
                    lastY = y;

                    return super.dispatchTouchEvent(ev);
                }

                // Once set, verticalDragged stays true for the rest of the gesture, so a later
                // sideways move cannot hand off.
                if (Math.abs(diffY) > touchSlop) {
                    verticalDragged = true;
                }

                int[] location = new int[2];
                ((View) getParent().getParent().getParent().getParent().getParent().getParent()).getLocationOnScreen(location);
                // locationResult is true only while the sixth ancestor's top edge on screen is
                // below the status bar height.
                if (location[1] <= DensityUtil.getStatusBarHeight(getContext())) {
                    locationResult = false;
                } else {
                    locationResult = true;
                }

                // diffY is redefined here as the movement since lastY rather than since the
                // gesture start.
                diffY = y - lastY;
                Log.d("StreamAdWebView", "diffY = " + diffY + ", status = " + AppConfig.status + ", locationResult = " + locationResult + ", scrollView Y = " + scrollView.getScrollY());
                if (locationResult) {
                    // lastY and startScrollY are not updated in this branch, so the scroll follows
                    // the finger's total travel; for example, startScrollY 300 with the finger 40
                    // px lower gives scrollTo(0, 260). Returning false keeps the event from the
                    // WebView.
                    final int y1 = (int) (startScrollY + (-diffY));
                    scrollView.scrollTo(0, y1);
                    return false;
                } else {
                    // At or above the status bar, only a downward drag while AppConfig.status is 0
                    // scrolls the ScrollView, with the base reset each time; otherwise the WebView
                    // scrolls its own content.
                    if (diffY > 0 && AppConfig.status == 0) {
                        final int y1 = (int) (startScrollY + (-diffY));
                        Log.d("StreamAdWebView", "2y = " + y1);
                        scrollView.scrollTo(0, y1);

                        startScrollY = scrollView.getScrollY();
                        lastY = y;

                        return false;
                    }
                }
                startScrollY = scrollView.getScrollY();
                lastY = y;
                break;

            case MotionEvent.ACTION_UP:
                float upY = ev.getRawY();
                float diffY = upY - startY;
                upTime = System.currentTimeMillis();
                long diffTime = upTime - downTime;
                // Speed is in pixels per millisecond over the whole gesture; 300 px in 200 ms
                // gives 1.5, a distance of 3000, and a fling of -3000 for a downward swipe.
                float speed = Math.abs(diffY) / diffTime;
                Log.d("StreamAdWebView", "diffTime = " + diffTime + ", upDiffY = " + diffY + " ,speed = " + speed);
                if (AppConfig.status == 0 && Math.abs(diffY) > touchSlop && speed > 0.5) {
                    int distance = (int) (2000f * speed);
                    Log.d("StreamAdWebView", "distance = " + distance);
                    if (scrollView != null) {
                        scrollView.fling(diffY > 0 ? -distance : distance);
                    }
                }

                // Lets the ScrollView intercept touches again once the gesture ends.
                if (realParent != null) {
                    realParent.requestDisallowInterceptTouchEvent(false);
                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener {
        void onReachBottom(int l, int t, int oldl, int oldt);

        void onReachTop(int l, int t, int oldl, int oldt);

        void onScrolling(int l, int t, int oldl, int oldt);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The bottom is reached when the scaled content height is within 1 px of the viewport's
        // bottom edge; scrollListener is used without a null check, so it must be set before the
        // page can scroll.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
            Log.d("StreamAdWebView", "已经处于底端");
            scrollListener.onReachBottom(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            Log.d("StreamAdWebView", "已经处于顶端");
            scrollListener.onReachTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrolling(l, t, oldl, oldt);
        }
    }

    /**
     * Gesture state written on DOWN and MOVE in dispatchTouchEvent; lockedX and lockedY remember
     * the start point once a swipe has been handed off as horizontal.
     */
    private boolean verticalDragged;
    private float lockedX;
    private float lockedY;
    private float diffY;
    private float diffX;
    // true while the container is below the status bar during a drag
    private boolean locationResult;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.d("StreamAdWebView", "onTouchEvent = " + action + ", locationResult = " + locationResult);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clicked = false;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                int upY = (int) event.getRawY();
                int diffY = upY - downY;
                int upX = (int) event.getRawX();
                int diffX = upX - downX;
                Log.d("StreamAdWebView", "diffX = " + diffX + ", diffY = " + diffY + ", locationResult = " + locationResult);

                if (Math.abs(diffX) < touchSlop && Math.abs(diffY) < touchSlop) {
                    clicked = true;
                }
                // A drag that ends while locationResult is true is turned into CANCEL, so the
                // WebView drops the press instead of firing a link click after scrolling the
                // ScrollView.
                if ((Math.abs(diffX) > touchSlop || Math.abs(diffY) > touchSlop) && locationResult) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return false;
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;

    }

    /**
     * Raw DOWN coordinates used only by onTouchEvent's tap test, kept apart from startX and startY
     * in dispatchTouchEvent.
     */
    int downX = 0;
    int downY = 0;
}
