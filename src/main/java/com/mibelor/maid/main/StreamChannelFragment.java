/*
 * Shows one channel of a content and ad stream, either as a native list fed through
 * StreamManagerNew callbacks or as a web page in a StreamAdWebView; an empty "link" argument
 * selects the list. Loading waits until onActivityCreated has run and the fragment has been marked
 * visible, and needInit makes it happen once until refresh() clears it. In list mode the
 * NewsCallBackChild callback fills streamList and the adapter, moves the footer view between
 * loading, click-to-load, failed and no-more states, and sends counts, exposures, clicks and
 * errors through EventTracker. The scroll listener triggers paging and exposure checks. The
 * isLoading, lastLoadTime and loadMoreCount fields gate paging, and stay time is measured between
 * a visible hint and the next hidden hint.
 */
package com.mibelor.maid.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.StreamAdapter;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.stream.util.StreamManagerNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import com.mibelor.maid.core.AliWebViewActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.mibelor.maid.main.model.StreamListView;

public class StreamChannelFragment extends Fragment
{
    /**
     * Inflated once in onCreateView and kept across view re-creation, so the list, footer and web
     * container found inside it stay valid for the fragment's whole life.
     */
    private View rootView;

    private StreamListView listView;

    /**
     * Stores every value in the argument Bundle rather than in fields, so the framework can
     * rebuild the fragment with the same values. onCreate reads them back under the same keys
     * ("position", "link", "id", "resource", "plat"), so a key renamed here must be renamed there
     * too.
     */
    public static StreamChannelFragment newInstance(int position, String link, int channelId, int resource, int plat)
    {
        StreamChannelFragment fragment = new StreamChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("link", link);
        bundle.putInt("id", channelId);
        bundle.putInt("resource", resource);
        bundle.putInt("plat", plat);
        Log.d("JrttChannelFragment", "plat = " + plat + ", id = " + channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created when the fragment object is constructed. It runs the posted error handling, the
     * delayed load-failed footer and the delayed exposure checks. onDestroy removes everything
     * still queued on it.
     */
    Handler handler = new Handler();

    private StreamAd streamAd;

    public AdTracker adTracker = new AdTracker();

    private StreamAdapter streamAdapter;
    private Context context;
    /**
     * Cached once in onCreate and used as the lower edge of the visible area in both exposure
     * measurements.
     */
    private int screenHeight;
    /**
     * Screen Y of the list's top edge. It is refreshed before every measurement, because the list
     * can move on screen.
     */
    private int listLocationY;
    private int titleBarY;
    private int position;
    private String link;
    private int channelId;
    private int resource;
    private int plat;

    /**
     * Set in onActivityCreated. Together with visibleToUser and needInit, it is one of the three
     * conditions tryInitData checks before loading.
     */
    private boolean activityCreated;

    private boolean visibleToUser;

    /**
     * Ensures load stage 2 is reported only once when the page reaches 100% progress.
     * onDestroyView clears it, so a rebuilt view reports again.
     */
    private boolean alreadyLoaded;

    private ArrayList<StreamInfoBean> streamList = new ArrayList<StreamInfoBean>();

    /**
     * Read from the stored "streamAdBigImg" config and compared with a random draw from 0 to 9, so
     * it works as tenths. With 3, about 3 in 10 eligible ads become big. With 0, marking is
     * skipped. With 10 or more, every eligible ad after index 0 becomes big.
     */
    private int bigPicRate = 0;

    private boolean debugLog = true;

    private LinearLayout noNetLayout;
    private RelativeLayout loadingLayout;
    private ImageView lightView;

    private ObjectAnimator lightAnimator;

    /**
     * Start of the current visible period, in milliseconds. setUserVisibleHint(false) subtracts it
     * from the current time to get the stay time.
     */
    private long visibleStartTime = 0;

    /**
     * Records whether initData chose the native list ("API") or the web page ("H5").
     */
    private String dataSource;

    /**
     * Changes the beans in place before they are added to streamList, so the adapter only ever
     * sees the final flags. It runs only for plat 2 with a non-zero rate. Only ads that have a
     * non-empty image URL get a fresh draw. An ad at index 0 of the batch never becomes big. A
     * losing ad that has at least one entry in getImages() gets bigPic false and an empty imgUrl.
     * A losing ad whose images list is empty keeps both values unchanged.
     */
    private void markBigPicAds(List<StreamInfoBean> streamInfoBeanList)
    {
        if (plat != 2)
        {
            return;
        }
        if (bigPicRate == 0)
        {
            return;
        }
        for (int i = 0; i < streamInfoBeanList.size(); i++)
        {
            StreamInfoBean streamInfoBean = streamInfoBeanList.get(i);
            if (!streamInfoBean.isAd())
            {
                continue;
            }
            if (TextUtils.isEmpty(streamInfoBean.getImgUrl()))
            {
                continue;
            }
            int num = new Random().nextInt(10);
            Log.d("JrttChannelFragment", "num = " + num + ", value = " + bigPicRate + ", index = " + i +
                ", img size = " + streamInfoBean.getImages().size());
            // Example with bigPicRate 3: an ad at index 2 that draws 1 becomes big. If it draws 5
            // and has two images, it keeps only its image list.
            if (num < bigPicRate && i > 0)
            {
                streamInfoBean.setBigPic(true);
            }
            else if (streamInfoBean.getImages().size() > 0)
            {
                streamInfoBean.setBigPic(false);
                streamInfoBean.setImgUrl("");
            }
        }
    }

    /**
     * Counts only the batch passed in, not the whole streamList, because it runs once per
     * delivered page, from onGetNews and from onLoadMore. It always sends one list event, then
     * sends "ad_N" and "ar_N" values only when their counts are above zero. Example: a page with 2
     * ads and 8 articles sends the list event plus "ad_2" and "ar_8". An empty batch sends only
     * the list event.
     */
    private void reportStreamStats(List<StreamInfoBean> streamList)
    {
        EventTracker.getInstance().newBuilder().setEventId(123)
            .setPlat(plat).setChannel(channelId).listEvent().send(context);
        int ad = 0;
        int content = 0;
        for (int i = 0; i < streamList.size(); i++)
        {
            if (streamList.get(i).isAd())
            {
                ad++;
            }
            else
            {
                content++;
            }
        }
        if (debugLog)
        {
            Log.d("JrttChannelFragment", "StreamAdStatistic" + "ad = " + ad + ", 资讯数content = " + content);
        }
        if (ad > 0)
        {
            String value = "ad" + "_" + ad;
            EventTracker.getInstance().newBuilder()
                .setEventId(123).setPlat(plat).setChannel(channelId)
                .setValue(value).send(context);
        }
        if (content > 0)
        {
            String value = "ar" + "_" + content;
            EventTracker.getInstance().newBuilder()
                .setEventId(123).setPlat(plat).setChannel(channelId)
                .setValue(value).send(context);
        }
    }

    /**
     * Chooses the exposed() or unexposed() builder by the flag and sends one event for each call.
     * It does no de-duplication of its own; the once-per-position rule lives in the scroll
     * listener.
     */
    private void reportExposure(boolean ad)
    {
        if (debugLog)
        {
            Log.d("JrttChannelFragment", "StreamAdStatistic" + " onExposure = " + ad + ", plat = " + plat);
        }

        (ad ? EventTracker.getInstance().newBuilder()
            .setEventId(123).setPlat(plat).setChannel(channelId)
            .exposed() : EventTracker.getInstance().newBuilder()
            .setEventId(123).setPlat(plat).setChannel(channelId).unexposed())
            .send(context);
    }

    /**
     * Shows the loading overlay and sweeps the light image from one fifth to four fifths of the
     * screen width, 600 ms per pass, repeated 1000 times. The width is divided as an int before it
     * becomes a float. Example: a width of 1080 sweeps from 216 to 864. Each call builds a new
     * animator and stores it in lightAnimator.
     */
    private void showLightAnimation()
    {
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.VISIBLE);

            if (lightView != null)
            {
                lightAnimator = ObjectAnimator.ofFloat(lightView, "translationX",
                    new float[] {DensityUtil.getScreenWidth(context) / 5, DensityUtil.getScreenWidth(context) / 5 * 4});
                lightAnimator.setDuration(600);
                lightAnimator.setRepeatCount(1000);
                lightAnimator.start();
            }

        }
    }

    /**
     * Removes the listeners from the animator currently held in lightAnimator and cancels it if it
     * is running, then hides the overlay. The field is kept, so calling this twice is harmless.
     */
    private void hideLightAnimation()
    {
        if (lightAnimator != null)
        {
            lightAnimator.removeAllListeners();
            if (lightAnimator.isRunning())
            {
                lightAnimator.cancel();
            }
        }


        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Time of the last accepted paging attempt. loadMoreIfNeeded ignores calls that come within
     * 1000 ms of it.
     */
    private long lastLoadTime;
    /**
     * Counts paging attempts made while the list holds fewer than 6 items. It is reset to 0 as
     * soon as a check finds 6 or more.
     */
    int loadMoreCount = 0;

    /**
     * Called from both scroll callbacks when the list end is reached. It does nothing if there is
     * no StreamAd yet, a load is in flight, or less than a second has passed; abs() also blocks a
     * clock that jumped backwards. With fewer than 6 items it allows attempts while the counter is
     * 0 to 3, so the fifth straight call shows the failure footer instead. Above 500 items it
     * shows the no-more footer and stops paging. It returns true only from the short-list branch,
     * and the shown callers ignore the result. Setting hasUseLoadMore stops onError from later
     * showing its placeholder list.
     */
    private boolean loadMoreIfNeeded()
    {
        Log.d("JrttChannelFragment", "handleLoadMoreStreamInfo isLoading = " + isLoading);
        if (streamAd == null || isLoading || Math.abs(System.currentTimeMillis() - lastLoadTime) <= 1000)
        {
            return false;
        }
        lastLoadTime = System.currentTimeMillis();
        hasUseLoadMore = true;
        if (streamList.size() < 6)
        {
            if (loadMoreCount <= 3)
            {
                isLoading = true;
                loadMoreCount++;
                streamAd.loadMoreInfo();
                showLoadingMore();
            }
            else
            {
                showLoadFailed();
            }
            return true;
        }
        else
        {
            loadMoreCount = 0;
            if (streamList.size() > 500)
            {
                showNoMoreInfo();
            }
            else
            {
                showLoadingMore();
                isLoading = true;
                streamAd.loadMoreInfo();
            }
        }
        return false;
    }

    /**
     * Used when a page leaves the list short: fewer than 6 items after onGetNews, 6 or fewer after
     * onLoadMore. It clears isLoading so a tap can start a load. The tap path bypasses both the
     * one-second throttle and loadMoreCount, and shows the failed footer if no StreamAd has been
     * stored yet.
     */
    private void showClickToLoadMore()
    {
        isLoading = false;

        Log.d("JrttChannelFragment", "showCanClickToLoadMore " + listView + ", mLoadMoreView = " + loadMoreView);
        if (listView != null)
        {
            int count = listView.getFooterViewsCount();
            Log.d("JrttChannelFragment", "footerViewsCount = " + count + ", visible = " + (listView.getVisibility() == View.VISIBLE));
        }

        if (loadMoreView != null)
        {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreText.setText(ResourceUtil.getString(context, "stream_click_to_load_more"));
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v2)
                {
                    if (isLoading)
                    {
                        return;
                    }
                    showLoadingMore();
                    isLoading = true;
                    if (streamAd != null)
                    {
                        streamAd.loadMoreInfo();
                    }
                    else
                    {
                        showLoadFailed();
                    }
                }
            });

        }
    }

    /**
     * Passes -1, so the generic failure text is shown. Only reason 0 selects the no-ad variant.
     */
    private void showLoadFailed()
    {
        showLoadMoreFailed(-1);
    }

    /**
     * Footer shown once the list passes 500 items. It changes only the text and icon, leaving
     * isLoading and any click listener from an earlier footer state as they were.
     */
    private void showNoMoreInfo()
    {
        Log.d("JrttChannelFragment", "showCanNotLoadMore");
        if (loadMoreView != null)
        {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreText.setText(ResourceUtil.getString(context, "stream_no_other_info"));
        }
    }

    private void hideLoadMoreView()
    {
        Log.d("JrttChannelFragment", "hideLoadMoreView");
        if (loadMoreView != null)
        {
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the footer into its spinning state. The drawable "icon_wait", the strings and the
     * animation "progress_animator" are looked up by name at runtime through ResourceUtil and
     * getIdentifier, so those names must exist in the app's resources. The earlier animation is
     * cleared before the new one starts, so repeated calls restart the spin.
     */
    private void showLoadingMore()
    {
        Log.d("JrttChannelFragment", "ShowLoadMoreView");
        if (loadMoreView != null)
        {
            if (streamList != null)
            {
                Log.d("JrttChannelFragment", "size = " + streamList.size());
            }
            loadMoreView.setVisibility(View.VISIBLE);
            int iconId = ResourceUtil.getDrawableId(context, "icon_wait");
            loadMoreIcon.setImageResource(iconId);
            loadMoreIcon.setVisibility(View.VISIBLE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreText.setText(ResourceUtil.getString(context, "stream_loading"));
            int id = context.getResources().getIdentifier("progress_animator", "anim", context.getPackageName());
            Animation operatingAnim = AnimationUtils.loadAnimation(context, id);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.startAnimation(operatingAnim);
        }
    }

    /**
     * Clears isLoading first, so the retry listener installed below can start a new load. Reason 0
     * comes from onError code "1" and shows the no-ad text on the "stream_load_click" background
     * color; any other reason shows the generic failure text on a transparent background.
     */
    private void showLoadMoreFailed(int reason)
    {
        Log.d("JrttChannelFragment", "showLoadMoreFailed " + reason);
        isLoading = false;
        if (loadMoreView != null)
        {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            if (reason == 0)
            {
                loadMoreText.setBackgroundColor(ResourceUtil.getColor(context, "stream_load_click"));

                loadMoreText.setText(ResourceUtil.getString(context, "stream_no_ad"));
            }
            else
            {
                loadMoreText.setText(ResourceUtil.getString(context, "stream_load_failed"));
            }

            loadMoreView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("JrttChannelFragment", "isLoading = " + isLoading + ", mStreamAd = " + streamAd);
                    if (isLoading)
                    {
                        return;
                    }
                    showLoadingMore();
                    isLoading = true;
                    if (streamAd != null)
                    {
                        streamAd.loadMoreInfo();
                    }
                    else
                    {
                        showLoadFailed();
                    }
                }
            });
        }
    }

    /**
     * After each onScroll this holds first visible position plus visible count, the index just
     * past the last visible row, and lastVisibleIndex holds the total count. The two are equal
     * exactly when the end of the list is on screen. Example: first 10, visible 5, total 15 gives
     * 15 and 15. Both are reset to -1 in loadStreamList, which also compares as equal.
     */
    int firstVisibleIndex = -1;
    int lastVisibleIndex = -1;
    /**
     * Set just before each loadMoreInfo() call. It is cleared by onLoadMore, onLoadMoreFailed,
     * onError, showClickToLoadMore and showLoadMoreFailed, so one of these must follow every
     * request or paging stays blocked.
     */
    boolean isLoading = false;
    /**
     * Becomes true at the first accepted paging attempt and is never reset here. Once true,
     * onError with code "1" no longer swaps in the placeholder list.
     */
    private boolean hasUseLoadMore;
    AbsListView.OnScrollListener scrollListener;
    /**
     * List positions already reported as exposed for the current data set, so each position is
     * reported at most once while scrolling. onGetNews clears it, because a new list reuses the
     * same positions.
     */
    private final ArrayList<Integer> exposedPositions = new ArrayList<>();

    /**
     * Converts the child's top and bottom to screen coordinates by adding the list's screen Y,
     * then measures the visible height. A row crossing the screen bottom shows from its top to the
     * bottom; a row crossing the list top shows from that top to its bottom; a row inside both
     * edges shows fully; anything else counts as 0. A row taller than the screen matches the first
     * case. The threshold is one third of the height, so heights below 3 pass even with 0 visible,
     * which is why the visible height must also be above 0. Example: height 300, list at y 200,
     * child at 1500 to 1800 and screen height 1920 gives screen 1700 to 2000, visible 220, which
     * is at least 100, so it reports.
     */
    private void checkExposure(View view, final int position, boolean ad)
    {
        if (view == null)
        {
            return;
        }
        int[] location = new int[2];
        listView.getLocationOnScreen(location);
        listLocationY = location[1];
        int height = view.getHeight();
        int top = view.getTop();
        int bottom = view.getBottom();
        top = listLocationY + top;
        bottom = listLocationY + bottom;
        int visiableHeight = 0;
        if (bottom > screenHeight && top < screenHeight)
        {
            visiableHeight = screenHeight - top;
        }
        else if (top < listLocationY && bottom > listLocationY)
        {
            visiableHeight = bottom - listLocationY;
        }
        else if (bottom <= screenHeight && top >= listLocationY)
        {
            visiableHeight = height;
        }

        boolean effective = visiableHeight >= height / 3;

        if (streamAd != null && streamAd.plat == 1)
        {
            effective = visiableHeight >= height / 3;
        }
        Log.d("JrttChannelFragment", "custom view postion " + position + ", effective = " + effective + ", visiableHeight = " +
            visiableHeight + ", height = " + height);

        if (visiableHeight > 0 && effective)
        {
            reportExposure(ad);
        }
    }

    /**
     * Counted up and reset on each tapped-link navigation in shouldOverrideUrlLoading.
     */
    private int redirectCount = 0;

    /**
     * True until the first navigation that falls through to the bottom of
     * shouldOverrideUrlLoading, so the channel page itself loads inside the view. refresh() sets
     * it back to true for the reloaded page.
     */
    private boolean firstUrl = true;

    /**
     * Built anew by each loadStreamList call. The scroll listener also uses it to forward
     * custom-rendered item views to onExposure.
     */
    NewsCallBackChild callBack;

    /**
     * Configures scrollWebView, installs the navigation and progress handlers, then starts
     * loading. Offline it prefers cached copies (LOAD_CACHE_ELSE_NETWORK); otherwise it uses the
     * default cache mode. JavaScript and DOM storage are on, and the app cache sits in "webcache"
     * under the app's files directory. scrollWebView must already exist, so initData creates it
     * first.
     */
    private void initWebView(final String url)
    {
        Log.v("JrttChannelFragment", "initWebView");

        scrollWebView.setVerticalScrollBarEnabled(true);
        scrollWebView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = scrollWebView.getSettings();
        if (!DeviceIdUtils.isNetworkAvailable(context))
        {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        else
        {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setJavaScriptEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + "/webcache";
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);

        // Keeps the channel page inside this view and sends onward navigation elsewhere. Returning
        // true stops the embedded view from loading the target itself.
        scrollWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String targetUrl)
            {
                if (scrollWebView != null && view != null && targetUrl != null)
                {
                    WebView.HitTestResult hitTestResult = scrollWebView.getHitTestResult();
                    // A hit-test result with extra data means the user tapped a link or image.
                    // tel:, sms: and mailto: targets go to the system through ACTION_VIEW; every
                    // other target opens AliWebViewActivity with the URL under "detail_url".
                    if (hitTestResult != null && !TextUtils.isEmpty(hitTestResult.getExtra()))
                    {
                        redirectCount++;
                        if (redirectCount >= 1)
                        {
                            redirectCount = 0;
                            Intent intent = null;
                            if (targetUrl.startsWith("tel:") || targetUrl.startsWith("sms:") || targetUrl.startsWith("mailto:"))
                            {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            }
                            else
                            {
                                intent = new Intent(context, AliWebViewActivity.class);
                                intent.putExtra("detail_url", targetUrl);
                            }
                            context.startActivity(intent);
                        }
                        else
                        {
                            view.loadUrl(targetUrl);
                        }
                        return true;
                    }

                    // After the first page, navigations that were not tapped are also sent out.
                    // Schemes not starting with "http", which covers https too, go to ACTION_VIEW
                    // with NEW_TASK and SINGLE_TOP flags, and an exception such as a missing
                    // handler is only printed. http(s) targets open the detail activity.
                    if (!firstUrl)
                    {
                        if (!targetUrl.startsWith("http"))
                        {
                            try
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                        else
                        {
                            Intent intent = new Intent(context, AliWebViewActivity.class);
                            intent.putExtra("detail_url", targetUrl);
                            context.startActivity(intent);
                        }
                        return true;
                    }
                }

                firstUrl = false;
                // The clicked flag on StreamAdWebView is set outside this class. When set, it
                // sends even this navigation to the detail activity and is cleared, so only one
                // navigation is diverted for each click.
                if (scrollWebView.clicked)
                {
                    Intent intent = new Intent(context, AliWebViewActivity.class);
                    intent.putExtra("detail_url", targetUrl);
                    context.startActivity(intent);
                    scrollWebView.clicked = false;
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, targetUrl);
            }
        });
        scrollWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress of 10 or less keeps the loading overlay showing; anything higher hides
                // it and cancels any pending request. Each update in the low range calls
                // showLightAnimation again.
                if (newProgress <= 10)
                {
                    showLightAnimation();
                }
                else
                {
                    hideLightAnimation();
                    cancelPendingRequest();
                }
                // Full progress reports load stage 2 once per view lifetime. Stage 1 is reported
                // by initData right after loading starts.
                if (newProgress == 100)
                {
                    if (!alreadyLoaded)
                    {
                        LaunchHelper.init();
                        LaunchHelper.reportLoadStage(context, 2, channelId);
                        Log.v("JrttChannelFragment", "isAlreadyLoadSuccess");
                        alreadyLoaded = true;
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
            }
        });

        scrollWebView.loadUrl(url);

        // Guards every hop up to the seventh ancestor of webContainer and then takes the eighth,
        // which the instanceof test below also rejects when it is null. Only when that exact
        // ancestor is a ScrollContainer is it stored, so a change in the layout's nesting depth
        // changes what is found. It runs right after the web view is added, so the container must
        // already be attached.
        if (webContainer != null && webContainer.getParent() != null && webContainer.getParent().getParent() != null
            && webContainer.getParent().getParent().getParent() != null
            && webContainer.getParent().getParent().getParent().getParent() != null
            && webContainer.getParent().getParent().getParent().getParent().getParent() != null
            && webContainer.getParent().getParent().getParent().getParent().getParent().getParent() != null
            && webContainer.getParent().getParent().getParent().getParent().getParent().getParent().getParent() != null)
        {
            ViewParent realParent = webContainer.getParent().getParent().getParent().getParent().getParent().getParent().getParent()
                .getParent();
            Log.d("JrttChannelFragment", "realParent = " + realParent);
            if (realParent != null && realParent instanceof ScrollContainer)
            {
                scrollContainer = (ScrollContainer)realParent;
            }
        }
    }


    private static final String TAG = "JrttChannelFragment";

    /**
     * Starts a fresh list load: it resets the visibility indices, empties streamList, drops the
     * adapter, attaches the scroll listener, shows the loading overlay and issues the request with
     * a new callback. ensureListViews runs first so that listView and its footer exist before they
     * are used. The scroll listener is built only once and reused on later loads.
     */
    private void loadStreamList()
    {
        ensureListViews();
        firstVisibleIndex = -1;
        lastVisibleIndex = -1;
        if (streamList != null)
        {
            streamList.clear();
        }
        if (streamAdapter != null)
        {
            streamAdapter = null;
        }

        if (listView != null)
        {
            listView.setTitleBarY(titleBarY);
            if (scrollListener == null)
            {
                // Only item views whose tag under this resolved key equals "0" are passed to
                // callBack.onExposure from the scroll loop.
                final int tempTag = ResourceUtil.getTagKey(context, "tempFlag");
                scrollListener = new AbsListView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        // When scrolling comes to rest with the end of the list visible, it tries
                        // to page. The one-second throttle absorbs the overlap with the bottom
                        // check in onScroll.
                        if (firstVisibleIndex == lastVisibleIndex && scrollState == SCROLL_STATE_IDLE)
                        {
                            loadMoreIfNeeded();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                        Log.d(TAG, "onScroll start " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);

                        firstVisibleIndex = firstVisibleItem + visibleItemCount;
                        lastVisibleIndex = totalItemCount;
                        // getChildAt(i) indexes the attached children, which start at
                        // firstVisibleItem, so child i matches position firstVisibleItem + i. The
                        // measurement is the same as in checkExposure but needs half the height,
                        // or a third for plat 1. Example: a 400 px row needs 200 px visible, or
                        // 133 px on plat 1.
                        for (int i = 0; i < visibleItemCount; i++)
                        {
                            int positionTemp = firstVisibleItem + i;
                            Log.d(TAG, "position = " + positionTemp);
                            if (listView == null)
                            {
                                continue;
                            }
                            int[] location = new int[2];
                            listView.getLocationOnScreen(location);
                            listLocationY = location[1];
                            View viewTemp = listView.getChildAt(i);
                            int height = viewTemp.getHeight();
                            int top = viewTemp.getTop();
                            int bottom = viewTemp.getBottom();
                            top = listLocationY + top;
                            bottom = listLocationY + bottom;
                            int visiableHeight = 0;
                            if (bottom > screenHeight && top < screenHeight)
                            {
                                visiableHeight = screenHeight - top;
                            }
                            else if (top < listLocationY && bottom > listLocationY)
                            {
                                visiableHeight = bottom - listLocationY;
                            }
                            else if (bottom <= screenHeight && top >= listLocationY)
                            {
                                visiableHeight = height;
                            }

                            boolean effective = visiableHeight >= height / 2;

                            if (streamAd != null && streamAd.plat == 1)
                            {
                                effective = visiableHeight >= height / 3;
                            }
                            Log.d(TAG, "3rd view postion " + positionTemp + ", effective = " + effective + ", visiableHeight = " +
                                visiableHeight + ", height = " + height);

                            // A position that passes is recorded and reported once. On plat 1 the
                            // StreamAd itself is told through expouseView. Tagged custom views
                            // also go to callBack.onExposure, which measures again in
                            // checkExposure before sending the event.
                            if (visiableHeight > 0 && effective && streamAd != null)
                            {
                                int lastExposureTime = 0;
                                boolean exits = exposedPositions.contains(positionTemp);
                                Log.d(TAG, "lastExposureTime = " + lastExposureTime + ", postion = " + positionTemp + ", contains = " + exits);

                                if (!exits)
                                {
                                    exposedPositions.add(positionTemp);

                                    if (streamAd != null && streamAd.plat == 1)
                                    {
                                        streamAd.expouseView(viewTemp, positionTemp);
                                    }
                                    if (callBack != null && "0".equals(viewTemp.getTag(tempTag)))
                                    {
                                        callBack.onExposure(streamAd.isAd(positionTemp), viewTemp, positionTemp);
                                    }
                                    Log.d(TAG, "mStreamAd expouseView position = " + positionTemp);
                                }
                            }
                        }

                        ensureListViews();

                        // Second trigger for paging: all rows are on screen and the last child's
                        // bottom sits exactly at the list's height, meaning the list is scrolled
                        // flush to its end.
                        if (firstVisibleItem + visibleItemCount == totalItemCount)
                        {
                            View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
                            if (lastItemView != null)
                            {
                                if (lastItemView.getBottom() == listView.getHeight())
                                {
                                    loadMoreIfNeeded();
                                }
                            }
                        }
                        Log.d(TAG, "onScroll end " + firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
                    }
                };
            }
            listView.setOnScrollListener(scrollListener);
        }

        StreamManagerNew streamManager = new StreamManagerNew();

        showLightAnimation();
        callBack = new NewsCallBackChild()
        {

            @Override
            public void onGet(StreamAd streamAd, int plat)
            {

            }

            // The first page replaces streamList completely. An empty page or a missing StreamAd
            // is ignored, and nothing else changes. The beans are flagged before they are added,
            // exposedPositions is cleared because the positions now refer to new data, and the
            // StreamAd is stored so that paging can use it. Fewer than 6 items leaves the
            // click-to-load footer showing.
            @Override
            public void onGetNews(final List<?> list, final StreamAd streamAd)
            {
                Log.d(TAG, "onGetNews list = " + (list == null ? 0 : list.size()) + ", mLv_info = " + listView + ", streamAd = " + streamAd);
                cancelPendingRequest();
                if (list == null || list.size() == 0)
                {
                    return;
                }
                if (streamAd == null)
                {
                    return;
                }
                hideLightAnimation();
                ensureListViews();
                if (listView != null)
                {
                    listView.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "list size = " + list.size());

                streamList = new ArrayList<>();
                markBigPicAds((List)list);
                streamList.addAll((List)list);
                streamAdapter = new StreamAdapter(context, streamList, streamAd);
                ensureListViews();

                listView.setVisibility(View.VISIBLE);
                exposedPositions.clear();

                listView.setAdapter(streamAdapter);
                if (streamList.size() < 6)
                {
                    showClickToLoadMore();
                }

                StreamChannelFragment.this.streamAd = streamAd;
                reportStreamStats((List)list);
            }

            @Override
            public void onGetSuccess(StreamAd streamAd, int plat)
            {

            }

            // isLoading is cleared before the empty check, so even an empty page frees paging. New
            // items are appended to the same list instance that the adapter holds and passed
            // through refreshData. Above 6 items the footer hides; with 6 or fewer it offers
            // click-to-load. If no adapter exists yet, one is built from the stored StreamAd.
            @Override
            public void onLoadMore(List<?> list)
            {
                isLoading = false;
                if (list == null || list.size() == 0)
                {
                    return;
                }
                Log.d(TAG, "on Load More list size = " + list.size());
                if (streamList != null)
                {
                    markBigPicAds((List)list);
                    streamList.addAll((List)list);
                    if (streamList.size() > 6)
                    {
                        hideLoadMoreView();
                    }
                    else
                    {
                        showClickToLoadMore();
                    }
                    Log.d(TAG, "mStreamInfoBeenList size = " + streamList.size());
                    if (streamAdapter != null)
                    {
                        streamAdapter.refreshData(streamList);
                    }
                    else
                    {
                        streamAdapter = new StreamAdapter(context, streamList, streamAd);
                        listView.setAdapter(streamAdapter);
                    }
                }
                reportStreamStats((List)list);
            }

            // Sends the no-ad event and clears isLoading at once, but shows the failure footer
            // only 1500 ms later through the handler. onDestroy drops that post if the fragment
            // goes away first.
            @Override
            public void onLoadMoreFailed()
            {
                if (debugLog)
                {
                    Log.d(TAG, "StreamAdStatistic" + "onLoadMoreFailed");
                }
                isLoading = false;
                EventTracker.getInstance().newBuilder()
                    .setEventId(123).setPlat(plat).setChannel(channelId)
                    .noAdEvent().send(context);
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showLoadFailed();
                    }
                }, 1500);
            }

            @Override
            public void onFailAndUseCache(StreamAd streamAd)
            {

            }

            // Sends a click() or noClick() event according to whether the clicked item is an ad.
            @Override
            public void onClick(boolean isAd)
            {
                if (debugLog)
                {
                    Log.d(TAG, "StreamAdStatistic" + "onClick = " + isAd);
                }

                (isAd ? EventTracker.getInstance().newBuilder()
                        .setEventId(123).setPlat(plat).setChannel(channelId)
                        .click()
                        : EventTracker.getInstance().newBuilder()
                        .setEventId(123).setPlat(plat).setChannel(channelId)
                        .noClick())
                        .send(context);
            }

            @Override
            public void onClick(StreamAd streamAd, int plat)
            {

            }

            // The work is posted to the handler, so it runs on the looper where the fragment was
            // constructed. The StreamAd is stored even on failure, so the footer's retry has
            // something to call. Code "1" logs no ad, sends the no-ad event, hides the overlay
            // and, if paging has never been used, shows a one-item placeholder list before the
            // reason-0 footer. Code "2" only sends the error event. Any other code is only logged.
            @Override
            public void onError(final StreamAd streamAd, final String errorMsg)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        StreamChannelFragment.this.streamAd = streamAd;
                        isLoading = false;
                        cancelPendingRequest();
                        if (TextUtils.equals(errorMsg, "1"))
                        {
                            Log.d(TAG, "no ad");
                            if (debugLog)
                            {
                                Log.d(TAG, " StreamAdStatistic" + " onError hasUseLoadMore = " + hasUseLoadMore + ", mStreamAD = " + streamAd);
                            }

                            EventTracker.getInstance().newBuilder()
                                .setEventId(123).setPlat(plat).setChannel(channelId)
                                .noAdEvent().send(context);

                            hideLightAnimation();
                            if (!hasUseLoadMore)
                            {
                                StreamInfoBean tempBean = new StreamInfoBean();
                                tempBean.setTemp(true);
                                ArrayList<StreamInfoBean> tempList = new ArrayList<>();
                                tempList.add(tempBean);
                                StreamAdapter tempAh = new StreamAdapter(context, tempList, streamAd);

                                if (listView != null)
                                {
                                    listView.setVisibility(View.VISIBLE);
                                    listView.setAdapter(tempAh);
                                }
                            }
                            showLoadMoreFailed(0);
                        }
                        else if (TextUtils.equals(errorMsg, "2"))
                        {
                            EventTracker.getInstance().newBuilder()
                                .setEventId(123).setPlat(plat).setChannel(channelId)
                                .errorEvent().send(context);
                            Log.d(TAG, "error exception");
                        }
                        else
                        {
                            Log.d(TAG, "other exception " + errorMsg);
                        }
                    }
                });
            }

            // Sends the raw error code as the event value, under a different event id from the
            // other stream events.
            @Override
            public void onErrorCode(String errorCode)
            {
                if (debugLog)
                {
                    Log.d(TAG, "StreamAdStatistic" + " onErrorCode = " + errorCode);
                }
                EventTracker.getInstance().newBuilder()
                    .setEventId(128).setPlat(plat).setChannel(channelId).setValue(errorCode)
                    .send(context);
            }

            @Override
            public void onError(String errorMsg)
            {
                cancelPendingRequest();
            }

            @Override
            public void onStreamRequest(int plat, int channel)
            {
                if (debugLog)
                {
                    Log.d(TAG, "StreamAdStatistic" + " stream request " + plat + " : " + channel);
                }
                EventTracker.getInstance().newBuilder()
                    .setEventId(123).setPlat(plat).setChannel(channel)
                    .requestEvent().send(context);
            }

            @Override
            public void onExposure(boolean isAd)
            {
                reportExposure(isAd);
            }

            // Uses the fragment's stored StreamAd, not an argument, to pick the timing. Plat 2
            // waits 1000 ms, so the row is measured where it sits a second later; plats 1 and 3
            // measure at once; any other plat, or no StreamAd, sends nothing.
            @Override
            public void onExposure(final boolean isAd, final View view, final int position)
            {
                if (streamAd != null && streamAd.plat == 2)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            checkExposure(view, position, isAd);
                        }
                    }, 1000);
                }
                else if (streamAd != null && (streamAd.plat == 1 || streamAd.plat == 3))
                {
                    checkExposure(view, position, isAd);
                }
            }

            @Override
            public void onUseCache(StreamAd streamAd, int plat)
            {

            }
        };
        // Starts the first request; every result, page and error comes back through callBack.
        streamManager.getStreamList(context, plat, channelId, callBack);
    }

    /**
     * Cancels and clears pendingRequest, so repeated calls from several callbacks after the first
     * one do nothing.
     */
    private void cancelPendingRequest()
    {
        if (pendingRequest != null)
        {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    private View loadMoreView;
    private TextView loadMoreText;
    private ImageView loadMoreIcon;

    /**
     * Runs its body only while listView is null, so the footer is added just once. The list is
     * looked up by the resource name "lv_info", and its header is turned off when the host is
     * MainActivity. addFooterView with isSelectable false makes the footer not count as a
     * selectable row. The footer starts hidden until a paging state shows it.
     */
    private void ensureListViews()
    {
        if (listView == null)
        {
            listView = (StreamListView)rootView.findViewById(ResourceUtil.getId(context, "lv_info"));

            if (getActivity() instanceof MainActivity)
            {
                listView.headerEnabled = false;
            }
            if (loadMoreView == null)
            {
                loadMoreView = ResourceUtil.inflateLayout(context, "stream_lastitem_ly");
            }

            loadMoreText = (TextView)loadMoreView.findViewById(ResourceUtil.getId(context, "tv_lastitem"));
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreIcon = (ImageView)loadMoreView.findViewById(ResourceUtil.getId(context, "iv_image"));

            listView.addFooterView(loadMoreView, null, false);
            loadMoreView.setVisibility(View.GONE);
        }
    }

    private FrameLayout webContainer;
    private StreamAdWebView scrollWebView;
    private ScrollContainer scrollContainer;


    /**
     * True until the first successful pass through tryInitData; refresh() sets it back to true.
     */
    private boolean needInit = true;

    /**
     * Loads only after all three conditions hold, whatever order they arrive in. Example: if the
     * visible hint comes before onActivityCreated, the hint does nothing and onActivityCreated
     * then loads. needInit is cleared even when initData stops early for lack of network, so the
     * no-network layout stays until refresh() is called.
     */
    private void tryInitData()
    {
        if (!activityCreated || !visibleToUser || !needInit)
        {
            return;
        }
        initData();
        needInit = false;
    }

    private void initData()
    {
        Log.d(TAG, "initData");

        // Offline it only shows the no-network layout; neither the list nor the web view is set
        // up.
        if (!DeviceIdUtils.isNetworkAvailable(context))
        {
            noNetLayout.setVisibility(View.VISIBLE);
            return;
        }
        else
        {
            noNetLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(link))
        {
            dataSource = "API";
            loadStreamList();
        }
        else
        {
            dataSource = "H5";
            // Builds a fresh StreamAdWebView on each call. refresh() releases the old one first,
            // so only one is kept in webContainer.
            if (webContainer == null)
            {
                webContainer = (FrameLayout)rootView.findViewById(ResourceUtil.getId(context, "webViewContainer"));
            }

            try
            {
                webContainer.setVisibility(View.VISIBLE);
                scrollWebView = new StreamAdWebView(context);
                if (getActivity() instanceof MainActivity)
                {
                    scrollWebView.interceptEnabled = false;
                }

                // The scroll callbacks write shared static state in AppConfig: -1 while scrolling,
                // 0 at the top, 1 at the bottom. The previous value is kept in lastScrollState, so
                // code elsewhere can read this page's scroll position.
                scrollWebView.setOnScrollChangeListener(new StreamAdWebView.OnScrollChangeListener()
                {
                    @Override
                    public void onScrolling(int left, int top, int oldLeft, int oldTop)
                    {
                        Log.d(TAG, "onScrollChanged");
                        AppConfig.lastScrollState = AppConfig.scrollState;
                        AppConfig.scrollState = -1;
                    }

                    @Override
                    public void onReachTop(int left, int top, int oldLeft, int oldTop)
                    {
                        Log.d(TAG, "onPageTop");
                        AppConfig.lastScrollState = AppConfig.scrollState;
                        AppConfig.scrollState = 0;
                    }

                    @Override
                    public void onReachBottom(int left, int top, int oldLeft, int oldTop)
                    {
                        Log.d(TAG, "onPageEnd");
                        AppConfig.lastScrollState = AppConfig.scrollState;
                        AppConfig.scrollState = 1;
                    }
                });

                webContainer.addView(scrollWebView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
            // Kept separate from the block above, so a failure while creating the view is logged
            // on its own and the load attempt still runs inside its own catch.
            try
            {
                initWebView(link);
                LaunchHelper.init();
                LaunchHelper.reportLoadStage(context, 1, channelId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Releases the web view in this order: detach it from its parent, clear the container, pause,
     * remove its children, load about:blank, free memory, then destroy and drop the reference.
     * Detaching before destroy() follows the platform's requirement for WebView teardown.
     * getWebView() returns null afterwards.
     */
    public void releaseWebView()
    {
        if (scrollWebView != null)
        {
            ViewGroup parent = (ViewGroup)scrollWebView.getParent();
            if (parent != null)
            {
                parent.removeView(scrollWebView);
            }

            webContainer.removeAllViews();

            scrollWebView.onPause();

            scrollWebView.removeAllViews();

            scrollWebView.loadUrl("about:blank");

            scrollWebView.freeMemory();

            scrollWebView.destroy();
            scrollWebView = null;
        }
    }

    private boolean autoRefresh;

    /**
     * Drops what the page shows and loads it again: at once if the page is showing, otherwise when
     * it is next shown.
     */
    public void refresh()
    {
        releaseWebView();
        // Lets the first navigation of the reloaded page load inside the view again.
        firstUrl = true;
        needInit = true;
        tryInitData();
    }

    /**
     * With auto refresh on, the page loads again every time it is shown. It starts off.
     */
    public void setAutoRefresh(boolean autoRefresh)
    {
        this.autoRefresh = autoRefresh;
    }

    public void setPageReady(boolean pageReady) {
        this.pageReady = pageReady;
    }

    /**
     * Returns null in list mode, before the page is built, and after releaseWebView.
     */
    public WebView getWebView()
    {
        return scrollWebView;
    }

    private boolean pageReady;


    private RequestHandle pendingRequest;


    /**
     * Starts a stay period without a visibility change; the next hidden hint reports it.
     */
    public void startStayTimer()
    {
        visibleStartTime = System.currentTimeMillis();
        stayTimeRecording = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated " + savedInstanceState);
        activityCreated = true;
        tryInitData();
    }


    /**
     * Ensures one stay report for each visible period; it is cleared once the hidden hint has
     * reported.
     */
    private boolean stayTimeRecording;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate = " + savedInstanceState);
        // The keys must match those written in newInstance. getActivity() is stored as the context
        // here, so onCreate must run while the fragment is attached.
        position = getArguments().getInt("position");
        link = getArguments().getString("link");
        channelId = getArguments().getInt("id");
        resource = getArguments().getInt("resource");
        plat = getArguments().getInt("plat");
        context = getActivity();


        // Optional JSON config stored under "jrttStream". optInt gives 0 for a missing key, which
        // turns big-picture marking off. "backTime" is copied into another preference key. A parse
        // error is only printed, and the defaults stay.
        String configTemp = PrefsUtil.getSpString(context, "jrttStream", "jrttNewsAndChannels", "");
        if (!TextUtils.isEmpty(configTemp))
        {
            try
            {
                JSONObject configObject = new JSONObject(configTemp);
                bigPicRate = configObject.optInt("streamAdBigImg");
                int backLinkTime = configObject.optInt("backTime");
                PrefsUtil.putSpInt(context, "jrttStream", "stream_ad_intercept_back_key", backLinkTime);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        screenHeight = DensityUtil.getScreenHeight(context);
    }


    /**
     * Reuses the root view and the views found in it when the framework asks for a view again. The
     * layout is inflated through ResourceUtil by name, without the container that is passed in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onGreateView = " + savedInstanceState);
        if (rootView == null)
        {
            rootView = ResourceUtil.inflateLayout(context, "fragment_stream_channel");
        }
        if (loadingLayout == null)
        {
            loadingLayout = (RelativeLayout)rootView.findViewById(ResourceUtil.getId(context, "rl_loading"));
        }
        if (lightView == null)
        {
            lightView = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "iv_stream_light"));
        }
        if (noNetLayout == null)
        {
            noNetLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getId(context, "ll_no_net"));
        }
        return rootView;
    }

    /**
     * Removes all queued posts, including the delayed failure footer and the delayed exposure
     * checks, so none of them runs after destruction.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Detaches the kept root view from its old parent, so onCreateView can return it again without
     * it already having a parent.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        if (rootView != null)
        {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        alreadyLoaded = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause , plat = " + plat + ", channel = " + channelId);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume " + getUserVisibleHint());
    }

    /**
     * When shown, the page reloads if autoRefresh is on; otherwise it loads the first time. If the
     * load is still waiting for onActivityCreated, no stay timer starts. When hidden, it reports
     * only if data was loaded and a stay period is running. Stay time is sent in whole seconds by
     * integer division: 4500 ms reports 4, and anything under a second reports 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = getUserVisibleHint();
        Log.d(TAG, "userVisibleHint = " + visibleToUser + ", plat = " + plat + ", channel = " + channelId);
        if (visibleToUser)
        {
            if (autoRefresh)
            {
                refresh();
            }
            else
            {
                tryInitData();
            }
            if (needInit)
            {
                return;
            }
            this.visibleStartTime = System.currentTimeMillis();
            stayTimeRecording = true;
        }
        else
        {
            if (needInit)
            {
                return;
            }
            if (visibleStartTime <= 0 || !stayTimeRecording)
            {
                return;
            }
            long stayTime = System.currentTimeMillis() - visibleStartTime;
            if (stayTime > 0)
            {
                Log.d("JrttChannelFragment", "mjb stream stay time " + stayTime);
                LaunchHelper.init();
                LaunchHelper.reportStayTime(context, channelId, stayTime / 1000);
            }
            stayTimeRecording = false;
        }
    }
}
