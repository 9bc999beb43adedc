package com.mibelor.maid.main.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner carousel of the home screen ("cb"): one page per BannerElement view (share banner,
 * own-server banners, ad banners). With auto scroll on it moves to the next page every play
 * duration.
 */
public class AdBannerView extends FrameLayout {

    public interface CarouselListener {
        void onItemChanged();
    }

    /** Carousel behaviour switches. */
    public static class CarouseUtil {
        public boolean autoScroll;
    }

    private static final int PLAY_DURATION = 5000;

    public CarouselListener carouselListener;
    private final ViewPager pager;
    private final List<BannerElement> elements = new ArrayList<BannerElement>();
    private final CarouseUtil carouseUtil = new CarouseUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager.OnPageChangeListener pagerChangeListener;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (elements.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % elements.size(), true);
            }
            handler.postDelayed(this, PLAY_DURATION);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = elements.get(position).view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public AdBannerView(Context context) {
        this(context, null);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    pagerChangeListener.onPageSelected(position);
                }
                if (carouselListener != null) {
                    carouselListener.onItemChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pagerChangeListener != null) {
                    pagerChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        pagerChangeListener = listener;
    }

    public CarouseUtil getCarouseUtil() {
        return carouseUtil;
    }

    public int getCount() {
        return elements.size();
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    /**
     * The element at a carousel position, or null. fromPager marks positions that come from the
     * pager's own callbacks; both kinds index the same list here.
     */
    public BannerElement getElement(int position, boolean fromPager) {
        return position >= 0 && position < elements.size() ? elements.get(position) : null;
    }

    /** Appends an element that has a view. */
    public void addElement(BannerElement element) {
        if (element == null || element.view == null || elements.contains(element)) {
            return;
        }
        elements.add(element);
        adapter.notifyDataSetChanged();
        if (carouseUtil.autoScroll && !playing) {
            play();
        }
    }

    /** A loaded ad banner: it replaces the element of its position, or is appended. */
    public void addBanner(BannerElement element) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).position == element.position) {
                elements.set(i, element);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        addElement(element);
    }

    /** True while an ad (SDK or own-server banner) is among the elements. */
    public boolean isContainAd() {
        for (BannerElement element : elements) {
            if (isAd(element)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the ad elements; the share banner stays. */
    public void clearAd() {
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (isAd(elements.get(i))) {
                elements.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clearElements() {
        elements.clear();
        adapter.notifyDataSetChanged();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayDuration() {
        return PLAY_DURATION;
    }

    /** Starts auto scroll; the first move comes after a play duration. */
    public void play() {
        playing = true;
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, PLAY_DURATION);
    }

    /** The next move comes delayMs from now; reason is only for the caller's log. */
    public void seekTo(int delayMs, String reason) {
        if (!playing) {
            return;
        }
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, delayMs);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    public void release() {
        pause();
        carouselListener = null;
        pagerChangeListener = null;
    }

    private static boolean isAd(BannerElement element) {
        return element.nativeAd != null || element.getAd_source() > 0;
    }
}
