package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.DownloadInfo;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AnimationManager;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.mibelor.maid.main.model.PlatService;
import com.mibelor.maid.main.model.SplashAdManager;
import com.galtenor.kxqp.ads.NativeListAd;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import com.galtenor.kxqp.ui.MainActivity;
import android.text.TextUtils;

public class AppShortcutGridAdapter extends BaseShortcutAdapter {
    private static final int TYPE_SECRET = 0x06;
    public static final int SHORTCUT_OP_ADD     = 0x01;
    public static final int SHORTCUT_OP_REMOVE  = 0x02;
    public static final int SHORTCUT_OP_UPDATE  = 0x03;
    /**
     * These are the what codes for mHandler and must stay distinct from each other. LAST_USE_ANIM
     * (4), declared further down, fills the gap between 3 and 5.
     */
    private static final int MSG_FINISH = 0x00;
    private static final int MSG_CANCEL_UPLOAD_DIALOG = 0x01;
    private static final int REMOVE_ALL_VIEW = 0x02;
    private static final int ANIM_CALLBACK = 0x03;
    private static final int MSG_START_LAST_APP = 0x05;
    private static final int MSG_STOP_LAUNCHING_ANIM = 0x06;
    private static final int MSG_DELAY_START = 0x07;
    private static final int MSG_DELAY_ADD = 0x08;
    private static final int MSG_DELAY_START_ANIMATION = 0x09;
    private static final int MSG_SHOW_IMPORT_DIALOG = 0x0A;
    private static final int MSG_UPLOAD_STATISTICS = 0x0B;
    private static final int MSG_OFFLINE_AD_INSTALL = 0x14;
    private static final int MSG_STOP_OFFLINE_ANIM = 0x42;
    private static final int REMOVE_OFFLINE_VIEW = 0x16;

    private static final int DIALOG_TYPE_DOWNLOAD_CONFIRM = 1;

    /**
     * Static, so this set is shared by every adapter instance in the process.
     */
    private static final HashSet<String> mDownImagMap = new HashSet<String>();

    public static final int LIST_TYPE_DOWNLOADED = 0;
    public static final int LIST_TYPE_RECOMMENDED = 1;
    public static PopupWindow mPopupWindow = null;
    /**
     * Static and starts at -1, and it is shared across adapter instances.
     */
    public static int mInApk = -1;
    public static boolean isClicked = false;
    public static String sInstallPackageName;
    public static boolean flagAddAndStart = false;
    private static final int ERROR_NO_SPACE = 0;
    private static final int ERROR_NETWORK_UNAVAILABLE = 1;
    public static final String TAG = "AppShortcutGridAdapter";
    private static final int RECOMM_TYPR = 1;   //推荐应用
    private static final int ADV_TYPR = 2;   //内置广告
    private static final int LUCK_TYPR = 3;   //luck
    private static final int ADD_TYPR = 4;   //添加应用
    private static final int SHARE_TYPR = 5;   //分享
    private static final int ADVCC_TYPR = 7;

    private static final int USE_TYPR = 0;   //直接运行应用


    private static String[] mDefaultShowPkg = null;
    private static String[] mDefaultShowAppName = null;
    //是否展示内置应用 默认的广告应用的
    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;

    public static List<GameInfo> recommNum;
    private static boolean mAdding = false;

    /**
     * Lists the activity type codes "0" to "6" plus "11" (TYPE_DATA_ALI). Codes "7" to "10" are
     * not included.
     */
    public static final String[] ACTIVITY_ICONS = new String[]{"0", "1", "2", "3", "4", "5", "6", "11"};

    private static final int TYPE_ACTIVITY_ICON = 8;

    public static final String TYPE_ACTIVITY_ACTIVITY = "0";
    public static final String TYPE_ACTIVITY_NOTIFICATION = "1";
    public static final String TYPE_ACTIVITY_RECOMMEND = "2";
    public static final String TYPE_ACTIVITY_NEW_YEAR = "3";
    public static final String TYPE_ACTIVITY_WA = "4";
    public static final String TYPE_DATA_MOVE_NEW = "5";
    public static final String TYPE_DATA_YINGYONGBAO = "6";
    public static final String TYPE_DATA_ALI = "11" ;
    public static final String TYPE_READ_ENCOURAGE = "7";
    public static final String TYPE_ZHI = "8";
    public static final String TYPE_TAOBAO = "9";
    public static final String TYPE_AD_AWARD = "10";

    private SharedPreferences spLock;
    private SharedPreferences spSetDele;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;

    public final boolean DEBUG = false;
    private  final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";
    private ProgressDialog mPd;

    public String mStartPath;
    public String mUninstallPackageName;

    private List<DownloadInfo> adInfos;
    private SplashAdManager adManagerOfApp;
    public CpView cpView;
    boolean hasClicked;
    private Dialog mDialog;
    private Dialog mImportDialog;
    private View mLastUserView;
    private Runnable mRemoveAniRunnable;
    private NativeListAd nativeListAd;
    private NativeListAd nativeListAdCc;
    private List<NativeListAd> nativeListAdCcList;
    private AppInfo offLineAppInfo;
    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    private int offLineDstatus;
    private Intent offLineIntent;
    public SplashAdCallback splshCallback;
    private EventTracker statistics;
    private long updateTime;
    private PowerManager.WakeLock mWakeLock = null;

    public boolean isloadShardJar = false;
    public PlatService.Helper mPlatHelper = null;
    public boolean isPrivate = false;
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = true;
    public boolean needAdvCc = false;
    public boolean needActivityIcon = false;
    public boolean needBdAd = false;
    public boolean isDeleState = false;
    public boolean mInstallingLastUseItem = false;
    public int splashPostion = 2;

    protected Context mContext;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this app's own package name plus DELE_ACTION is handled. It leaves delete mode,
            // turns off the activity's edit mode, and redraws the grid.
            if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                isDeleState = false;
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).setEditMode(false);
                }
                notifyDataSetChanged();
            }
        }
    };
    View.OnTouchListener mTouchListener = new IconTouchListener(this);
    private List mAppList = new ArrayList<>();

    private Map<String, GameInfo> mGameDetailMap = new HashMap<>();

    private DataChangeListener mDataListener;

    private Dialog uninstallDialog = null;
    private Dialog addShortcutDialog = null;
    private Dialog errorDialog = null;
    private Dialog installDialog = null;
    private boolean isShowDelete = false;
    private boolean shakeMode = false;
    private boolean showAddItem = false;
    private int mListType = 0;
    private int dr_size = 38;
    private int iconAdIdnex = -1;
    private HashMap<Integer, Integer> iconAdMap = new HashMap<>();
    private boolean isFirstEnter = true;
    private List<AppInfo> activityIconList = new ArrayList<>();
    public boolean isVIP = false;
    private long mCreatedTime = 0L;
    private Dialog mShareDialog = null;
    private Dialog mAboutDialog = null;
    private int viewHeght = -1;
    private List<View> mCacheViewList = new ArrayList<>();
    private List<Integer> mCacheTypeList = new ArrayList<>();
    private boolean mDestroyed = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * constructor must run on a looper thread such as the main thread. Every message below is then
     * handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH: {
                    Activity activity = (Activity) mContext;
                    if (mContext != null) {
                        activity.finish();
                    }
                    break;
                }
                case MSG_CANCEL_UPLOAD_DIALOG:
                    cancelUploadProgress();
                    break;
                // arg1 == 0 counts as success and sets result 1, and any other value sets -1. arg2
                // == 1 also broadcasts a recommendation refresh. The animation is restarted with
                // the result before the start is scheduled.
                case ANIM_CALLBACK:
                    if (iconAnimation != null) {
                        iconAnimation.stop();
                        int result = msg.arg1;
                        final String pkg = (String) msg.obj;
                        if (result == 0) {
                            iconAnimation.setResult(1);
                            if (msg.arg2 == 1 && mContext != null) {
                                Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                                intent.putExtra("type", VersionManager.TYPE_REFRESH);
                                intent.putExtra("refreshRecomm", true);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            iconAnimation.setResult(-1);
                        }
                        iconAnimation.start();
                        // The start runs 500 ms after the result animation restarts. It is skipped
                        // when AppStartHelper.interceptStart returns true for the package.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppStartHelper.interceptStart(mContext, pkg, 0)) {
                                    toStart(pkg);
                                }
                            }
                        }, 500L);
                    }
                    break;
                // The tag of mLastUserView must be an EditHolder. The view is cleared once the
                // animation starts, so each pending view animates only once.
                case LAST_USE_ANIM:
                    if (iconAnimation.canAnimate() && mLastUserView != null) {
                        EditHolder holder = (EditHolder) mLastUserView.getTag();
                        ImageView badge = holder.badge;
                        int resId = mContext.getResources().getIdentifier("point_new", "drawable", packageName);
                        badge.setImageDrawable(mContext.getResources().getDrawable(resId));
                        badge.setVisibility(View.VISIBLE);
                        holder.actionIcon.setVisibility(View.GONE);
                        if (iconAnimation != null) {
                            iconAnimation.startLastUseAnimation(mLastUserView, badge, holder.title, holder.actionIcon);
                            mLastUserView = null;
                        }
                    }
                    break;
                case MSG_START_LAST_APP: {
                    // This case assumes mAppList is not empty and holds AppInfo entries. It starts
                    // the last entry in the list.
                    AppInfo lastApp = (AppInfo) mAppList.get(mAppList.size() - 1);
                    if (lastApp != null) {
                        startApp(lastApp);
                    }
                    break;
                }
                case MSG_STOP_LAUNCHING_ANIM:
                    if (LaunchWindowAnimation.getInstance().isShowing()) {
                        LaunchWindowAnimation.getInstance().setShowing(false).dismiss();
                    }
                    iconAnimation.setLaunching(false);
                    iconAnimation.hideLaunching();
                    break;
                case MSG_DELAY_START: {
                    // drop the temporary sync marker before starting
                    try {
                        // Failures to delete the marker are swallowed, so the start still happens.
                        File file = new File("/data/data/" + mContext.getPackageName() + "/tmpSyncFile");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                    }
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        boolean flag = ApkInfoHelper.checkGamePath(appInfo.getPath());
                        startGame(appInfo, flag);
                    }
                    break;
                }
                case MSG_DELAY_ADD: {
                    // drop the temporary sync marker before adding
                    try {
                        // Failures to delete the marker are swallowed, so the add still happens.
                        File file = new File("/data/data/" + mContext.getPackageName() + "/tmpSyncFile");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                    }
                    String pkg = (String) msg.obj;
                    // Null or empty package names are ignored. Adds from this delayed path pass
                    // false as the third argument, unlike the two-argument overload.
                    if (pkg != null && pkg.length() > 0) {
                        addApp(pkg, mContext, false);
                    }
                    break;
                }
                case MSG_DELAY_START_ANIMATION:
                    AnimationManager.getInstance().startAnimation(mContext);
                    break;
                case MSG_SHOW_IMPORT_DIALOG: {
                    String pkg = (String) msg.obj;
                    int type = msg.arg1;
                    showImportDialog(pkg, type);
                    break;
                }
                case MSG_UPLOAD_STATISTICS: {
                    Intent intent = new Intent(mContext, UploadService.class);
                    intent.setAction("com.galtenor.kxqp.action.upload");
                    mContext.startService(intent);
                    break;
                }
                case MSG_OFFLINE_AD_INSTALL:
                    Log.e(TAG, "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    if (offLineData != null && offLineData.size() > 0) {
                        for (int i = 0; i < offLineData.size(); i++) {
                            // Only offline entries whose adt is exactly "0" are started. Empty adt
                            // values are skipped.
                            if (!TextUtils.isEmpty(offLineData.get(i).getAdt())
                                    && "0".equals(offLineData.get(i).getAdt())) {
                                startApp(offLineData.get(i));
                            }
                        }
                    }
                    break;
                case REMOVE_OFFLINE_VIEW:
                    iconAnimation.removeOfflineView();
                    mLastUserView = null;
                    // The held intent is launched only when the download status is 5 or the app is
                    // not flagged for a forced update. Otherwise only the offline view is removed.
                    if (offLineIntent != null && offLineAppInfo != null
                            && (offLineDstatus == 5 || !offLineAppInfo.getForceUpdate())) {
                        mContext.startActivity(offLineIntent);
                    }
                    break;
                case MSG_STOP_OFFLINE_ANIM:
                    iconAnimation.stopOfflineAnimation(mContext);
                    break;
                default:
                    break;
            }
        }
    };
    private Dialog updateDialog = null;
    private long[] antiDoubleClick = new long[2];
    private String packageName;
    private int screenWidth;
    private int screenHeight;
    private int gridViewWidth;

    private CustomPopupWindow mCustomPopupWindow;

    /**
     * The values are not declared in order, but each pop type must stay unique.
     */
    private static final int POP_TYPE_ADD_SHORTCUT = 0x00;
    private static final int POP_TYPE_DEL_APK = 0x01;
    private static final int POP_TYPE_UNINSTALL = 0x03;
    private static final int POP_TYPE_INSTALL = 0x02;
    private static final int POP_TYPE_DEL_ICON = 0x05;
    private static final int POP_TYPE_SHARE = 0x04;
    private static final int POP_TYPE_CANCEL = 0x06;
    private static final int POP_TYPE_HANDLE = 0x07;


    @SuppressWarnings("deprecation")
    public AppShortcutGridAdapter(Context context) {
        mContext = context;
        iconAnimation = new IconAnimator(mContext, this);


        packageName = mContext.getPackageName();
        // The initial value of 38 is always replaced here by 40 dp converted to pixels.
        dr_size = ApkInfoHelper.dpToPx(mContext, 40f);

        // MODE_MULTI_PROCESS only exists from API 11. Older releases fall back to MODE_PRIVATE,
        // and the same choice is made for all four preference files.
        spLock = mContext.getSharedPreferences("lock_app", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        spSetDele = mContext.getSharedPreferences("deleRomm", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        spOffLineAd = mContext.getSharedPreferences("offLineClick", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        spOffLineAdCc = mContext.getSharedPreferences(OFFLINECLICKCC_FILE_NAME, android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mContext.getPackageName() + DELE_ACTION);
        // The receiver is registered on mContext and stays active until it is unregistered from
        // that same context.
        mContext.registerReceiver(receiver, intentFilter);


        // The popup is static and shared by all adapters, so a new adapter drops whatever
        // reference an earlier one held.
        mPopupWindow = null;

        // getScreenSize is read as a "width,height" string and split on the comma. A value that is
        // not two integers throws NumberFormatException here.
        screenWidth = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[0]);
        screenHeight = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[1]);
        // Three columns share the screen width after 26 dp is taken off. For example, 1080 px at
        // density 3 gives (1080 - 78) / 3 = 334 px per cell.
        gridViewWidth = (screenWidth - DensityUtil.dpToPx(mContext, 26f)) / 3;

        LogUtil.log("gridViewWidth=" + gridViewWidth);

        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);

        mCustomPopupWindow = new CustomPopupWindow();
        mCreatedTime = System.currentTimeMillis();
    }





    private class RecomHolder {
        LinearLayout root;
        ImageView icon;
        ImageView appIcon;
        ImageView badge;
        TextView label;
        ImageView appBadge;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        ImageView advHintImage;//应用广字样  方形角标图标
        CpView progressBar;
        TextView title;
        ImageView statusIcon;
        GameStatusInfo gifView;
        int position;
    }

    private class BannerHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class ActivityIconHolder2 {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView adBadge;
        ImageView arrow;
        TextView title;
        CpView cpView;
    }

    private class EditHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView lockIcon;
        ImageView downloadView;
        TextView title;
        ImageView actionIcon;
        ImageView badge;
        ImageView badgeTwo;
        ImageView badgeSix;
        boolean selected;
    }

    private static final int LAST_USE_ANIM = 4;

    private boolean isNeverRemindChecked;

    public static final String   DELE_ACTION = ".action.dele";


    /**
     * Marks the launch window as showing and anchors it to the tapped view. It passes the current
     * private mode and launch flag along.
     */
    private void LaunchAnimationForApp(AppInfo appInfo, View view, boolean launchFlag) {
        LaunchWindowAnimation.getInstance().setAppInfo(appInfo).setShowing(true).setLaunchFlag(launchFlag)
                .setPrivate(isPrivate).setAnchor(view).show(mContext, false);
        // Any earlier timeout is cancelled first, so only the latest launch window's timer can
        // dismiss it.
        mHandler.removeCallbacks(mRemoveAniRunnable);
        // hide the launch window if it is still showing after 100 seconds
        mHandler.postDelayed(mRemoveAniRunnable = new Runnable() {
            @Override
            public void run() {
                LaunchWindowAnimation.getInstance().setShowing(false).dismiss();
            }
        }, 100000L);
    }

    private void accessToYingYongBao() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.galtenor.kxqp.ui.ContainActivity");
        mContext.startActivity(intent);
    }

    /**
     * Shorthand for addApp with the third argument set to true.
     */
    private void addApp(String pkg, Context context) {
        addApp(pkg, context, true);
    }

    private IconAnimator iconAnimation;
}
