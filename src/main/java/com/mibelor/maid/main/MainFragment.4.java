package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.main.model.AdConfig;
import com.mibelor.maid.main.model.BillingHelper;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.ChannelViewPager;
import com.mibelor.maid.main.model.ContainerLayout;
import com.mibelor.maid.main.model.GuideChecker;
import com.mibelor.maid.main.model.HomeState;
import com.mibelor.maid.main.model.HomeViewBinder;
import com.mibelor.maid.main.model.NewsFetcher;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.StreamAdAdapter;
import com.mibelor.maid.main.model.StreamAdapter;
import com.mibelor.maid.main.model.StreamListView;
import com.mibelor.maid.main.model.TouchInterceptLayout;
import com.galtenor.kxqp.ads.NativeListAd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.stream.bean.JrttStreamBean;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.stream.util.StreamManager;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.ui.MainActivity;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, AppGridListener, ChannelChangeListener {
    private static int splashDelay = 4000;
    private static boolean firstStart;
    private static SettingStore statistics;
    public static int channelIndex;
    /**
     * Static, so the channel list is shared by all instances and outlives any one fragment.
     */
    public static List<ChannelInfo> gameList = new ArrayList<>();
    private GridView gridView;
    private AppShortcutGridAdapter adapter;
    private String channelName;
    private RelativeLayout downLayout;
    private Resources resources;
    private Context context;
    private Activity activity;
    private DrawerLayout drawerLayout;
    private ScrollContainer mainScroller;
    private TextView dayCountView;
    private HomeViewBinder viewBinder;
    private IntentFilter intentFilter;
    private SharedPreferences prefs;
    private TextView titleView;
    private Button actionButton;
    private String targetPackage;
    private View rootView;
    private ImageView addButton;
    private boolean containerEnabled;
    private boolean hasNet;
    private StreamListView channelHeader;
    private ChannelViewPager viewPager;
    private FragmentPagerAdapterX pagerAdapter;
    private RelativeLayout edgeView;
    private float downX;
    private float downY;
    private boolean edgeTouched;
    private boolean edgeReleased;
    private boolean contentShown;
    private RelativeLayout fullLayout;
    private View shadowView;
    private ContainerLayout layoutContainer;
    private HomeState headerOne;
    private BillingHelper billingHelper;
    private HomeState footerContainer;
    private RelativeLayout splashLayout;
    public View contentView;
    public AppInfo selectedApp;
    protected int currentPage;
    private ArrayList<AppInfo> appList = new ArrayList<>();
    private String packageName = null;
    private DayRefreshTask dayRefreshTask = new DayRefreshTask();
    private boolean canShowPopup2 = true;
    private List<StreamChannelBean> streamChannels = new ArrayList<>();
    private int currentIndex = 0;
    private boolean initialized = true;

    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is prefixed with this app's package name, so only its own home-key
            // broadcast triggers the handler. A null action is ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                MainFragment.this.onHomeKeyPressed();
            }
        }
    }

    /**
     * Receives stream results. Only errors, cache fallbacks and delivered news have handling here.
     */
    NewsCallBack newsCallback = new NewsCallBack() {
        @Override
        public void onClick(StreamAd streamAd, int requestCount) {

        }

        @Override
        public void onGet(StreamAd streamAd, int requestCount) {

        }

        @Override
        public void onGetSuccess(StreamAd streamAd, int size) {

        }

        @Override
        public void onError(String errMsg) {
            Log.v("MainFragment", "NewsCallBack onError>>>" + errMsg);
            try {
                // A null message throws here and is only logged. The checks expect six
                // colon-separated fields in the form plat:x:pos:y:responseCode:z.
                String[] strings = errMsg.split(":");
                if (strings.length == 6 && TextUtils.equals(strings[0], "plat") && TextUtils.equals(strings[2], "pos")) {
                    TextUtils.equals(strings[4], "responseCode");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUseCache(StreamAd streamAd, int pageType) {
            StreamManager.getInstance().getStreamPositionCache(context, streamAd, pageType);

        }

        @Override
        public void onFailAndUseCache(StreamAd streamAd) {
            StreamManager.getInstance().getStreamCache(context, this, streamAd);

        }

        @Override
        public void onGetNews(List<?> list, final StreamAd streamAd) {
            // An empty list, a missing header or a missing ad returns before the delayed message
            // is removed, so a pending delayed action stays scheduled.
            if (list == null || list.size() == 0) return;

            if (channelHeader == null) {
                return;
            }
            if (streamAd == null) {
                return;
            }
            StreamManager.getInstance().removeDelayedMsg();

            Log.v("MainFragment", "NewsCallBack  onGetNews>>>" + list.size());
            final List streamList = list;
            // The platform value picks the adapter. Only the first item's type is checked, and a
            // list whose first item has another type leaves the current adapter in place.
            switch (streamAd.plat) {
                case 1:
                    if (streamList.get(0) instanceof JrttStreamBean.DataBean) {
                        NewsStreamAdapter newsAdapter = new NewsStreamAdapter(context, streamList, 1);
                        channelHeader.setAdapter(newsAdapter);
                        for (int index = 0; index < streamList.size(); index++) {
                        }

                    }
                    break;
                case 2:
                    if (streamList.get(0) instanceof StreamInfoBean) {
                        StreamAdapter streamAdapter = new StreamAdapter(context, streamList, streamAd);
                        channelHeader.setAdapter(streamAdapter);
                        channelHeader.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // The initialized flag is shared by both listeners and starts
                                // true. Exposure is reported on the first layout pass only, even
                                // though a listener is added on every delivery. Later layout
                                // changes report nothing.
                                if (initialized) {
                                    initialized = false;
                                    for (int i = 0; i < streamList.size(); i++) {
                                        try {
                                            // Only children already laid out exist. Positions past
                                            // them give no child and get no exposure report, and a
                                            // failure for one item does not stop the rest.
                                            View child = channelHeader.getChildAt(i);
                                            if (child != null) {
                                                streamAd.expouseView(child, i);
                                            }
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 3:
                    if (streamList.get(0) instanceof StreamInfoBean) {
                        StreamAdAdapter streamAdapter = new StreamAdAdapter(context, streamList, streamAd);
                        channelHeader.setAdapter(streamAdapter);
                        channelHeader.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (initialized) {
                                    initialized = false;

                                    for (int i = 0; i < streamList.size(); i++) {
                                        // For this platform only items marked as ads are reported
                                        // as exposed, and item i is matched to child i.
                                        if (((StreamInfoBean) streamList.get(i)).isAd()) {
                                            View child = channelHeader.getChildAt(i);
                                            if (child != null) {
                                                streamAd.expouseView(child, i);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            // These views are shown after any non-empty delivery, whether or not an adapter was
            // set above.
            splashLayout.setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.VISIBLE);
            billingHelper.setVisibility(View.VISIBLE);
            /*缓存列表*/
            if (DeviceIdUtils.isCacheSupported()) {
                StreamManager.getInstance().cacheStream(context, streamAd.plat, list);
            }
        }
    };

    View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Content clicks act only in content mode, after showContentView cleared the flag.
            if (!canShowPopup2) {
                onContentClicked();
            }
        }
    };

    /**
     * Drives the top bars from vertical drags while the stream list is visible in stream-list
     * mode.
     */
    TouchInterceptLayout.TouchMoveListener drawerTouchListener = new TouchInterceptLayout.TouchMoveListener() {
        @Override
        public void onTouchMove(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // downX holds the previous raw Y coordinate, not an X value, and downY holds
                    // the Y change since the last event. On release, scheduleScroll gets only the
                    // last move's change. With moves at Y 500, 520 and 535 it gets 15.
                    downX = ev.getRawY();
                    if (channelHeader.getVisibility() == View.VISIBLE && canShowPopup2) {
                        layoutBars(mainScroller.getScrollY(), true);
                    }
                    headerOne.setVisibility(View.VISIBLE);
                    billingHelper.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    downY = ev.getRawY() - downX;
                    if (channelHeader.getVisibility() == View.VISIBLE && canShowPopup2) {
                        moveTopBars(downY);
                    }
                    downX = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (channelHeader.getVisibility() == View.VISIBLE && canShowPopup2) {
                        scheduleScroll(downY);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tracks drags that start beyond edgeView and switches back to stream-list mode for them.
     */
    HomeState.TouchListener slideTouchListener = new HomeState.TouchListener() {
        @Override
        public void onTouchMove(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a touch that starts to the right of edgeView drives the bars. With no
                    // edgeView, no touch does.
                    if (edgeView != null && ev.getRawX() > edgeView.getRight()) {
                        edgeTouched = true;
                    } else {
                        edgeTouched = false;
                    }
                    if (edgeTouched) {
                        // canShowPopup2 is true in stream-list mode and false in content mode.
                        // Stream-list mode is what lets the drawer listener move the top bars.
                        canShowPopup2 = true;
                        downX = ev.getRawY();
                        layoutBars(mainScroller.getScrollY(), false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (edgeTouched) {
                        downY = ev.getRawY() - downX;
                        moveTopBars(downY);
                        downX = ev.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (edgeTouched) {
                        edgeReleased = true;
                        scheduleScroll(downY);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean topReached = false;
    private long[] clickTimes = new long[2];
    boolean firstLoad = true;
    private int loadCount = 0;
    ArrayList<AppInfo> appItems = new ArrayList<>();
    ArrayList<NativeListAd> nativeAds = new ArrayList<>();
    private long lastSplashTime = 0L;
    private int showCount = 0;

    private void initViews() {
        Log.d("MainFragment", "initial");
        // getIdentifier returns 0 when the id is absent. drawerLayout then stays unset.
        int identifier = resources.getIdentifier("main_drawerlayout", "id", packageName);
        if (identifier > 0) {
            drawerLayout = (DrawerLayout) getActivity().findViewById(identifier);
        }
        initMainViews();
        viewBinder.bind((ViewGroup) getView(), PayUtil.isPaidUser(context) || VipManager.isVip(context),
                PayUtil.useIconAddButton(context));
        initAddButton();
        initListeners();
        // While the guide is needed, apps, the container, the full layout, the banner and loading
        // are all skipped.
        if (GuideChecker.needGuide(context)) {
            showGuide(true);
        } else {
            showGuide(false);
            loadApps();
            initLayoutContainer();
            initFullLayout();
            initBanner();
            startLoading();
        }
    }

    private void destroyStream() {
        boolean adOn = AdConfig.getInstance().isStreamEnabled(context);
        // Teardown runs only under the same conditions as a stream: stream ads enabled, a network,
        // and a user who is neither paid nor VIP.
        if (adOn && hasNet && !PayUtil.isPaidUser(context)
                && !VipManager.isVip(context)) {
            TouTiaoStreamNet.getInstance(context).destroy();
            NewsFetcher.getInstance().cancel();
            StreamManager.getInstance().removeDelayedMsg();
        }
    }

    private int getFirstChannelId() {
        // The first comma-separated entry of the channel config is the id, so "12,7,3" gives 12. A
        // non-numeric first entry throws NumberFormatException.
        return Integer.valueOf(DensityUtil.getChannelConfig(context).split(",")[0]);
    }

    private void buildStreamChannels() {
        // Each bean's fragment gets its position in gameList, so pager pages and gameList entries
        // share indexes. The list is rebuilt from scratch on every call.
        if (streamChannels != null) {
            streamChannels.clear();
            for (int i = 0; i < gameList.size(); i++) {
                ChannelInfo channel = gameList.get(i);
                StreamChannelBean bean = new StreamChannelBean();
                bean.jrttChannelFragment = StreamChannelFragment.newInstance(i, channel.getCategory(), channel.getId(), 1,
                        channel.getExtra());
                bean.title = channel.getTitle();
                streamChannels.add(bean);
            }
        }
    }

    private void showStreamList() {
        canShowPopup2 = true;
        footerContainer.streamMode = true;
        viewPager.setVisibility(View.GONE);
        channelHeader.setVisibility(View.VISIBLE);
        if (mainScroller != null) {
            mainScroller.smoothScrollTo(0, 0);
        }
        setContentMode(false);
    }

    private void showContentView() {
        Log.v("MainFragment", "showContentView");
        // The first page is refreshed and its auto refresh turned off only on the first switch to
        // content mode.
        if (!contentShown) {
            contentShown = true;
            if (pagerAdapter != null) {
                ((StreamChannelFragment) pagerAdapter.getItem(0)).refresh();
                ((StreamChannelFragment) pagerAdapter.getItem(0)).setAutoRefresh(false);
            }
        }
        footerContainer.streamMode = false;
        canShowPopup2 = false;
        viewPager.setVisibility(View.VISIBLE);
        channelHeader.setVisibility(View.GONE);
        if (viewPager != null && pagerAdapter != null) {
            currentIndex = viewPager.getCurrentItem();
            if (currentPage >= 0 && currentPage < pagerAdapter.getCount()) {
                pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
            }
            if (MainFragment.gameList != null && MainFragment.gameList.size() > 0) {
                int channelId = MainFragment.gameList.get(currentPage).getId();
                ModeHelper.getInstance();
                ModeHelper.reportChannelEvent(context, 3, channelId);
                ModeHelper.getInstance();
                ModeHelper.reportChannelEvent(context, 4, channelId);
            }
        }
        ModeHelper.getInstance();
        ModeHelper.reportEvent(context, 28);
    }

    private boolean isAllHeadersReady() {
        // True only when all three parts report ready.
        return headerOne.isReady() && billingHelper.isReady() && footerContainer.isReady();
    }

    private boolean isAllHeadersEmpty() {
        // True only when all three parts report empty.
        return headerOne.isEmpty() && billingHelper.isEmpty() && footerContainer.isEmpty();
    }

    private void initFullLayout() {
        int identifier = resources.getIdentifier("full_layout", "id", context.getPackageName());
        fullLayout = (RelativeLayout) activity.findViewById(identifier);
        fullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the background act only in delete mode. There they broadcast the
                // package-prefixed delete action.
                if (MainActivity.deleteMode) {
                    Intent intent = new Intent(context.getPackageName() + ".action.dele");
                    context.sendBroadcast(intent);
                }
            }
        });
        int shadowId = resources.getIdentifier("shadow_view", "id", context.getPackageName());
        shadowView = activity.findViewById(shadowId);
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.deleteMode) {
                    Intent intent = new Intent(context.getPackageName() + ".action.dele");
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    private void initAddButton() {
        int identifier = resources.getIdentifier("add_but", "id", packageName);
        actionButton = (Button) activity.findViewById(identifier);
        new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 90.0F), DensityUtil.dip2px(context, 90.0F));
        int addId = resources.getIdentifier("m_add", "id", packageName);
        addButton = (ImageView) activity.findViewById(addId);
        // With the icon add button, the text button is hidden and only the icon opens the add
        // screen.
        if (PayUtil.useIconAddButton(context)) {
            actionButton.setVisibility(View.GONE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.shouldIgnore(context)) {
                        return;
                    }
                    ModeHelper.getInstance().reportClick(context, 4);
                    // Delete mode is switched off and the grid redrawn before the add screen
                    // opens.
                    if (adapter != null) {
                        adapter.setIsDelete(false);
                        updateGrid();
                    }
                    Intent intent = new Intent(context, AddAppActivity.class);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        int resId1 = resources.getIdentifier("zoom_in", "anim", context.getPackageName());
                        int resId2 = resources.getIdentifier("zoom_out", "anim", context.getPackageName());
                        // The zoom transition is applied only when both animation resources exist.
                        if (resId1 != 0 && resId2 != 0) {
                            activity.overridePendingTransition(resId1, resId2);
                        }
                    }
                }
            });
        }
    }

    private void initLayoutContainer() {
        int identifier = resources.getIdentifier("layout_container", "id", packageName);
        layoutContainer = (ContainerLayout) rootView.findViewById(identifier);
        // The container is initialised only when containerEnabled is set.
        if (containerEnabled) {
            layoutContainer.init(context);
        }
    }

    // Shows the number of days since the first start and refreshes it a day later.
    private void updateDayCount() {
        String text = (String) dayCountView.getText();
        long firstStartTime = prefs.getLong("firstStartTime", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // A missing first start time is saved as now, so the count starts at zero and later runs
        // measure from this moment.
        if (firstStartTime == 0L) {
            prefs.edit().putLong("firstStartTime", currentTimeMillis).commit();
            firstStartTime = currentTimeMillis;
        }
        // Elapsed milliseconds are divided by 86400000, one day, and integer division truncates.
        // So 3 days and 5 hours since the first start shows 3, and the first day shows 0.
        int days = (int) ((currentTimeMillis - firstStartTime) / 86400000L);
        int identifier = context.getResources().getIdentifier("day_lasting", "string", context.getPackageName());
        // With a day_lasting string resource, the count is formatted into it. Without one, only
        // the first run of digits in the current text is replaced, so "Day 12 with us" and 3 days
        // gives "Day 3 with us".
        String dayText = identifier != 0 ? String.format(context.getResources().getString(identifier), Integer.valueOf(days))
                : text.replaceFirst("[\\d]+", "" + days);
        dayCountView.setText(dayText);
        // Each call posts another refresh one day later, so the count keeps advancing while the
        // handler runs the task.
        handler.postDelayed(dayRefreshTask, 86400000L);
    }
}
