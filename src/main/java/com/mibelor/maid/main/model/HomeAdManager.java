/*
 * Builds and drives the home screen's ads from slot settings stored in the "adSwitcher"
 * preferences. initFactory reads the banner ("bl"), splash ("sl") and content ("cl") slots and
 * turns them into BannerElement objects and AdsFactory instances held in this object's fields.
 * showBannerView wires those elements into the AdBannerView carousel and its title and button
 * texts, while fetchBannerAds, showSplashAd, loadCpuAd, fetchIconAd and loadNativeList2Ad start
 * loads whose results go to callbacks owned by MainFragment. Show, get and click counters and the
 * upload trigger go through the static SettingStore, which the constructor sets, so an instance
 * must exist before the static loadNativeBanner is used. The destroy methods release factories,
 * native ads and the carousel once the screen is done.
 */
package com.mibelor.maid.main.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.ClickGuard;
import com.mibelor.maid.main.ModeHelper;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.SettingStore;
import com.mibelor.maid.main.SettingStoreFactory;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.UploadService;
import com.galtenor.kxqp.ads.AdCallBackImp;
import com.galtenor.kxqp.ads.AdImageFilterManager;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.Channel;
import com.galtenor.kxqp.ads.CpuAd;
import com.galtenor.kxqp.ads.CpuChannelType;
import com.galtenor.kxqp.ads.FactoryData;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.NativeAd;
import com.galtenor.kxqp.ads.NativeListAd;
import com.galtenor.kxqp.ads.SplashAd;
import com.galtenor.kxqp.pay.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HomeAdManager {
    public AdBannerView carouselView;
    public NativeListAd nativeListAd;
    /**
     * Its handleMessage does nothing beyond the base class; the destroy methods clear its queue.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private Context context;
    private ViewGroup bannerInfoLayout;
    private SharedPreferences adPrefs;
    private SharedPreferences adTimePrefs;
    private SharedPreferences channelPrefs;
    /**
     * Resource id of "viewholder", used as the tag key under which each element view stores its
     * BannerViewHolder; it stays 0 until first looked up.
     */
    int viewHolderTagId;
    private String packageName;
    private Resources resources;
    private TextView titleView;
    private TextView buttonView;
    private long lastClickTime;
    /**
     * Static and shared by every instance; each constructor replaces it and calls init on it, and
     * the static loadNativeBanner reads it.
     */
    private static SettingStore settingStore;
    /**
     * Factory-backed banners, keyed by the slot prefix that InitFactory.getPref("bl", index)
     * returns.
     */
    Map<String, BannerElement> bannerElements = new HashMap();
    AdsFactory listFactory;
    /**
     * Banners built from AdTracker slots (source 3) that had a bitmap; showBannerView adds them to
     * the carousel and addBanner checks them for duplicates.
     */
    ArrayList<BannerElement> carouselElements = new ArrayList();
    private AdsFactory cpuFactory;
    /**
     * Positions, as strings, whose show has already been counted, so each position is counted once
     * per instance.
     */
    private HashSet<String> reportedIds = new HashSet();
    /**
     * When true, the title and button texts are left untouched; nothing in this class sets it to
     * true.
     */
    private boolean textLocked = false;
    private String cpuUrl;
    private ArrayList<AdsFactory> splashFactories = new ArrayList();
    /**
     * Holds the last non-null splash factory built by initFactory's loop; the destroy methods
     * release this one.
     */
    AdsFactory extraFactory;
    /**
     * The share banner, placed one position past the last banner slot by initShareElement.
     */
    BannerElement shareElement;
    /**
     * When the carousel changes item, the title and button texts are refreshed from the new
     * element.
     */
    public AdBannerView.CarouselListener carouselListener = new AdBannerView.CarouselListener() {
        @Override
        public void onItemChanged() {
            HomeAdManager.this.syncBannerText();
        }
    };
    /**
     * Set to true when a drag starts and false when scrolling goes idle, but only while the
     * carousel has more than one page.
     */
    private boolean scrollWrapped;
    private int currentPosition = 0;

    public HomeAdManager(Context context1) {
        this.context = context1;
        this.resources = context1.getResources();
        this.packageName = context1.getPackageName();
        settingStore = SettingStoreFactory.get();
        settingStore.init(context1);
        // Mode 4 is Context.MODE_MULTI_PROCESS on API 11 and later, otherwise 0, MODE_PRIVATE. The
        // three stores hold the slot config, the splash time stamp and the content channel data.
        this.adPrefs = context1.getSharedPreferences("adSwitcher", android.os.Build.VERSION.SDK_INT >= 11 ? 4 : 0);
        this.adTimePrefs = context1.getSharedPreferences("adSwitcherTime", android.os.Build.VERSION.SDK_INT >= 11 ? 4 : 0);
        this.channelPrefs = context1.getSharedPreferences("adChannelTab", android.os.Build.VERSION.SDK_INT >= 11 ? 4 : 0);
    }

    /**
     * This is static but reads the static settingStore set in the constructor, so an HomeAdManager
     * must have been created first. A null factory does nothing and never calls the callback.
     */
    public static void loadNativeBanner(Context context, BannerElement viewElement, MainFragment.BannerCallBack bc) {
        if (viewElement.factory != null) {
            viewElement.nativeAd = (NativeAd) viewElement.factory.getAD(1);
            if (viewElement.nativeAd != null) {
                // The get counter is keyed by source, position and ad index, and is raised before
                // the load starts; for example a stored 4 becomes 5 even if the load later fails.
                int show = settingStore.getBannerGetCountBySplashPos(viewElement.getAd_source(), viewElement.position, viewElement.adIndex);
                settingStore.setBannerGetCount(show += 1, viewElement.getAd_source(), viewElement.position, viewElement.adIndex);
                viewElement.nativeAd.applyNativeAd(context, bc);
                // Records when a banner request was last made, in the "statistics" preferences.
                SharedPreferences.Editor prefEdit = context.getSharedPreferences("statistics", android.os.Build.VERSION.SDK_INT >= 11 ? 4 : 0).edit();
                prefEdit.putLong("BannerLastTime", System.currentTimeMillis()).commit();
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not native ad!!");
            }
        }
    }

    private void bindAdViews(ViewGroup viewpager) {
        if (viewpager == null) {
            return;
        }
        // Views are found by resource name at runtime; getIdentifier returns 0 for a missing name.
        // When an id is 0, titleView and buttonView keep their earlier values.
        bannerInfoLayout = (ViewGroup) viewpager.findViewById(this.resources.getIdentifier("banner_info_Rl", "id", this.packageName));
        if (bannerInfoLayout != null) {
            bannerInfoLayout.setVisibility(View.VISIBLE);
        }
        int identifier1 = resources.getIdentifier("adv_title", "id", this.packageName);
        if (identifier1 != 0)
            titleView = (TextView) viewpager.findViewById(identifier1);
        int identifier2 = resources.getIdentifier("adv_but", "id", this.packageName);
        if (identifier2 != 0) {
            buttonView = (TextView) viewpager.findViewById(identifier2);
        }
    }

    /**
     * Returns null when the tracker has no bitmap, and callers skip a null element. Text slot 0 is
     * the title and slot 1 the button text, which is the order onPageSelected and syncBannerText
     * read them in.
     */
    private BannerElement createBannerElement(AdTracker tracker) {
        if (this.viewHolderTagId == 0) {
            this.viewHolderTagId = this.resources.getIdentifier("viewholder", "id", this.context.getPackageName());
        }
        Log.v("AdManagerOfMain", "otherbannerID:" + tracker.getBannerId());
        BannerElement element = null;
        if (tracker.bitmap != null) {
            element = new BannerElement(tracker.getBannerId());
            BannerViewHolder holder = new BannerViewHolder(this.context);
            element.showAdLabel = false;
            int identifier = this.resources.getIdentifier("tx_ad", "string", this.context.getPackageName());
            String content = resources.getString(identifier);
            String adConfig = tracker.getTitle();
            // An invalid tracker title falls back to the "tx_ad" string, which is also always the
            // button text.
            if (tracker.isValidTitle(adConfig)) {
                element.texts.append(0, adConfig);
            } else {
                element.texts.append(0, content);
            }
            element.texts.append(1, content);
            View rootView = holder.rootView;
            element.view = rootView;
            // The holder is stored on the view under viewHolderTagId so it can be found from the
            // view later.
            element.view.setTag(this.viewHolderTagId, holder);
            holder.imageView.setImageBitmap(tracker.bitmap);
            element.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click raises the click counter for the bid. Bit 2 of the upload flag
                    // turns uploading on, and the service starts only while isForceUp is true.
                    int newValue = settingStore.getOtherClickCount(tracker.getAd_bid());
                    newValue += 1;
                    settingStore.setOtherClickCount(tracker.getAd_bid(), newValue);
                    if ((tracker.getAd_flag_upload() & 2) == 2) {
                        settingStore.setForceUp(true);
                    }
                    if (settingStore.isForceUp()) {
                        Intent service = new Intent(HomeAdManager.this.context, UploadService.class);
                        service.setAction("com.galtenor.kxqp.action.upload");
                        HomeAdManager.this.context.startService(service);
                    }
                    tracker.reportClick();
                }
            });
        }
        return element;
    }

    /**
     * Source 3 (tracker banners) counts shows per bid; any other source of 1 or more counts per
     * source, position and ad index; a source of 0 or less counts nothing. Both paths skip a
     * position already in reportedIds, so for example position 2 is counted on its first show and
     * ignored after that.
     */
    private void reportBannerShow(BannerElement element) {
        if (element.getAd_source() == 3) {
            if (element != null && !this.reportedIds.contains(String.valueOf(element.position))) {
                Log.v("AdManagerOfMain", " other to show " + element.position + ", fg = " + element.getAd_flag_upload());
                this.reportedIds.add(String.valueOf(element.position));
                int newValue = settingStore.getOtherBannerShowCount(element.getAd_bid());
                newValue += 1;
                settingStore.setOtherBannerShowCount(element.getAd_bid(), newValue);
                // Bit 1 of the upload flag turns uploading on. The service starts only while
                // isForceUp reports it on.
                if ((element.getAd_flag_upload() & 1) == 1) {
                    settingStore.setForceUp(true);
                }
                if (!settingStore.isForceUp()) {
                    return;
                }
                Intent service = new Intent(this.context, UploadService.class);
                service.setAction("com.galtenor.kxqp.action.upload");
                this.context.startService(service);
            }
        } else if (element.getAd_source() >= 1) {
            if (element != null && !this.reportedIds.contains(String.valueOf(element.position))) {
                Log.v("AdManagerOfMain", " bd to show " + element.position + ", fg = " + element.getAd_flag_upload());
                this.reportedIds.add(String.valueOf(element.position));
                // The stored count is read and raised by one, so 7 becomes 8.
                int newValue = settingStore.getBannerShowCountBySplashPos(element.getAd_source(), element.position, element.adIndex) + 1;
                settingStore.setBannerShowCount(newValue, element.getAd_source(), element.position, element.adIndex);
                if ((element.getAd_flag_upload() & 1) == 1) {
                    settingStore.setForceUp(true);
                }
                if (!settingStore.isForceUp()) {
                    return;
                }
                Intent service = new Intent(this.context, UploadService.class);
                service.setAction("com.galtenor.kxqp.action.upload");
                this.context.startService(service);
            }
        }
    }

    /**
     * Reads the JSON stored under "icon" and returns its "con" value. A missing preference, bad
     * JSON or an absent "con" key all end in the catch and give -1, which callers treat as no icon
     * source.
     */
    private int getIconConType() {
        int type = -1;
        try {
            String iconStr = adPrefs.getString("icon", null);
            JSONObject jsonObject = new JSONObject(iconStr);
            type = jsonObject.getInt("con");
        } catch (Exception e) {
            Log.e("AdManagerOfMain", "bdallice:" + e.getLocalizedMessage());
        }
        return type;
    }

    /**
     * Returns true for a click within 500 ms of the last accepted one. Only accepted clicks move
     * lastClickTime, so rapid taps don't extend the window: a click at 1000 is accepted, one at
     * 1300 is throttled, and one at 1600 is accepted since 600 ms have passed since 1000.
     */
    private boolean isClickThrottled() {
        long curTime = System.currentTimeMillis();
        if (curTime - this.lastClickTime < 500) {
            return true;
        } else {
            this.lastClickTime = curTime;
            return false;
        }
    }

    /**
     * Rebuilds all slot state from preferences and must run before showBannerView, fetchBannerAds,
     * showSplashAd and loadCpuAd have anything to work with. Both banner collections are cleared
     * first, so calling it again doesn't duplicate entries.
     */
    public void initFactory() {
        this.bannerElements.clear();
        this.carouselElements.clear();
        InitFactory.b_total = this.adPrefs.getInt("b_total", 0);
        Log.v("AdManagerOfMain", "InitFactory.b_total:" + InitFactory.b_total);

        int bConType;
        int flag;
        String bid;
        // Slots are numbered from 1 to b_total, and each slot's keys are its prefix plus "con",
        // "flag", "bid" and "pos".
        for (int b_index = 1; b_index <= InitFactory.b_total; ++b_index) {
            String tagPrefix = InitFactory.getPref("bl", b_index);
            bConType = this.adPrefs.getInt(tagPrefix + "con", -1);
            flag = this.adPrefs.getInt(tagPrefix + "flag", 0);
            bid = this.adPrefs.getString(tagPrefix + "bid", null);
            Log.v("AdManagerOfMain", "type:" + bConType + "  flag:" + flag + "  bid:" + bid + " pref:" + tagPrefix);
            // Source 3 becomes a tracker banner that joins carouselElements only when
            // createBannerElement returns an element, that is when the tracker has a bitmap.
            if (bConType == 3) {
                AdTracker tracker = new AdTracker(this.context);
                tracker.setPref(tagPrefix);
                tracker.setAd_source(bConType);
                tracker.setAd_flag_upload(flag);
                tracker.setAd_bid(bid);
                tracker.getBannerId();
                BannerElement bannerElement = this.createBannerElement(tracker);
                Log.v("AdManagerOfMain", "carouselement==null :" + (bannerElement == null));
                if (bannerElement != null) {
                    bannerElement.cloneBaseData(tracker);
                    this.carouselElements.add(bannerElement);
                }
            } else {
                // Any other source becomes a factory banner whose position is the slot's "pos"
                // value, or the slot index when that key is missing; it is kept only if
                // InitFactory knows the source type.
                BannerElement bannerElement = new BannerElement(this.adPrefs.getInt(tagPrefix + "pos", b_index));
                bannerElement.factory = InitFactory.getFactoryByType(this.context, bConType);
                bannerElement.pref = tagPrefix;
                if (bannerElement.factory != null) {
                    bannerElement.factory.setAd_source(bConType);
                    bannerElement.factory.setAd_flag_upload(flag);
                    bannerElement.factory.setAd_bid(bid);
                    bannerElement.cloneBaseData(bannerElement.factory);
                    this.bannerElements.put(tagPrefix, bannerElement);
                    int position = bannerElement.position;
                }
            }
        }
        // The share element is placed after the banner slots, so it needs b_total, which was read
        // above.
        initShareElement();
        ArrayList<Integer> orderTypes = null;
        // The splash list is cleared before it is rebuilt. Its order is: the primary "con" type
        // first, then "con2" and "con3" when both are set, otherwise the list
        // FactoryData.getOrderAdsFactory returns.
        this.splashFactories.clear();
        int conType = adPrefs.getInt(InitFactory.getPref("sl", 1) + "con", -1);
        int conType2 = adPrefs.getInt(InitFactory.getPref("sl", 1) + "con2", -1);
        int conType3 = adPrefs.getInt(InitFactory.getPref("sl", 1) + "con3", -1);
        ArrayList<Integer> typeArray = new ArrayList();
        if (conType2 != -1 && conType3 != -1) {
            orderTypes = new ArrayList();
            orderTypes.add(0, conType3);
            orderTypes.add(0, conType2);
        } else {
            orderTypes = FactoryData.getOrderAdsFactory(false, this.context, 4);
            if (orderTypes == null) {
                orderTypes = new ArrayList();
            }
        }
        orderTypes.add(0, conType);
        // Nothing is built when the primary type is -1. Duplicate types are skipped: con 5, con2 7
        // and con3 5 give the order [5, 7, 5] and the factories [5, 7].
        if (conType != -1 && orderTypes != null) {

            for (Integer temp_type : orderTypes) {
                if (typeArray.contains(temp_type)) continue;
                typeArray.add(temp_type);
                this.extraFactory = InitFactory.getFactoryByType(this.context, temp_type);
                if (this.extraFactory != null) {
                    this.extraFactory.setAd_source(temp_type);
                    this.splashFactories.add(this.extraFactory);
                }
            }

        }
        Log.v("AdManagerOfMain", "integers_sp:" + typeArray.toString());
        // The content-ad factory comes from the single "cl" slot and stays null when that slot's
        // type is unknown.
        int conType_mp = adPrefs.getInt(InitFactory.getPref("cl", 1) + "con", -1);
        cpuFactory = InitFactory.getFactoryByType(context, conType_mp);
        if (cpuFactory != null) {
            cpuFactory.setAd_source(conType_mp);
        }
    }

    /**
     * Builds the content ad list from the "cl" slot. It does nothing when StyleUtil.isNotStyle9 is
     * false or initFactory set no CPU factory.
     */
    public void loadCpuAd(final ViewGroup cpuLayout, final MainFragment.CpuIconListAdCallBack bc) {
        Log.v("AdManagerOfMain", "fetCpuAd");
        if (!GlobalConfig.isNotStyle9(context)) {
            return;
        }
        if (cpuFactory != null) {

            String tagPrefix;
            // getAD(5) is cast to CpuAd; the slot "title", when not empty, becomes the channel
            // name shown.
            CpuAd cpuAd = (CpuAd) cpuFactory.getAD(5);
            tagPrefix = InitFactory.getPref("cl", 1);
            final String title = adPrefs.getString(tagPrefix + "title", "");
            if (null != cpuAd) {
                // Source 16 loads a single channel and returns early, so the channel rotation and
                // the prefetch below don't run for it; its list is handed to the callback only
                // when getIconConType gives -1.
                if (cpuFactory.getAd_source() == 16) {
                    cpuAd.applyCpuAd(context, new AdCallBackImp() {
                        @Override
                        public void onAdLoaded(ViewGroup viewGroup, Ads_TongjiData ads_tongjiData) {
                            Log.v("AdManagerOfMain", "jrtt cpuAd:" + cpuAd.url);
                            int iconType_bd = getIconConType();
                            if (iconType_bd == -1) {
                                CpuIconListAd cpuIconListAd = new CpuIconListAd(cpuFactory);
                                Channel c = new Channel(-1, context);
                                c.channel_name = title;
                                c.url = cpuAd.url;
                                cpuIconListAd.addChannel(c);
                                bc.iconListAd = cpuIconListAd;
                                cpuIconListAd.applyNativeAd(context, bc);
                            }
                        }
                    });
                    return;
                }
                // Channel rotation: "ch" and "lasttype" pick the current channel. When more than
                // "time" hours have passed since "lasttime", the stamp moves to now and, except on
                // the very first stamp, the channel advances to the one after the current type,
                // which is saved as "lasttype".
                String tagPrefix_cp = InitFactory.getPref("cl", 1);
                int chTime = adPrefs.getInt(tagPrefix_cp + "ch", 0);
                int lastType = adPrefs.getInt(tagPrefix_cp + "lasttype", -1);
                Channel channel = CpuChannelType.getChannel(chTime, lastType, context);
                if (channel != null) {
                    int ch_up_time = adPrefs.getInt(tagPrefix_cp + "time", 0);
                    long sLastTime = adPrefs.getLong(tagPrefix_cp + "lasttime", 0L);
                    // For example, with "time" at 6 and a stamp 7 hours old, 7 h is more than 6 h,
                    // so the channel advances; with a stamp of 0 only the stamp is written and the
                    // channel is unchanged.
                    if (System.currentTimeMillis() - sLastTime > ch_up_time * 60 * 60 * 1000) {
                        adPrefs.edit().putLong(tagPrefix_cp + "lasttime", System.currentTimeMillis()).commit();
                        if (sLastTime != 0) {
                            adPrefs.edit().putInt(tagPrefix_cp + "lasttype", channel.channel_type).commit();
                            Channel nextChannel = CpuChannelType.getChannel(chTime, channel.channel_type, context);
                            if (nextChannel != null) {
                                channel = nextChannel;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(title)) {
                        channel.channel_name = title;
                    }
                    if (channel != null) {
                        String channelName = channel.channel_name;
                    }
                    cpuAd.setChannel(channel.channel_type);
                    final Channel loadedChannel = channel;
                    // Once loaded, the ad's url is kept in cpuUrl and on the channel, and the
                    // channel is wrapped in a CpuIconListAd that is handed to the MainFragment
                    // callback.
                    cpuAd.applyCpuAd(context, new AdCallBackImp() {
                        @Override
                        public void onAdLoaded(ViewGroup cpuAdLayout, Ads_TongjiData tongjiData) {
                            Log.v("AdManagerOfMain", "cpu:" + cpuAd.url);
                            cpuUrl = cpuAd.url;
                            loadedChannel.url = cpuAd.url;
                            CpuIconListAd cpuIconListAd = new CpuIconListAd(cpuFactory);
                            cpuIconListAd.addChannel(loadedChannel);
                            bc.iconListAd = cpuIconListAd;
                            cpuIconListAd.applyNativeAd(context, bc);
                        }
                    });
                }
                // Prefetch runs whether or not a rotating channel was found. Each channel that
                // CpuChannelType.getChannels derives from the stored "bdChannelTypes" value gets
                // its own CpuAd, and the url it loads is saved as "channelType" plus its type in
                // the "adChannelTab" preferences.
                int bdChannelTypes = channelPrefs.getInt("bdChannelTypes", 0);
                final ArrayList<Channel> channels = CpuChannelType.getChannels(bdChannelTypes, context);
                if (channels != null && channels.size() > 0) {
                    for (int i = 0; i < channels.size(); i++) {
                        final CpuAd channelAd = (CpuAd) cpuFactory.getAD(5);
                        Channel singleChannel = channels.get(i);
                        channelAd.setChannel(singleChannel.channel_type);
                        channelAd.setChannelType(singleChannel.channel_type);
                        Log.v("AdManagerOfMain", "bdChannelTypes:" + bdChannelTypes + ",singleChannel.channel_type:" + singleChannel.channel_type);
                        channelAd.applyCpuAd(context, new AdCallBackImp() {
                            @Override
                            public void onAdLoaded(ViewGroup viewGrop, Ads_TongjiData tongjiData) {
                                Log.v("AdManagerOfMain", "channelAd.getChannelType():" + channelAd.getChannelType() + ",cpuAd.url:" + channelAd.url);
                                channelPrefs.edit().putString("channelType" + channelAd.getChannelType(), channelAd.url).commit();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Needs initFactory (or initShareElement) to have run for the share banner to appear. Only
     * the share element and the tracker banners are added to the carousel here.
     */
    public void showBannerView(ViewGroup view, boolean isPaid, boolean showInstallDialog) {
        if (view == null) {
            return;
        }
        // The tag id is looked up again here so views built below use the current value.
        this.viewHolderTagId = this.resources.getIdentifier("viewholder", "id", this.context.getPackageName());
        initShareBanner(isPaid, showInstallDialog);
        Log.d("AdManagerOfMain", "initAdvNew");
        View viewPagerRelaView1 = view.findViewById(resources.getIdentifier("viewpage_rela", "id", this.packageName));
        if (viewPagerRelaView1 != null) {
            viewPagerRelaView1.setVisibility(View.GONE);
        }
        // bindAdViews runs only while texts are not locked, since the views it finds are the ones
        // whose texts get changed.
        if (!this.textLocked) {
            bindAdViews(view);
        }
        carouselView = (AdBannerView) view.findViewById(this.resources.getIdentifier("cb", "id", this.packageName));
        FrameLayout frameLayout = (FrameLayout) view.findViewById(this.resources.getIdentifier("adv_title_fl", "id", this.packageName));
        if (carouselView != null) {
            try {
                // Both branches set the carousel GONE, and the title frame is hidden too. Any
                // exception here, such as a missing frame view, is only printed, so the listener
                // wiring below still runs.
                if ((!PayUtil.isPaid(context) && !VipManager.isVipForced(context) && !VipManager.isPremium(context)) && ShareUtil.getInstance().shouldShowInstallDialog(context)) {
                    this.carouselView.setVisibility(View.GONE);
                } else {
                    this.carouselView.setVisibility(View.GONE);
                }
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.carouselView.carouselListener = this.carouselListener;
            // The button forwards its click to the current element's view, so it triggers that
            // element's own share or tracker click handler.
            this.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerElement bannerElement = HomeAdManager.this.carouselView.getElement(HomeAdManager.this.carouselView.getCurrentItem(), false);
                    bannerElement.view.performClick();
                }
            });
            this.carouselView.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                BannerElement lastElement = null;

                @Override
                public void onPageScrollStateChanged(int position) {
                    // ViewPager scroll state 0 is idle and 1 is dragging; state 2, settling, is
                    // ignored.
                    switch (position) {
                        case 0:
                            if (HomeAdManager.this.carouselView.getCount() > 1) {
                                HomeAdManager.this.scrollWrapped = false;
                            }
                            return;
                        case 1:
                            if (HomeAdManager.this.carouselView.getCount() > 1) {
                                HomeAdManager.this.scrollWrapped = true;
                            }
                            return;
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    BannerElement element = HomeAdManager.this.carouselView.getElement(position, true);
                    if (element != null) {
                        if (!HomeAdManager.this.textLocked) {
                            buttonView.setText((String) element.texts.get(1));
                            titleView.setText((String) element.texts.get(0));
                        }
                        // whenShow fires only when the selected element differs from the last one,
                        // so returning to the same element doesn't fire it again.
                        if (this.lastElement != element) {
                            this.lastElement = element;
                            if (element.nativeAd != null) {
                                element.nativeAd.whenShow();
                            }
                        }

                        HomeAdManager.this.currentPosition = position;
                        Log.v("AdManagerOfMain", "realPosition:" + position + "  pos:" + element.position + "  con(ad source):" + element.getAd_source() + "  bid:" + element.getAd_bid() + " flag:" + element.getAd_flag_upload());
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
            // The share banner goes in first and the tracker banners follow in list order; factory
            // banners are not added here. Auto-scroll turns on only when the share banner is added
            // and the install dialog test passes.
            if (this.carouselView != null) {
                if (this.shareElement != null && this.shareElement.view != null) {
                    this.carouselView.addElement(this.shareElement);
                    if (ShareUtil.getInstance().shouldShowInstallDialog(this.context)) {
                        this.carouselView.getCarouseUtil().autoScroll = true;
                    }
                }
                Log.v("AdManagerOfMain", "htcbanners.size():" + this.carouselElements.size());
                if (this.carouselElements.size() > 0) {
                    Iterator iterator = this.carouselElements.iterator();
                    while (iterator.hasNext()) {
                        BannerElement htc = (BannerElement) iterator.next();
                        this.carouselView.addElement(htc);
                    }
                }
            }
        }
    }

    /**
     * Each factory banner gets its own MainFragment.BannerCallBack, so results are delivered per
     * element; banners whose factory gives no native ad only log.
     */
    public void fetchBannerAds(MainFragment normalManager) {
        Log.v("AdManagerOfMain", "fetchAd of banner");
        for (Map.Entry<String, BannerElement> entry : this.bannerElements.entrySet()) {
            final BannerElement value = entry.getValue();
            MainFragment.BannerCallBack bannerCallBack = normalManager.new BannerCallBack(value);
            this.loadNativeBanner(this.context, value, bannerCallBack);
        }
    }

    /**
     * Ignores a tracker whose banner id matches the position of an element loaded by initFactory.
     * The new element goes straight into the carousel view. It is dropped when the tracker has no
     * bitmap or carouselView is not set yet.
     */
    public void addBanner(AdTracker tracker) {
        BannerElement bannerElement;
        Log.v("AdManagerOfMain", "addHtcBanner: " + tracker);
        for (int i = 0; i < this.carouselElements.size(); ++i) {
            if (this.carouselElements.get(i).position == tracker.getBannerId()) {
                Log.v("AdManagerOfMain", "addHtcBanner: " + tracker.getBannerId() + " alreay exist!");
                return;
            }
        }
        bannerElement = this.createBannerElement(tracker);
        Log.v("AdManagerOfMain", "carouselement==null :" + (bannerElement == null));
        if (bannerElement != null && this.carouselView != null) {
            // Elements added here go straight into the view and not into carouselElements, so the
            // duplicate check above sees only the elements from initFactory.
            bannerElement.cloneBaseData(tracker);
            this.carouselView.addElement(bannerElement);
            Log.v("AdManagerOfMain", "addHtcBanner:" + bannerElement.texts);
        }
    }

    /**
     * Acts only when exactly one banner slot is configured; it then fires whenShow on the native
     * ad and counts the show through reportBannerShow.
     */
    public void onBannerShown(BannerElement viewElement) {
        Log.d("AdManagerOfMain", "onePageBannerWhenShow: ");
        if (InitFactory.b_total != 1) {
            return;
        }
        if (viewElement != null) {
            if (viewElement.nativeAd != null) {
                viewElement.nativeAd.whenShow();
            }
            this.reportBannerShow(viewElement);
        }
    }

    /**
     * Builds the share view only once, while the element has no view; later calls keep the first
     * image and texts. The image is the free-days drawable when free days is 2, not paid and the
     * install dialog is wanted, then "pay_share" when the install dialog test also passes,
     * otherwise "share".
     */
    public void initShareBanner(final boolean isPaid, boolean showInstallDialog) {
        if (shareElement == null) {
            return;
        }
        Log.v("AdManagerOfMain", "clSharebanner.i:" + shareElement.position);
        if (shareElement.view == null) {
            BannerViewHolder holder = new BannerViewHolder(this.context);
            holder.adTag.setVisibility(View.GONE);
            shareElement.showAdLabel = false;
            int identifier = this.resources.getIdentifier("ic_share", "string", this.context.getPackageName());
            GlobalConfig.getDisplayStyle(context);
            View rootView = holder.rootView;
            shareElement.view = rootView;
            shareElement.view.setTag(this.viewHolderTagId, holder);
            int resId2 = 0;
            if (PayUtil.getFreeDays(context) == 2 && !isPaid && showInstallDialog) {
                resId2 = resources.getIdentifier("huawei_share", "drawable", this.packageName);
            } else if (!isPaid && showInstallDialog && ShareUtil.getInstance().shouldShowInstallDialog(context)) {
                resId2 = resources.getIdentifier("pay_share", "drawable", this.packageName);
            } else {
                resId2 = resources.getIdentifier("share", "drawable", this.packageName);
            }
            // A missing drawable falls back to "share"; if that is missing as well, no image is
            // set.
            if (resId2 == 0) {
                resId2 = resources.getIdentifier("share", "drawable", this.packageName);
            }
            if (resId2 != 0) {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(resId2));
            }
            // Title and button both show the "ic_share" string, and only when that string exists.
            if (identifier != 0) {
                String content = this.resources.getString(identifier);
                this.shareElement.texts.append(0, content);
                this.shareElement.texts.append(1, content);
            }
            this.shareElement.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShareActivity();
                }
            });
        }
    }

    /**
     * Returns true only once a splash request has been started, not when an ad is shown. Paid,
     * forced VIP and premium users get no splash at all.
     */
    public boolean showSplashAd(ViewGroup splashAdView, final MainFragment.SplashAdCallback callback) {
        boolean vip = PayUtil.isPaid(this.context) || VipManager.isVipForced(this.context) || VipManager.isPremium(this.context);
        if (vip) return false;
        if (splashAdView == null) {
            return false;
        }
        // "failedcount" counts launches in the current window and "splashRequestCount", when above
        // 0, replaces the limit. "time" is the interval in hours and a window spans twice that
        // interval.
        int failed_count = this.adPrefs.getInt(InitFactory.getPref("sl", 1) + "failedcount", 0);
        int failed_max_count = this.adPrefs.getInt("splashRequestCount", 0);
        if (failed_max_count > 0)
            InitFactory.failedMaxCount = failed_max_count;
        long lastTime = adTimePrefs.getLong("lasttime", 0);
        final long time = System.currentTimeMillis() - lastTime;
        int ls_per_time = this.adPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
        int splashFailedCounts = 0;
        // At or above the limit: inside the window, or with no stamp or interval, the stamps move
        // to now, the count resets to 0 and no splash is shown; past the window the count restarts
        // at 1 and a splash is tried.
        if (failed_count >= InitFactory.failedMaxCount) {
            this.adPrefs.getLong("lasttime", 0);
            if (lastTime == 0 || ls_per_time <= 0 || time <= (ls_per_time * 2 * 60 * 60 * 1000L)) {
                this.adPrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                this.adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).commit();
                Log.v("AdManagerOfMain", "failed to:" + failed_count);
                return false;
            }
            this.adPrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
            adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
            this.adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 1).commit();
            splashFailedCounts = 1;
        } else {
            // Below the limit the count goes up by one inside the window. Past it, the stamp is
            // set one interval before now and the count restarts at 1. With a limit of 3, a 2 h
            // interval, a stamp 1 h old and a count of 2: 1 h is within 4 h, so the count becomes
            // 3 and a splash is tried; on the next launch the count of 3 reaches the limit, so
            // that launch is skipped and the count resets.
            if (lastTime == 0 || ls_per_time <= 0 || time <= (ls_per_time * 2 * 60 * 60 * 1000L)) {
                Log.v("AdManagerOfMain", "failed to:" + failed_count);
                this.adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", failed_count + 1).commit();
                splashFailedCounts = failed_count + 1;
            } else {
                adTimePrefs.edit().putLong("lasttime", System.currentTimeMillis() - ls_per_time * 60 * 60 * 1000L).commit();
                this.adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 1).commit();
                splashFailedCounts = 1;
            }
        }
        Log.v("AdManagerOfMain", "failed_count:" + splashFailedCounts);
        // The counters above are already written even when this check ends the call without an ad.
        int adsRlId1 = this.resources.getIdentifier("adsRl", "id", this.packageName);
        boolean mHasFactory = !this.splashFactories.isEmpty();
        if (adsRlId1 == 0 || !mHasFactory) {
            Log.v("AdManagerOfMain", "fetSplashAd: no splashFatcory!");
            return false;
        } else {
            RelativeLayout mAdsRelativeLayout = (RelativeLayout) splashAdView.findViewById(adsRlId1);
            TextView mAdSplashJump = (TextView) splashAdView.findViewById(this.resources.getIdentifier("tv_jump", "id", this.packageName));
            int bgResId = this.resources.getIdentifier("adv_bg", "drawable", this.packageName);
            // The background is set only when both "adv_bg" and "rsplash" exist; the ad container
            // is then emptied, given a transparent background and no click handler, and the skip
            // text is hidden.
            if (bgResId != 0) {
                int rsplashId = this.resources.getIdentifier("rsplash", "id", this.packageName);
                if (rsplashId != 0) {
                    RelativeLayout layout = (RelativeLayout) splashAdView.findViewById(rsplashId);
                    BackgroundHelper.setBackgroundDrawable(bgResId, layout, context);
                    layout.setVisibility(View.VISIBLE);

                    Log.v("AdManagerOfMain", "adsParent childcount:" + mAdsRelativeLayout.getChildCount());
                    mAdsRelativeLayout.removeAllViews();
                    mAdsRelativeLayout.setBackgroundColor(0);
                    mAdsRelativeLayout.setOnClickListener(null);
                    if (mAdSplashJump != null) {
                        mAdSplashJump.setVisibility(View.GONE);
                    }
                }
            }
            AdsFactory factory = null;
            if (mHasFactory) {
                callback.splashAds.clear();
                // the failure count rotates through the first three splash factories
                if (splashFailedCounts % 3 == 1) {
                    if (splashFactories.size() > 0)
                        factory = splashFactories.get(0);
                } else if (splashFailedCounts % 3 == 2) {
                    if (splashFactories.size() > 1)
                        factory = splashFactories.get(1);
                    else if (splashFactories.size() > 0)
                        factory = splashFactories.get(0);
                } else if (splashFailedCounts % 3 == 0) {
                    if (splashFactories.size() > 2)
                        factory = splashFactories.get(2);
                    else if (splashFactories.size() > 0)
                        factory = splashFactories.get(0);
                }
                if (factory != null) {
                    SplashAd splashAd = (SplashAd) factory.getAD(4);
                    if (splashAd != null) {
                        // The splash get counter for this source is raised before the load starts.
                        settingStore.setRsGetCount(settingStore.getRsGetCount(splashAd.getAd_source(), 1) + 1, splashAd.getAd_source(), 1);
                        // For any source other than 1 or 17, a new full-size RelativeLayout that
                        // is not attached to the splash view replaces the container passed to the
                        // ad.
                        if (!(splashAd.getAd_source() == 1 || splashAd.getAd_source() == 17)) {
                            mAdsRelativeLayout = new RelativeLayout(context);
                            mAdsRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        }
                        // The list was cleared above, so the callback holds only this request's
                        // ad.
                        callback.splashAds.add(splashAd);
                        splashAd.applySplashAd(context, callback, mAdsRelativeLayout);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads b_total itself, so it can run on its own; the share element sits at b_total + 1. An
     * existing element only has its position updated, so a view built earlier is kept.
     */
    public void initShareElement() {
        InitFactory.b_total = this.adPrefs.getInt("b_total", 0);
        Log.v("AdManagerOfMain", "initShare InitFactory.b_total:" + InitFactory.b_total);
        int initShareI = InitFactory.b_total + 1;
        if (shareElement == null)
            shareElement = new BannerElement(initShareI);
        else {
            shareElement.position = initShareI;
        }
    }

    public void fetchIconAd(MainFragment normalAdsManager) {
        // The "ic" slot's type is read from the prefix key itself, with no "con" suffix.
        String tagPrefix = InitFactory.getPref("ic", 1);
        int conType = this.adPrefs.getInt(tagPrefix, -1);
        Log.v("AdManagerOfMain", "factory type:" + conType);
        this.listFactory = InitFactory.getFactoryByType(this.context, conType);
        if (this.listFactory != null) {
            // getAD(3) is cast to NativeListAd and results go to a
            // MainFragment.NativeListCallBack.
            this.nativeListAd = (NativeListAd) this.listFactory.getAD(3);
            if (this.nativeListAd != null) {
                MainFragment.NativeListCallBack mAdCallBack = normalAdsManager.new NativeListCallBack(this.nativeListAd);
                this.nativeListAd.applyNativeAd(this.context, mAdCallBack);
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList ad!");
            }
        }
    }

    /**
     * Clears the filter manager's banner list, then asks each factory banner's factory to resume.
     */
    public void resumeBanners() {
        AdImageFilterManager.getInstance().cleanBannerList();
        Log.v("AdManagerOfMain", "fetchAd of banner");
        for (Map.Entry<String, BannerElement> entry : this.bannerElements.entrySet()) {
            final BannerElement value = entry.getValue();
            if (null != value) {
                if (null != value.factory) {
                    value.factory.resumAd();
                }
            }
        }
    }

    /**
     * Runs only when the install dialog test passes. It takes its source from the "icon" JSON and
     * writes the same listFactory and nativeListAd fields as fetchIconAd, so the destroy methods
     * release whichever of the two ran last.
     */
    public void loadNativeList2Ad(MainFragment normalAdsManager) {
        if (!ShareUtil.getInstance().shouldShowInstallDialog(this.context)) {
            return;
        }
        int conType = this.getIconConType();
        Log.v("AdManagerOfMain", "factory type:" + conType);
        this.listFactory = InitFactory.getFactoryByType(this.context, conType);
        if (this.listFactory != null) {
            this.nativeListAd = (NativeListAd) this.listFactory.getAD(6);
            if (this.nativeListAd != null) {
                this.nativeListAd.setAd_source(conType);
                MainFragment.IconListCallBack bc = normalAdsManager.new IconListCallBack(this.nativeListAd);
                this.nativeListAd.applyNativeAd(this.context, bc);
                // The icon get counter for this source is raised after the load is started.
                if (settingStore != null) {
                    int val = settingStore.getIconGetCount(conType);
                    val++;
                    settingStore.setIconGetCount(val, conType);
                }
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList2 ad!");
            }
        }
    }

    /**
     * Needs showBannerView to have set carouselView, titleView and buttonView; slot 1 goes to the
     * button and slot 0 to the title.
     */
    public void syncBannerText() {
        if (this.textLocked) {
            return;
        }
        BannerElement element = this.carouselView.getElement(this.carouselView.getCurrentItem(), false);
        buttonView.setText((String) element.texts.get(1));
        titleView.setText((String) element.texts.get(0));
    }

    /**
     * Destroys each banner's native ad and factory, then the list and extra factories, and pauses
     * and releases the carousel. The elements stay in bannerElements and the carousel keeps its
     * elements.
     */
    public void destroyAds() {
        this.handler.removeCallbacksAndMessages(null);

        for (Map.Entry<String, BannerElement> entry : this.bannerElements.entrySet()) {
            final BannerElement value = entry.getValue();
            if (null != value.nativeAd) {
                value.nativeAd.destroy();
            }
            if (null != value.factory) {
                value.factory.destory();
            }
        }
        ArrayList<AdsFactory> mList = new ArrayList();
        mList.add(this.listFactory);
        mList.add(this.extraFactory);

        for (int i = 0; i < mList.size(); i++) {
            if (null != mList.get(i)) {
                mList.get(i).destory();
            }
        }

        if (null != this.carouselView) {
            this.carouselView.pause();
            this.carouselView.release();
        }
    }

    /**
     * Does what destroyAds does, and also destroys nativeListAd, empties the carousel instead of
     * pausing it, and clears the filter manager's banner list.
     */
    public void destroyAndClearCache() {
        this.handler.removeCallbacksAndMessages(null);
        for (Map.Entry<String, BannerElement> entry : this.bannerElements.entrySet()) {
            final BannerElement value = entry.getValue();
            if (null != value.nativeAd) {
                value.nativeAd.destroy();
            }
            if (null != value.factory) {
                value.factory.destory();
            }
        }
        ArrayList<NativeAd> mList = new ArrayList();
        mList.add(this.nativeListAd);
        for (int i = 0; i < mList.size(); i++) {
            if (null != mList.get(i)) {
                mList.get(i).destroy();
            }
        }
        mList.clear();
        ArrayList<AdsFactory> mAdList1 = new ArrayList();
        mAdList1.add(this.listFactory);
        mAdList1.add(this.extraFactory);
        for (int i = 0; i < mAdList1.size(); i++) {
            if (null != mAdList1.get(i)) {
                mAdList1.get(i).destory();
            }
        }

        if (null != this.carouselView) {
            this.carouselView.clearElements();
            this.carouselView.release();
        }
        AdImageFilterManager.getInstance().cleanBannerList();
    }

    public void openShareActivity() {
        // The 500 ms throttle and ClickGuard both run before anything else; either one stops the
        // call with no side effects.
        if (isClickThrottled()) {
            return;
        }
        if (ClickGuard.isBlocked(context)) {
            return;
        }
        ModeHelper.reset();
        ModeHelper.setMode(context, 1);
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        GlobalConfig.getDisplayStyle(this.context);
        boolean isPaid = PayUtil.isPaid(this.context) || VipManager.isVipForced(this.context) || VipManager.isPremium(this.context);
        int resId = -1;
        ComponentName componentName = null;


        // The target follows the same free-days and install-dialog tests that initShareBanner uses
        // for its image, with paid status computed here.
        if (PayUtil.getFreeDays(this.context) == 2 && isPaid == false) {
            resId = resources.getIdentifier("huawei_share", "drawable", this.packageName);
            if (resId != 0) {
                componentName = new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.nbn65gw07lilv");
                intent.setComponent(componentName);
            }
        } else if (isPaid == false && ShareUtil.getInstance().shouldShowInstallDialog(context)) {
            resId = resources.getIdentifier("pay_share", "drawable", this.packageName);
            if (resId != 0) {
                componentName = new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.ggf05mc20iaje");
                intent.setComponent(componentName);
            }
        } else {
            componentName = new ComponentName(this.context.getPackageName(), "com.mibelor.maid.iis68rt22gsut");
            intent.setComponent(componentName);
        }
        // When the drawable for the chosen branch is missing, resId is 0 and the default share
        // activity replaces that target.
        if (resId == 0) {
            componentName = new ComponentName(this.context.getPackageName(), "com.mibelor.maid.iis68rt22gsut");
            intent.setComponent(componentName);
        }
        // A failure to start the activity is swallowed, so a missing target only means nothing
        // opens.
        try {
            this.context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
