/*
 * Backs the launcher grid that shows apps added to the platform, recommended games, activity
 * icons, two lists of offline ad entries and the secret, try-luck, add and share tiles, and turns
 * each tap into a download, an install, an open or an in-platform start. getCount, getItemViewType
 * and getItemViewStartIndexByType derive one fixed section order from the list sizes and the need*
 * flags; getView picks a holder per type and hands binding to a get*View method, which also
 * installs the click and long-press handlers. Taps go through forStartApp and onClickCallback to
 * startApp, which branches on game type, download status and stored preferences, and from there to
 * startGame, which launches through PlatformSdk or defers through mHandler while the engine is not
 * loaded. Background threads in addApp, downImg and the arm reinstall flow report back through
 * mHandler, and the static recommNum, mDownImagMap, mPopupWindow, mAdding and sInstallPackageName
 * are shared by every adapter instance.
 */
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
import android.widget.AdapterView;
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.yingyongbao.ui.imp.StoragePath;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.model.CpuIconListAd;
import com.mibelor.maid.main.model.PayUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.graphics.PorterDuff;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.ProcessUtil;
import com.galtenor.kxqp.repository.IconCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import android.widget.CheckBox;
import com.mibelor.maid.core.AliWebViewActivity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.mibelor.maid.ShortcutActivity;
import com.galtenor.kxqp.ui.InitialData;
import java.text.DecimalFormat;
import android.app.AlertDialog;
import android.content.pm.ResolveInfo;
import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import com.mibelor.maid.main.model.ShareUtil;
import java.util.Iterator;
import android.app.NotificationManager;
import com.mibelor.maid.GamePathChecker;
import android.content.res.AssetManager;
import java.io.IOException;
import java.io.InputStream;
import com.galtenor.kxqp.ads.AdSplashCallBack;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.SplashAd;

/**
 * gridview适配器，处理展示快捷方式信息
 *
 * Grid adapter for app shortcuts, activity icons, offline ad cells and the add tile. It keeps
 * click timing and delete-mode state shared across cells.
 *
 * Grid adapter for the shortcut screen. It mixes installed apps, offline-promoted entries, native
 * list ads and activity icons, and drives the splash ad and the last-used-item icon animation
 * through mHandler.
 *
 * Grid adapter for game shortcuts. startApp decides, per tap, whether to download, install, open
 * or start a game.
 *
 * Grid adapter for app shortcuts: starts, downloads, opens and uninstalls apps and games.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {
    /**
     * View type of the secret-base cell. getItemViewType returns it for position 0 while
     * needAddPriv is set, and getView binds that cell through getSecretView with an
     * AdGridItemHolder.
     */
    private static final int TYPE_SECRET = 0x06;
    public static final int SHORTCUT_OP_ADD     = 0x01;
    public static final int SHORTCUT_OP_REMOVE  = 0x02;
    public static final int SHORTCUT_OP_UPDATE  = 0x03;
    /**
     * Message codes for mHandler. Together with LAST_USE_ANIM (4, declared below the holder
     * classes) they are case labels in a single switch, so every value must stay distinct from the
     * others or that switch stops compiling.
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
     * URLs that downImg is fetching right now; static, so all adapters share it. Access is
     * synchronized on the set itself. A URL goes in before its thread starts and comes out in the
     * thread's finally block, so a second call for the same URL while the first is still running
     * returns at once instead of writing the same .dload file twice.
     */
    private static final HashSet<String> mDownImagMap = new HashSet<String>();

    /**
     * Values for mListType, stored by setListType and read back by getListType; the default 0 is
     * the same as LIST_TYPE_DOWNLOADED.
     */
    public static final int LIST_TYPE_DOWNLOADED = 0;
    public static final int LIST_TYPE_RECOMMENDED = 1;
    /**
     * Static, so a single popup reference is shared by every adapter. The constructor and reInit
     * reset it to null, and dismissPopWindow dismisses it and clears it when it is showing.
     */
    public static PopupWindow mPopupWindow = null;
    /**
     * Static embed-mode marker read by deletabaleItemCount: while it equals 1, packages listed in
     * the "components" string of the "extractInfo" preferences are left out of the deletable
     * count. It starts at -1.
     */
    public static int mInApk = -1;
    /**
     * Static tap marker. The add tile, recommendation cells and app cells set it to true before
     * they act; nothing in this adapter sets it back to false.
     */
    public static boolean isClicked = false;
    /**
     * Static, so it is shared by every adapter. It holds the last package handed to the installer.
     *
     * Set when the installer is opened for an unsupported app; shared across all adapters.
     */
    public static String sInstallPackageName;
    public static boolean flagAddAndStart = false;
    /**
     * Values of the errStatus argument of showErrorDialog: 0 selects the low-space message and 1
     * the no-network message. The call sites pass the literals 0 and 1, so these names and those
     * numbers have to change together.
     */
    private static final int ERROR_NO_SPACE = 0;
    private static final int ERROR_NETWORK_UNAVAILABLE = 1;
    public static final String TAG = "AppShortcutGridAdapter";
    /**
     * View type ids returned by getItemViewType and switched on in getView. With TYPE_SECRET (6),
     * ADVCC_TYPE (7) and TYPE_ACTIVITY_ICON (8) they cover 0 through 8, and each must stay unique
     * because getView uses them as case labels.
     */
    private static final int RECOMM_TYPE = 1;   //推荐应用
    private static final int ADV_TYPE = 2;   //内置广告
    private static final int LUCK_TYPE = 3;   //luck
    private static final int ADD_TYPE = 4;   //添加应用
    private static final int SHARE_TYPE = 5;   //分享
    private static final int ADVCC_TYPE = 7;

    private static final int USE_TYPE = 0;   //直接运行应用


    private static String[] mDefaultShowPkg = null;
    private static String[] mDefaultShowAppName = null;
    //是否展示内置应用 默认的广告应用的
    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;

    /**
     * Static, so every adapter instance shares it; onDestroy clears it for all of them.
     *
     * Static, so every adapter instance reads and removes from the same list.
     */
    // 新游推荐
    public static List<GameInfo> recommNum;
    /**
     * Static busy flag for addApp. It is set on the calling thread before the import thread starts
     * and cleared at the end of that thread, after ANIM_CALLBACK is queued, so a second addApp
     * from any adapter in between returns without doing anything.
     */
    private static boolean mAdding = false;

    public static final String[] ACTIVITY_ICONS = new String[]{"0", "1", "2", "3", "4", "5", "6", "11"};

    private static final int TYPE_ACTIVITY_ICON = 8;

    /**
     * String codes matched against AppInfo.getType() for activity icons. getActivityIconView
     * compares the same values as string literals, so changing a constant here does not change how
     * that method treats the type.
     */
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
    /**
     * Preferences file "deleRomm": getRecomView appends dismissed recommendation packages to its
     * "delepak" key as a colon-separated list, and setOffLineData reads "<package>_time" deletion
     * stamps from the same file.
     */
    private SharedPreferences spSetDele;
    /**
     * Preferences file "offLineClick": its "offLineAdNames" key holds the ';'-separated names of
     * offline ads already clicked, written by addClickOfflineName and read by isClickedOffLineAd
     * to hide the red dot.
     */
    private SharedPreferences spOffLineAd;
    /**
     * Same scheme as spOffLineAd, but for the CC ad list, written by addClickOfflineCcName and
     * read by isClickedOffLineAdCc.
     */
    private SharedPreferences spOffLineAdCc;

    public final boolean DEBUG = false;
    /**
     * File name of the CC click store. reInit opens the file under the same literal string, so
     * both places must stay identical or the clicked-state list would split across two files.
     */
    private  final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";
    /**
     * Spinner dialog created by showUploadProgress; the MSG_CANCEL_UPLOAD_DIALOG case cancels it
     * when it exists.
     */
    private ProgressDialog mPd;

    /**
     * Path of the last app passed through startGame, set even when the launch itself was deferred
     * to the handler.
     */
    public String mStartPath;
    public String mUninstallPackageName;

    private List<DownloadInfo> adInfos;
    /**
     * Splash manager built anew by startApp for every gameType 5 launch; its mCountDown becomes
     * the holder of the current SplashAdCallback.
     */
    private SplashAdManager adManagerOfApp;
    /**
     * Progress ring of the activity icon whose download was last requested. downloadApk hides it
     * and clears the reference when the APK is already on disk.
     */
    public CpView cpView;
    //true已经点击了
    boolean hasClicked;
    private Dialog mDialog;
    /**
     * Import prompt; showImportDialog dismisses a showing one before building its replacement, so
     * at most one is on screen.
     */
    private Dialog mImportDialog;
    /**
     * App cell that the LAST_USE_ANIM case animates. getUseView captures it while the animator
     * runs and the cell is the last app; the handler clears it after starting the animation, and
     * REMOVE_OFFLINE_VIEW clears it too.
     */
    private View mLastUserView;
    /**
     * Pending 100-second dismissal of the launch window; kept so the next launch can cancel it
     * before posting its own.
     */
    private Runnable mRemoveAniRunnable;
    /**
     * Native ad registered on offline ad cells with adt "1" so its own click tracking sees those
     * views.
     */
    private NativeListAd nativeListAd;
    private NativeListAd nativeListAdCc;
    /**
     * Native ad objects for the CC cells, indexed by the same position as offLineDataCc;
     * getAdvCcView reads entry position when the list is non-empty.
     */
    private List<NativeListAd> nativeListAdCcList;
    /**
     * Offline ad entry tapped last; the REMOVE_OFFLINE_VIEW case uses it with offLineIntent and
     * offLineDstatus to decide whether to open the app.
     */
    private AppInfo offLineAppInfo;
    // 广告
    private List<AppInfo> offLineData;
    // 广告
    private List<AppInfo> offLineDataCc;
    /**
     * Download status of offLineAppInfo captured at tap time; REMOVE_OFFLINE_VIEW opens the app
     * when this is 5 or the entry is not force-update.
     */
    private int offLineDstatus;
    /**
     * Launcher intent for the tapped offline ad's package, or null when the package has none on
     * the device.
     */
    private Intent offLineIntent;
    /**
     * Splash callback of the current launch. forStartApp releases the previous one and replaces
     * it; onPause, onResume, onStart, onStop and onDestroy drive its ad and dialog.
     */
    public SplashAdCallback splshCallback;
    /**
     * Statistics store injected through setStatistics. Where it is null, methods create a
     * temporary store for one update, and onGetStatusCode creates one and keeps it here.
     */
    private SettingStore statistics;
    /**
     * Time of the last list refresh from setDownloadProgress, used to limit progress refreshes to
     * about one per second.
     */
    private long updateTime;
    /**
     * Wake lock held by the addApp thread while it imports; released after the import, in the
     * catch block, or before a new one replaces it.
     */
    private PowerManager.WakeLock mWakeLock = null;

    public boolean isloadShardJar = false;
    /**
     * When true, the app lock check is bypassed in startGame.
     */
    // 秘密基地隐藏状态
    public boolean isPrivate = false;
    // 特权
    // 秘密基地
    public boolean needAddPriv = false;
    // 添加"推荐游戏"条目
    public boolean needRecomm = true;
    // 加号
    public boolean needAddPlus = false;
    // 分享
    public boolean needAddShare = false;
    // 幸运
    public boolean needTryLuck = false;
    // 广告class B
    // 是否广告
    public boolean needAdv = true;
    // 广告class C
    public boolean needAdvCc = false;
    /**
     * Gates the activity-icon section: while false, checkList returns 0 for activityIconList, so
     * those cells vanish from getCount, getItemViewType and the start indices.
     */
    public boolean needActivityIcon = false;
    public boolean needBdAd = false;
    /**
     * Delete mode. Long-pressing a recommendation cell or a private-mode app cell turns it on;
     * while it is on, most taps only turn it off and rebind instead of acting, and the receiver
     * turns it off too.
     */
    public boolean isDeleState = false;
    /**
     * 是否安装上次使用游戏
     */
    public boolean mInstallingLastUseItem = false;
    /**
     * Ad slot id passed to SplashAdManager, InitFactory.getPref and the per-slot show and click
     * counters.
     */
    public int splashPostion = 2;

    /**
     * Host context. onDestroy sets it to null, and several callbacks return early when they find
     * it null.
     */
    protected Context mContext;
    /**
     * Leaves delete mode when the host-prefixed DELE_ACTION arrives: clears isDeleState, tells a
     * MainActivity host to leave edit mode, and rebinds so the shake animations and delete badges
     * are removed.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
    // 数据列表
    private List mAppList = new ArrayList<>();

    /**
     * Package name to GameInfo. addList fills it with entries of cid 0 or 1 that are not type 4;
     * checkGprc refills it with every listed entry on a miss; showNeedPayDialog reads the price
     * from it.
     */
    private Map<String, GameInfo> mGameDetailMap = new HashMap<>();

    private DataChangeListener mDataListener;

    private Dialog uninstallDialog = null;
    /**
     * Add-shortcut dialog kept once built; both buttons set it back to null, so the next call
     * builds a fresh one.
     */
    private Dialog addShortcutDialog = null;
    /**
     * Error dialog kept once built and reused until its OK button clears it.
     */
    private Dialog errorDialog = null;
    /**
     * Install-or-play dialog; showPopupDialog builds a new one on every call and the buttons clear
     * it.
     */
    private Dialog installDialog = null;
    /**
     * Toggled by setIsShowDelete(); the no-argument version flips it only when deletabaleItemCount
     * finds at least one deletable entry.
     */
    private boolean isShowDelete = false;
    private boolean shakeMode = false;
    private boolean showAddItem = false;
    private int mListType = 0;
    private int dr_size = 38;
    /**
     * Counter of adt "1" offline cells bound in the current pass; getAdvView resets it to -1 when
     * it binds position 0.
     */
    private int iconAdIdnex = -1;
    private HashMap<Integer, Integer> iconAdMap = new HashMap<>();
    private boolean isFirstEnter = true;
    /**
     * The adapter's own list of activity icons. setActivityIconList copies into it rather than
     * replacing it, because checkList gates the section by comparing against this exact list
     * object.
     */
    private List<AppInfo> activityIconList = new ArrayList<>();
    /**
     * Chooses the free-corner superscript instead of the activity or function corner for activity
     * icon types "0", "3" and "4".
     */
    public boolean isVIP = false;
    /**
     * Construction time; getView reuses cached cell views only during the first 800 ms after it.
     */
    private long mCreatedTime = 0L;
    private Dialog mShareDialog = null;
    private Dialog mAboutDialog = null;
    private int viewHeght = -1;
    /**
     * Cell views and view types cached by position during the 800 ms reuse window; the two lists
     * are kept parallel and both are cleared once the window has passed.
     */
    private List<View> mCacheViewList = new ArrayList<>();
    private List<Integer> mCacheTypeList = new ArrayList<>();
    /**
     * Set by onDestroy. The addApp thread reads it so a result arriving after destruction does not
     * ask for a recommendation refresh.
     */
    private boolean mDestroyed = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. Work from addApp's thread, reInstallArmBean and the import-login flow comes
     * back through it before touching views or starting apps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Finishes the host; mContext has to be an Activity for this case.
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
                // Result of addApp. arg1 0 means the app configuration was found and 1 that it was
                // not; arg2 1 requests a broadcast that refreshes the recommendations; obj is the
                // package. After showing the result animation, the package is started 500 ms later
                // unless AppStartHelper takes over the start.
                case ANIM_CALLBACK:
                    // onDestroy nulls iconAnimation, so a result arriving after destruction does
                    // nothing here.
                    if (iconAnimation != null) {
                        iconAnimation.stop();
                        int result = msg.arg1;
                        final String pkg = (String) msg.obj;
                        // arg1 0 maps to animation result 1 (success); any other value maps to -1
                        // (failure).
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
                        // Starting 500 ms later lets the result animation show before the launch
                        // takes the screen.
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
                // Sent by lastUseItemAnimation. Shows the red "point_new" badge on the cell
                // captured by getUseView and starts the last-used animation on it; nulling
                // mLastUserView afterwards makes it run once per capture.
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
                // Sent by setInstallingLastUseItem when installing the last-used item finishes
                // while its animation is running; starts the last entry of mAppList, which is that
                // item.
                case MSG_START_LAST_APP: {
                    AppInfo lastApp = (AppInfo) mAppList.get(mAppList.size() - 1);
                    if (lastApp != null) {
                        startApp(lastApp);
                    }
                    break;
                }
                // Sent by onPause after its delay; closes a still-showing launch window and hides
                // the launching state of the icon animator.
                case MSG_STOP_LAUNCHING_ANIM:
                    if (LaunchWindowAnimation.getInstance().isShowing()) {
                        LaunchWindowAnimation.getInstance().setShowing(false).dismissDialog();
                    }
                    iconAnimation.setLaunching(false);
                    iconAnimation.hideLaunching();
                    break;
                // Deferred launch queued by startGame (engine not loaded or package flagged) or by
                // an offline ad tap. The temporary sync marker is deleted first, and passing the
                // current flagged state as isCC means a still-flagged package goes back through
                // the delayed path, while an unflagged one is launched directly without another
                // engine check.
                case MSG_DELAY_START: {
                    // drop the temporary sync marker before starting
                    try {
                        // Marker path "/data/data/<host package>/tmpSyncFile"; a failure to delete
                        // it is ignored and the launch continues.
                        File file = new File("/data/data/" + mContext.getPackageName() + "/tmpSyncFile");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                    }
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        boolean flag = ApkInfoHelper.isPackageFlagged(appInfo.getAppPackageName());
                        startGame(appInfo, flag);
                    }
                    break;
                }
                // Deferred add queued by addApp when the engine was not loaded. It calls addApp
                // with checkSync false so the retry runs instead of queueing itself again; a null
                // or empty package is dropped.
                case MSG_DELAY_ADD: {
                    // drop the temporary sync marker before adding
                    try {
                        File file = new File("/data/data/" + mContext.getPackageName() + "/tmpSyncFile");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                    }
                    String pkg = (String) msg.obj;
                    if (pkg != null && pkg.length() > 0) {
                        addApp(pkg, mContext, false);
                    }
                    break;
                }
                // Sent 500 ms after a preselected app cell is tapped, so the cell animation can
                // begin before the global one.
                case MSG_DELAY_START_ANIMATION:
                    AnimationManager.getInstance().startAnimation(mContext);
                    break;
                // obj is the package to import and arg1 the game id passed on to showImportDialog;
                // addApp leaves arg1 at its default 0.
                case MSG_SHOW_IMPORT_DIALOG: {
                    String pkg = (String) msg.obj;
                    int type = msg.arg1;
                    showImportDialog(pkg, type);
                    break;
                }
                // Sent by addApp once the user is more than three days past the first main-screen
                // visit; starts UploadService with its upload action.
                case MSG_UPLOAD_STATISTICS: {
                    Intent intent = new Intent(mContext, UploadService.class);
                    intent.setAction("com.galtenor.kxqp.action.upload");
                    mContext.startService(intent);
                    break;
                }
                // Starts each offline entry whose adt is "0" through startApp.
                case MSG_OFFLINE_AD_INSTALL:
                    Log.e(TAG, "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    if (offLineData != null && offLineData.size() > 0) {
                        for (int i = 0; i < offLineData.size(); i++) {
                            if (!TextUtils.isEmpty(offLineData.get(i).getAdt())
                                    && "0".equals(offLineData.get(i).getAdt())) {
                                startApp(offLineData.get(i));
                            }
                        }
                    }
                    break;
                // Removes the offline-ad overlay, then opens the tapped offline app's launcher
                // intent when one exists and its status was 5 or it is not force-update.
                case REMOVE_OFFLINE_VIEW:
                    iconAnimation.removeOfflineView();
                    mLastUserView = null;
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
    /**
     * Ad download confirmation built once by showAdToastDialog; its buttons dismiss it and set it
     * back to null.
     */
    private Dialog updateDialog = null;
    /**
     * Two tap times shared by the add, try-luck, recommendation, secret and offline-ad handlers:
     * [0] is the previous tap and [1] the latest. A tap less than 300 ms after the previous one on
     * any of these cells is dropped; taps at 1000 ms and 1200 ms differ by 200, so the second is
     * ignored.
     */
    private long[] antiDoubleClick = new long[2];
    /**
     * Host package name used for resource lookups; getView refreshes it on every call.
     */
    private String packageName;
    private int screenWidth;
    private int screenHeight;
    /**
     * Side of a square cell: a third of the screen width less 26 dp of padding. On a 1080 px wide
     * screen at density 3, 26 dp is 78 px, so (1080 - 78) / 3 = 334 px.
     */
    private int gridViewWidth;

    /**
     * Long-press menu for app cells outside private mode; reInit replaces it.
     */
    private CustomPopupWindow mCustomPopupWindow;

    private static final int POP_TYPE_ADD_SHORTCUT = 0x00;
    private static final int POP_TYPE_DEL_APK = 0x01;
    private static final int POP_TYPE_UNINSTALL = 0x03;
    private static final int POP_TYPE_INSTALL = 0x02;
    private static final int POP_TYPE_DEL_ICON = 0x05;
    private static final int POP_TYPE_SHARE = 0x04;
    private static final int POP_TYPE_CANCEL = 0x06;
    private static final int POP_TYPE_HANDLE = 0x07;


    /**
     * Wires the adapter to its host: creates the icon animator, opens the four click and lock
     * preference files, registers the delete-mode receiver, clears the static popup, sizes cells
     * and starts the 800 ms view-reuse window. reInit repeats most of this for a new context.
     */
    @SuppressWarnings("deprecation")
    public AppShortcutGridAdapter(Context context) {
        mContext = context;
        iconAnimation = new IconAnimator(mContext, this);


        packageName = mContext.getPackageName();
        dr_size = ApkInfoHelper.dip2px(mContext, 40f);

        // Below API 11 private mode is used; from 11 on, multi-process mode makes reads pick up
        // values written by other processes of the app.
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
        // Registered with a filter for the host-prefixed DELE_ACTION only; reInit registers the
        // same receiver again for a new context.
        mContext.registerReceiver(receiver, intentFilter);


        // Drops any popup reference left in the static field by an earlier adapter.
        mPopupWindow = null;

        // getScreenSize answers "width,height", so the two halves of the split are the width and
        // the height in pixels.
        screenWidth = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[0]);
        screenHeight = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[1]);
        gridViewWidth = (screenWidth - DensityUtil.dpToPx(mContext, 26f)) / 3;

        LogUtil.log("gridViewWidth=" + gridViewWidth);

        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);

        mCustomPopupWindow = new CustomPopupWindow();
        mCreatedTime = System.currentTimeMillis();
    }





    /**
     * Views of a recommendation cell: appIcon shows the game, icon is the delete badge used in
     * delete mode, badge the red dot, and appBadge a front badge that stays hidden.
     */
    private class RecomHolder {
        LinearLayout root;
        ImageView icon;
        ImageView appIcon;
        ImageView badge;
        TextView label;
        ImageView appBadge;
    }

    /**
     * Holds the views of an ad grid cell so that rebinding does not look them up again.
     */
    // 广告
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

    /**
     * Views of the try-luck tile.
     */
    private class BannerHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
    }

    /**
     * Views of the add tile.
     */
    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    /**
     * Views of the share tile.
     */
    private class ActivityIconHolder2 {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    /**
     * Views of an activity icon cell: arrow is the main image (item_app_icon), icon the styled
     * front layer, badge the corner superscript, adBadge the red dot and cpView the download
     * progress ring.
     */
    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView adBadge;
        ImageView arrow;
        TextView title;
        CpView cpView;
    }

    /**
     * Views of an app cell: lockIcon holds the numbered count badge, badgeTwo the edit hint or
     * delete badge, badgeSix the selection mark, badge the front badge and actionIcon the dot used
     * by the last-used animation.
     */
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
        /**
         * Mirrors AppInfo.isPreToList for the bound entry; getView refreshes it before every bind,
         * and a selected cell skips the click guard and runs the preselect animation instead of
         * launching.
         */
        boolean selected;
    }

    /**
     * Handler code for the last-used icon animation; kept apart from the other message codes but
     * still shares the same switch.
     */
    private static final int LAST_USE_ANIM = 4;

    /**
     * Checkbox state of the install-or-play dialog; showPopupDialog resets it to false and both of
     * its buttons read it.
     */
    private boolean isNeverRemindChecked;

    /**
     * Suffix of the broadcast action that ends delete mode; the full action is the host package
     * name followed by this suffix.
     */
    public static final String   DELE_ACTION = ".action.dele";


    /**
     * Marks the launch window as showing and anchors it to the tapped view. The launch flag
     * chooses the floating window.
     */
    private void LaunchAnimationForApp(AppInfo appInfo, View view, boolean launchFlag) {
        LaunchWindowAnimation.getInstance().setAppInfo(appInfo).setShowing(true).setLaunchStatus(true).setFloatWindow(launchFlag)
                .setAnchorView(view).startAppAnimationDialog(mContext, false);
        // Cancels the previous timeout so an older launch cannot dismiss this newer window early;
        // the new timeout dismisses it after 100 000 ms.
        mHandler.removeCallbacks(mRemoveAniRunnable);
        // hide the launch window if it is still showing after 100 seconds
        mHandler.postDelayed(mRemoveAniRunnable = new Runnable() {
            @Override
            public void run() {
                LaunchWindowAnimation.getInstance().setShowing(false).dismissDialog();
            }
        }, 100000L);
    }

    /**
     * Opens ContainActivity of the host by class name.
     */
    private void accessToYingYongBao() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.galtenor.kxqp.ui.ContainActivity");
        mContext.startActivity(intent);
    }

    /**
     * Adds with the sync check on, so a call made while the engine is not loaded is retried later
     * through MSG_DELAY_ADD.
     */
    private void addApp(String pkg, Context context) {
        addApp(pkg, context, true);
    }

    /**
     * Icon animator shared by the cell binders and the handler; onDestroy resets and nulls it, and
     * reInit creates a new one.
     */
    private IconAnimator iconAnimation;


	/**
	 * Imports pkg into the platform on a background thread and reports through ANIM_CALLBACK. With
	 * checkSync set and the engine not loaded, the call is re-sent as MSG_DELAY_ADD after 2500 ms,
	 * replacing any pending one; mAdding drops calls that overlap a running import.
	 */
	private void addApp(final String pkg, final Context context, final boolean checkSync) {
		if(checkSync) {
			File file = new File("/data/data/" + context.getPackageName() + "/tmpSyncFile");
			if(!ApkInfoHelper.isPluginLoaded()) {
				mHandler.removeMessages(MSG_DELAY_ADD);
				Message loadDefaultMessage = mHandler.obtainMessage(MSG_DELAY_ADD);
				loadDefaultMessage.obj = pkg;
				mHandler.sendMessageDelayed(loadDefaultMessage, 2500);
				return;
			}
		}
		if (mAdding) {
			return;
		}
		
		// Set before the thread starts, so a second tap arriving before the thread runs already
		// sees the flag.
		mAdding = true;
		
		final VersionManager vManager = VersionManager.getInstance();
		vManager.init(context);
		final long startTime = System.currentTimeMillis();
		new Thread() {
			public void run() {
				GameInfo gi;
				boolean needAddApp = false;
				try {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// Releases a lock left from an earlier import before creating the new one, so
					// only one is held.
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					// Keeps the screen bright while the import runs; ON_AFTER_RELEASE keeps it on
					// briefly after release.
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "AppShortcutGridAdapter");
					mWakeLock.acquire();

					gi = vManager.getAppConfig(pkg);
					
					// The import counts as successful exactly when VersionManager returns a
					// configuration for the package; this decides arg1 of the result message.
					needAddApp = gi != null;

					if (needAddApp) {
						UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
						
						if (!userInfoPrefs.isAppAdded(mContext)) {
							userInfoPrefs.markAppAdded(mContext);
						}

						ApkInfoHelper.getInstance().importLoginSdkDefault(context, pkg);

                        if (ApkInfoHelper.getInstance().hasGmsMetaData(pkg, context)) {
                            //被拦截时需调用refreshIconCache重新加入
                            ApkInfoHelper.getInstance().initGoogleList(context);
                        }
                        // Built-in packages are prepared with the configured path before their
                        // first start.
                        if (VersionManager.isInBuiltinList(pkg)) {
                            PlatformSdk.getInstance().preStartApp(context,
                                    gi.path, pkg);
                        }
						//如果添加的是jp.naver.line.android，且原生已安装jp.naver.linecamera.android，则一并添加
						if(pkg.equals("jp.naver.line.android")) {
							// When a fixed companion package has a launcher entry on the device
							// but is not yet inside the platform, the import prompt is queued 100
							// ms later through mHandler, because the dialog has to be shown from
							// the handler's thread.
							boolean isAppExists = false;
							try {
								PackageManager packageManager = context.getPackageManager();
								Intent lunchIntent = packageManager.getLaunchIntentForPackage("jp.naver.linecamera.android");
								isAppExists = (lunchIntent != null);
							}catch (Exception e) {
							}
							if(isAppExists && PlatformSdk.getInstance().getPackageInfo("jp.naver.linecamera.android", 0) == null) {
								mHandler.removeMessages(MSG_SHOW_IMPORT_DIALOG);
								Message message = mHandler.obtainMessage(MSG_SHOW_IMPORT_DIALOG);
								message.obj = "jp.naver.linecamera.android";
								mHandler.sendMessageDelayed(message, 100);
							}
						}
					}

					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					// Version tag "package/versionName" for the status report; it stays null when
					// the package is not installed on the device, and the report then uses the
					// bare package.
					String appSign = null;
					try {
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
						appSign = pkg + ((packageInfo != null) ? "/" + packageInfo.versionName : "");
					}catch (Exception e) {
						
					}

					// These counters sit inside the try, so an exception here skips the status
					// report but the result message below is still sent.
					statistics.setDoubleAppCount(statistics.getDoubleAppCount() + 1);
					statistics.setAddTotal(statistics.getAddTotal() + 1);
					SharedPreferences sp = context.getSharedPreferences("statistics",
							Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
					
					if(sp != null) {
						// A missing first-visit time defaults to now, which gives a difference of
						// 0 and no upload.
						long mainFragmentFirstTime = sp.getLong("mainFragmentFirstTime", System.currentTimeMillis());
						long deltaT = System.currentTimeMillis() - mainFragmentFirstTime;
						// 3 * 24 * 60 * 60 * 1000 = 259 200 000 ms, which still fits in an int;
						// beyond it the upload flag is stored and an upload is queued one second
						// later.
						if(deltaT > 3 * 24 * 60 * 60 * 1000) {
							sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
							mHandler.removeMessages(MSG_UPLOAD_STATISTICS);
							mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_STATISTICS, 1000);
						}
					}
					vManager.notifyAppStatus(appSign == null ? pkg : appSign,
							VersionManager.defaultCount);
				} catch (Exception e) {
					e.printStackTrace();
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
				}
				
				// Only the latest result stays queued.
				mHandler.removeMessages(ANIM_CALLBACK);
				Message message = mHandler.obtainMessage(ANIM_CALLBACK);
				message.arg1 = needAddApp ? 0 : 1;
				// arg2 is 1 (refresh the recommendations) only while the adapter is alive and the engine is loaded.
				message.arg2 = !mDestroyed && ApkInfoHelper.isPluginLoaded() ? 1 : 0;
				message.obj = pkg;
				long time = System.currentTimeMillis() - startTime;
				// Keeps the adding animation on screen for at least a second: an import that took
				// 300 ms is reported 1000 ms later, and one that took 1500 ms is reported at once.
				mHandler.sendMessageDelayed(message, time > 1000 ? 0 : 1000);
				mAdding = false;
			};

		}.start();
	}


	/**
	 * Appends name to the ';'-separated clicked list in "activity_icon_sp_file": "" becomes "12",
	 * then "12;15". Duplicates are not filtered; isClickedActivityIcon still matches them.
	 */
	private void addClickActivityIconName(String name) {
		String adNames = PrefsUtil.getSpString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
		name = (TextUtils.isEmpty(adNames)) ? name : (adNames + ";" + name);
		PrefsUtil.putSpString(mContext, "activity_icon_sp_file", "activity_icon_string_", name);
	}


	/**
	 * Same append scheme as addClickOfflineName, kept in the CC store; a missing value counts as
	 * empty.
	 */
	private void addClickOfflineCcName(String name) {
		String adNames = spOffLineAdCc.getString("offLineAdNames", null);
		Log.v("AppShortcutGridAdapter","name:"+name+" adNames:"+adNames);
		adNames = (adNames == null) ? "" : adNames;
		
		adNames += (adNames.equals("")) ? name : (";" + name);
		spOffLineAdCc.edit().putString("offLineAdNames", adNames).commit();
	}


	/**
	 * Appends name to spOffLineAd's "offLineAdNames"; a missing value counts as empty, so the
	 * first name goes in with no separator.
	 */
	private void addClickOfflineName(String name) {
		String adNames = spOffLineAd.getString("offLineAdNames", null);
		adNames = (adNames == null) ? "" : adNames;

		adNames += (adNames.equals("")) ? name : (";" + name);
		spOffLineAd.edit().putString("offLineAdNames", adNames).commit();
	}


	/**
	 * Adds a home-screen shortcut unless one with the same label exists. For added apps (cid 0)
	 * the label gets the text of the "mate" string resource: uid 0 uses "mate", uid 2 uses
	 * "mate3". A missing resource means no suffix.
	 */
	private void addShortCut(AppInfo bean) {
		Log.d("AppShortcutGridAdapter", "addShortCut enter");
		Activity activity = (Activity) mContext;
		String pn = activity.getPackageName();
		Resources res = mContext.getResources();
		
		int id = res.getIdentifier("mate"+((bean.getUid() > 0) ? (bean.getUid() + 1) : ""), "string", pn);
		boolean isAddedApp = bean.cid == 0;
		String applyName = ((isAddedApp && (id != 0)) ? res.getString(id) : "");
		int status = ApkInfoHelper.getShortcutStatus(mContext, (bean.getAppName() + applyName));
		// Status 0 means a shortcut with this label already exists, so only a toast is shown.
		if (status == 0) {
			int idShort = activity.getResources().getIdentifier("shortcut_exists", "string", pn);
			Toast.makeText(mContext, activity.getResources().getString(idShort),
					Toast.LENGTH_SHORT).show();
		} else {
			// Failures while adding the shortcut are swallowed; no message is shown.
			try {
				ApkInfoHelper apkInfoHelper = ApkInfoHelper.getInstance();
				apkInfoHelper.setContext(mContext);
				
				apkInfoHelper.addShortCut(bean);
				
				
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Decides whether the arm build of the app must be prepared or reinstalled before launch.
	 * Installed but not imported from SD card always needs it; an SD-card import needs it when the
	 * inner APK exists and is newer or sits at another path. Each failure path falls back to
	 * forStartApp, and a needed reinstall goes through reInstallArmBean.
	 */
	private void afterCheckImportLogin(final View view, final AppInfo shortcutInfo, final int position) {
		boolean isInstall = ArmAppManager.isArmAppInstalled(mContext, shortcutInfo.getAppPackageName());
		Log.d("AppShortcutGridAdapter", "afterCheckImportLogin: " + shortcutInfo.isRalArm64() + ", "
			+ shortcutInfo.isImportFromSdCard() + ", " + isInstall);
		boolean needInstallArm = false;
		if (isInstall) {
			if (!shortcutInfo.isImportFromSdCard()) {
				needInstallArm = true;
			} else {
				ArmBean bean = ArmAppManager.findArmBean(mContext, shortcutInfo.getAppPackageName());
				if (bean != null) {
					String innerApkPath = ArmAppManager.getLastInnerApkPath(mContext, shortcutInfo.getAppPackageName());
					File innerApkFile = new File(innerApkPath);
					int existInnerVersion = ArmAppManager.getCurrentApkVersion(mContext, shortcutInfo.getAppPackageName(), shortcutInfo.getUid());
					int lastInnerVersion = ArmAppManager.getLastInnerApkVersion(mContext, shortcutInfo.getAppPackageName());
					// Needs a reinstall when the inner APK exists and either its version is newer
					// than the one installed for this uid or the entry still points at a different
					// path.
					if (innerApkFile.exists() && (existInnerVersion < lastInnerVersion
					|| !TextUtils.equals(shortcutInfo.getPath(), innerApkPath))) {
						needInstallArm = true;
					}
				}
			}
		}
		Log.d("AppShortcutGridAdapter", "afterCheckImportLogin: needCheck = " + needInstallArm);
		if (needInstallArm) {
			ArmAppManager.getInstance().checkHasArmInfo(mContext, new ArmAppManager.CheckCallback() {
				@Override
				public void onSuccess() {
					Log.d("AppShortcutGridAdapter", "afterCheckImportLogin onSuccess: "
							);
					ArmBean bean = ArmAppManager.findArmBean(mContext, shortcutInfo.getAppPackageName());
					if (bean != null) {
						final String targetPath = ArmAppManager.getInnerApkPath(mContext, shortcutInfo.getAppPackageName());
						final File file = new File(targetPath);
						ArmAppManager.prepareArmApp(mContext, bean, shortcutInfo, new ArmAppManager.InstallCallback() {
							@Override
							public void onSuccess() {
								// After preparation, a missing inner APK means there is nothing to
								// reinstall, so the app starts as it is.
								if (!file.exists()) {
									forStartApp(view, shortcutInfo, position);
								} else {
									reInstallArmBean(targetPath, shortcutInfo, view, position);
								}
							}

							@Override
							public void onFailed(String msg) {
								forStartApp(view, shortcutInfo, position);
							}
						});
					} else {
						forStartApp(view, shortcutInfo, position);
					}
				}

				@Override
				public void onFailed(String msg) {
					forStartApp(view, shortcutInfo, position);
				}
			});
		} else {
			// Without an arm check, an SD-card import is still reinstalled when the inner APK
			// exists and the entry already points at it, or the entry's APK is older than the
			// inner one; otherwise the app starts.
			if (shortcutInfo.isImportFromSdCard()) {
				String targetPath = ArmAppManager.getInnerApkPath(mContext, shortcutInfo.getAppPackageName());
				File file = new File(targetPath);
				if (file.exists()
						&& (TextUtils.equals(shortcutInfo.getPath(), targetPath)
						|| ApkInfoHelper.getApkVersionCode(mContext, shortcutInfo.getPath()) < ArmAppManager
						.getLastInnerApkVersion(mContext, shortcutInfo.getAppPackageName()))) {
					reInstallArmBean(targetPath, shortcutInfo, view, position);
					return;
				}
			}
			forStartApp(view, shortcutInfo, position);
		}
	}


	/**
	 * Hides the passed image and cell view, plays the adding animation at position and imports the
	 * game. position indexes recommNum directly, so it must already be a valid index.
	 */
	private void afterCheckNeedInstall32Wx(View rootView, ImageView imageView, View masterView, int position, TextView child) {
		imageView.setVisibility(View.GONE);
		masterView.setVisibility(View.GONE);
		iconAnimation.playAnimation(rootView, position, child);
		addApp(recommNum.get(position).packageName, mContext);
	}


	private void cancelUploadProgress() {
		if (mPd != null) {
			mPd.cancel();
		}
	}


	/**
	 * Chooses the launch window. canControl means the engine is loaded, the package is not a
	 * login-SDK package and the app is running in the main process. Example: engine loaded, 32-bit
	 * app, canControl true and a splash ad due, so needAnimation is true; notSafe does not apply
	 * because an ad shows and canControl is true, so no window opens and the splash takes over.
	 */
	private void checkAnimation(AppInfo shortcutInfo, View view) {
		boolean isFFJOk = ApkInfoHelper.isPluginLoaded();
		boolean canControl = isFFJOk && !LoginSdkChecker.getInstance()
				.checkLoginSdkPkg(mContext, shortcutInfo)
				&& PlatformSdk.getInstance().isAppRunningInMain(mContext, shortcutInfo.getAppPackageName());
		String splashPref = InitFactory.getPref("sl", splashPostion);
		// && binds tighter than ||: any one of engine not loaded, a 32-bit app that cannot be
		// controlled or will show an ad, or a 64-bit app whose arm build is missing for this uid
		// calls for an animation.
		boolean needAnimation = !isFFJOk
				|| !shortcutInfo.isRalArm64() && (!canControl
						|| SplashAdManager.shouldShowAdInitial(splashPostion, splashPref, mContext, canControl))
				|| shortcutInfo.isRalArm64() && !ArmAppManager.isArmAppInstalledForUid(mContext,
						shortcutInfo.getAppPackageName(), shortcutInfo.getUid());
		if (needAnimation) {
			boolean floatWindowPermitted = LaunchWindowAnimation.getInstance().isFloatWindowPermitted(mContext);
			boolean notSafe = !shortcutInfo.getSafe() && floatWindowPermitted;
			// Unsafe apps use the floating window when the overlay permission exists and no splash
			// ad is due; otherwise an app that cannot be controlled gets the in-activity window.
			if (notSafe && !SplashAdManager.shouldShowAdInitial(splashPostion, splashPref, mContext, canControl)) {
				LaunchAnimationForApp(shortcutInfo, view, true);
			} else if (!canControl) {
				LaunchAnimationForApp(shortcutInfo, view, false);
			}
		}
	}


	/**
	 * True when the game's record has grpcFlag above 0. On a cache miss it reloads every listed
	 * record into mGameDetailMap, unfiltered, unlike addList; a package still not found gives
	 * false.
	 */
	private boolean checkGprc(AppInfo bean) {
		GameInfo gi = mGameDetailMap.get(bean.getAppPackageName());
		if (gi == null) {
			final VersionManager vManager = VersionManager.getInstance();
			vManager.init(mContext);
			List<GameInfo> list = vManager.listAppInfos(false);
			for (GameInfo info : list) {
				mGameDetailMap.put(info.packageName, info);
			}
			gi = mGameDetailMap.get(bean.getAppPackageName());
		}
		
		if (gi != null) {
			if (gi.grpcFlag > 0) {
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Number of cells a list contributes to the grid: 0 for null, and 0 for recommNum or
	 * activityIconList while their section flag is off. The comparison is by identity, so only
	 * those exact list objects are gated.
	 */
	private int checkList(List<?> arrayList) {
		if (arrayList == null) {
			return 0;
		} else if (arrayList == recommNum && !needRecomm) {
			return 0;
		} else if (arrayList == activityIconList && !needActivityIcon) {
			return 0;
		} else {
			return arrayList.size();
		}
	}


	/**
	 * True for 24 hours (86 400 000 ms) after iconClick stored "last_icon_click_time"; a missing
	 * or zero time gives false.
	 */
	private boolean checkNeedReplaceIcon() {
		boolean needReplace = false;
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences("adSwitcherTime",
					Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			long time = sp.getLong("last_icon_click_time", 0);
			if (time <= 0) {
			} else if (System.currentTimeMillis() - time < 24 * 3600 * 1000) {
				needReplace = true;
			}
		}
		return needReplace;
	}


	/**
	 * True only on a connected non-Wi-Fi network with a listed record of the same gameId whose
	 * status is not 2. With no network or on Wi-Fi it returns false, so the update prompt is not
	 * offered there.
	 */
	private boolean checkUpdate(AppInfo shortcutInfo) {
		boolean hasUpdate = false;
		VersionManager vManager = VersionManager.getInstance();
		vManager.init(mContext);
		List<GameInfo> list = vManager.getAppInfoList();
		if (list != null && list.size() != 0) {
			ConnectivityManager mng = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mng.getActiveNetworkInfo();
			boolean isNetworkOK = info != null && info.isAvailable() && info.isConnected();
			if (!isNetworkOK) {
			} else if (isNetworkOK && info.getType() == ConnectivityManager.TYPE_WIFI) {
			} else {
				for (GameInfo bean : list) {
					if (bean.gameId.equals(shortcutInfo.getGameId()) && bean.status != 2) {
						hasUpdate = true;
						break;
					}
				}
			}
		}
		return hasUpdate;
	}


	/**
	 * Starts an activity-icon download. With no network only a toast is shown; on mobile data a
	 * confirmation dialog comes first and the download starts from its right button; on other
	 * networks it starts directly. Types "6" and "11" report the dialog display and the
	 * confirmation as separate events.
	 */
	private void clickToDownload(final AppInfo info) {
		if (!DeviceIdUtils.isNetworkConnected(mContext)) {
			ToastUtil.showToast(mContext,ResourceUtil.getResString(mContext, "check_network"));
			return;
		}
		if (DeviceIdUtils.isMobileNetwork(mContext)) {
			String message = ResourceUtil.getResString(mContext, "new_no_wifi_ad_download");
			String left = ResourceUtil.getResString(mContext, "custom_dialog_btn_cancel");
			String right = ResourceUtil.getResString(mContext, "go_on");
			Dialog dialog = ConfirmDialogHelper.createNoticeDialog(mContext, message, false, left, right,
					new ConfirmDialogHelper.ClickListener() {
						@Override
						public void onClickLeft(Dialog dialog) {
							dialog.dismiss();
						}

						@Override
						public void onClickRight(Dialog dialog) {
							dialog.dismiss();
							downloadApk(info, true);
							if ("6".equals(info.getType())) {
								EventTracker.builder()
										.setTarget()
										.setAction(143)
										.setLevel(2)
										.build()
										.report(mContext);
							} else if ("11".equals(info.getType())) {
								EventTracker.builder()
								.setTarget()
								.setAction(172)
								.setLevel(1)
								.buildAdClick()
								.report(mContext);
							}
						}
					});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			if ("6".equals(info.getType())) {
				EventTracker.builder()
						.setTarget()
						.setAction(143)
						.setLevel(2)
						.buildStat()
						.report(mContext);
			} else if ("11".equals(info.getType())) {
				EventTracker.builder()
				.setTarget()
				.setAction(172)
				.setLevel(1)
				.buildAd()
				.report(mContext);
			}
		} else {
			downloadApk(info, true);
		}
	}


	/**
	 * Asks the host's download service, through the ".action.download" intent restricted to the
	 * host package, to fetch info's URL into "<outer path>apk/<package><appType>.apk": package
	 * "com.x" with appType 0 becomes "com.x0.apk". The host has to be a MainActivity with a
	 * MainFragment, because both branches below cast to them.
	 */
	private void downloadApk(AppInfo info, boolean showToast) {
		Intent intent = new Intent(mContext.getPackageName() + ".action.download");
		String filename = info.getAppPackageName() + info.appType + ".apk";
		intent.putExtra("filename", filename);
		intent.putExtra("gameid", info.getAppPackageName());
		intent.putExtra("isShowUpatePrompt", false);// 通知栏不显示更新提示
		String outerPath = StoragePath.getOuterPath(mContext.getPackageName());
		intent.setPackage(mContext.getPackageName());
		String fileDic = outerPath + "apk";
		intent.putExtra("filepath", fileDic);
		intent.putExtra("urlpath", info.getUrl());
		intent.putExtra("type", "apk");
		mContext.startService(intent);
		// The intent is sent in either case; the toast and the status update only happen when
		// showToast is set.
		if (showToast) {
			File downloadFile = new File(fileDic, filename);
			boolean existDownloadFile = downloadFile.isFile();
			Log.d("AppShortcutGridAdapter", downloadFile.getPath() + " is exist:"
					+ existDownloadFile);
			// File not yet on disk: the download is new, so the matching task from the fragment's
			// activity icons is marked status 2 and the click is reported.
			if (!existDownloadFile) {
				int idTip = mContext.getResources().getIdentifier("downloading", "string",
						mContext.getPackageName());
				Toast toast = (idTip != 0) ? Toast.makeText(mContext, idTip, Toast.LENGTH_LONG)
						: Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT);
				toast.show();
				
				
				DownloadTask task = null;
		        MainFragment mainFragment = (MainFragment)((MainActivity)mContext).getMainFragment();
		        for(DownloadTask iterator : mainFragment.activityIconApps) {
		        	if(TextUtils.equals(iterator.downloadUrl, info.getUrl())) {
		        		task = iterator;
		        		break;
		        	}
		        }
		        if(task != null) {
		        	task.downloadStatus = 2;
		            // 点击下载接口
					StatReporter.getInstance().reportDownloadClick(mContext, task);
					StatReporter.updateStatus(mContext, 2, task);
		        }

				return;
			}

			// The file already exists: the ring of the tapped icon is hidden and the fragment
			// reloads that activity icon instead.
			if (cpView != null) {
				cpView.setVisibility(View.GONE);
				cpView = null;
			}
			MainFragment mainFragment = (MainFragment)((MainActivity)mContext).getMainFragment();
			mainFragment.loadActivityIcon(info.getType(), info.getGameId());
			
		}
	}


    /**
     * Common start path for app cells. It shows the launch window only when the app is not already
     * running, counts the start, swaps in a fresh splash callback anchored at the tapped view, and
     * hands over to onClickCallback.
     */
    private void forStartApp(View itemView, AppInfo appItem, int position) {
        if (!PlatformSdk.getInstance().isAppRunning(mContext, appItem.getAppPackageName(), appItem.getUid())) {
            checkAnimation(appItem, itemView);
        }
        SettingStore store;
        int startCount;
        if (this.statistics != null) {
            store = this.statistics;
            startCount = this.statistics.getEnterByMainCount();
        } else {
            store = SettingStoreFactory.create();
            store.init(mContext);
            startCount = store.getEnterByMainCount();
        }
        startCount++;
        store.setEnterByMainCount(startCount);
        EventTracker.getInstance().report(mContext, 6);
        // release the previous splash ad before replacing its callback
        if (splshCallback != null) {
            splshCallback.callback.release();
        }
        splshCallback = new SplashAdCallback();
        splshCallback.splashView = itemView;
        // Skipped for the last-used item while it is installing: MSG_START_LAST_APP starts it when
        // the install ends. position == mAppList.size() is that item's adapter position when the
        // secret cell occupies position 0.
        if (!mInstallingLastUseItem || position != mAppList.size()) {
            onClickCallback(appItem);
        }
    }


    /**
     * Binds one activity icon; position is already relative to the activity section because
     * getView subtracts the section start. It picks the corner artwork by type, shows the red dot
     * until the game id is in the clicked list, and installs the tap and delete handlers.
     */
    private void getActivityIconView(ActivityIconHolder holder, final int position, final View view) {
        Log.d("AppShortcutGridAdapter", "getActivityIconView ");
        if (this.activityIconList != null && this.activityIconList.size() > 0) {
            Log.d("AppShortcutGridAdapter", "activity tag = " + holder.arrow.getTag());
            holder.arrow.setTag(null);
            final AppInfo appItemBean = (AppInfo) this.activityIconList.get(position);
            String type = appItemBean.getType();
            Resources res = this.mContext.getResources();
            int id = 0;
            int idx = 0;
            // Type to corner mapping: "1" notification; "0" and "3" activity, or free when VIP;
            // "4" function, or free when VIP; "2", "6" and "11" recommend. Other types keep id 0.
            if ("1".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_notification_foot");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_notification_foot");
            } else if ("0".equals(type)) {
                if (this.isVIP) {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_freedom_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_freedom_superscript");
                } else {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_activity_foot");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_activity_foot");
                }
            } else if ("2".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_foot_recommend");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_foot_recommend");
            } else if ("3".equals(type)) {
                if (this.isVIP) {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_freedom_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_freedom_superscript");
                } else {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_activity_foot");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_activity_foot");
                }
            } else if ("4".equals(type)) {
                if (this.isVIP) {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_freedom_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_freedom_superscript");
                } else {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_function_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_function_superscript");
                }
            } else if ("6".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_foot_recommend");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_foot_recommend");
            } else if ("11".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_foot_recommend");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_foot_recommend");
            }
            int resId = res.getIdentifier("point_new_red", "drawable", this.packageName);
            // The default style draws the corner into badge; other styles hide badge and draw the
            // br_ variant onto the front layer.
            if (DefaultComponent.isDefaultStyle()) {
                holder.badge.setImageDrawable(this.mContext.getResources().getDrawable(id));
            } else {
                holder.badge.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                ButtonStyler.setBackground((View) holder.icon, DefaultComponent.getDrawable(this.mContext, idx), "item_front");
            }
            holder.adBadge.setImageDrawable(this.mContext.getResources().getDrawable(resId));
            // The red dot stays until the game id appears in the clicked list written by
            // addClickActivityIconName.
            boolean isClicked = isClickedActivityIcon(appItemBean.getGameId());
            Log.d("AppShortcutGridAdapter", "clickedActivityIcon = " + isClicked);
            if (!isClicked) {
                holder.adBadge.setVisibility(View.VISIBLE);
            } else {
                holder.adBadge.setVisibility(View.GONE);
            }
            holder.title.setText(appItemBean.getAppName());
            holder.title.setTextColor(Color.parseColor("#ffffff"));
            holder.cpView.setVisibility(View.GONE);
            // Only http icon paths are loaded into arrow; other paths leave the image as it was.
            if (position >= 0 && position < this.activityIconList.size()) {
                String iconPath = appItemBean.getIconPath();
                if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
                    ImageLoaderUtil.getInstance().loadImage(this.mContext, iconPath, holder.arrow, true, false);
                }
            }
            // Types "0", "1", "2", "3", "4" and "6" report a tap event; the parse of gameId can
            // throw and is caught, so tracking failures never block the actions below.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isFastClick(AppShortcutGridAdapter.this.mContext)) {
                        try {
                            if ("0".equals(type)) {
                                EventTracker.getInstance().track(AppShortcutGridAdapter.this.mContext, 3);
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asActivity()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("1".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asNotice()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("2".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asRecommend()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("3".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asPromotion()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("4".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asFunction()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("6".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asFunction()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Type "3" only records the click. Type "6" with sub-type "2" downloads
                        // (status 2 re-sends without the toast and returns before recording);
                        // other "6" items open ContainActivity. Type "11" re-sends at status 2,
                        // otherwise downloads, reports and records.
                        if ("3".equals(type)) {
                            addClickActivityIconName(appItemBean.getGameId());
                        } else if ("6".equals(type)) {
                            if ("2".equals(appItemBean.getSubType())) {
                                if (appItemBean.getDownloadStatus() == 2) {
                                    AppShortcutGridAdapter.this.downloadApk(appItemBean, false);
                                    return;
                                }
                                // Remembered so downloadApk can hide this cell's ring if the file
                                // turns out to be on disk already.
                                cpView = holder.cpView;
                                AppShortcutGridAdapter.this.clickToDownload(appItemBean);
                            } else {
                                accessToYingYongBao();
                            }
                            addClickActivityIconName(appItemBean.getGameId());
                        } else if ("11".equals(type)) {
                            if (appItemBean.getDownloadStatus() == 2) {
                                AppShortcutGridAdapter.this.downloadApk(appItemBean, false);
                            } else {
                                cpView = holder.cpView;
                                AppShortcutGridAdapter.this.clickToDownload(appItemBean);
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(172)
                                        .value(1)
                                        .asNotice()
                                        .send(AppShortcutGridAdapter.this.mContext);
                                addClickActivityIconName(appItemBean.getGameId());
                            }
                        }
                    }
                }
            });
            // Only types "4", "6" and "11" can be removed by long press; other types get no
            // long-press handler.
            if ("4".equals(type) || "6".equals(type) || "11".equals(type)) {
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (ClickGuard.isFastClick(AppShortcutGridAdapter.this.mContext)) {
                            return false;
                        }
                        String title = ResourceUtil.getString(mContext, "custom_dialog_message_del");
                        String del = ResourceUtil.getString(mContext, "dele");
                        String cancel = ResourceUtil.getString(mContext, "dialog_cancel");
                        // Buttons are passed as (delete, cancel), so the left button deletes.
                        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(mContext, title, false, del, cancel,
                                new ConfirmDialogHelper.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        // Type "4" also stores show_wa_icon_boolean_<gameId> =
                                        // false in the activity icon preferences; the entry then
                                        // leaves this adapter's list and the grid rebinds.
                                        if ("4".equals(type)) {
                                            PrefsUtil.putSpBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + appItemBean.getGameId(), false);
                                        }
                                        activityIconList.remove(appItemBean);
                                        notifyDataSetChanged();
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            } else {
                holder.root.setOnLongClickListener(null);
            }
        }
    }


    /**
     * Binds the add tile: plus icon and label, a cell hidden when AddAppActivity cannot be
     * resolved, a long press that is consumed, and a tap that opens the add screen.
     */
    private void getAddView(AdHolder holder, View view) {
        ImageView iconView = holder.icon;
        int iconId = this.mContext.getResources().getIdentifier("icn_add", "drawable", this.packageName);
        iconView.setBackgroundDrawable(this.mContext.getResources().getDrawable(iconId));
        holder.label.setText(this.mContext.getResources().getIdentifier("gamebox_add_text", "string", this.mContext.getPackageName()));
        Intent intent = new Intent(this.mContext, AddAppActivity.class);
        // When the activity cannot be resolved the tile is set to GONE, but it still takes its
        // place in getCount.
        if (this.mContext.getPackageManager().resolveActivity(intent, 64) == null) {
            Log.d("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            view.setVisibility(8);
        }
        holder.root.setLongClickable(true);
        // Consuming the long press keeps this tile out of the long-press handling of other cells.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = true;
                // Shift the last tap into [0] and store the new one; a gap under 300 ms drops the
                // tap.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    Log.d("AppShortcutGridAdapter", "onClick: ------getAddView-----");
                    return;
                }
                if (mContext != null) {
                    // Stores the tap time under "isClickTime"/"clickTime", as the recommendation
                    // and app cells do.
                    SharedPreferences isClickTimeSp = mContext.getSharedPreferences("isClickTime", 0);
                    SharedPreferences.Editor isClickTimeEdit = isClickTimeSp.edit();
                    isClickTimeEdit.putLong("clickTime", System.currentTimeMillis());
                    isClickTimeEdit.commit();
                }
                if (ClickGuard.isFastClick(AppShortcutGridAdapter.this.mContext)) {
                    return;
                }
                // In delete mode the tap only leaves that mode.
                if (AppShortcutGridAdapter.this.isDeleState) {
                    AppShortcutGridAdapter.this.isDeleState = false;
                    if (AppShortcutGridAdapter.this.mContext instanceof DeleteModeHost) {
                        ((DeleteModeHost) AppShortcutGridAdapter.this.mContext).setDeleteMode(false);
                    }
                    AppShortcutGridAdapter.this.notifyDataSetChanged();
                    return;
                }

                StatReporter.report(AppShortcutGridAdapter.this.mContext, "460", null, "app_a000", "1", "5", null);
                Intent intent = null;
                // GameBoxActivity hosts open GameCenterActivity; other hosts open AddAppActivity.
                // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                if (AppShortcutGridAdapter.this.mContext instanceof GameBoxActivity) {
                    intent = new Intent(AppShortcutGridAdapter.this.mContext, GameCenterActivity.class);
                } else {
                    intent = new Intent(AppShortcutGridAdapter.this.mContext, AddAppActivity.class);
                }
                intent.setFlags(268435456);
                AppShortcutGridAdapter.this.mContext.startActivity(intent);
                if (AppShortcutGridAdapter.this.mContext instanceof MainActivity || AppShortcutGridAdapter.this.mContext instanceof GameBoxActivity) {
                    Activity activity = (Activity) AppShortcutGridAdapter.this.mContext;
                    int enterAnimation = mContext.getResources().getIdentifier("zoom_in", "anim", mContext.getPackageName());
                    int exitAnimation = mContext.getResources().getIdentifier("zoom_out", "anim", mContext.getPackageName());
                    // The zoom-in transition is applied only when both animation resources exist;
                    // the exit animation is looked up but 0 is passed.
                    if (enterAnimation != 0 && exitAnimation != 0) {
                        activity.overridePendingTransition(enterAnimation, 0);
                    }
                }
            }
        };
        view.setOnClickListener(onClickListener);
        // Measured once with unspecified size; the height is stored in viewHeght.
        if (this.viewHeght == -1) {
            view.measure(0, 0);
            this.viewHeght = view.getMeasuredHeight();
        }
    }



    /**
     * Binds one CC ad cell; position is relative to the CC section. Entries with appType -2 get
     * the "new" corner and a daily red dot, others the ad corner and a dot until clicked. The icon
     * comes from, in order: the animator's dynamic bitmap, the entry's bitmap, the image loader
     * cache, and finally the default icon plus a load chosen by the URL form.
     */
    private void getAdvCcView(AdGridItemHolder holder, final int position, final View itemView) {
        Context context = this.mContext;
        context.getSharedPreferences("jrttStream", 0);
        GlobalConfig.getDisplayStyle(this.mContext);
        if (this.offLineDataCc != null && this.offLineDataCc.size() > 0) {
            final AppInfo appItemBean = (AppInfo) this.offLineDataCc.get(position);
            NativeListAd nativeListAd;
            // The native ad list is indexed by the same position as offLineDataCc.
            if (this.nativeListAdCcList != null && this.nativeListAdCcList.size() > 0) {
                nativeListAd = this.nativeListAdCcList.get(position);
            } else {
                nativeListAd = null;
            }
            if (!appItemBean.isAnima()) {
                flip(itemView);
                appItemBean.setIsAnima(true);
            }
            ((AdGridItemHolder) holder).advHintImage.setVisibility(View.GONE);
            int identifier3;
            // The download foot badge is shown when the resource exists and the entry is not
            // appType -2.
            if (((AdGridItemHolder) holder).badge2 != null) {
                identifier3 = this.mContext.getResources().getIdentifier("icon_download_foot", "drawable", this.packageName);
                if (identifier3 > 0 && appItemBean.appType != -2) {
                    ((AdGridItemHolder) holder).badge2.setVisibility(View.VISIBLE);
                } else {
                    ((AdGridItemHolder) holder).badge2.setVisibility(View.GONE);
                }
                BackgroundHelper.setBackgroundDrawable(identifier3, ((AdGridItemHolder) holder).badge2, this.mContext);
            }

            // appType -2 entries carry "icon_new_foot", others "icon_ad_foot"; a missing resource
            // hides the badge.
            String badgeName = appItemBean.appType == -2 ? "icon_new_foot" : "icon_ad_foot";
            int identifier4 = this.mContext.getResources().getIdentifier(badgeName, "drawable", this.packageName);
            if (((AdGridItemHolder) holder).badge != null) {
                if (identifier4 == 0) {
                    ((AdGridItemHolder) holder).badge.setVisibility(View.GONE);
                } else {
                    ((AdGridItemHolder) holder).badge.setVisibility(View.VISIBLE);
                }
                BackgroundHelper.setBackgroundDrawable(identifier4, ((AdGridItemHolder) holder).badge, this.mContext);
            }
            // Tag and gif view are reset because a recycled cell may have shown an animated ad.
            ImageView iconView = ((AdGridItemHolder) holder).icon;
            iconView.setTag(null);
            GameStatusInfo gifView = ((AdGridItemHolder) holder).gifView;
            if (gifView != null) {
                iconView.setVisibility(View.VISIBLE);
                gifView.setPaused(true);
                gifView.setVisibility(View.GONE);
            }

            Log.d("AppShortcutGridAdapter", "advCC tag = " + iconView.getTag());
            // appType -2 uses the red dot drawable, others the normal dot.
            if (appItemBean.appType == -2) {
                identifier3 = this.mContext.getResources().getIdentifier("point_new_red", "drawable", this.packageName);
            } else {
                identifier3 = this.mContext.getResources().getIdentifier("point_new", "drawable", this.packageName);
            }

            if (identifier3 != 0) {
                ((AdGridItemHolder) holder).statusIcon.setImageDrawable(this.mContext.getResources().getDrawable(identifier3));
            }

            String appName = appItemBean.getAppName();
            // True means the dot should show: appType -2 until it has been clicked today, other
            // entries until their name is in the CC clicked list.
            boolean newAdClicked = appItemBean.appType != -2 ? !this.isClickedOffLineAdCc(appName) : CpuIconListAd.isNotClickedToday(this.mContext);
            if (newAdClicked) {
                ((AdGridItemHolder) holder).statusIcon.setVisibility(View.VISIBLE);
            } else {
                ((AdGridItemHolder) holder).statusIcon.setVisibility(View.GONE);
            }

            if (((AdGridItemHolder) holder).progressBar != null) {
                ((AdGridItemHolder) holder).progressBar.setVisibility(View.GONE);
            }

            // Icon chain: dynamic bitmap, else the entry's own bitmap, else the loader's cached
            // bitmap, else the default icon with an async http load, an android.resource URI, or a
            // drawable resource named by the path.
            Bitmap cachedBitmap = null;
            if (position >= 0 && position < this.offLineDataCc.size()) {
                String iconUrl = appItemBean.getIconPath();
                Bitmap appIconBitmap = appItemBean.getAppIcon();
                if (iconUrl != null) {
                    Bitmap dynamicBitmap = IconAnimator.getDynamicBitmap(iconUrl);
                    int resourceId;
                    if (dynamicBitmap != null) {
                        iconView.setImageBitmap(dynamicBitmap);
                    } else {
                        if (appIconBitmap == null) {
                            cachedBitmap = ImageLoaderUtil.getInstance().getCachedBitmap(iconUrl);
                            if (cachedBitmap == null) {
                                this.getdefaultIcon(iconView);
                                iconView.setImageDrawable(null);
                                if (iconUrl != null && iconUrl.toLowerCase().startsWith("http")) {
                                    ImageLoaderUtil.getInstance().loadImage(mContext, iconUrl, iconView, true, false);
                                } else if (iconUrl != null && iconUrl.startsWith("android.resource")) {
                                    iconView.setImageURI(Uri.parse(iconUrl));
                                    iconView.setBackgroundColor(0);
                                } else if (iconUrl != null) {
                                    resourceId = this.mContext.getResources().getIdentifier(iconUrl, "drawable", this.mContext.getPackageName());
                                    if (resourceId != 0) {
                                        iconView.setImageDrawable(this.mContext.getResources().getDrawable(resourceId));
                                        iconView.setBackgroundColor(0);
                                    }
                                }
                            } else {
                                iconView.setImageBitmap(cachedBitmap);
                            }
                        } else {
                            iconView.setImageBitmap(appIconBitmap);
                        }
                    }
                }

                ((AdGridItemHolder) holder).title.setText(appName);

                // Lets the native ad track impressions and clicks on this cell at its
                // advIconIndex.
                if (nativeListAd != null) {
                    nativeListAd.registerForViewInteraction(itemView, null, appItemBean.advIconIndex);
                }
            }

            itemView.setLongClickable(true);
            boolean isPayUtilClicked;
            // isPayUtilClicked is true for paid, legacy or premium users.
            if (!PayUtil.isPaidOrLegacy(this.mContext) && !VipManager.isPremium(this.mContext)) {
                isPayUtilClicked = false;
            } else {
                isPayUtilClicked = true;
            }

            // appType -2 cells cannot be removed by long press for users who are not paid; for
            // everyone else a long press starts the CC uninstall flow.
            if (appItemBean.appType == -2 && !isPayUtilClicked) {
                itemView.setOnLongClickListener((View.OnLongClickListener) null);
            } else {
                boolean payUtilVipflag = isPayUtilClicked;
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A position past the end of the list (the list shrank since binding) is
                        // consumed without action for users who are not paid; otherwise the entry
                        // captured at bind time is uninstalled.
                        if (position >= offLineDataCc.size() && !payUtilVipflag) {
                            return true;
                        } else {
                            AppInfo appItem = appItemBean;
                            uninstallAppCc(appItem);
                            return true;
                        }
                    }
                });
            }
        }
    }


    private void flip(View view) {

    }


    /**
     * Binds one offline ad cell; position is the rotated index computed in getView. adt "0"
     * entries are downloadable apps, "2" the try-luck entry and "3" a web link. The method sets
     * corners, dot, progress ring and icon, then the long-press and tap handlers, and prefetches
     * the entry's promo image.
     */
    private void getAdvView(final AdGridItemHolder holder, final int position, final View view) {
        // A bind of position 0 starts a new pass, so the adt "1" counter restarts.
        if(position == 0){
            iconAdIdnex=-1;
        }
        // Nothing is bound while the list is empty; the recycled view keeps whatever it last
        // showed.
        if (offLineData == null|| offLineData.size()<=0) {
            return;
        }
        if(!offLineData.get(position).isAnima()){
            flip(view);
            offLineData.get(position).setIsAnima(true);
        }

        final ImageView icon = holder.icon;
        final GameStatusInfo gifView = holder.gifView;
        Log.d("AppShortcutGridAdapter", "advView tag = " + icon.getTag());

        // Clears any background left by a recycled cell; setBackground exists from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            icon.setBackground(null);
        } else {
            icon.setBackgroundDrawable(null);
        }

        icon.setTag(null);
        holder.badge.setVisibility(View.GONE);

        final AppInfo appInfo = offLineData.get(position);

        String adt = appInfo.getAdt();

        // Cells with adt "1" stop binding here, so this method sets no badge, handler or icon for
        // them.
        if ("1".equals(adt)) {
            return;
        }

        int footerRid;

        // Foot badge: temporary-install when the entry is downloaded (status 1), has a play time
        // of 0 or more and is game type "1"; welfare when tm is "new"; otherwise the ad foot.
        if ("0".equals(adt) && appInfo.getDownloadStatus() == 1 && appInfo.getPlayTime() >= 0 && String.valueOf(1).equals(appInfo.getGameType())) {
            footerRid = mContext.getResources().getIdentifier("icon_temp_install", "drawable", packageName);
        } else if (TextUtils.equals("new", appInfo.getTm())) {
            footerRid = mContext.getResources().getIdentifier("icon_foot_welfare", "drawable", packageName);
        } else {
            footerRid = mContext.getResources().getIdentifier("icon_ad_foot", "drawable", packageName);
        }

        if (holder.advHintImage != null) {
            holder.advHintImage.setVisibility(View.VISIBLE);
            BackgroundHelper.setBackgroundDrawable(footerRid, holder.advHintImage, mContext);
            // The hint image stays hidden unless GlobalConfig.isNotStyle9 is true.
            if(!GlobalConfig.isNotStyle9(mContext)){
                holder.advHintImage.setVisibility(View.GONE);
            }
        }

        // Only downloadable entries (adt "0") show the download foot badge.
        if ("0".equals(adt)) {
            if (holder.badge2 != null) {
                int id = mContext.getResources().getIdentifier("icon_download_foot", "drawable", packageName);
                if (id > 0) {
                    holder.badge2.setVisibility(View.VISIBLE);
                } else {
                    holder.badge2.setVisibility(View.GONE);
                }
                BackgroundHelper.setBackgroundDrawable(id, holder.badge2, mContext);
            }
        }

        int statusIconId = mContext.getResources().getIdentifier("point_new", "drawable", packageName);
        holder.statusIcon.setImageDrawable(mContext.getResources().getDrawable(statusIconId));

        holder.statusIcon.setVisibility(View.VISIBLE);

        // The dot stays until the entry's name is in the offLineClick list.
        if (isClickedOffLineAd(offLineData.get(position).getAppName())) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
        }

        final CpView progressBar = holder.progressBar;
        if (null != progressBar) {
            // With a fragment present, the progress ring is hidden on try-luck cells.
            if (null != mFragment && ("1".equals(offLineData.get(position).getAdt()) || "2".equals(offLineData.get(position).getAdt()))) {
                progressBar.setVisibility(View.GONE);
            }
        }

        final ImageView statusIcon = holder.statusIcon;

        // The try-luck dot follows the fragment's own clicked flag rather than the name list.
        if (mFragment != null) {
            if ("2".equals(offLineData.get(position).getAdt())) {
                if (!mFragment.isTryLuckyClicked()) {
                    statusIcon.setVisibility(View.VISIBLE);
                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            }
        }

        if (mFragment != null && "1".equals(offLineData.get(position).getAdt())) {
            if (!mFragment.isAdClicked(position)) {
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        } else if (mFragment != null && "0".equals(offLineData.get(position).getAdt()) && progressBar != null) {
            int downloadStatus = offLineData.get(position).getDownloadStatus();

            if (downloadStatus == 2|| downloadStatus == 4 || downloadStatus == 6) {
                int id = mContext.getResources().getIdentifier("gamebox_item_press_bg", "drawable", packageName);
                progressBar.setBackgroundDrawable(mContext.getResources().getDrawable(id));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(offLineData.get(position).getDownloadProgress());

            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        // Reset on every bind, so iconClick can swap the icon once again after a rebind.
        hasClicked = false;

        final String path;
        final Bitmap appIcon2;
        final boolean isNormalIcon;

        if (position >= 0 && position < offLineData.size()) {
            String iconPath = offLineData.get(position).getIconPath();
            Bitmap appIcon = offLineData.get(position).getAppIcon();
            path = offLineData.get(position).iconPath1;
            appIcon2 = offLineData.get(position).appIcon1;

            // Within 24 hours of a click the alternate icon iconPath1 is shown and isNormalIcon is
            // false; otherwise a local gif path plays in the gif view and anything else goes
            // through showIconView.
            if (!TextUtils.isEmpty(path) && checkNeedReplaceIcon()) {
                showIconView(icon, path, appIcon2);
                isNormalIcon = false;
            } else {
                if (iconPath.endsWith("gif") && !iconPath.startsWith("http") && gifView != null) {
                    gifView.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                    gifView.setMovieResource(iconPath);
                } else {
                    showIconView(icon, iconPath, appIcon);
                }
                isNormalIcon = true;
            }
            holder.title.setText(offLineData.get(position).getAppName());
            // The try-luck entry shows the "try_lucky" text instead of its name.
            if ("2".equals(offLineData.get(position).getAdt())) {
                holder.title.setText(mContext.getResources().getString(mContext.getResources().getIdentifier("try_lucky", "string", mContext.getPackageName())));
            }

            if (!TextUtils.isEmpty(adt) && adt.equals("2")) {
                // Try-luck entries get the gift background; downloadable entries have their
                // background cleared.
                int adtId = mContext.getResources().getIdentifier("icn_gift", "drawable", packageName);
                if (adtId > 0) {
                    icon.setBackgroundDrawable(mContext.getResources().getDrawable(adtId));
                }
            } else if (!TextUtils.isEmpty(adt) && adt.equals("0")) {
                icon.setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(adt) && adt.equals("1")) {
                iconAdIdnex++;
                if (iconAdIdnex > -1) {
                    if (nativeListAd != null) {
                        nativeListAd.registerForViewInteraction(view, null, offLineData.get(position).advIconIndex);
                    }
                    isFirstEnter = false;
                }
            }
        } else {
            // Out-of-range positions have no alternate icon, so iconClick would not swap anything.
            path = "";
            appIcon2 = null;
            isNormalIcon = false;
        }
        final TextView titleView = holder.title;
        view.setLongClickable(true);
        // Long press removes entries: adt "0" through the offline uninstall flow, adt "3" through
        // the icon-link flow. The event is consumed in every case, including stale positions.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (position >= offLineData.size()) {
                    return true;
                }

                AppInfo item = offLineData.get(position);
                if (item != null && item.getAdt() != null && item.getAdt().equals("0")) {
                    item.getGetime();
                    uninstallApp(offLineData.get(position)); //离线广告图标可以被卸载
                }

                if (item != null && item.getAdt() != null && item.getAdt().equals("3")) {
                    uninstallIconLink(offLineData.get(position)); //桌面图标可以被卸载
                }
                return true;
            }
        });
        final ImageView statusIcon2 = statusIcon;
        // Tap handler. It runs the block check and the 300 ms guard, leaves delete mode if active,
        // rebinds when the position went stale, ignores entries without adt, and then dispatches
        // on adt.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.shouldBlock(mContext)) {
                    return;
                }
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }
                if (isDeleState){
                    isDeleState = false;
                    if(mContext instanceof DeleteModeHost){
                        DeleteModeHost deleteModeHost = (DeleteModeHost)mContext;
                        deleteModeHost.setDeleteMode(isDeleState);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // The list shrank since binding; rebinding realigns the cells instead of acting on
                // another entry.
                if(position>=offLineData.size()){
                    notifyDataSetChanged();
                    return;
                }
                String adt = offLineData.get(position).getAdt();
                if (TextUtils.isEmpty(adt)) {
                    return;
                }


                // Try-luck: marks it clicked in the fragment, hides the dot, opens
                // TryLuckyActivity in a new task and increments the try-luck counter.
                if ("2".equals(adt)) {

                    if (mFragment != null) {
                        mFragment.setTryLuckyClicked(true);
                    }

                    statusIcon2.setVisibility(View.GONE);

                    Intent intent = new Intent();
                    intent.setClassName(mContext, "com.galtenor.kxqp.ui.TryLuckyActivity");
                    intent.setPackage(mContext.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    // Falls back to a temporary store when no statistics store was injected.
                    if (statistics != null) {
                        statistics.setTryLuckyClickCount(statistics.getTryLuckyClickCount() + 1);
                    } else {
                        SettingStore store = SettingStoreFactory.create();
                        store.init(mContext);
                        store.setTryLuckyClickCount(store.getTryLuckyClickCount() + 1);
                    }
                } else if ("0".equals(adt)) {
                    statusIcon2.setVisibility(View.GONE);
                    // Records the name so the dot stays hidden on later binds.
                    if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
                        addClickOfflineName(offLineData.get(position).getAppName());
                    }

                    offLineAppInfo = offLineData.get(position);
                    boolean hasFileExist = false;
                    String url = offLineAppInfo.getProic();
                    if (url != null && url.length() > 0) {
                        url = Environment.getExternalStorageDirectory().getPath() + "/proic" + (url.lastIndexOf("/") >= 0 ? url.substring(url.lastIndexOf("/")) : ("/" + url));
                        File tempFile = new File(url);
                        if (!tempFile.exists()) {
                            String urlTarget = offLineAppInfo.getProic();
                            downImg(urlTarget, url);//下载文件
                        } else {
                            hasFileExist = true;
                        }
                    }
                    // Status and launcher intent are saved for the REMOVE_OFFLINE_VIEW case.
                    offLineDstatus = offLineAppInfo.getDownloadStatus();
                    PackageManager manager = mContext.getPackageManager();
                    offLineIntent = manager.getLaunchIntentForPackage(offLineData.get(position).getAppPackageName());

                    //判断网络是否开启
                    ConnectivityManager connMgr = (ConnectivityManager) mContext.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connMgr
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    String path = offLineAppInfo.getPath();

                    // A non-empty flag string is parsed as an int; bit 0x04 marks entries that
                    // must not go through the mobile-data prompt.
                    int appFlag = offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0 ? Integer.parseInt(offLineAppInfo.getFlag()) : 0;

                    boolean isExistApk = new File(path).exists();
                    boolean noOffline = (appFlag & 0x04) == 0x04;

                    // Not installed on the device, not in status 1 or 5, a catalogue entry (cid
                    // not 0), not flagged 0x04, and on a connected mobile network: ask before
                    // downloading over mobile data.
                    if (offLineIntent == null && offLineDstatus != 1 && offLineDstatus != 5
                            && offLineAppInfo.cid != 0 && !noOffline && mobNetInfo != null
                            && mobNetInfo.isConnected()
                            && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                        showAdToastDialog(offLineAppInfo);
                    } else {
                        // A downloaded type "1" game with its APK on disk is animated before it
                        // starts. With the promo image already present the start waits 800 ms on
                        // MSG_DELAY_START; otherwise it starts at once.
                        if (isExistApk && offLineDstatus == 1 && offLineAppInfo.getPlayTime() >= 0 && String.valueOf(1).equals(offLineAppInfo.getGameType())) {
                            AnimationManager.prepare();
                            // With overlay permission the launch window only gets its anchor;
                            // otherwise the in-grid animation runs.
                            if (LaunchWindowAnimation.getInstance().isFloatWindowPermitted(mContext)) {
                                LaunchWindowAnimation.getInstance().setLaunchStatus(true).setAnchorView(view);
                            }else {
                                iconAnimation.play(offLineAppInfo, mContext, view);
                            }
                            if (hasFileExist) {
                                mHandler.removeMessages(MSG_DELAY_START);
                                Message message = mHandler.obtainMessage(MSG_DELAY_START);
                                message.obj = offLineAppInfo;
                                mHandler.sendMessageDelayed(message, 800);
                            } else {
                                startApp(offLineAppInfo);
                            }
                        } else {
                            // Other cases go straight to startApp, which chooses between download,
                            // install and start.
                            startApp(offLineAppInfo);
                            String jarName = VersionManager.getInstance().getJarPath(offLineAppInfo.getAppPackageName());
                            if (!new File(jarName).exists() || offLineDstatus != 1) {
                                File file = new File(jarName + ".dload");
                                file.exists();
                            }
                        }
                    }
                } else if ("3".equals(adt)) {

                    // Web-link entry: the gif is stopped and the static icon shown, then iconClick
                    // opens the link and may swap to the alternate icon.
                    if( gifView != null && gifView.getVisibility() == View.VISIBLE ){
                        icon.setVisibility(View.VISIBLE );
                        gifView.setPaused(true);
                        gifView.setVisibility(View.GONE);
                    }

                    iconClick(statusIcon2, position, isNormalIcon, path, icon, appIcon2);
                }
            }
        });

        // Prefetches the promo image when binding too, so a later tap can take the delayed-start
        // path; downImg ignores a URL that is already being fetched.
        if (offLineData != null && position >= 0 && position < offLineData.size()) {
            String url = offLineData.get(position).getProic();
            if (url != null && url.length() > 0) {
                url = Environment.getExternalStorageDirectory().getPath() + "/proic" +
                        (url.lastIndexOf("/") >= 0 ? url.substring(url.lastIndexOf("/")) : ("/" + url));
                File tempFile = new File(url);
                if (!tempFile.exists()) {
                    String urlTarget = offLineData.get(position).getProic();
                    downImg(urlTarget, url);//下载文件
                }
            }
        }
    }


    /**
     * Binds the try-luck tile: gift icon, label, red dot and a consumed long press. A tap, after
     * the 300 ms guard and the delete-mode check, hides the dot, reports and opens
     * Try_luckyActivity in a new task.
     */
    private void getLuckView(BannerHolder viewHolder, final View convertView) {
        final ImageView badge = viewHolder.badge;
        ImageView icon = viewHolder.icon;

        int id = mContext.getResources().getIdentifier("icn_gift", "drawable", packageName);
        icon.setBackgroundDrawable(mContext.getResources().getDrawable(id));

        viewHolder.root.setLongClickable(true);
        viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        viewHolder.label.setText(mContext.getResources().getIdentifier("try_lucky", "string", mContext.getPackageName()));

        int id3 = mContext.getResources().getIdentifier("point_new", "drawable", packageName);

        viewHolder.badge.setImageDrawable(mContext.getResources().getDrawable(id3));
        viewHolder.badge.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    Log.d("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                    return;
                }

                if (isDeleState){
                    isDeleState = false;
                    if(mContext instanceof DeleteModeHost){
                        DeleteModeHost deleteModeHost = (DeleteModeHost)mContext;
                        deleteModeHost.setDeleteMode(isDeleState);
                    }
                    notifyDataSetChanged();
                    return;
                }

                badge.setVisibility(View.GONE);
                StatReporter.report(mContext, "460", null, "app_a000", "1", "3", null);

                Intent intent = new Intent();
                intent.setClassName(mContext, "com.galtenor.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Binds one recommendation; position is the index into recommNum that getView computed. It
     * shows the game's icon, name and red dot, switches to the delete look in delete mode, and
     * installs handlers that either dismiss the game or import it.
     */
    private void getRecomView(RecomHolder recomHolder, final int position, final View view) {
        int recomId = position;
        // Positions past the end are clamped to the last entry for the display part; the handlers
        // below re-check the unclamped position.
        if (position >= recommNum.size()) {
            recomId = recommNum.size() - 1;
        }
        String appName = recommNum.get(recomId).appName;
        Drawable iconDrawable = recommNum.get(recomId).iconDrawable;
        final int drawable_id = mContext.getResources().getIdentifier("point_new", "drawable", packageName);

        //home新消息显示
        ImageView badge = (ImageView) recomHolder.badge;
        ImageView appIcon = recomHolder.appIcon;
        TextView appLabel = recomHolder.label;
        ImageView appBadge = (ImageView) recomHolder.appBadge;
        badge.setImageDrawable(mContext.getResources().getDrawable(drawable_id));
        badge.setVisibility(View.VISIBLE);
        appBadge.setVisibility(View.GONE);

        appIcon.setBackgroundDrawable(iconDrawable);
        if (appName != null) {
            recomHolder.label.setText(appName);
        } else {
            recomHolder.label.setText("");
        }
        // Delete mode shows the delete badge and shakes icon and badge; otherwise both animations
        // are cleared and the badge is hidden.
        if (isDeleState) {

            ImageView actionIcon = (ImageView) recomHolder.icon;
            int dele_id = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
            actionIcon.setImageDrawable(mContext.getResources().getDrawable(dele_id));
            actionIcon.setVisibility(View.VISIBLE);
            int shake_id = mContext.getResources().getIdentifier("shake", "anim", packageName);
            appIcon.startAnimation(AnimationUtils.loadAnimation(mContext, shake_id));
            actionIcon.startAnimation(AnimationUtils.loadAnimation(mContext, shake_id));

        } else {
            ImageView actionIcon = (ImageView) recomHolder.icon;
            int dele_id = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
            actionIcon.setImageDrawable(mContext.getResources().getDrawable(dele_id));
            actionIcon.setVisibility(View.GONE);
            actionIcon.clearAnimation();
            appIcon.clearAnimation();
        }

        // Long press enters delete mode for the whole grid; a stale position only triggers a
        // rebind.
        recomHolder.root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (ClickGuard.isBlocked(mContext)) {
                    return true;
                }
                int recomId = position;
                if (recomId >= recommNum.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                isDeleState = true;
                StatReporter.report(mContext, "460", recommNum.get(position).packageName, "app_press", "1", "2", null);
                if (mContext instanceof DeleteModeHost) {
                    ((DeleteModeHost) mContext).setDeleteMode(true);
                }
                AppShortcutGridAdapter.this.notifyData();
                return true;
            }
        });

        AppInfo appEntry = new AppInfo(mContext,
                recommNum.get(position).packageName,
                appName,
                null,
                "",
                ApkInfoHelper.getInstance().getIconPath(recommNum.get(position).packageName),
                "0",
                String.valueOf(5),
                "" + (appName + recommNum.get(position).packageName).hashCode(),
                0L);
        appEntry.setDownloadStatus(1);
        appEntry.cid = 0;


        // Tap handler: 300 ms guard, block check, tap time, then either dismisses the game (delete
        // mode) or imports it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                    Log.d("AppShortcutGridAdapter", "onClick: -------getRecomView------");
                    return;
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return;
                }
                isClicked = true;
                if (mContext != null){
                    SharedPreferences p = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = p.edit();
                    edit.putLong("clickTime", System.currentTimeMillis());
                    edit.commit();
                }
                int recomId = position;
                if (recomId >= recommNum.size()) {
                    notifyDataSetChanged();
                    return;
                }

                if (isDeleState) {
                    //将不喜欢的游戏包名添加到SharedPreferences中
                    String deleStr = spSetDele.getString("delepak", "");
                    String pkgStr = "";
                    if (deleStr.length() != 0) {
                        pkgStr = deleStr + ":";
                    }
                    spSetDele.edit().putString("delepak", pkgStr + recommNum.get(recomId).packageName).commit();
                    StatReporter.report(mContext, "460", recommNum.get(recomId).packageName, "app_press_del", "1", "2", null);
                    //从游戏列表中移除游戏
                    recommNum.remove(recomId);
                    AppShortcutGridAdapter.this.notifyData();
                } else {
                    StatReporter.report(mContext, "460", recommNum.get(recomId).packageName, "app_a000", "1", "2", null);
                    if (ClickGuard.isBlocked(mContext)) {
                        return;
                    }
                    // The game has to be installed on the device to be imported; when it is not,
                    // the "uninstall" string is shown as a toast.
                    PackageInfo pi = null;
                    try {
                        pi = mContext.getPackageManager().getPackageInfo(recommNum.get(recomId).packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }
                    if (pi != null) {
                        String appPkg = recommNum.get(recomId).packageName;
                        // When an arm build exists, it is prepared first; the import goes ahead
                        // after preparation succeeds, when the preparation dialog's left button
                        // was chosen, or when the arm info check fails.
                        if (ArmAppManager.isArmAppInstalled(mContext, appPkg)) {
                            ArmAppManager armInstaller = ArmAppManager.getInstance();
                            armInstaller.checkHasArmInfo(mContext, new ArmAppManager.CheckCallback() {
                                @Override
                                public void onSuccess() {
                                    ArmBean bean = ArmAppManager.findArmBean(mContext, appPkg);
                                    if (bean != null) {
                                        // Source code 101 tags this preparation as coming from the
                                        // recommendation grid.
                                        ArmAppManager.setSource(101);
                                        ArmAppManager.prepareArmApp(mContext, bean, null, new ArmAppManager.InstallCallback() {
                                            @Override
                                            public void onSuccess() {
                                                afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                            }

                                            @Override
                                            public void onFailed(String errMsg) {
                                                Log.d("AppShortcutGridAdapter", "onFailed: " + errMsg);
                                                if (TextUtils.equals(errMsg, "dialog_click_left")) {
                                                    afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                                }
                                            }
                                        });
                                    } else {
                                        afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                    }
                                }

                                @Override
                                public void onFailed(String errMsg) {
                                    Log.d("AppShortcutGridAdapter", "onFailed: " + errMsg);
                                    afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                }
                            });
                        }else{
                            afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                        }

                    } else {
                        int uninstallId = mContext.getResources().getIdentifier("uninstall", "string", mContext.getPackageName());
                        if (uninstallId > 0) {
                            Toast.makeText(mContext, uninstallId, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

    }




    /**
     * Rounds a raw bitmap by asking ApkInfoHelper for the cached icon keyed by package and uid,
     * and wraps the result as a drawable.
     */
    private BitmapDrawable getRoundImage(AppInfo entry, Bitmap bitmap) {
        BitmapDrawable img = new BitmapDrawable(bitmap);
        Bitmap b = ApkInfoHelper.getCachedIcon(mContext, img,
                entry.getAppPackageName(), entry.getUid());
        BitmapDrawable roundImg = new BitmapDrawable(b);
        return roundImg;
    }


    /**
     * Binds the secret-base tile at position 0: its own icon and name, a corner that depends on
     * payment state, no long press, and a tap that opens the lock screen or a mode-dependent entry
     * activity.
     */
    private void getSecretView(final AdGridItemHolder holder, int position, final View view) {

        final AppInfo entry = (AppInfo) getItem(position);
        final TextView tvName = (TextView) holder.title;
        final ImageView ivIcon = (ImageView) holder.icon;
        final CpView progressBar = holder.progressBar;

        progressBar.setVisibility(View.GONE);
        holder.statusIcon.setVisibility(View.GONE);
        if (holder.advHintImage != null)
            holder.advHintImage.setVisibility(View.GONE);
        ImageView badge = (ImageView) holder.badge;
        GameStatusInfo gifView = holder.gifView;// 获取GifView，如果有的话隐藏掉。
        if (gifView != null) {
            gifView.setPaused(true);
            gifView.setVisibility(View.GONE);
        }

        // Paid or legacy users see "corner_pre", others "corner_try".
        String rgroStr = "corner_try";
        if (PayUtil.isPaidOrLegacy(mContext)) {
            rgroStr = "corner_pre";
        }
        int drawid = mContext.getResources().getIdentifier(rgroStr, "drawable", packageName);
        if (drawid != 0) {
            BackgroundHelper.setBackgroundDrawable(drawid, badge, mContext);
        }
        badge.setVisibility(View.VISIBLE);
        view.setClickable(true);
        view.setLongClickable(true);
        ivIcon.setVisibility(View.VISIBLE);

        tvName.setText(mContext.getResources().getIdentifier("priv_sz", "string", packageName));

        String iconName = "icn_sz";
        int resId = mContext.getResources().getIdentifier(iconName, "drawable", packageName);
        // The icon is rounded and cached under the key "icn_sz" with uid 0.
        Bitmap cacheIcon = ApkInfoHelper.getCachedIcon((BitmapDrawable)mContext.getResources().getDrawable(resId), iconName, 0);

        BitmapDrawable b = new BitmapDrawable(cacheIcon);

        if (Build.VERSION.SDK_INT >= 16) {
            ivIcon.setBackground(b);
        }else{
            ivIcon.setBackgroundDrawable(b);
        }
        ivIcon.setImageDrawable(null);
        // Long press stays off for this tile; only taps are handled.
        ivIcon.setLongClickable(false);
        view.setLongClickable(false);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In delete mode the tap only leaves it.
                if (AppShortcutGridAdapter.this.isDeleState) {
                    AppShortcutGridAdapter.this.isDeleState = false;
                    if (mContext instanceof DeleteModeHost) {
                        ((DeleteModeHost) mContext).setDeleteMode(false);
                    }
                    AppShortcutGridAdapter.this.notifyDataSetChanged();
                } else {
                    if (ClickGuard.isBlocked(mContext)) {
                        return;
                    }
                    antiDoubleClick[0] = antiDoubleClick[1];
                    antiDoubleClick[1] = System.currentTimeMillis();
                    if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                        Log.d("AppShortcutGridAdapter", "onClick: ------getSecretView-----");
                        return;
                    }
                    Intent it = new Intent();
                    // Paid users, or those passing the quick free check, go through the lock
                    // screen with PrivActivity as the target and "from" set to 1.
                    if (PayUtil.isPaidOrLegacy(mContext) || PayUtil.checkFreePayQuick(mContext)) {
                        it = new Intent("show_lock_app");
                        if (Build.VERSION.SDK_INT >= 4) {
                            it.setPackage(mContext.getPackageName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
                        it.putExtras(bundle);
                        it.putExtra("from", 1);
                    } else {
                        // Others open the activity for mode 4, or reset the mode helper, set
                        // launch mode 2 and open the other entry activity.
                        if (ModeHelper.getInstance().getMode(mContext) == 4) {
                            it.setClassName(mContext, "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit");
                        } else {
                            ModeHelper.reset();
                            ModeHelper.setLaunchMode(mContext, 2);
                            it.setClassName(mContext, "com.mibelor.maid.icg52ewf.nbn65gw07lilv");
                        }
                    }
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppShortcutGridAdapter.this.mContext.startActivity(it);
                }
            }
        });
    }


    /**
     * Binds the share tile; a tap sends the host's ".share" broadcast through oneKeyShare.
     */
    private void getShareView(final ActivityIconHolder2 holder, final View view) {
        holder.label.setText(ResourceUtil.getString(mContext, "share"));
        holder.icon.setImageResource(ResourceUtil.getDrawableId(mContext, "icn_share"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneKeyShare();
            }
        });
    }


    /**
     * Binds one added app. The parameter named mLastUserView is the cell view and hides the field
     * of the same name. It loads and rounds the icon, draws the counter badge, and installs a tap
     * handler that launches through the arm and import checks, plus a long press that opens the
     * menu or enters delete mode.
     */
    private void getUseView(EditHolder holder, int position, View mLastUserView) {
        AppInfo appInfo = (AppInfo) getItem(position);
        int status = appInfo.getDownloadStatus();
        // The nested conditional comes to needAddPriv ? 0 : 1, so the target is the adapter
        // position of the last app: size - 1 without the secret cell, size with it. That cell is
        // kept for LAST_USE_ANIM while the animator runs.
        if (iconAnimation.isAnimating() && position == (mAppList.size() - (needAddPriv ? 0 : (needAddPriv ? 0 : 1)))) {
            this.mLastUserView = mLastUserView;
        }
        ImageView icon = holder.icon;
        int appType = 128 == (Integer.parseInt(appInfo.getFlag()) & 128) ? 2 : 1;
        if (appType == 2) {
            try {
                mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            } catch (Exception ex) {
            }
        }
        TextView title = holder.title;

        if (needAddPriv) {
            holder.badge.setVisibility(View.VISIBLE);

        }
        final RelativeLayout rootView = holder.root;
        final ImageView iconView = holder.icon;
        final ImageView badge = holder.badge;
        final ImageView actionIcon = holder.actionIcon;
        ImageView lockIcon = holder.lockIcon;
        final boolean selected = holder.selected;
        // A preselected entry shows the "selectable" mark.
        if (selected) {
            int resId = mContext.getResources().getIdentifier("selectable", "drawable", packageName);
            holder.badgeSix.setBackgroundResource(resId);
            holder.badgeSix.setVisibility(View.VISIBLE);
        } else {
            holder.badgeSix.setVisibility(View.GONE);
        }
        iconView.setVisibility(View.VISIBLE);
        title.setText(appInfo.getAppName());
        // Icon chain: the entry's bitmap, then IconCache under package + uid ("com.x" with uid 0
        // is "com.x0"), then a resource named by the path when it has no separator, and finally an
        // async file load.
        Bitmap bmp = appInfo.getAppIcon();
        String appIconPath = appInfo.getAppIconPath();
        if (bmp == null) {
            bmp = IconCache.getInstance(mContext).getIcon(appInfo.getAppPackageName() + appInfo.getUid());
        }
        BitmapDrawable bd = null;
        if (null != bmp)
            bd = getRoundImage(appInfo, bmp);
        Log.d("AppShortcutGridAdapter", "ZMKJTEST appIconPath = " + appIconPath + ", bd = " + bd + ", appInfo count = " + appInfo.count);
        if (null == bd && appIconPath != null && !appIconPath.contains(File.separator)) {
            try {
                bmp = ResourceUtil.getBitmap(mContext, appIconPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (null != bmp)
                bd = getRoundImage(appInfo, bmp);
        }
        // The rounded bitmap is kept on the entry, and handleUpdate may grey it while an update is
        // running.
        if (null != bd) {
            appInfo.setIcon(bd.getBitmap());
            handleUpdate(appInfo, bd);
            if (Build.VERSION.SDK_INT >= 16) {
                iconView.setBackground(bd);
            } else {
                iconView.setBackgroundDrawable(bd);
            }
        } else {
            // A path containing "<package>_<uid>" is evicted from the memory cache first, so a
            // regenerated file is read again instead of the old bitmap.
            if (appIconPath != null
                    && appIconPath.contains(appInfo.getAppPackageName() + "_" + appInfo.getUid())) {
                ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                if (imageLoader != null) {
                    MemoryCacheUtils.removeFromCache("file://" + appIconPath, imageLoader.getMemoryCache());
                }
            }
            // Loads the file with default_icon as placeholder; the callback repeats the icon
            // store, the update tint and the counter badge once the bitmap arrives.
            ImageLoaderUtil.displayImageBg(mContext, "file://" + appIconPath, new ImageViewAware(iconView), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    BitmapDrawable bd = new BitmapDrawable(bmp);
                    appInfo.setIcon(bmp);
                    handleUpdate(appInfo, bd);
                    if (lockIcon != null) {
                        View v = lockIcon;
                        //更新计数器
                        if (appInfo.count > 0) {
                            Bitmap bm = ApkInfoHelper.makeNumberedIcon(ApkInfoHelper.getCachedIcon(bd, appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                            if (Build.VERSION.SDK_INT >= 16) {
                                v.setBackground(bitmapDrawable);
                            } else {
                                v.setBackgroundDrawable(bitmapDrawable);
                            }
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, 0, 0, ResourceUtil.getDrawableId(mContext, "default_icon"), true);
        }
        // update badge
        if (lockIcon != null) {
            // Counter badge: when count is above 0, makeNumberedIcon draws the number over the
            // cached icon into lockIcon; otherwise lockIcon is hidden.
            if (appInfo.count > 0) {
                //更新计数器
                Bitmap bm = ApkInfoHelper.makeNumberedIcon(ApkInfoHelper.getCachedIcon(bd, appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                if (Build.VERSION.SDK_INT >= 16) {
                    lockIcon.setBackground(bitmapDrawable);
                } else {
                    lockIcon.setBackgroundDrawable(bitmapDrawable);
                }
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }
        }
        // Tap handler for an app cell.
        mLastUserView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {


                // After the app was killed, the notification guideline may take the tap instead.
                if (KilledAppChecker.isKilled(mContext) && mFragment != null) {
                    mFragment.clickedView = v;
                    if (GlobalConfig.enabled &&
                            GuidelineHelper.showNotificationGuideline(mFragment.getActivity())) {
                        return;
                    }
                }
                // Preselected entries skip the block check.
                if (!selected && ClickGuard.isBlocked(mContext)) {
                    return;
                }
                isClicked = true;

                if (mContext != null) {
                    SharedPreferences sp2 = mContext.getSharedPreferences("isClickTime", 0);
                    SharedPreferences.Editor editor = sp2.edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.commit();
                }
                // In delete mode a tap uninstalls only in private mode; otherwise it does nothing.
                if (isDeleState) {
                    if (isPrivate) {
                        AppUninstaller uninstallHelper = new AppUninstaller();
                        uninstallHelper.init(mContext, AppShortcutGridAdapter.this, getAppInfoList(), offLineData);
                        uninstallHelper.confirmUninstall(appInfo);
                    }
                    return;
                }
                // Outside private mode the multi-app check can stop the launch; when its callback
                // reports true the entry is removed and the grid rebinds.
                if (!isPrivate) {
                    boolean canLaunch = MultiAppStatusHelper.getInstance().checkMultiAppInstalled(mContext, appInfo, new MultiAppStatusHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                mAppList.remove(appInfo);
                                notifyData();
                            }
                        }
                    });
                    if (!canLaunch) {
                        return;
                    }
                }

                AnimationManager animationManager = AnimationManager.getInstance();
                // Preselected entry: clears the pending and preselect state, broadcasts the list
                // action with the package and uid, starts the cell animation, and starts the
                // global one 500 ms later.
                if (selected) {
                    animationManager.pending = false;
                    appInfo.setPreToList(false);
                    Intent intent = new Intent(mContext.getPackageName() + VersionManager.dlistAction);
                    intent.putExtra("type", com.mibelor.maid.VersionManager.maxRetry);
                    intent.putExtra("user", appInfo.getUid());
                    intent.putExtra("pkg", appInfo.getAppPackageName());
                    mContext.sendBroadcast(intent);
                    animationManager.startAnimation(mContext, rootView, actionIcon, badge);
                    mHandler.removeMessages(MSG_DELAY_START_ANIMATION);
                    Message message = mHandler.obtainMessage(MSG_DELAY_START_ANIMATION);
                    mHandler.sendMessageDelayed(message, 500);
                } else {
                    // Entries that need the import login ensure a fixed companion package is
                    // prepared first. When it is installed from the inner APK, the normal checks
                    // follow; otherwise the target app is stopped and rebuilt from that APK on an
                    // IO thread before continuing.
                    boolean importLogin = ArmAppManager.isImportWxLogin(mContext, appInfo.getAppPackageName(), 0);
                    Log.d("AppShortcutGridAdapter", "onClick: importLogin = " + importLogin);
                    if (importLogin) {
                        ArmAppManager.getInstance().checkHasArmInfo(mContext, new ArmAppManager.CheckCallback() {
                            @Override
                            public void onSuccess() {
                                ArmBean downloadTask = ArmAppManager.findArmBean(mContext, "com.tencent.mm");
                                if (downloadTask != null) {
                                    ArmAppManager.setInstallMode(0);
                                    ArmAppManager.prepareArmAppWithCheck(mContext, downloadTask, true, appInfo, new ArmAppManager.InstallCallback() {
                                        @Override
                                        public void onSuccess() {
                                            PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(0, "com.tencent.mm", 0);
                                            Log.d("AppShortcutGridAdapter", "onSuccess: packageInfo = " + packageInfo);

                                            // The companion is already installed from the inner
                                            // APK, so no rebuild is needed.
                                            if (packageInfo != null && TextUtils.equals(packageInfo.applicationInfo.sourceDir,
                                                    ArmAppManager.getInnerApkPath(mContext, "com.tencent.mm"))) {
                                                afterCheckImportLogin(v, appInfo, position);

                                            } else {
                                                PlatformSdk.getInstance().stopApp(mContext, appInfo.getAppPackageName(), appInfo.getUid());
                                                checkAnimation(appInfo, v);
                                                ThreadPoolUtil.executeIo(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String savePath = ArmAppManager.getInnerApkPath(mContext, "com.tencent.mm");
                                                        boolean ret = PlatformSdk.getInstance().makeAppCacheNew(mContext, savePath, true, 0, false);
                                                        Log.d("AppShortcutGridAdapter", "run: ret = " + ret);
                                                        if (ret) {
                                                            VersionManager instance = VersionManager.getInstance();
                                                            instance.init(mContext);
                                                            // After a rebuild, an entry already in the list is
                                                            // updated to point at the inner APK with status 1
                                                            // and the SD-card flag set.
                                                            if (instance.existsInAppList("com.tencent.mm", 1, 0, 0)) {
                                                                ArmAppManager.deleteApk("com.tencent.mm");
                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("savepath", savePath);
                                                                params.put("dstatus", String.valueOf(1));
                                                                params.put("importFromSdCard", String.valueOf(true));
                                                                Log.d("AppShortcutGridAdapter", "run: savePath = " + savePath + ", true");
                                                                instance.requestWithParamsFlag("", "com.tencent.mm", params, instance.getSavePathByType(appInfo.getUid()), true);
                                                                appInfo.setPath(savePath);
                                                            }
                                                            // The follow-up is posted to mHandler so the launch
                                                            // and its views run on the handler thread; when the
                                                            // rebuild fails nothing further happens.
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    afterCheckImportLogin(v, appInfo, position);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailed(String reason) {
                                            afterCheckImportLogin(v, appInfo, position);
                                        }
                                    });
                                } else {
                                    afterCheckImportLogin(v, appInfo, position);

                                }
                            }


                            @Override
                            public void onFailed(String error) {
                                Log.d("AppShortcutGridAdapter", "onFailed: " + error);
                                afterCheckImportLogin(v, appInfo, position);
                            }
                        });
                    } else {
                        afterCheckImportLogin(v, appInfo, position);
                    }

                }
                return;
            }

        });

        ImageView badge2 = holder.badgeTwo;
        // The edit hint badge shows only while iconHintState is 0.
        int paraTwo = AppConfig.iconHintState;
        if (paraTwo == 0) {//判断参数配置
            int resId = mContext.getResources().getIdentifier("edit_icon_position_hint", "drawable", packageName);
            badge2.setImageDrawable(mContext.getResources().getDrawable(resId));
            badge2.setVisibility(View.VISIBLE);
        } else {
            badge2.setVisibility(View.GONE);
        }
        // In private mode the same badge becomes the delete badge, shaking together with the icon
        // while delete mode is on.
        if (isPrivate) {
            if (isDeleState) {
                int resId = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
                badge2.setImageDrawable(mContext.getResources().getDrawable(resId));
                badge2.setVisibility(View.VISIBLE);
                int shake = mContext.getResources().getIdentifier("shake", "anim", packageName);
                holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
                badge2.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
            } else {
                int resId = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
                badge2.setImageDrawable(mContext.getResources().getDrawable(resId));
                badge2.setVisibility(View.GONE);
                badge2.clearAnimation();
                holder.icon.clearAnimation();
            }
        }
        mLastUserView.setLongClickable(true);
        // Long press: in delete mode it shows a hint toast; in private mode it enters delete mode;
        // otherwise it opens the custom popup for this entry. The event is consumed in every case.
        mLastUserView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isDeleState) {
                    int resId = mContext.getResources().getIdentifier("delete_status_hint", "string", mContext.getPackageName());
                    if (resId > 0)
                        ToastUtil.showResource(mContext, resId, ToastUtil.DEFAULT_DURATION);
                    return true;
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return true;
                }
                if (isPrivate) {
                    isDeleState = true;
                    if (mContext instanceof DeleteModeHost) {
                        ((DeleteModeHost) mContext).setDeleteState(true);
                    }
                    StatReporter.report(mContext, "460", appInfo.getAppPackageName(), "app_press",
                            "1", "1", null);
                    notifyDataSetChanged();
                } else {
                    mCustomPopupWindow.show(mContext, v, position, appInfo, AppShortcutGridAdapter.this);
                }
                return true;
            }
        });

    }



    /**
     * Sets the default icon as the view's background, scaled to w_app and rounded with
     * round_radius.
     */
    private void getdefaultIcon(ImageView view) {
        int r = mContext.getResources().getIdentifier("default_icon", "drawable", mContext
                .getPackageName());
        Drawable defaultIcon = null;
        if (r > 0) {
            defaultIcon = mContext.getResources().getDrawable(r);
        }
        if (null != view) {
            Bitmap bitmap = ApkInfoHelper.drawableToBitmap(defaultIcon);
            int width_drawable = ResourceUtil.getDimension(mContext, "w_app");
            bitmap = ResourceUtil.scaleBitmap(mContext, bitmap, width_drawable, width_drawable);

            int radius = ResourceUtil.getDimension(mContext, "round_radius");
            bitmap = ResourceUtil.roundBitmap(bitmap, radius, radius);
            if (bitmap != null) {
                defaultIcon = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            BackgroundHelper.setBackground(view, defaultIcon);
        }

    }


    /**
     * Tints the icon grey while the package is flagged in "pkgUpdateInfo" and the last update
     * started less than 60 s ago. startApp checks the same pair and refuses the start during that
     * window, so the grey icon marks an app that cannot start yet.
     */
    private void handleUpdate(AppInfo appInfo, BitmapDrawable bd) {
        if (mContext == null) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("pkgUpdateInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean hasUpdate = sp.getBoolean(appInfo.getAppPackageName(), false);
        long previousClickTime = sp.getLong("updateTime", 0);
        if (hasUpdate && Math.abs(System.currentTimeMillis() - previousClickTime) < 60 * 1000) {
            bd.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }


    /**
     * Opens a web-link ad. icon is the dot to hide; offLineAdName is the alternate icon path and
     * activityIconChanges the image view that shows it. It records the click, opens the link page,
     * may swap the icon, and refreshes the app list in the background.
     */
    private void iconClick(ImageView icon, int position, boolean isVisableOffLineAd, String offLineAdName, ImageView activityIconChanges, Bitmap bitmap) {
        icon.setVisibility(View.GONE);
        if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
            addClickOfflineName(offLineData.get(position).getAppName());
        }
        offLineAppInfo = offLineData.get(position);
        String url = offLineAppInfo.getUrl();
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        if (url != null) {
            // Unescapes HTML ampersands: "a=1&amp;b=2" becomes "a=1&b=2".
            url = url.replaceAll("&amp;", "&");
        }
        intent.putExtra("click_url", url);
        intent.putExtra("isRedPocketPage", true);
        mContext.startActivity(intent);
        // The first click since the last bind, while the normal icon was showing and an alternate
        // exists, swaps in the alternate and stores the time that checkNeedReplaceIcon compares
        // against.
        if (!hasClicked && isVisableOffLineAd && !TextUtils.isEmpty(offLineAdName)) {


            //图标变化
            showIconView(activityIconChanges, offLineAdName, bitmap);

            //记录时间
            SharedPreferences sp = mContext.getSharedPreferences("adSwitcherTime", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor ed = sp.edit();
            ed.putLong("last_icon_click_time",System.currentTimeMillis());
            ed.commit();

            hasClicked = true;
        }

        // Counts this click under status 8 for the game.
        if (statistics != null) {
            statistics.setIconStatusCount(offLineAppInfo.getGameId(), 8, statistics.getIconStatusCount(offLineAppInfo.getGameId(), 8) + 1);
        } else {
            SettingStore statistics = SettingStoreFactory.getStore();
            statistics.init(mContext);
            statistics.setIconStatusCount(offLineAppInfo.getGameId(), 8, statistics.getIconStatusCount(offLineAppInfo.getGameId(), 8) + 1);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int type = 1;
                // Asks for list type 3 in the main process and type 1 elsewhere, with 30 s
                // timeouts, then broadcasts "<host>iconClickUrl".
                if (ProcessUtil.isMainProcess()) {
                    type = 3;
                }
                VersionManager instance = VersionManager.getInstance();
                instance.init(mContext);
                instance.getAppListPage(type, 30 * 1000, 30 * 1000);
                if (mContext != null) {
                    Intent intent = new Intent(mContext.getPackageName() + "iconClickUrl");
                    mContext.sendBroadcast(intent);
                }
            }
        }).start();

    }



    /**
     * 用户是否已经点击图标
     */
    private boolean isClickedActivityIcon(String iconName){

        // Exact match against the ';'-separated entries: "12;15" matches "15" but not "1". An
        // empty store gives false.
        boolean isClickedActivityIcon = false;

        String activityNames = PrefsUtil.getSpString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d("AppShortcutGridAdapter", "activityNames = " + activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            String[] activityNameArray = activityNames.split(";");
            if (activityNameArray != null) {
                for (String item : activityNameArray) {
                    if (iconName.equals(item)) {
                        isClickedActivityIcon = true;
                        break;
                    }
                }
            }
        }


        return isClickedActivityIcon;


    }


    /**
     * Exact match against the ';'-separated clicked names; a missing store gives false.
     */
    private boolean isClickedOffLineAd(String offLineAdName) {
        boolean isClickedOffLineAd = false;
        String activityName = spOffLineAd.getString("offLineAdNames", null);
        if (activityName != null) {
            String[] names = activityName.split(";");
            if (names != null) {
                for (String item : names) {
                    if (offLineAdName.equals(item)) {
                        isClickedOffLineAd = true;
                        break;
                    }
                }
            }
        }
        return isClickedOffLineAd;
    }


    /**
     * Same as isClickedOffLineAd for the CC store; a null name or a missing store gives false.
     */
    private boolean isClickedOffLineAdCc(String offLineAdName) {
        boolean isClickedOffLineAdCc = false;
        String activityName = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "5445 name:" + offLineAdName + " adNames:" + activityName);
        if (activityName != null && offLineAdName != null) {
            String[] names = activityName.split(";");
            if (names != null) {
                for (String item : names) {
                    if (offLineAdName.equals(item)) {
                        isClickedOffLineAdCc = true;
                        break;
                    }
                }
            }
        }
        return isClickedOffLineAdCc;
    }


    /**
     * Shows the mobile-data prompt (type 0).
     */
    private void showAdToastDialog(AppInfo fullAppInfo) {
        showAdToastDialog(fullAppInfo, 0);
    }


    /**
     * Builds the download confirmation once and keeps it in updateDialog. type only affects the
     * body text while the dialog is being built: 1 gives "download_confirm", others
     * "new_no_wifi_ad_download". The window spans the full display.
     */
    private void showAdToastDialog(final AppInfo fullAppInfo, int type) {
        if (updateDialog == null) {
            ViewGroup layout = (ViewGroup) ResourceUtil.inflateLayout(mContext, "dialog_update_version");

            View ll_UpdateVersion = layout.findViewById(mContext.getResources().getIdentifier("ll_UpdateVersion", "id", mContext.getPackageName()));
            final int bgId = mContext.getResources().getIdentifier("dr_border_dialog", "drawable", mContext.getPackageName());
            if (bgId != 0) BackgroundHelper.setBackgroundDrawable(bgId, ll_UpdateVersion,
                    mContext.getResources());

            int idIsCan = ResourceUtil.getIdRes(mContext, "tv_UpdateVersion_title");
            if (idIsCan != 0) {
                TextView isCan = (TextView) layout.findViewById(idIsCan);
                final int idIsCanDesc = mContext.getResources().getIdentifier("ad_download", "string", mContext.getPackageName());
                if (idIsCanDesc != 0)
                    isCan.setText(idIsCanDesc);
            }

            int isWhatVersion = ResourceUtil.getIdRes(mContext, "tv_about_updateContent");
            if (isWhatVersion != 0) {
                TextView isWhat = (TextView) layout.findViewById(isWhatVersion);
                String key = type == 1 ? "download_confirm" : "new_no_wifi_ad_download";
                int idIsWhatDesc = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
                if (idIsWhatDesc != 0)
                    isWhat.setText(idIsWhatDesc);
            }

            int cancel_window_id = ResourceUtil.getIdRes(mContext, "btn_about_noUpdate");
            if (cancel_window_id != 0) {
                TextView notupdate = (TextView) layout.findViewById(cancel_window_id);
                final int notupdate_window_id2 = mContext.getResources().getIdentifier("exit_dialog_no", "string", mContext.getPackageName());
                if (notupdate_window_id2 != 0)
                    notupdate.setText(notupdate_window_id2);
                notupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                });
            }

            int updateId = ResourceUtil.getIdRes(mContext, "btn_about_yesUpdate");
            if (updateId != 0) {
                TextView isupdate = (TextView) layout.findViewById(updateId);
                final int isupdate_window_id2 = mContext.getResources().getIdentifier("exit_dialog_yes", "string", mContext.getPackageName());
                if (isupdate_window_id2 != 0)
                    isupdate.setText(isupdate_window_id2);
                // Yes dismisses and starts the download with autoInstall true, which skips the
                // ad-flag check in startDownloadApk, so this dialog is not opened again by that
                // call.
                isupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                            startDownloadApk(fullAppInfo,true);
                        }
                    }
                });
            }

            layout.setBackgroundColor(mContext.getResources().getColor(
                    mContext.getResources().getIdentifier("transparent", "color", mContext.getPackageName())
            ));
            int ogs_ext_dialog_green = mContext.getResources().getIdentifier("pay_custom_dialog_theme", "style", mContext.getPackageName());
            updateDialog = new Dialog(mContext,ogs_ext_dialog_green );
            updateDialog.setContentView(layout);
            Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager windowManager = (WindowManager)
                    layout.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        // Shown only when not already showing and the host Activity is not finishing.
        if (!updateDialog.isShowing() && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            updateDialog.show();
        }

    }


    /**
     * Shows filePath in imageView. Order: the animator's cached file icon, the given bitmap, the
     * image loader's bitmap, and finally the default icon with an async load for http paths. A
     * null path leaves the view unchanged.
     */
    private void showIconView(ImageView imageView, String filePath, Bitmap bitmap) {
        if (filePath != null) {
            Bitmap decodeFile = IconAnimator.loadCachedIcon(filePath);
            if (decodeFile != null) {
                imageView.setImageBitmap(decodeFile);
            } else {
                if (bitmap == null) {
                    bitmap = ImageLoaderUtil.getInstance().getBitmap(filePath);
                    if (bitmap == null) {
                        getdefaultIcon(imageView);
                        imageView.setImageDrawable(null);
                        if (filePath != null && filePath.toLowerCase().startsWith("http")) {
                            ImageLoaderUtil.getInstance().displayImage(mContext,
                                    filePath, imageView, true, false);
                        }
                        return;
                    }
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    private Bitmap mixedIconWithCorner(Bitmap bg, Bitmap fg) {
        final Resources resources = ResourceUtil.getResources(mContext);
        int resId = resources.getIdentifier("icon", "drawable", mContext.getPackageName());
        int iconWidth = resources.getDrawable(resId).getIntrinsicWidth();

        int bgRadius;
        if (Build.VERSION.SDK_INT > 10) {
            ActivityManager manager1 =
                    (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            bgRadius = manager1.getLauncherLargeIconSize();
        } else {
            bgRadius = 72;
        }

        if (iconWidth > bgRadius && bg.getWidth() != bgRadius)  {
            bgRadius = iconWidth;
            if (bgRadius >= bg.getWidth()) {
                bgRadius = bg.getWidth();
            }

            bgRadius = bgRadius - 10;
        }

        int bmpSize = bgRadius + 10;

        Bitmap rtBmp = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rtBmp);

        Rect bgRect = new Rect(5, 5, rtBmp.getWidth() - 5, rtBmp.getHeight() - 5);
        Rect bgSrcRect = new Rect(0, 0, rtBmp.getWidth(), rtBmp.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        double w = (double) rtBmp.getWidth();
        Rect fgSrcRect = new Rect(0, 0, fg.getWidth(), fg.getHeight());
        int fgRadius = bgRadius * 5 / 18;

        Rect fgDstRect = new Rect(0, 0, fgRadius, fgRadius);
        Bitmap mixedBmp = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mixedBmp);

        int left = (int) ((bgRadius - (int)(w / 2.4) * 2) / 2);
        canvas.drawBitmap(bg, bgSrcRect, bgRect, paint);
        canvas.drawBitmap(fg, fgSrcRect, fgDstRect, paint);
        canvas.drawBitmap(rtBmp, left, left, paint);
        rtBmp.recycle();

        return mixedBmp;
    }


    private void updateData() {
        this.notifyDataSetChanged();
    }


    /**
     * Reinstalls the app from path when the copy installed for its uid is missing or comes from
     * another file, then starts it; a matching install starts at once. The rebuild runs on an IO
     * thread, and the start is posted back through mHandler only when the rebuild succeeds.
     */
    private void reInstallArmBean(final String path, final AppInfo appItem, final View v,final int pos){
        String packageName = "";
        PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(appItem.getUid(), appItem.getAppPackageName(), 0);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            packageName = packageInfo.applicationInfo.sourceDir;
        }
        Log.d("AppShortcutGridAdapter", "onSuccess: packageInfo = " + packageName);
        if (packageInfo == null || !TextUtils.equals(packageInfo.applicationInfo.sourceDir, path)) {   //当次备份安装生成bean跟上次不一样时强行进行安装
            PlatformSdk.getInstance().stopApp(mContext, appItem.getAppPackageName(), appItem.getUid());
            checkAnimation(appItem, v);
            ThreadPoolUtil.executeIo(new Runnable() {
                @Override
                public void run() {
                    boolean ret = PlatformSdk.getInstance().makeAppCacheNew(mContext, path, true, appItem.getUid(), false);
                    Log.d("AppShortcutGridAdapter", "reInstallArmBean: ret = " + ret);
                    if (ret) {
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(mContext);
                        // The list query uses 1 in private mode and -1 otherwise; a hit updates
                        // the stored record to the new path with status 1 and the SD-card flag.
                        boolean contains = versionManager.existsInAppList(appItem.getAppPackageName(),
                                isPrivate ? 1 : -1, 0, 0);
                        if (contains) {
                            if (isPrivate) {
                                ArmAppManager.deleteApk("com.tencent.mm");
                            }
                            Map<String, String> infoMap = new HashMap<String, String>();
                            infoMap.put("savepath", path);
                            infoMap.put("dstatus", String.valueOf(1));
                            infoMap.put("importFromSdCard", String.valueOf(true));
                            Log.d("AppShortcutGridAdapter", "run: savePath = " + path + ", " + true);
                            versionManager.editAppListFileDetail2("", appItem.getAppPackageName(), infoMap,
                                    versionManager.getSavePathByType(appItem.getUid()), true);
                            appItem.setPath(path);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                forStartApp(v, appItem, pos);
                            }
                        });
                    }
                }
            });

        } else { //当前安装的bean与之前的相同就直接打开
            forStartApp(v, appItem, pos);
        }
    }


    private void showUploadProgress() {
        mPd = new ProgressDialog(mContext);
        String trres = mContext.getResources().getString(mContext.getResources().getIdentifier("upload", "string", mContext.getPackageName()));
        mPd.setTitle(trres);

        trres = mContext.getResources().getString(mContext.getResources().getIdentifier("uploading", "string", mContext.getPackageName()));
        mPd.setMessage(trres);

        mPd.setCancelable(false);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPd.setIndeterminate(false);
        mPd.show();
    }


    /**
     * Start used after the splash flow; it goes through startGame, so the engine, lock and
     * speed-mode checks still apply.
     */
    private void startGameNew(AppInfo fullAppInfo, View v) {
        Log.v("AppShortcutGridAdapter", "fullAppInfo:" + fullAppInfo.getAppPackageName());
        final String gPackageName = fullAppInfo.getAppPackageName();

        PlatformSdk.getInstance().isPkgRunning(gPackageName);
        startGame(fullAppInfo);
    }


    /**
     * Asks whether to pay for the game. The price is stored in cents and shown with two decimals:
     * 1990 becomes "19.90". Declining finishes a ShortcutActivity host; a missing record shows
     * nothing.
     */
    private void showNeedPayDialog(final AppInfo appItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String packageName = mContext.getPackageName();
        final GameInfo gameInfo = mGameDetailMap.get(appItem.getAppPackageName());
        if(gameInfo == null){
        	return;
        }
        long cost = gameInfo.price;
        DecimalFormat df = new DecimalFormat("######0.00");
        double tmp = Double.parseDouble("" + cost) / 100;

        String pkgsize = df.format(tmp);

        int messageResId = mContext.getResources().getIdentifier("hint", "string", packageName);
        builder.setMessage(mContext.getResources().getString(messageResId));

        int kxhint_title_id = mContext.getResources().getIdentifier("pay_dialog_title", "string", packageName);
        builder.setTitle(mContext.getString(kxhint_title_id) + "(" + pkgsize + "元 )?");

        int button2Id = mContext.getResources().getIdentifier("pay_yes", "string", packageName);
        builder.setPositiveButton(mContext.getResources().getString(button2Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pay(gameInfo);
            }
        });

        int button3Id = mContext.getResources().getIdentifier("pay_no", "string", mContext.getPackageName());
        builder.setNegativeButton(mContext.getResources().getString(button3Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mContext instanceof ShortcutActivity) {
                    ((ShortcutActivity) mContext).finish();
                }
            }
        });

        Dialog needPayDialog = builder.create();
        Activity activityTemp = ((Activity) mContext);
        if (!needPayDialog.isShowing() && !activityTemp.isFinishing()) {
            needPayDialog.show();
        } else {
            Log.d("AppShortcutGridAdapter", "not showing ");
        }

    }


    private void pay(GameInfo gameInfo) {
    }


    /**
     * Offers an update showing the download size in MB: 5 242 880 bytes is "5.00", and a game not
     * found shows "0.00". Yes queues the update download and still starts the current version; No
     * starts it directly.
     */
    private void showNeedUpdateDialog(final AppInfo appItem) {
        final String gid = appItem.getGameId();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String packageName = mContext.getPackageName();

        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(mContext);
        List<GameInfo> gameList = versionManager.getAppInfoList();
        GameInfo gameInfo = null;
        for (GameInfo gameInfo2 : gameList) {
            Log.d("AppShortcutGridAdapter", "Gamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
            if (gid == null || !gid.equals(gameInfo2.gameId)) {
                continue;
            }
            gameInfo = gameInfo2;
            Log.d("AppShortcutGridAdapter", "find gameGamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
            break;
        }

        long cost = 0;
        if (gameInfo != null) {
            cost = gameInfo.size;
        }
        DecimalFormat df = new DecimalFormat("######0.00");
        double tmp = Double.parseDouble("" + cost) / 1048576;

        String pkgsize = df.format(tmp);

        int messageResId = mContext.getResources().getIdentifier("hint", "string", packageName);
        builder.setMessage(mContext.getResources().getString(messageResId));

        int kxhint_title_id = mContext.getResources().getIdentifier("update_dialog_title", "string", packageName);
        builder.setTitle(mContext.getString(kxhint_title_id) + "(" + pkgsize + "M )?");

        int button2Id = mContext.getResources().getIdentifier("update_yes", "string", packageName);
        Log.d("AppShortcutGridAdapter", "name = + " + appItem.getAppName() + "  gid ==== " + gid);
        builder.setPositiveButton(mContext.getResources().getString(button2Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(mContext);
                List<GameInfo> gameList = versionManager.getAppInfoList();
                GameInfo gameInfo = null;
                for (GameInfo gameInfo2 : gameList) {
                    Log.d("AppShortcutGridAdapter", "Gamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
                    if (gid == null || !gid.equals(gameInfo2.gameId)) {
                        continue;
                    }
                    gameInfo = gameInfo2;
                    Log.d("AppShortcutGridAdapter", "find gameGamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
                    break;
                }

                if(gameInfo != null) {
                    String gameLibPath = "";
                    // Config path: gameType 0 uses the savePath directory ("/s/g/a.jar" with lib
                    // "g" gives "/s/g/g.cfg"); other types use the part before "jar/" plus
                    // "downloading/" ("/s/jar/a.jar" gives "/s/downloading/g.cfg").
                    if (gameInfo.gameType == 0) {
                        gameLibPath = gameInfo.savePath.substring(0, gameInfo.savePath.lastIndexOf("/")) + "/" + gameInfo.gameLib + ".cfg";
                    } else {
                        gameLibPath = gameInfo.savePath.substring(0, gameInfo.savePath.indexOf("jar/")) + "downloading" + "/" + gameInfo.gameLib + ".cfg";
                    }
                    if(!new File(gameLibPath).exists()){
                        versionManager.writeGameInfoFile(gameLibPath, gameInfo);
                    }
                    Intent tpIntent = new Intent(mContext.getPackageName()+".action.downloadcomp");
                    tpIntent.putExtra("gameid", gameInfo.gameId);
                    tpIntent.putExtra("version", gameInfo.version);
                    tpIntent.putExtra("level", gameInfo.level);
                    tpIntent.putExtra("forceUpdate", gameInfo.forceUpdate);
                    tpIntent.putExtra("gamename", gameInfo.gameName);
                    tpIntent.putExtra("gamelib", gameInfo.gameLib);
                    tpIntent.putExtra("urlpath", gameInfo.urlPath);
                    tpIntent.putExtra("gametype", gameInfo.gameType);
                    tpIntent.putExtra("savePath", gameInfo.savePath);
                    tpIntent.putExtra("patch", gameInfo.patch);
                    tpIntent.putExtra("omd5", gameInfo.omd5);
                    tpIntent.putExtra("nmd5", gameInfo.nmd5);
                    tpIntent.putExtra("dmd5", gameInfo.dmd5);
                    tpIntent.putExtra("autodl", false);
                    int flag = gameInfo.flag;
                    // Bit 4 is added to the game's flag for this request.
                    flag |= 4;
                    tpIntent.putExtra("flag",flag);
                    tpIntent.putExtra("notifytitle",gameInfo.notifyTitle);
                    tpIntent.putExtra("notifymsg", gameInfo.notifyMsg);
                    // upgradeDownload is 2 for gameType 2 and 1 for the others.
                    int upgradeDownload = (gameInfo.gameType != 2) ? 1 : 2;
                    tpIntent.putExtra("upgradeDownload", upgradeDownload);
                    // Only non-http icon values are passed on.
                    if(gameInfo.iconUrl != null && !gameInfo.iconUrl.toLowerCase().startsWith("http")){
                        tpIntent.putExtra("iconurl", gameInfo.iconUrl);
                    }
                    tpIntent.setPackage(mContext.getPackageName());
                    mContext.startService(tpIntent);
                }
                startGame(appItem);
            }
        });

        int button3Id = mContext.getResources().getIdentifier("update_no", "string", mContext.getPackageName());
        builder.setNegativeButton(mContext.getResources().getString(button3Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startGame(appItem);
            }
        });

        Dialog alertDialog = builder.create();
        Activity activityTemp = ((Activity) mContext);
        if (!alertDialog.isShowing() && !activityTemp.isFinishing()) {
            alertDialog.show();
        } else {
            Log.d("AppShortcutGridAdapter", "not showing ");
        }
    }


    /**
     * Starts the package added by addApp once the add animation has finished: looks up its entry,
     * shows the launch window without an anchor, and runs startGame.
     */
    private void toStart(String packageName) {
        Log.d("AppShortcutGridAdapter", "toStart: packageName = " + packageName);
        InitialData initialData = InitialData.getInstance(mContext);
        final AppInfo fullAppInfo = initialData.getAppItem(
                -1,
                0,
                packageName);

        if (fullAppInfo != null) {
            checkAnimation(fullAppInfo, null);
            startGame(fullAppInfo);
        }
    }


    /**
     * Replaces the app list. The detail map is rebuilt from VersionManager (cid 0 or 1, not type
     * 4), then entries of list are kept when they are not duplicates by package, game type and uid
     * and are known to the map or have appType -1. The grid refreshes here only while
     * AppConfig.enabled is false.
     */
    @Override
    public void addList(List list) {
        boolean noData = (list == null || list.isEmpty());

        mGameDetailMap.clear();
        mAppList.clear();

        VersionManager vm = VersionManager.getInstance();
        vm.init(mContext);
        List<GameInfo> gls = vm.listAppInfos(false);
        for (GameInfo gameInfo : gls) {
            // 需要过滤。只把分类为0和1的显示出来，类型为4的也不显示。
            Log.d("AppShortcutGridAdapter", "addList()" + gameInfo.appName + "  CID = " + gameInfo.cid);
            if (((gameInfo.cid != 0) && (gameInfo.cid != 1)) || (gameInfo.type == 4)) {
                continue;
            }
            mGameDetailMap.put(gameInfo.packageName, gameInfo);
        }

        if (!noData) {
            boolean needAdd = false;
            for (AppInfo toAddApp : (List<AppInfo>) list) {

                needAdd = false;

                // needAdd actually flags a duplicate. mAppList was cleared above, so this only
                // catches repeats within list itself: [A uid0, A uid0, B uid1] keeps A and B.
                for (AppInfo ele : (List<AppInfo>) mAppList) {
                    if (ele.getAppPackageName().equals(toAddApp.getAppPackageName())
                            && ele.getGameType().equals(toAddApp.getGameType())
                            && ele.getUid() == toAddApp.getUid()) {
                        needAdd = true;
                    }
                }
                if (!needAdd && (mGameDetailMap.containsKey(toAddApp.getAppPackageName()) || toAddApp.appType == -1)) {
                    mAppList.add(toAddApp);
                }
            }
        }

        if (!AppConfig.enabled) {
            this.notifyDataSetChanged();
        }
    }


    /**
     * Empties the app list and refreshes; recommendations and ads are left in place.
     */
    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
            this.notifyDataSetChanged();
        }
    }


    /**
     * Returns false here, so startApp moves past its pay check.
     */
    public boolean checkNeedPay(AppInfo appEntry) {
        return false;
    }


    @Override
    public DataChangeListener getDataChangeListener() {
        return mDataListener;
    }


    public IconAnimator getIconAnimation() {
        if (iconAnimation != null) {
            return iconAnimation;
        }
        return null;
    }


    /**
     * 获取快捷栏已安装的app的包名称列表
     *
     * @return
     */
    public ArrayList getAppPackageNameList() {
        // Package names in grid order; an app cloned under two uids appears twice.
        if (mAppList == null) {
            return null;
        }

        ArrayList packageNameList = new ArrayList();
        for (AppInfo ele : (List<AppInfo>) mAppList) {
            packageNameList.add(ele.getAppPackageName());
        }
        return packageNameList;
    }


    /**
     * 获取游戏列表
     *
     * @return
     */
    public List getAppInfoList() {
        // Returns the live list, not a copy, so changes made through it show on the next refresh.
        return mAppList;
    }


    /**
     * Sum of every section: apps, the secret, add and share tiles, recommendations while enabled,
     * try-luck, both ad lists while enabled, and activity icons. Example: 4 apps, secret, add
     * tile, 3 recommendations, try-luck, 2 offline ads and 1 activity icon give 4+1+1+3+1+2+1 =
     * 13.
     */
    @Override
    public int getCount() {
        int num = mAppList.size();
        if (needAddPriv) {
            num++;
        }

        if (needAddPlus) {
            num++;
        }

        if (needAddShare) {
            num++;
        }

        if (recommNum != null && needRecomm) {
            num += recommNum.size();
        }

        if (needTryLuck) {
            num++;
        }
        if (needAdv) {
            if (offLineData != null && offLineData.size() > 0) {
                num += offLineData.size();
            }
        }
        if (needAdvCc) {
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                num += offLineDataCc.size();
            }
        }

        num += checkList(activityIconList);
        // 返回
        return num;
    }


    /**
     * Returns an AppInfo only for app positions, shifted by one when the secret cell is at
     * position 0: with it, position 1 is the first app. All other positions give null.
     */
    @Override
    public Object getItem(int position) {
        if (needAddPriv && position == 0) {
            return null;
        }

        if ((position < mAppList.size() + (needAddPriv ? 1 : 0))) {
            return mAppList.get(needAddPriv ? (position - 1) : position);
        }

        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Section order: secret, apps, recommendations, activity icons, CC ads, offline ads, try-luck,
     * add, and share last. With the getCount example: 0 secret, 1-4 apps, 5-7 recommendations, 8
     * activity, 9-10 ads, 11 try-luck, 12 add. Positions past every section fall to SHARE_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (needAddPriv && (position == 0)) {
            return TYPE_SECRET;
        }

        // data
        if ((position < mAppList.size() + (needAddPriv ? 1 : 0))) {
            return USE_TYPE;
        }
        // recommend
        if (position < (checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0))) {
            return RECOMM_TYPE;
        }
        // activity
        if (position < (checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0) + checkList(activityIconList))) {
            return TYPE_ACTIVITY_ICON;
        }
        // adv CC
        if (needAdvCc && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc) + (needAddPriv ? 1 : 0)))) {
            return ADVCC_TYPE;
        }

        // adv
        if (needAdv && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needAddPriv ? 1 : 0) + checkList(offLineDataCc)))) {
            return ADV_TYPE;
        }

        // 幸运类型
        if (needTryLuck && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + 1 + checkList(offLineData) + (needAddPriv ? 1 : 0) + checkList(offLineDataCc)))) {
            return LUCK_TYPE;
        }

        // Plus条目
        if (needAddPlus && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + ((checkList(offLineData)) + ((needTryLuck) ? 1 : 0) + 1) + (needAddPriv ? 1 : 0) + checkList(offLineDataCc)))) {
            return ADD_TYPE;
        }
        return SHARE_TYPE;
    }


    /**
     * 获取目标类型条目在当前列表的起点，该起点未必和Item的GirdView中的View的位置一致，但是至少和Adapter中getView方法的Position参数值相等。
     *
     * @param typeId
     * @return
     */
    public int getItemViewStartIndexByType(int typeId) {
        // Start indices for the getCount example: apps 1, recommendations 5, activity 8, CC 9,
        // offline ads 9 (no CC entries), try-luck 11, add 12, share 13; an unknown type gives -1.
        // These must follow the same order as getItemViewType.
        int startInx = -1;
        switch (typeId) {

            case USE_TYPE: {
                startInx = (needAddPriv ? 1 : 0);
                break;
            }
            case RECOMM_TYPE: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList);
                break;
            }
            case ADV_TYPE: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc);
                break;
            }
            case LUCK_TYPE: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList)
                        + checkList(offLineDataCc) + checkList(offLineData);
                break;
            }
            case ADD_TYPE: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList)
                        + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0);
                break;
            }
            case SHARE_TYPE: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList)
                        + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1;
                break;
            }
            case TYPE_SECRET: {
                startInx = 0;
                break;
            }
            // CC类型广告
            case ADVCC_TYPE: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList);
                break;
            }
            case TYPE_ACTIVITY_ICON: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum);
                break;
            }
        }
        return startInx;
    }


    /**
     * 异步下载图片
     */
    public void downImg(final String download_url, final String targetFile) {
        // Drops the call when this URL is already being fetched.
        synchronized (mDownImagMap) {
            if (mDownImagMap.contains(download_url)) return;
            mDownImagMap.add(download_url);
        }

        Runnable r = new Runnable() {

            @Override
            public void run() {

            BufferedInputStream is = null;
            RandomAccessFile raf = null;
            HttpURLConnection connection = null;
            // All targets live in "<external storage>/proic"; data goes to "<target>.dload" first
            // and is renamed when complete.
            String downloadTmpDir = Environment.getExternalStorageDirectory().getPath() + "/proic";
            String path = targetFile;
            String tmpFilePath = path + ".dload";

            try {

                // 创建下载路径
                new File(downloadTmpDir).mkdirs();

                File localFile = new File(tmpFilePath);
                File destFile = new File(path);

                URL url = new URL(download_url);
                connection = (HttpURLConnection) url.openConnection();
                // 设置连接时间
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                // Identity encoding keeps Content-Length equal to the bytes written, which the
                // resume logic compares against file lengths.
                connection.setRequestProperty("Accept-Encoding", "identity");

                // 计数器，用来计算当前下载了多少
                int doneBytes = 0;
                // 文件总大小
                int totalBytes = 0;
                int progress = 0;

                // 从上次下载位置开始
                if (localFile.exists()) {
                    // 断点续传
                    doneBytes = (int) localFile.length();
                    // A partial .dload resumes with a Range request from its length. Any answer
                    // other than 206 reconnects without Range: an equal full length means the part
                    // is complete and is renamed to the target; otherwise the part is deleted and
                    // the download restarts at 0.
                    connection.setRequestProperty("Range", "bytes=" + doneBytes + "-");
                    int res_code = connection.getResponseCode();
                    if (res_code != 206) {// 服务器不支持断点续传，从0开始下载
                        connection.disconnect();
                        // 重新连接
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        int last_total_bytes = connection.getContentLength();
                        if (doneBytes == last_total_bytes) {
                            // 说明该文件已下载成功
                            String tempstr = tmpFilePath.substring(0, tmpFilePath.lastIndexOf(".dload"));

                            // 删除原文件
                            File tmpFi = new File(tempstr);
                            tmpFi.delete();
                            // 覆盖文件
                            File overFile = new File(tmpFilePath);
                            overFile.renameTo(new File(tempstr));
                            connection.disconnect();
                            synchronized (mDownImagMap) {
                                mDownImagMap.remove(download_url);
                            }
                            return;
                        } else {
                            // The server sends the full body from byte zero, so the temp file is
                            // dropped and the download starts from zero.
                            if (doneBytes != last_total_bytes) {
                                // 文件损坏，删除后重新下载
                                localFile.delete();
                                doneBytes = 0;
                            }
                        }
                    }
                } else if (destFile.exists()) {
                    // 文件已经下载完成，判断是否需要断点下载
                    doneBytes = (int) destFile.length();
                    // With only the target present, the same Range probe is made; a non-206 answer
                    // with an equal length means the file is complete, and a different length
                    // deletes it and downloads again.
                    connection.setRequestProperty("Range", "bytes=" + doneBytes + "-");
                    int res_code = connection.getResponseCode();
                    if (res_code != 206) {// 服务器不支持断点续传，从0开始下载
                        connection.disconnect();
                        // 重新连接
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        int last_total_bytes = connection.getContentLength();
                        if (doneBytes == last_total_bytes) {
                            connection.disconnect();
                            // 說明文件的確已經下載完成，直接返回
                            synchronized (mDownImagMap) {
                                mDownImagMap.remove(download_url);
                            }
                            return;
                        } else {

                            // 文件被破坏，删除后重新下载
                            destFile.delete();
                            doneBytes = 0;
                        }
                    }
                }
                // 文件总大小
                totalBytes = connection.getContentLength() + doneBytes;
                is = new BufferedInputStream(connection.getInputStream());

                // Writes from offset doneBytes; when resuming, the total is the remaining
                // Content-Length plus doneBytes: 4000 stored and 6000 returned give 10 000.
                raf = new RandomAccessFile(localFile, "rw");
                // 移动到指定位置
                raf.seek(doneBytes);
                byte[] buffer = new byte[1024];
                // 读取长度
                int length = -1;
                // Copies the body in 1 KB chunks.
                while ((length = is.read(buffer)) != -1) {
                    // 累计读取大小
                    doneBytes += length;
                    raf.write(buffer, 0, length);
                    int progress_temp = (int) (((float) (doneBytes) / totalBytes) * 100);
                    if (progress_temp != progress) {
                        progress = progress_temp;
                    }
                }
                connection.disconnect();
                is.close();
                raf.close();
                // 覆盖文件
                String tempstr = tmpFilePath.substring(0, tmpFilePath.lastIndexOf(".dload"));

                // 删除原文件
                File tmpFi = new File(tempstr);
                tmpFi.delete();
                // 覆盖文件
                File overFile = new File(tmpFilePath);
                // The finished part replaces the target, which was deleted just before.
                overFile.renameTo(new File(tempstr));
            } catch (Exception e) {
                // On failure the .dload part stays for a later resume; finally still clears the
                // URL so the next bind can retry.
                e.printStackTrace();
                return;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e) {
                }

                // Runs on every exit, including the early returns above, so the URL never stays
                // blocked.
                synchronized (mDownImagMap) {
                    mDownImagMap.remove(download_url);
                }
            }
            }
        };

        new Thread(r).start();
    }


    /**
     * 获得启动器的包名
     *
     * @return 返回当前默认启动器的包名,没有找到为空字符串,已找到不为空
     */
    public String getLauncherPackageName(Context context) {
        // 通过Intent.CATEGORY_HOME获得当前启动器
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The framework answers the system package "android" when no default home is chosen, which
        // is reported as an empty string.
        intent.addCategory(Intent.CATEGORY_HOME);
        // 通过系统包管理器来解析Intent来获得ResolveInfo对象
        final ResolveInfo home = context.getPackageManager().resolveActivity(intent, 0);
        // 判断是不是启动器
        if (home.activityInfo == null || home.activityInfo.packageName.equals("android")) {
            return "";
        }
        return home.activityInfo.packageName;
    }


    /**
     * 获取不再提醒的设置
     */
    public int getNeverRemindSetting(String localPkg) {
        // Reads the never-remind record written by showPopupDialog, stored as "gid:A:B" entries
        // separated by ';'. A becomes bit 0 and B bit 1: for "12:1:0" and id "12" the digits after
        // the first and second colon give 1 | 0 << 1 = 1. A null id or no entry gives 0.
        if (localPkg == null)
            return 0;
        // 不再提醒的设置
        int neverRemindSettings = 0;
        int splitNum = 3;
        // 不再提醒的字串
        String key = null;
        SharedPreferences shortcutInfoSharedPreferences = mContext.getSharedPreferences("shortcutinfo", 0);
        if (shortcutInfoSharedPreferences != null) {
            key = shortcutInfoSharedPreferences.getString("pref_key_shortcut_games_never_remind", null);
            if (key != null) {
                if (key != null) {
                    int index = key.indexOf(localPkg);
                    int length = localPkg.length();
                    if (index >= 0) {
                        neverRemindSettings |= (Integer.parseInt(key.substring((index + length + 1), (index + length + 2))) | (Integer.parseInt(key.substring((index + length + splitNum), (index + length + splitNum + 1))) << 1));
                    }
                }
            }
        }
        Log.d("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
        return neverRemindSettings;
    }


    /**
     * 关闭PopupWindow
     *
     * @return
     */
    public boolean dismissPopWindow() {
        // True only when a showing popup was dismissed; the static reference is cleared then.
        if (mPopupWindow != null) {
            if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                return true;
            }
        }
        return false;
    }


    public boolean getIsShowDelete() {
        return isShowDelete;
    }


    public int getListType() {
        return mListType;
    }


    public List<AppInfo> getOffLineData() {
        return offLineData;
    }


    public List<NativeListAd> getNativeListAdCcList() {
        return nativeListAdCcList;
    }


    public int getAdSize() {
        return 0;
    }


    public List<AppInfo> getOffLineDataCc() {
        return offLineDataCc;
    }


    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }


    /**
     * Counts entries whose download status is not 0, 2 or 3. In embed mode (mInApk 1), packages
     * contained in the extracted components string are skipped; the match is a substring test on
     * that string.
     */
    public int deletabaleItemCount() {
        if (mAppList == null) {
            return 0;
        }

        String ex_components = "";
        mContext.getSharedPreferences("platform", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)).getInt("mode", 0);
        // 如果是内嵌模式，需要去掉内置的游戏。
        if (mInApk == 1) {
            ex_components = mContext.getSharedPreferences("extractInfo", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)).getString("components", "");
        }

        List<AppInfo> entries = new ArrayList<AppInfo>();
        int count = 0;
        for (AppInfo entry : (List<AppInfo>) mAppList) {
            int download_status = entry.getDownloadStatus();
            // 状态不为0、2、3，且不在内置组件中
            if (download_status != 0 && download_status != 3 && download_status != 2) {
                if (entry.getAppPackageName() != null && ex_components.length() != 0 && ex_components.contains(entry.getAppPackageName())) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }


	/**
	 * Binds the cell at parmInt. During the first 800 ms after construction a cached view of the
	 * same type is returned without rebinding. Otherwise getView builds or reuses a holder for the
	 * type, calls the matching get*View, resets the background, and marks preselected app cells
	 * with the pressed colour.
	 */
	@Override
	public View getView(final int parmInt, View paramView, ViewGroup paramViewGroup) {
		long currTime = System.currentTimeMillis();
		// 创建后800毫秒内复用已缓存的视图
		boolean needReserve = this.mCreatedTime == 0 || Math.abs(currTime - this.mCreatedTime) >= 800 ? false : true;

		// The type decides both the layout and which position mapping is used below.
		int type = getItemViewType(parmInt);
		Log.v("AppShortcutGridAdapter", "  parmInt:" + parmInt + " paramView" + paramView);
		packageName = this.mContext.getPackageName();
		View cacheView = null;
		int cacheType = -1;

		// Inside the reuse window, a cell is returned as it is only when its cached view is the
		// recycled view, the type matches, and the type is not ADV_TYPE; offline ads are always
		// rebound because their index rotates.
		if (needReserve) {
			if (parmInt < this.mCacheViewList.size()) {
				cacheView = this.mCacheViewList.get(parmInt);
			}

			if (parmInt < this.mCacheTypeList.size()) {
				cacheType = this.mCacheTypeList.get(parmInt);
			}

			if ((cacheType == -1) || (cacheType != type) || (cacheType == ADV_TYPE) || (cacheView == null) || (cacheView != paramView)) {

			} else {
				return paramView;
			}
		} else {
			// Outside the window the caches are dropped on every call.
			this.mCacheViewList.clear();
			this.mCacheTypeList.clear();
		}
		{
			Log.v("WHEG", "type=" + type);
			switch (type) {
			// Every type tests the recycled view's tag class and inflates a new layout when it
			// does not match, because types share layouts but not holders.
			case LUCK_TYPE:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.BannerHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.BannerHolder holder = new AppShortcutGridAdapter.BannerHolder();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.badge = (ImageView) paramView.findViewById(id);
					holder.badge.setVisibility(8);

					paramView.setTag(holder);
				}
				getLuckView((AppShortcutGridAdapter.BannerHolder) paramView.getTag(),
						paramView);

				break;
			// Offline ads start after apps, recommendations, activity icons and CC ads. offset is
			// parmInt minus that start, or -1 outside the section; the stored "move" then rotates
			// which ad fills the cell.
			case ADV_TYPE:
				int index = -1;

				if (this.needAdv) {
					SharedPreferences sp = this.mContext.getSharedPreferences(
							"spAdinfosList", Build.VERSION.SDK_INT < 11 ? ContextWrapper.MODE_PRIVATE
									: ContextWrapper.MODE_MULTI_PROCESS);
					int move = sp.getInt("move", 0);
					int itemBegin = this.checkList(AppShortcutGridAdapter.recommNum)
							+ this.checkList(this.mAppList) + this.checkList(this.offLineDataCc)
							+ this.checkList(this.activityIconList) + (this.needAddPriv ? 1 : 0);
					if (this.offLineData != null && this.offLineData.size() > 0) {
						// 找出当前位置在广告列表中的序号，找不到为-1
						int offset = 0;
						int pos = -1;
						while (true) {
							if (offset >= this.checkList(this.offLineData)) {
								offset = -1;
								break;
							}
							pos = (pos < 0) ? itemBegin : pos + 1;
							if (pos == parmInt) {
								break;
							}
							offset++;
						}
						// Example: start 9, parmInt 10, move 3 and 2 ads give offset 1 and index
						// (1 + 3) % 2 = 0.
						index = (offset + move) % this.offLineData.size();
					}
				}

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdGridItemHolder holder = new AppShortcutGridAdapter.AdGridItemHolder();

					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));
					holder.root.setLayoutParams(new LinearLayout.LayoutParams(
							this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("circle_progress_view", "id",
							packageName);

					if (id != 0) {
						holder.progressBar = ((CpView) paramView.findViewById(id));
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("secret_item", "id",
							packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));
					holder.badge.setVisibility(8);

					int identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_hint_img", "id", packageName);

					if (identifier1 > 0) {
						holder.advHintImage =
								((ImageView) paramView.findViewById(identifier1));
					}
					identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_download_img", "id", packageName);

					if (identifier1 > 0) {
						holder.badge2 =
								((ImageView) paramView.findViewById(identifier1));
					}
					int gifId =
							this.mContext.getResources().getIdentifier(
									"item_gif_view", "id", packageName);

					if (gifId > 0) {
						holder.gifView =
								(GameStatusInfo) paramView
										.findViewById(gifId);
					}

					paramView.setTag(holder);
				}

				getAdvView((AppShortcutGridAdapter.AdGridItemHolder) paramView.getTag(),
						index, paramView);

				break;
			// a is parmInt minus the first recommendation position when inside recommNum,
			// otherwise -1: with 4 apps and the secret cell the section starts at 5, so parmInt 6
			// gives a = 1.
			case RECOMM_TYPE:

				int a = -1;
				if (checkList(recommNum) > 0) {
					int index1 = checkList(this.mAppList) + (this.needAddPriv ? 1 : 0);

					int b = -1;
					int pos = 0;
					while (pos < recommNum.size()) {
						b = (b < 0) ? index1 : ++b;

						if (b == parmInt) {
							a = pos;
							break;
						}
						pos++;
					}
				}
				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.RecomHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_recomm", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					AppShortcutGridAdapter.RecomHolder holder = new AppShortcutGridAdapter.RecomHolder();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_front", "id",
							packageName);
					holder.appBadge = (ImageView) paramView.findViewById(id);

					int iconId =
							this.mContext.getResources().getIdentifier("icon_front",
									"drawable", this.mContext.getPackageName());

					if (iconId != 0) {
						Drawable drawable = this.mContext.getResources()
								.getDrawable(iconId);
						holder.appBadge.setImageDrawable(drawable);
					}
					holder.appBadge.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("item_app_name",
							"id", packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon",
							"id", packageName);
					holder.appIcon = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("hint_point",
							"id", packageName);
					holder.badge = (ImageView) paramView.findViewById(id);
					holder.badge.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("delete_item",
							"id", packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);

				}

				getRecomView((AppShortcutGridAdapter.RecomHolder) paramView.getTag(),
						a, paramView);

				break;
			// A recycled app cell has its selected flag refreshed from the entry before binding,
			// so the preselect look follows the current entry.
			case USE_TYPE:

				if ((paramView != null) && (paramView.getTag() != null)
						&& (paramView.getTag() instanceof AppShortcutGridAdapter.EditHolder)) {

					AppInfo info =
							(AppInfo) this
									.getItem(parmInt);

					((AppShortcutGridAdapter.EditHolder) paramView.getTag()).selected =
							info.isPreToList();
				}
				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.EditHolder))) {

					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_recomm", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.EditHolder holder = new AppShortcutGridAdapter.EditHolder();
					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = (RelativeLayout) paramView.findViewById(id);
					holder.root.setLayoutParams(new LinearLayout.LayoutParams(this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_front", "id",
							packageName);
					holder.badge = (ImageView) paramView.findViewById(id);
					int iconId = this.mContext.getResources().getIdentifier("icon_front", "drawable", this.mContext.getPackageName());

					if (iconId != 0) {
						Drawable localDrawable = this.mContext.getResources().getDrawable(iconId);
						holder.badge.setImageDrawable(localDrawable);
					}
					if (this.isPrivate) {
						holder.badge.setVisibility(View.GONE);
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.actionIcon = (ImageView) paramView.findViewById(id);
					holder.actionIcon.setVisibility(View.GONE);

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					int lid = this.mContext.getResources().getIdentifier("item_count", "id", packageName);

					if (lid != 0) {
						holder.lockIcon = (ImageView) paramView.findViewById(lid);
					}

					// New holders read the same flag; getItem gives null for non-app positions, so
					// this path assumes parmInt is an app position.
					holder.selected = ((AppInfo) this.getItem(parmInt)).isPreToList();

					id = this.mContext.getResources().getIdentifier("edit_item", "id", packageName);
					holder.badgeTwo = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources()
							.getIdentifier("delete_item", "id", packageName);
					holder.downloadView = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("iv_superscript", "id", packageName);
					holder.badgeSix = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);
				}

				getUseView((AppShortcutGridAdapter.EditHolder) paramView.getTag(),
						parmInt, paramView);

				break;
			case ADD_TYPE:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdHolder holder = new AppShortcutGridAdapter.AdHolder();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);
				}

				getAddView((AppShortcutGridAdapter.AdHolder) paramView.getTag(),
						paramView);
				break;
			case SHARE_TYPE:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.ActivityIconHolder2))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.ActivityIconHolder2 holder = new AppShortcutGridAdapter.ActivityIconHolder2();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);
				}

				getShareView((AppShortcutGridAdapter.ActivityIconHolder2) paramView.getTag(),
						paramView);

				break;
			case TYPE_SECRET:

				if (paramView != null) {
					if ((paramView.getTag() != null) && ((paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {

						paramView.getTag();
					}

				}
				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdGridItemHolder holder = new AppShortcutGridAdapter.AdGridItemHolder();

					// Marks the holder as the secret cell.
					holder.position = 6;
					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));

					holder.root.setLayoutParams(new LinearLayout.LayoutParams(
							this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("circle_progress_view",
							"id", packageName);
					holder.progressBar = ((CpView) paramView.findViewById(id));
					holder.progressBar.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("secret_item", "id",
							packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));

					int identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_hint_img", "id", packageName);

					if (identifier1 > 0) {
						holder.advHintImage =
								((ImageView) paramView.findViewById(identifier1));
					}
					identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_download_img", "id", packageName);

					if (identifier1 > 0) {
						holder.badge2 =
								((ImageView) paramView.findViewById(identifier1));
					}
					int identifier2 =
							this.mContext.getResources().getIdentifier(
									"item_gif_view", "id", packageName);

					if (identifier2 > 0) {
						holder.gifView =
								(GameStatusInfo) paramView
										.findViewById(identifier2);
					}
					paramView.setTag(holder);
				}

				getSecretView(
						(AppShortcutGridAdapter.AdGridItemHolder) paramView.getTag(),
						parmInt, paramView);

				break;
			case ADVCC_TYPE:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdGridItemHolder holder = new AppShortcutGridAdapter.AdGridItemHolder();

					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));

					holder.root.setLayoutParams(new LinearLayout.LayoutParams(
							this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = ((ImageView) paramView.findViewById(id));
					id = this.mContext.getResources().getIdentifier("circle_progress_view", "id",
							packageName);

					if (id != 0) {
						holder.progressBar = ((CpView) paramView.findViewById(id));
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("secret_item", "id",
							packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));
					holder.badge.setVisibility(8);

					int identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_hint_img", "id", packageName);

					if (identifier1 > 0) {
						holder.advHintImage =
								((ImageView) paramView.findViewById(identifier1));
					}
					identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_download_img", "id", packageName);

					if (identifier1 > 0) {
						holder.badge2 =
								((ImageView) paramView.findViewById(identifier1));
					}
					paramView.setTag(holder);
				}

				// CC index relative to the CC section start.
				int index2 = parmInt - getItemViewStartIndexByType(ADVCC_TYPE);
				Log.v("AppShortcutGridAdapter", "index:" + index2 + "  parmInt:" + parmInt + " -recommNum:" + this.checkList(recommNum)
						+ " checkList(mAppList):" + this.checkList(this.mAppList));

				getAdvCcView((AppShortcutGridAdapter.AdGridItemHolder) paramView.getTag(),
						index2,
						paramView);

				break;
			case TYPE_ACTIVITY_ICON:
				Log.d("AppShortcutGridAdapter", "type = 8");

				if ((paramView == null) || (paramView.getTag() == null)
						|| (!(paramView.getTag() instanceof AppShortcutGridAdapter.ActivityIconHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"ly_item_activity_icon", "layout", packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("dr_leftmenu_item",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.ActivityIconHolder holder = new AppShortcutGridAdapter.ActivityIconHolder();

					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));

					holder.root.setLayoutParams(new LinearLayout.LayoutParams(this.gridViewWidth, this.gridViewWidth));

					holder.icon = ((ImageView) paramView.findViewById(ResourceUtil.getId(this.mContext, "item_front")));
					holder.icon.setVisibility(View.GONE);

					id = this.mContext.getResources().getIdentifier("iv_superscript", "id", packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.arrow = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("circle_progress_view",
							"id", packageName);

					if (id != 0) {
						holder.cpView = (CpView) paramView.findViewById(id);
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.adBadge = ((ImageView) paramView.findViewById(id));
					holder.adBadge.setVisibility(8);

					paramView.setTag(holder);
				}

				// Activity index relative to the activity section start.
				int index1 = parmInt - getItemViewStartIndexByType(TYPE_ACTIVITY_ICON);

				getActivityIconView(
						(AppShortcutGridAdapter.ActivityIconHolder) paramView.getTag(),
						index1, paramView);
			}
		}
		// Restores the grid selector background after binding; a preselected app cell drops its
		// front badge and uses the pressed colour instead.
		if (paramView != null) {

			int backgroundID =
					paramView
							.getContext()
							.getResources()
							.getIdentifier("selector_grid_view",
									"drawable",
									paramView.getContext().getPackageName());
			BackgroundHelper.setBackgroundDrawable(
					backgroundID, paramView, paramView.getContext());
			if ((paramView.getTag() instanceof AppShortcutGridAdapter.EditHolder)) {
				if (((AppShortcutGridAdapter.EditHolder) paramView.getTag()).selected) {
					((AppShortcutGridAdapter.EditHolder) paramView.getTag()).badge.setVisibility(
							View.GONE);
					int identifier = this.mContext.getResources().getIdentifier("gridView_background_pressed", "color", packageName);

					paramView.setBackgroundColor(this.mContext.getResources()
							.getColor(identifier));
				}

			}
		}

		// Caches the bound view and type by position; appending keeps the index equal to the
		// position only while positions arrive in ascending order from 0.
		if (needReserve) {
			if (cacheView != null) {
				this.mCacheViewList.set(parmInt, paramView);
			} else {
				this.mCacheViewList.add(paramView);
			}

			if (cacheType != -1) {
				this.mCacheTypeList.set(parmInt, type);
			} else {
				this.mCacheTypeList.add(Integer.valueOf(type));
			}
		}

		return paramView;
	}



    /**
     * Tears the adapter down: closes the splash ad, drops all pending handler work so deferred
     * starts do not fire, resets the animator, empties the lists and nulls the context. recommNum
     * is static, so clearing it empties the recommendations of every adapter.
     */
    public void onDestroy() {
        mDestroyed = true;
        if (splshCallback != null) {
            if (splshCallback.splashAd != null) {
                splshCallback.splashAd.close();
            }
        }//销毁退出广告弹窗
        // Removing every callback and message also cancels the launch-window timeout and delayed
        // starts.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != iconAnimation) {
            iconAnimation.reset();
            iconAnimation = null;
        }
        if (null != recommNum && recommNum.size() > 0) {
            recommNum.clear();
        }
        if (null != mAppList) {
            mAppList.clear();
        }
        mContext = null;
    }


    /**
     * Posts LAST_USE_ANIM when the animator is ready; AppConfig.lastUseAnimating is set to true
     * first.
     */
    public void lastUseItemAnimation() {
        if (iconAnimation.isReady()) {
            AppConfig.lastUseAnimating = true;
            mHandler.removeMessages(LAST_USE_ANIM);
            Message message = mHandler.obtainMessage(LAST_USE_ANIM);
            mHandler.sendMessage(message);
        }
    }


    /**
     * Rebinds, and broadcasts the switch-button action with behavior 2 and visibility 8 (GONE)
     * when the grid has no cells.
     */
    @Override
    public void notifyData() {
        notifyDataSetChanged();
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", 8);//空
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * Filters the offline ads in place, so the caller's list changes as well. Paid, legacy or VIP
     * users get an empty list. Others keep them only when sharing is enabled or an entry is tagged
     * "new": packages deleted less than a day ago are dropped, and without sharing only "new"
     * entries remain.
     */
    public void setOffLineData(List<AppInfo> offLineData) {
        boolean isNewApp = false;
        if (null != offLineData && offLineData.size() > 0) {
            for (int i = 0; i < offLineData.size(); i++) {
                if (TextUtils.equals("new", offLineData.get(i).getTm())) {
                    isNewApp = true;
                }
            }
        }
        if (!PayUtil.isPaidOrLegacy(mContext) && !VipManager.isVip(mContext)) {
            if (ShareUtil.getInstance().isEnabled(mContext) || isNewApp) {
                // Packages recorded as deleted, paired with "<package>_time" stamps in "deleRomm".
                String[] strLock = AppLockUtils.getDeletedPackages(mContext);
                if (null != strLock && strLock.length > 0) {
                    SharedPreferences sp = mContext.getSharedPreferences("deleRomm",
                            (android.os.Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
                        AppInfo appinfo = iterator.next();
                        boolean flage = false;
                        for (int i = 0; i < strLock.length; i++) {
                            long timeDele = sp.getLong(appinfo.getAppPackageName() + "_time", 0);
                            // Deleted less than 86 400 000 ms ago: the entry is dropped. An older
                            // deletion is cleared from the deleted list and the entry stays.
                            // Example: 2 hours ago drops it; 2 days ago keeps it.
                            if (strLock[i].equals(appinfo.getAppPackageName())) {
                                long time = Math.abs(System.currentTimeMillis() - timeDele);
                                // deleted less than a day ago
                                if (time < 86400000L) {
                                    flage = true;
                                    break;
                                }
                            }
                            if (strLock[i].equals(appinfo.getAppPackageName())) {
                                AppLockUtils.clearDeletedPackage(appinfo.getAppPackageName(), mContext);
                            }
                        }
                        if (flage) {
                            iterator.remove();
                        }
                    }
                }
                // With sharing disabled, only entries tagged "new" stay: [A tm "new", B] becomes
                // [A].
                if (!ShareUtil.getInstance().isEnabled(mContext) && isNewApp) {
                    if (null != offLineData && offLineData.size() > 0) {
                        for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
                            AppInfo appinfo = iterator.next();
                            boolean flage = !TextUtils.equals("new", appinfo.getTm());
                            if (flage) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } else {
                offLineData = new ArrayList<>();
            }
        } else {
            offLineData = new ArrayList<>();
        }
        this.offLineData = offLineData;
    }


    /**
     * Stored only while needAdvCc is set; otherwise the call is ignored and the previous value
     * stays.
     */
    public void setOffLineDataCc(List<AppInfo> offLineDataCc) {
        if (needAdvCc) {
            this.offLineDataCc = offLineDataCc;
        }
    }


    public void setNativeListAd(NativeListAd nativeListAd) {
        this.nativeListAd = nativeListAd;
    }


    public void setNativeListAdCc(NativeListAd nativeListAdCc) {
        this.nativeListAdCc = nativeListAdCc;
    }


    public void setNativeListAdCcList(List<NativeListAd> nativeListAdList) {
        this.nativeListAdCcList = nativeListAdList;
    }


    /**
     * Sends the host's ".share" broadcast; the host handles the sharing.
     */
    public void oneKeyShare() {
        Intent intent = new Intent(mContext.getPackageName() + ".share");
        mContext.sendBroadcast(intent);
    }


    /**
     * 点击事件
     *
     * @param appInfo
     */
    public void onClickCallback(AppInfo appInfo) {
        // Decides the first step of a launch: offer a home shortcut, show the lock screen, or
        // start.
        SharedPreferences sp = mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE);
        boolean shouldAddShortcut = sp.getBoolean("addShortcut", true);
        int downloadStatus = appInfo.getDownloadStatus();
        // The shortcut offer needs flag bit 0x800, game type "1", no shortcut with that label yet,
        // the "addShortcut" preference still true, and a finished download (status 1). The dialog
        // starts the app after either button.
        if (((Integer.parseInt(appInfo.getFlag())
                & 0x800) != 0)
                && appInfo.getGameType().equals("1")
                && !ApkInfoHelper.hasShortcut(mContext, appInfo.getAppName())
                && shouldAddShortcut && downloadStatus == 1) {
            showAddShortcutDialog(appInfo, true);
        } else {
            // Locked apps outside private mode go to the lock screen with path, icon, package and
            // uid; everything else goes to startApp.
            if (LockAppChecker.getInstance().isLocked(mContext, appInfo) && !isPrivate) {
                Intent intent = new Intent("show_lock_app");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(mContext.getPackageName());
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", appInfo.getPath());
                bundle.putString("iconPath", appInfo.getIconPath());
                bundle.putString("packageName", appInfo.getAppPackageName());
                bundle.putInt("uid", appInfo.getUid());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                startApp(appInfo);
            }
        }
    }


    /**
     * Hides the dot of the tapped native list ad. The adapter position is count - 1, less 1 when
     * the last offline entry is the try-luck one, less the ad count, plus position, which assumes
     * the native ads end the grid apart from that trailing try-luck cell. The fragment receives
     * the matching index into offLineData.
     */
    public void onClikenativeListAdItem(NativeListAd nativeListAd, int position, ViewGroup parent) {
        boolean isFlage = false;
        if (null != offLineData && !offLineData.isEmpty()) {
            AppInfo appInfo = offLineData.get(offLineData.size() - 1);
            if (null != appInfo && null != appInfo.getAdt() && appInfo.getAdt().equals("2")) {
                isFlage = true;
            }
        }
        int offset = getCount() - 1 - (isFlage ? 1 : 0) - nativeListAd.getCount();
        offset += position;
        // Index inside offLineData: size, less the try-luck entry, less the ad count, plus
        // position.
        if (mFragment != null) mFragment.onAdItemClick(offLineData.size() - (isFlage ? 1 : 0) - nativeListAd.getCount() + position);
        // The adapter position maps to parent's attached children; a cell off screen has none.
        View view = parent.getChildAt(offset - ((AdapterView<?>) parent).getFirstVisiblePosition());
        if (view != null) {
            ((AdGridItemHolder) view.getTag()).statusIcon.setVisibility(View.GONE);
        }
        if (statistics != null) {
            statistics.setClickCount(statistics.getClickCount() + 1);
        }
    }


    /**
     * Records the CC ad click and hides its dot. CpuIconListAd items sit at the section start plus
     * position; other CC ads are one further on. Stale positions, off-screen cells and foreign
     * holders are ignored.
     */
    public void onClikenativeListAdCcItem(NativeListAd nativeListAd, int position, ViewGroup parent) {
        if (null == offLineDataCc) {
            return;
        }
        if (position >= offLineDataCc.size()) {
            return;
        }
        addClickOfflineCcName(offLineDataCc.get(position).getAppName());
        int offset = nativeListAd instanceof CpuIconListAd ? getItemViewStartIndexByType(ADVCC_TYPE) + position : getItemViewStartIndexByType(ADVCC_TYPE) + position + 1;
        Log.v("AppShortcutGridAdapter", "index1 :" + offset + "  appname:" + offLineDataCc.get(position).getAppName());
        View view = parent.getChildAt(offset - ((AdapterView<?>) parent).getFirstVisiblePosition());
        if (null == view) {
            return;
        }
        Object tag = view.getTag();
        AdGridItemHolder viewHolder = null;
        if (tag instanceof AdGridItemHolder) {
            viewHolder = (AdGridItemHolder) tag;
        }
        if (null == viewHolder) {
            return;
        }
        viewHolder.statusIcon.setVisibility(View.GONE);
    }


    /**
     * Schedules the launch-window cleanup 20 seconds later.
     */
    public boolean onPause() {
        return onPause(20);
    }


    /**
     * Pauses the splash when another host activity comes to the front or a jump is already
     * pending, so the ad does not jump into the game behind that screen. It also schedules
     * MSG_STOP_LAUNCHING_ANIM after time seconds (20 gives 20 000 ms) and returns whether the
     * splash was paused.
     */
    public boolean onPause(int time) {
        Log.d("AppShortcutGridAdapter", "onPause: time = " + time);
        // [0] package name, [1] class name of the foreground activity
        String[] topActivity = ApkInfoHelper.getForegroundApp(mContext);
        boolean paused = false;
        // Another host screen in front clears any pending jump and blocks the ad from jumping.
        if (mContext.getPackageName().equals(topActivity[0])
                && !MainActivity.class.getName().equals(topActivity[1])
                && !ShortcutActivity.class.getName().equals(topActivity[1])
                && splshCallback != null) {
            splshCallback.pendingJump = false;
            if (splshCallback.splashAd != null) {
                splshCallback.splashAd.canJump = false;
                splshCallback.splashAd.paused = true;
                paused = true;
            }
        }
        // A jump recorded while paused keeps the ad blocked until onResume runs it.
        if (splshCallback != null && splshCallback.splashAd != null && splshCallback.pendingJump) {
            splshCallback.splashAd.canJump = false;
            splshCallback.splashAd.paused = true;
            paused = true;
        }
        // Replaces any earlier scheduled cleanup.
        mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM, time * 1000);
        return paused;
    }


    /**
     * Unpauses the splash; a jump deferred by onOpen is run now, and the ad is closed. Returns
     * true in that case; otherwise the icon animator is reset.
     */
    public boolean onResume() {
        boolean resumed = false;
        if (splshCallback != null && splshCallback.splashAd != null) {
            splshCallback.splashAd.paused = false;
            if (splshCallback.pendingJump) {
                splshCallback.pendingJump = false;
                splshCallback.splashAd.canJump = true;
                splshCallback.jumpNext();
                splshCallback.splashAd.close();
                resumed = true;
            }
        }
        if (!resumed) {
            iconAnimation.reset();
        }
        return resumed;
    }


    /**
     * Shows the splash dialog again when the host comes back.
     */
    public void onStart() {
        if (splshCallback != null) {
            if (splshCallback.splashAd != null) {
                if (splshCallback.splashAd.dialog != null && !splshCallback.splashAd.dialog.isShowing()) {
                    splshCallback.splashAd.dialog.show();
                }
            }
        }
    }


    /**
     * Hides the splash dialog while the host is stopped; onStart shows it again.
     */
    public void onStop() {
        if (splshCallback != null) {
            if (splshCallback.splashAd != null) {
                if (splshCallback.splashAd.dialog != null && splshCallback.splashAd.dialog.isShowing()) {
                    splshCallback.splashAd.dialog.dismiss();
                }
            }
        }
    }


    /**
     * Shows CC download progress on the visible cell. With one CC entry the cell is the section
     * start plus position; with two it is one further; for any other size the offset stays 0.
     */
    public void onProgress(NativeListAd nativeListAd, final int position, GridView listView, int progress) {
        if (null == offLineDataCc) {
            return;
        }
        if (offLineDataCc.size() <= position) {
            return;
        }
        int offset = 0;
        if (offLineDataCc.size() == 1) {
            offset = getItemViewStartIndexByType(ADVCC_TYPE) + position;
        } else if (offLineDataCc.size() == 2) {
            offset = getItemViewStartIndexByType(ADVCC_TYPE) + position + 1;
        }
        View view = listView.getChildAt(offset - listView.getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        AdGridItemHolder viewHolder = (AdGridItemHolder) view.getTag();
        int pressId = mContext.getResources().getIdentifier("gamebox_item_press_bg",
                "drawable", packageName);
        viewHolder.progressBar.setBackgroundDrawable(mContext.getResources().getDrawable(pressId));
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setProgress(progress);
    }


    /**
     * Rebinds the adapter to a new context: new animator, preference handles, the receiver
     * registered again, and fresh popup state. The file names are repeated as literals and must
     * match the ones used in the constructor.
     */
    public void reInit(Context mContext) {
        this.mContext = mContext;
        iconAnimation = new IconAnimator(this.mContext, this);
        spLock = this.mContext.getSharedPreferences("lock_app",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        spSetDele = this.mContext.getSharedPreferences("deleRomm",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        spOffLineAd = this.mContext.getSharedPreferences("offLineClick",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        spOffLineAdCc = this.mContext.getSharedPreferences("OFFLINECLICKCC_FILE_NAME",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.mContext.getPackageName() + ".action.dele");
        this.mContext.registerReceiver(receiver, filter);
        mPopupWindow = null;
        mCustomPopupWindow = new CustomPopupWindow();
    }


    /**
     * 把 from 位置的应用移动到 to 位置
     */
    public void refreshList(int to, int from) {
        // Moves the app at adapter position from to position to, shifting by one when the secret
        // cell is present. [A,B,C,D] from 1 to 3 inserts B at 4 and removes index 1, giving
        // [A,C,D,B]; from 3 to 0 gives [D,A,B,C]. No refresh is done here.
        if (mAppList != null) {
            int toIndex = to - (needAddPriv ? 1 : 0);
            int fromIndex = from - (needAddPriv ? 1 : 0);
            AppInfo appInfo = (AppInfo) mAppList.get(fromIndex);
            if (fromIndex < toIndex) {
                toIndex++;
                mAppList.add(toIndex, appInfo);
            } else {
                mAppList.add(toIndex, appInfo);
                fromIndex++;
            }
            mAppList.remove(fromIndex);
        }
    }


    /**
     * Broadcasts the switch-button action with behavior 4.
     */
    public void sendClickAddRecomApp() {
        Log.d("AppShortcutGridAdapter", "ANIM_CALLBACK");
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 4);
        mContext.sendBroadcast(intent);
    }


    /**
     * Copies into the existing list instead of replacing it, so checkList's identity test keeps
     * gating the section.
     */
    public void setActivityIconList(List<AppInfo> list) {
        activityIconList.clear();
        activityIconList.addAll(list);
    }


    public void setDataChangeListener(DataChangeListener mDataListener) {
        this.mDataListener = mDataListener;
    }


    /**
     * Updates the offline entry for gameId and refreshes the grid, at most about once per second
     * while progress is below 91. State 0 running, 1 done, 2 started, 4 stopped, 6 stored as
     * given; progress only ever increases.
     */
    public void setDownloadProgress(String gameId, int state, int progress) {
        if (gameId != null && offLineData != null && !offLineData.isEmpty()) {
            AppInfo appInfo = null;
            boolean found = false;
            int index = 0;
            for (AppInfo info : offLineData) {
                appInfo = info;
                if (gameId.equals(info.getGameId())) {
                    index = offLineData.indexOf(info);
                    found = true;
                    break;
                }
            }
            if (found) {
                switch (state) {
                    // Running progress is ignored once the entry was stopped (status 4).
                    case 0:
                        if (appInfo.getDownloadStatus() != 4) {
                            appInfo.setDownloadStatus(2);
                            if (progress > appInfo.getDownloadProgress()) {
                                appInfo.setDownloadProgress(progress);
                            }
                        }
                        break;
                    // Finished: status 1, with the final progress kept when it is higher.
                    case 1:
                        appInfo.setDownloadStatus(1);
                        if (progress > appInfo.getDownloadProgress()) {
                            appInfo.setDownloadProgress(progress);
                        }
                        break;
                    case 2:
                        appInfo.setDownloadStatus(2);
                        if (appInfo.getDownloadStatus() != 4) {
                            appInfo.setDownloadStatus(2);
                            VersionManager.getInstance();
                        }
                        break;
                    // Stopped and status 6 refresh at once because the throttle below does not
                    // apply to them.
                    case 4:
                        appInfo.setDownloadStatus(4);
                        VersionManager.getInstance();
                        break;
                    case 6:
                        appInfo.setDownloadStatus(6);
                        VersionManager.getInstance();
                        break;
                    default:
                        break;
                }
                offLineData.set(index, appInfo);
                long currentTimeMillis = System.currentTimeMillis();
                // 进度更新最多每秒刷新一次
                if (state != 4 && state != 2 && state != 6 && currentTimeMillis - updateTime < 1000L && progress <= 90) {
                    return;
                }
                // Example: refresh at 0 ms; 30 % at 400 ms is skipped; the update at 1100 ms
                // refreshes; 95 % refreshes at once because it is above 90.
                updateTime = currentTimeMillis;
                notifyDataSetChanged();
            }
        }
    }


    /**
     * When installing ends (true to false) while the last-used animation runs, the last app is
     * started through MSG_START_LAST_APP; when it ends with no animation running, the animator is
     * stopped and reset.
     */
    public void setInstallingLastUseItem(boolean mInstallingLastUseItem) {
        if (this.mInstallingLastUseItem && iconAnimation.isAnimating() && !mInstallingLastUseItem) {
            mHandler.removeMessages(MSG_START_LAST_APP);
            mHandler.sendEmptyMessage(MSG_START_LAST_APP);
        } else if (this.mInstallingLastUseItem && !mInstallingLastUseItem) {
            iconAnimation.setAnimating(false);
            iconAnimation.reset();
        }
        this.mInstallingLastUseItem = mInstallingLastUseItem;
    }


    public void setIsDelete(boolean isDeleState) {
        this.isDeleState = isDeleState;
        notifyDataSetChanged();
    }


    /**
     * Toggles the delete badges only when something can be deleted.
     */
    public void setIsShowDelete() {
        if (deletabaleItemCount() > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }


    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }


    public void setListType(int mListType) {
        this.mListType = mListType;
    }


    /**
     * recommNum is static, so every adapter shows the new list; a null argument keeps the old one.
     */
    public void setRecommNum(List<GameInfo> recommNum) {
        if (recommNum != null) {
            AppShortcutGridAdapter.recommNum = recommNum;
        }
    }


    public void setStatistics(SettingStore statistics) {
        this.statistics = statistics;
    }


    public void setadInfos(List<DownloadInfo> adInfos) {
        this.adInfos = adInfos;
    }


    /**
     * Asks whether to add a home shortcut for appInfo. Yes adds it; both buttons then start the
     * app when startAfterAdd is set. In that mode a "never remind" checkbox stores "addShortcut" =
     * !checked, which onClickCallback reads before offering again.
     */
    public void showAddShortcutDialog(final AppInfo appInfo, final boolean startAfterAdd) {
        final Activity mContext = (Activity) this.mContext;
        // An existing dialog is reused as it is; the buttons clear the field, so the next call
        // builds a fresh one.
        if (addShortcutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String packageName = mContext.getPackageName();
            int hintRes = mContext.getResources().getIdentifier("hint", "string", packageName);
            String hintMsg = mContext.getResources().getString(hintRes);
            builder.setTitle(hintMsg);
            int titleRes = mContext.getResources().getIdentifier("add_shortcut_dialog_titile", "string", packageName);
            String title = String.format(mContext.getResources().getString(titleRes), appInfo
                    .getAppName());
            builder.setMessage(title);
            int yesRes = mContext.getResources().getIdentifier("exit_dialog_yes", "string", packageName);
            String yes = mContext.getResources().getString(yesRes);
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    addShortCut(appInfo);
                    addShortcutDialog = null;
                    if (startAfterAdd) {
                        startApp(appInfo);
                    }
                }
            });
            int noRes = mContext.getResources().getIdentifier("exit_dialog_no", "string", packageName);
            String no = mContext.getResources().getString(noRes);
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    addShortcutDialog = null;
                    if (startAfterAdd) {
                        startApp(appInfo);
                    }
                }
            });
            if (startAfterAdd) {
                int neverId = mContext.getResources().getIdentifier("remind_never", "string", packageName);
                String never = mContext.getResources().getString(neverId);
                CheckBox neverBox = new CheckBox(mContext);
                neverBox.setText(never);
                builder.setView(neverBox);
                neverBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppShortcutGridAdapter.this.mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE).edit()
                                .putBoolean("addShortcut", !isChecked).commit();
                    }
                });
            }

            addShortcutDialog = builder.create();
        }
        if (!addShortcutDialog.isShowing() && !mContext.isFinishing()) {
            addShortcutDialog.show();
        }
    }

	/**
	 * Shows the download error for errStatus 0 (low space) or 1 (no network); other codes show the
	 * "hint" text. OK finishes a ShortcutActivity host.
	 */
	public void showErrorDialog(final AppInfo appInfo, int errStatus) {
		final Activity context = (Activity) mContext;
		
		if(errorDialog == null) {
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(context);
			String packageName = context.getPackageName();
			int errId = context.getResources().getIdentifier("hint", "string",
							packageName);
			errorBuilder.setTitle(context.getResources().getString(errId));
			
			// unknown status codes fall back to the "hint" text
			switch (errStatus) {
			case 0:
				errId = context
						.getResources()
						.getIdentifier("dl_space_not_enough", "string",
								packageName);
				break;

			case 1:
				errId = context
						.getResources()
						.getIdentifier("dl_status_no_network", "string",
								packageName);
				break;
			default:
				break;
			}
			errorBuilder.setMessage(mContext.getResources().getString(errId));
			errorBuilder
					.setPositiveButton(context.getResources()
							.getString(
									context.getResources().getIdentifier(
											"exit_dialog_yes", "string",
											packageName)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									errorDialog = null;
									if (mContext instanceof ShortcutActivity) {
										((ShortcutActivity) mContext).finish();
									}
								}
							});
			errorDialog = errorBuilder.create();
		}
		if (!errorDialog.isShowing() && !context.isFinishing()) {
			errorDialog.show();

		}
	}

	/**
	 * Asks whether to import a companion app. The buttons are passed as (cancel, import), so the
	 * right button imports. A non-null record from getGameRecord counts as success, and the list
	 * broadcast with statusDownloading refreshes the download list either way.
	 */
	public void showImportDialog(final String gamekey,final int gameid) {
		if(mImportDialog != null && mImportDialog.isShowing()) {
			mImportDialog.dismiss();
		}
		String yesTxt = ResourceUtil.getString(mContext, "import_now");
		String cancelTxt = ResourceUtil.getString(mContext, "dialog_cancel");
		String msg = ResourceUtil.getString(mContext, "import_line_camera");
		mImportDialog = ConfirmDialogHelper.createNoticeDialog(mContext, msg, false, cancelTxt, yesTxt, new ConfirmDialogHelper.ClickListener() {
			
			@Override
			public void onClickRight(Dialog dialog) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mImportDialog = null;
				}
				boolean result = VersionManager.getInstance().getGameRecord(gamekey, gameid) != null;
				int tipId = mContext.getResources().getIdentifier(result ?
								"add_success" : "add_fail", "string", mContext.getPackageName());
				mContext.getResources().getString(tipId);
				Toast.makeText(mContext, mContext.getResources().getString(tipId), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext.getPackageName() + VersionManager.dlistAction);
				intent.putExtra("type", VersionManager.statusDownloading);
				mContext.sendBroadcast(intent);
			}
			
			@Override
			public void onClickLeft(Dialog dialog) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mImportDialog = null;
				}
			}
		});
		if(mImportDialog != null) {
			mImportDialog.setCancelable(false);
		}
		if(mImportDialog != null && !mImportDialog.isShowing()) {
			mImportDialog.show();
		}
	}


	/**
	 * Offers play or install for a game that has never been played (playTime -1). The checkbox
	 * writes the never-remind record that getNeverRemindSetting reads: play stores "gid:1:0",
	 * install appends "gid:1:1" for a new id. Install then opens the package installer and records
	 * the pending install.
	 */
	public void showPopupDialog(final AppInfo appInfo, final int position) {
		final Activity context = (Activity) mContext;
		// build dialog
		isNeverRemindChecked = false;
		AlertDialog.Builder installBuilder = new AlertDialog.Builder(context);
		String packageName = context.getPackageName();
		
		context.getResources().getIdentifier("hint",
						"string", packageName);
		installBuilder.setTitle(appInfo.getAppName());

		int installId = context
				.getResources()
				.getIdentifier("install_or_play_note", "string", packageName);
		installBuilder.setMessage(context.getResources().getString(installId));
		int neverRemindId = context.getResources()
				.getIdentifier("remind_never", "string", packageName);
		CheckBox neverRemindBox = new CheckBox(context);
		neverRemindBox.setText(context.getResources().getString(neverRemindId));
		installBuilder.setView(neverRemindBox);
		neverRemindBox
				.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								isNeverRemindChecked = isChecked;
							}
						});
		int playCurId = context.getResources().getIdentifier(
				"try_again", "string", packageName);
		// The positive button plays the game.
		installBuilder
				.setPositiveButton(context.getResources().getString(playCurId),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (appInfo.getPlayTime() == -1) {
									// 记住“不再提醒”的选择
									if (isNeverRemindChecked) {
										SharedPreferences pref_shortcut = mContext
												.getSharedPreferences(
														"shortcutinfo",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref_shortcut
												.edit();
										String value = pref_shortcut.getString(
												"pref_key_shortcut_games_never_remind",
												null);
										String gId = appInfo.getGameId();
										String tmpV = null;
										int index = -1;
										// An existing record is edited in place: the digit after
										// the first colon becomes 1 and the one after the second
										// colon becomes 0. A new id is appended: null gives
										// "12:1:0", and "7:0:0" gives "7:0:0;12:1:0".
										if (value != null) {
											StringBuilder sBuilder = new StringBuilder(
													value);
											index = sBuilder.indexOf(gId);
											if (index >= 0) {
												sBuilder.delete(
														index + gId.length() + 1,
														index + gId.length() + 2)
												.insert(index + gId.length()
																+ 1,
														isNeverRemindChecked ? "1"
																: "0");
											sBuilder.delete(
														index + gId.length() + 3,
														index + gId.length() + 4)
												.insert(index + gId.length()
																+ 3, "0");
												tmpV = sBuilder.toString();
											}
										}
										editor.putString(
												"pref_key_shortcut_games_never_remind",
												index == -1 ? (value == null ? "" : value + ";") + gId
														+ ":"
														+ (isNeverRemindChecked ? "1"
																: "0") + ":0"
														: tmpV);
										editor.commit();
									}
									// 启动游戏
									try {
										startGame(appInfo);
									} catch (Exception e) {
									}
								}
								installDialog = null;
							}
						});
		int installGId = context.getResources().getIdentifier("install",
				"string", packageName);
		// The negative button installs; the record and the install only happen for playTime -1,
		// but sInstallPackageName is set and the host finished in every case.
		installBuilder.setNegativeButton(context.getResources().getString(installGId),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (appInfo.getPlayTime() == -1) {
							// 记住“不再提醒”的选择
							if (isNeverRemindChecked) {
								SharedPreferences pref_shortcut = mContext
										.getSharedPreferences("shortcutinfo",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref_shortcut
										.edit();
								String value = pref_shortcut
										.getString(
												"pref_key_shortcut_games_never_remind",
												null);
								String gId = appInfo.getGameId();
								String tmpV = null;
								int index = -1;
								if (value != null) {
									StringBuilder sBuilder = new StringBuilder(
											value);
									index = sBuilder.indexOf(gId);
									if (index >= 0) {
										sBuilder.delete(
												index + gId.length() + 1,
												index + gId.length() + 2)
												.insert(index + gId.length()
																+ 1,
														isNeverRemindChecked ? "1"
																: "0");
										sBuilder.delete(
												index + gId.length() + 3,
												index + gId.length() + 4)
												.insert(index + gId.length()
																+ 3, "0");
										tmpV = sBuilder.toString();
									}
								}
								editor.putString(
										"pref_key_shortcut_games_never_remind",
										index == -1 ? (value == null ? "" : value + ";") + gId
												+ ":"
												+ (isNeverRemindChecked ? "1"
														: "0") + ":1" : tmpV);
								editor.commit();
							}

							// Tries the system package installer activity first and falls back to
							// a plain ACTION_VIEW when it cannot be started.
							try {
								Uri uri = Uri.fromFile(new File(appInfo
										.getPath()));
								Intent installIntent = new Intent(
										Intent.ACTION_VIEW);
								installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installIntent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								installIntent
										.setClassName(
												"com.android.packageinstaller",
												"com.android.packageinstaller.PackageInstallerActivity");
								mContext.startActivity(installIntent);
							} catch (Exception e) {
								Uri uri = Uri.fromFile(new File(appInfo
										.getPath()));
								Intent installIntent = new Intent(
										Intent.ACTION_VIEW);
								installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installIntent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								mContext.startActivity(installIntent);
							}

							SharedPreferences preferences;
							if (Build.VERSION.SDK_INT >= 11)
								preferences = mContext
										.getSharedPreferences(
												"playTime",
												android.content.Context.MODE_MULTI_PROCESS);
							else
								preferences = mContext.getSharedPreferences(
										"playTime", 0);

							// Remembers the pending install (package, game id, path and time) in
							// "playTime".
							preferences
									.edit()
									.putString(
											"installing_pkg",
											appInfo.getAppPackageName())
									.putString(
											"installing_gid",
											appInfo.getGameId())
									.putString(
											"installing_path",
											appInfo.getPath()).commit();
							preferences
									.edit()
									.putLong(
											"installing_time",
											System.currentTimeMillis()).commit();
							// Counts the install under status 3.
							SettingStore stat = statistics;
							if(stat == null) {
								stat = SettingStoreFactory.get();
								stat.init(mContext);
							}
							stat.setIconStatusCount(appInfo.getGameId(),
									3,stat.getIconStatusCount(appInfo.getGameId(), 3) + 1);
						}
						// Static, so the package handed to the installer is visible to every
						// adapter.
						sInstallPackageName = appInfo.getAppPackageName();
						installDialog = null;
						if (mContext instanceof ShortcutActivity) {
							((ShortcutActivity) mContext).finish();
						}
					}
				});
		installDialog = installBuilder.create();
		if (!installDialog.isShowing() && !context.isFinishing()) {
			installDialog.show();
		}
	}


	/**
	 * Single-tap start.
	 */
	public void startApp(AppInfo appInfo) {
		startApp(appInfo,false);
	}

	
	/**
	 * Chooses the action for a tapped app: refuse while updating, download when not yet present,
	 * or open, install or start inside the platform according to game type, never-remind settings,
	 * update state and launcher presence. Game type 5 goes through the splash flow and
	 * startGameNew.
	 */
	public void startApp(final AppInfo appInfo, final boolean isDoubleClick) {
		if (appInfo == null) {
			return;
		}
		Intent launchIntentForPackage = null;
		// Continues unless the package is flagged as updating and the update started less than 60
		// s ago; inside that window only the "updating_waiting" toast is shown.
		if (!mContext.getSharedPreferences("pkgUpdateInfo",
						Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0
								: Context.MODE_MULTI_PROCESS).getBoolean(
						appInfo.getAppPackageName(), false) ||
						((Math.abs(
								System.currentTimeMillis()
										- mContext.getSharedPreferences(
												"pkgUpdateInfo",
												Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0
														: Context.MODE_MULTI_PROCESS)
												.getLong("updateTime", 0)))
								>= 60 * 1000))
		{
			int downloadStatus;
			// Flag bit 0x80 marks apps that may already be installed on the device, so their
			// launcher intent is looked up.
			if (0x80 == (Integer.parseInt(appInfo.getFlag()) & 0x80)) {
				try {
					PackageManager pm = mContext.getPackageManager();
					launchIntentForPackage = pm.getLaunchIntentForPackage(appInfo.getAppPackageName());
				} catch (Exception e) {
					// no launch intent available
				}
			}
			downloadStatus = appInfo.getDownloadStatus();
			// Not installed, not downloaded (status 1) or 5, and a catalogue entry (cid not 0):
			// download it instead of starting.
			if (launchIntentForPackage == null && downloadStatus != 1
					&& downloadStatus != 5 && appInfo.cid != 0) {
				startDownloadApk(appInfo);
				return;
			}
			// Clears the third field of this game's entry in the priority list; entries that do
			// not split into three parts are dropped. "5:2:1;9:1:1;x" with id "9" becomes
			// "5:2:1;9:1:0". An empty stored list is written back as "".
			SharedPreferences priPreferences = mContext.getSharedPreferences(
					"shortcutinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = priPreferences.edit();
			String priString = priPreferences.getString(
					"pref_key_shortcut_game_list_priority", null);
			String s6 = appInfo.getGameId();
			if (s6 != null && s6.length() > 0) {
				String[] as2 = null;
				if (priString != null && priString.length() > 0) {
					String as3[] = priString.split(";");
					if (as3 != null) {
						as2 = new String[as3.length];
						for (int i = 0; i < as3.length; i++) {
							if (as3[i].length() > 0) {
								String priPkg[] = as3[i].split(":");
								if (priPkg != null && priPkg.length == 3) {
									if (priPkg[0].equals(s6)) {
										if (priPkg[2].equals("1"))
											;
										as3[i] = (new StringBuilder())
												.append(priPkg[0]).append(":")
												.append(priPkg[1])
												.append(":0").toString();
									}
									as2[i] = as3[i];
								}
							}
						}

					}
				}
				String as6;
				int j = 0;
				for (as6 = ""; as2 != null && j < as2.length; j++) {
					if (as2[j] != null && as2[j].length() > 0) {
						if (as6.length() > 0)
							as6 = (new StringBuilder()).append(as6).append(";")
									.toString();
						as6 = (new StringBuilder()).append(as6)
								.append(as2[j]).toString();
					}
				}

				editor.putString(
						"pref_key_shortcut_game_list_priority",
						as6);
				editor.commit();
			}
			
			Log.d("AppShortcutGridAdapter", "startApp app path:" + appInfo.getPath() + ", appInfo.gameType = "
					+ appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime() 
					+ ", dstatus = " + downloadStatus);
			// Game types: 1 plain games, 2 apps copied from the device, 3 installable packages, 5
			// apps run inside the platform.
			int gameType = Integer.parseInt(appInfo.getGameType());
			if (gameType != 5) {
				switch (gameType) {
				
					case 1:
						// Added apps (cid 0) only start when downloaded and their file exists;
						// otherwise nothing happens.
						if (appInfo.cid == 0){
							if (downloadStatus != 1 || appInfo.getPath() == null
									|| appInfo.getPath().length() <= 0
									|| !new File(appInfo.getPath()).exists())
								return;
						} else {
							// Clears the notification whose id is the game id.
							NotificationManager nManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							int gid = Integer.parseInt(appInfo.getGameId());
							String ratingStr = appInfo.getGetime();
							// The value is only parsed; a non-number throws out of startApp.
							if(ratingStr != null && ratingStr.length() > 0){
								// throws if the value is not a number
								Integer.parseInt(ratingStr);
							}
							nManager.cancel(gid);
							
							// Never played: the never-remind bits choose the path. Bit 0 clear
							// opens an installed game (or installs a forced update), otherwise
							// shows the install-or-play dialog; bit 0 and bit 1 set open or
							// install; bit 0 set and bit 1 clear use the update and path checks.
							if ( appInfo.getPlayTime() == -1) {
								// never-remind flags of this game
								int upConfig = getNeverRemindSetting(appInfo.getGameId());
								boolean flag = false;
								if ( (upConfig & 0x1 ) == 1){
									flag = true;
								}
								
								if (!flag) {
									// show the game main activity, when the grid has the icon(installed) then start the activity.
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											// A forced update that is not yet in status 5 is
											// installed from the downloaded file instead of being
											// opened.
											if(downloadStatus != 5){
												if (appInfo.getForceUpdate()) {
													// when force update, then install, not open 		
													String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
													if (new File(pkg).exists()) {
														Uri packageURI = Uri.fromFile(new File(pkg));
														try {
														    Intent intent2 =  new Intent(Intent.ACTION_VIEW);
															intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent2.setDataAndType(packageURI, "application/vnd.android.package-archive");
															intent2.setClassName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity");
															mContext.startActivity(intent2);
														} catch (Exception ex) {
														    Intent intent2=  new Intent(Intent.ACTION_VIEW);
															intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent2.setDataAndType(packageURI, "application/vnd.android.package-archive");
															mContext.startActivity(intent2);
														}
														// update playTime, installing_x game id is appInfo.getGameId()
														SharedPreferences sharedPreferences = mContext.getSharedPreferences(
																                                "playTime",
																                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
														sharedPreferences.edit()
														                 .putString("installing_pkg", appInfo.getAppPackageName())
														                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
														                 .putString("installing_path", appInfo.getPath())
														                 .commit();
														sharedPreferences.edit().putLong("installing_time",
														                                 System.currentTimeMillis()).commit();
														
														// statistics
														SettingStore store = statistics;
														if (store == null) {
															store = SettingStoreFactory.get();
															store.init(mContext);
														}
														int count = store.getIconStatusCount(appInfo.getGameId(), 3);
														store.setIconStatusCount(appInfo.getGameId(), 3, count + 1);
													}
													
													sInstallPackageName = appInfo.getAppPackageName();
													
													if ( mContext instanceof ShortcutActivity)
														((ShortcutActivity) mContext).finish();
													 return ;
												}
											}
											// skip the alert dialog and just open game
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
										// checkNeedPay returns false, so the gprc check decides:
										// no gprc flag shows the install-or-play dialog, otherwise
										// the game starts in the platform.
										if (checkNeedPay(appInfo)) {
											showNeedPayDialog(appInfo);
											return;
										}
										if (!checkGprc(appInfo)) {
											showPopupDialog(appInfo, 0);
											return;
										}
										startGame(appInfo);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return;
								}
								
								// Bit 1 set: open the installed game, or install from the entry's
								// path when the downloaded file exists.
								if((upConfig >> 1 & 1) == 1){
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}else{
											String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
											if (new File(pkg).exists()) {
												Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
												try {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														            "application/vnd.android.package-archive");
													intent2.setClassName("com.android.packageinstaller",
														            "com.android.packageinstaller.PackageInstallerActivity");
													mContext.startActivity(intent2);
												} catch (Exception ex) {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														        "application/vnd.android.package-archive");
													mContext.startActivity(intent2);
												}	
												
												// update playTime, installing_x game id is appInfo.getGameId()
												SharedPreferences sharedPreferences = mContext.getSharedPreferences(
														                                 "playTime",
														                                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
												sharedPreferences.edit()
												                 .putString("installing_pkg", appInfo.getAppPackageName())
												                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
												                 .putString("installing_path", appInfo.getPath())
												                 .commit();
												sharedPreferences.edit().
												                 putLong("installing_time", System.currentTimeMillis()).commit();
												
												// statistics
												SettingStore store = statistics;
												if (store == null) {
													store = SettingStoreFactory.get();
													store.init(mContext);
												}
												int count = store.getIconStatusCount(appInfo.getGameId(), 3);
												store.setIconStatusCount(appInfo.getGameId(), 3, count + 1);
											}
											sInstallPackageName = appInfo.getAppPackageName();
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
								
								//check is need update
								if(checkUpdate(appInfo)){
									// An update is offered first; the dialog starts the game after
									// either choice.
									this.showNeedUpdateDialog(appInfo);
									return;
								}
								
								// A path rejected by GamePathChecker opens or installs the game
								// instead of starting it in the platform; otherwise control
								// reaches startGame after the switch.
								if (!GamePathChecker.getInstance().alwaysTrue(mContext, appInfo.getPath())) {
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}else{
											String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
											if (new File(pkg).exists()) {
												Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
												try {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														            "application/vnd.android.package-archive");
													intent2.setClassName("com.android.packageinstaller",
														            "com.android.packageinstaller.PackageInstallerActivity");
													mContext.startActivity(intent2);
												} catch (Exception ex) {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														        "application/vnd.android.package-archive");
													mContext.startActivity(intent2);
												}	
												
												// update playTime, installing_x game id is appInfo.getGameId()
												SharedPreferences sharedPreferences = mContext.getSharedPreferences(
														                                 "playTime",
														                                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
												sharedPreferences.edit()
												                 .putString("installing_pkg", appInfo.getAppPackageName())
												                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
												                 .putString("installing_path", appInfo.getPath())
												                 .commit();
												sharedPreferences.edit().
												                 putLong("installing_time", System.currentTimeMillis()).commit();
												
												// statistics
												SettingStore store = statistics;
												if (store == null) {
													store = SettingStoreFactory.get();
													store.init(mContext);
												}
												int count = store.getIconStatusCount(appInfo.getGameId(), 3);
												store.setIconStatusCount(appInfo.getGameId(), 3, count + 1);
											}
											sInstallPackageName = appInfo.getAppPackageName();
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
							} else {
								// Played before: a launcher intent found through the 0x80 lookup
								// opens the installed game directly.
								if( launchIntentForPackage != null) {
									mContext.startActivity(launchIntentForPackage);
									if ( mContext instanceof ShortcutActivity)
										((ShortcutActivity) mContext).finish();
									return;
								}
								
								//check is need update
								if(checkUpdate(appInfo)){
									this.showNeedUpdateDialog(appInfo);
									return;
								}
								if (!GamePathChecker.getInstance().alwaysTrue(mContext, appInfo.getPath())) {
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}else{
											String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
											if (new File(pkg).exists()) {
												Uri packageURI = Uri.fromFile(new File(pkg));
												try {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
															           "application/vnd.android.package-archive");
													intent2.setClassName("com.android.packageinstaller",
															            "com.android.packageinstaller.PackageInstallerActivity");
													mContext.startActivity(intent2);
												} catch (Exception ex) {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
															            "application/vnd.android.package-archive");
													mContext.startActivity(intent2);
												}	
												
												// update playTime, installing_x game id is appInfo.getGameId()
												SharedPreferences sharedPreferences = mContext.getSharedPreferences(
														                                 "playTime",
														                                 Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
												sharedPreferences.edit()
												                 .putString("installing_pkg", appInfo.getAppPackageName())
												                 .putString("installing_path", appInfo.getPath())
												                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
												                 .commit();
												sharedPreferences.edit().
												                 putLong("installing_time", System.currentTimeMillis()).commit();
												
												// statistics
												SettingStore store = statistics;
												if (store == null) {
													store = SettingStoreFactory.get();
													store.init(mContext);
												}
												int count = store.getIconStatusCount(appInfo.getGameId(), 3);
												store.setIconStatusCount(appInfo.getGameId(), 3, count + 1);
												
											}
											sInstallPackageName = appInfo.getAppPackageName();
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
							}
							
						}
						
						startGame(appInfo);
						return;
					// Copied apps start in the platform when their file exists; otherwise the
					// device copy is copied in the background and the installed app is opened
					// meanwhile.
					case 2:
						String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
						if (new File(pkg).exists()) {
							startGame(appInfo);
							return;
						}
						// The copy runs on its own thread so the tap is not held up.
						final String pkgName = appInfo.getAppPackageName();
						new Thread() {
					
								@Override
								public void run() {
									ApkInfoHelper.getInstance().copyInstalledApk(pkgName);
								}
							
						}.start();
						
						try {
							launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
							if ( launchIntentForPackage != null ){
								mContext.startActivity(launchIntentForPackage);
								if ( mContext instanceof ShortcutActivity)
									((ShortcutActivity) mContext).finish();
								return ;
							}
						} catch (Exception e) {
							// ignored
						}	
						break;
					// Installable packages: clear the notification, offer an update, open the
					// installed app when it is in status 5 or not forced, otherwise install from
					// the entry's path when the downloaded file exists.
					case 3:
						 NotificationManager nManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							int gid = Integer.parseInt(appInfo.getGameId());
							nManager.cancel(gid);
							
							Intent launchIntentForPackage3 = null;
							try {
								launchIntentForPackage3 = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
								
								//check is need update
								if(checkUpdate(appInfo)){
									this.showNeedUpdateDialog(appInfo);
									return;
								}else if (launchIntentForPackage3 != null && (downloadStatus == 5 || !appInfo.getForceUpdate())) {
									mContext.startActivity(launchIntentForPackage3);
									Activity activity = (Activity) mContext;
								} else {
									// A missing or forced install is handed to the system
									// installer and recorded as pending.
									pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
									if (new File(pkg).exists()) {
										try {
											Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
											Intent intent2 =  new Intent(Intent.ACTION_VIEW);
											intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent2.setDataAndType(packageURI,
													"application/vnd.android.package-archive");
											intent2.setClassName("com.android.packageinstaller",
													"com.android.packageinstaller.PackageInstallerActivity");
											mContext.startActivity(intent2);
										} catch (Exception ex) {
											  Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
											  Intent intent2 =  new Intent(Intent.ACTION_VIEW);
											  intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											  intent2.setDataAndType(packageURI, "application/vnd.android.package-archive");
											  mContext.startActivity(intent2);
										}	
										
										// update playTime, installing_x game id is appInfo.getGameId()
										SharedPreferences sharedPreferences = mContext.getSharedPreferences(
												                                   "playTime",
												                                   Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
										sharedPreferences.edit()
										                 .putString("installing_pkg", appInfo.getAppPackageName())
										                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
										                 .putString("installing_path", appInfo.getPath())
										                 .commit();
										sharedPreferences.edit().
										                 putLong("installing_time", System.currentTimeMillis()).commit();
										
										// statistics
										SettingStore store = statistics;
										if (store == null) {
											store = SettingStoreFactory.get();
											store.init(mContext);
										}
										int createInstalledCount = store.getIconStatusCount(appInfo.getGameId(), 3);
										store.setIconStatusCount(appInfo.getGameId(), 3, createInstalledCount + 1);
										
									}
									sInstallPackageName = appInfo.getAppPackageName();						
									if ( mContext instanceof ShortcutActivity)
										((ShortcutActivity) mContext).finish();
								}
							} catch (Exception e) {
								// ignored
							}
						break;
				}
			} else {
				// Platform apps: when the stored path is empty or missing, the installed APK path
				// is used and saved on the entry. With a file present, a splash manager is built,
				// marked hot when the app is already running, wired to the current splash
				// callback, and the start goes through startGameNew.
				String currentPkg = appInfo.getPath();
				boolean isPkgAdded = new File(appInfo.getPath()).exists();
				Log.d("AppShortcutGridAdapter", "startApp: dstatus = " + downloadStatus
						+ ", " + currentPkg + ", " + isPkgAdded);
				if ((TextUtils.isEmpty(currentPkg)) || (!isPkgAdded)) {
					currentPkg = ApkInfoHelper.getInstance().getInstalledApkPath(appInfo.getAppPackageName());
					appInfo.setPath(currentPkg);
					isPkgAdded = currentPkg != null && new File(currentPkg).exists();
					Log.d("AppShortcutGridAdapter", "startApp: " + currentPkg + ", " + isPkgAdded);
				}
				if(!TextUtils.isEmpty(currentPkg) && isPkgAdded) {
					adManagerOfApp = new SplashAdManager(mContext, splashPostion);
					adManagerOfApp.setHotStart(PlatformSdk.getInstance().isAppRunning(mContext,
							appInfo.getAppPackageName(), appInfo.getUid()));
					// The callback receives the countdown holder and the entry, so finishSplash
					// can start the game after the ad.
					if(splshCallback != null){
						splshCallback.holder = adManagerOfApp.mCountDown;
						splshCallback.holder.openCallback = splshCallback;
						splshCallback.adData = appInfo;
					}
					
					startGameNew(appInfo, splshCallback != null ? splshCallback.splashView : null);
				}
			}
		} else {
			// Shown while the 60 s update window is still open.
			int j = mContext.getResources().getIdentifier("updating_waiting", "string", mContext.getPackageName());
			if (j != 0) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(j),
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * On Wi-Fi (network type 1) the download starts; on mobile (type 0) the data prompt is shown;
	 * with neither connected a retry toast appears.
	 */
	protected void startDownLoad(AppInfo appInfo) {
		ConnectivityManager connectivitymanager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
		if(connectivitymanager.getNetworkInfo(1).isConnected())
		{
			startDownloadApk(appInfo);
		} else
		if(connectivitymanager.getNetworkInfo(0).isConnected())
		{
			showAdToastDialog(appInfo);
		} else
		{
			int s = this.mContext.getResources().getIdentifier("network_error_retry", "string", this.mContext.getPackageName());
			String s2 = (String)this.mContext.getResources().getText(s);
			Toast toast = Toast.makeText(this.mContext, s2, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	
	/**
	 * Download that still checks the ad flag.
	 */
	public void startDownloadApk(AppInfo appinfo){
		startDownloadApk(appinfo,false);
	}


    /**
     * Queues the game's download through the ".action.downloadcomp" service. No network shows the
     * network error; entries with flag bit 16384 ask first unless autoInstall is set. The first
     * auto-list item with this game id that has a save path is sent, and its entry is marked as
     * started.
     */
    public void startDownloadApk(AppInfo appInfo, boolean autoInstall) {
        VersionManager instance = VersionManager.getInstance();
        instance.init(mContext);
        Log.d("AppShortcutGridAdapter", "startD appInfo.getDownloadStatus = "
                + appInfo.getDownloadStatus() + ", getPlayTime = " + appInfo.getPlayTime());
        ConnectivityManager connectivityManager =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetAvailable = activeNetworkInfo!=null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        if(!isNetAvailable){
            showErrorDialog(appInfo,1);
            return;
        }

        // A flag that fails to parse counts as 0, so no prompt.
        if(!autoInstall){
            int flag = 0;
            try{
                flag = Integer.parseInt(appInfo.getFlag());
            }catch (Exception e) {
            }
            int ad = flag & 16384;
            if(ad == 16384){
                showAdToastDialog(appInfo, 1);
                return;
            }
        }
        // Marks the entry as the current app in VersionManager before the list lookup.
        instance.setCurrentApp(appInfo);

        List<DownloadInfo> autoList = instance.getAutoDownloadList();
        Log.e("AppShortcutGridAdapter", "autoList"+ (autoList == null ? 0 : autoList.size()));
        if (autoList != null) {
            // With an empty auto list and no app list config on disk, the list is loaded and the
            // bundled "config/config.xml" asset is written as that config.
            if (autoList.size() == 0) {
                File f = new File(instance.getBasePath() + "game_res/3rd/config/app_list.config");
                if(!f.exists()){
                    autoList = instance.loadAppList();
                    String appListContent = "";
                    boolean writeConfig = false;
                    AssetManager asset = ResourceUtil.getResourceContext(mContext).getAssets();
                    InputStream stream = null;
                    try {
                        stream = asset.open("config/config.xml");
                        int size = stream.available();
                        if (size > 0) {
                            byte[] buffer = new byte[size];
                            stream.read(buffer);
                            appListContent = new String(buffer, "utf-8");
                            writeConfig = true;
                        }
                    } catch (IOException e1) {
                    }
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                    }
                    if (writeConfig) {
                        instance.writeFile(instance.getBasePath() + "game_res/3rd/config/app_list.config",
                                appListContent);
                    }
                }
             }

            for (DownloadInfo item : autoList) {
                if(item.gameId.equals(appInfo.getGameId())){
                    // A matching item whose resource cannot be found reports error 0, the
                    // low-space message.
                    if(instance.findResource(item.resource) == null){
                        showErrorDialog(appInfo,0);
                        return;
                    }
                }
                // Items without a save path or with another id are skipped.
                if (item.savePath == null || !item.gameId.equals(appInfo.getGameId())) {
                    continue;
                }   
                // Config path rule as in showNeedUpdateDialog: gameType 0 uses the savePath
                // directory; other types use the part before "jar/" plus "downloading/".
                String saveCfgPath = item.gameType == 0 ? (item.savePath.substring(0, item.savePath.lastIndexOf("/")) + "/") : (item.savePath.substring(0, item.savePath.indexOf("jar/")) + "downloading/");
                saveCfgPath += item.gameLib + ".cfg";
                File saveCfgFile = new File(saveCfgPath);
                if(!saveCfgFile.exists()){
                    instance.saveDownloadConfig(saveCfgPath, item);
                }
                Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                intent.putExtra("gameid", item.gameId);
                intent.putExtra("version", item.version);
                intent.putExtra("level", item.level);
                intent.putExtra("forceUpdate", item.forceUpdate);
                intent.putExtra("gamename", item.gameName);
                intent.putExtra("gamelib", item.gameLib);
                intent.putExtra("urlpath", item.urlPath);
                intent.putExtra("gametype", item.gameType);
                intent.putExtra("savePath", item.savePath);
                intent.putExtra("patch", item.patch);
                intent.putExtra("omd5", item.oldMd5);
                intent.putExtra("nmd5", item.newMd5);
                intent.putExtra("dmd5", item.diffMd5);
                intent.putExtra("autodl", false);
                // Bit 4 is added to the item flag for this request.
                intent.putExtra("flag", item.flag|4);
                intent.putExtra("notifytitle", item.notifyTitle);
                intent.putExtra("notifymsg", item.notifyMsg);
                intent.putExtra("gettime", appInfo.getGetime());
                if (item.iconUrl != null && !item.iconUrl.toLowerCase().startsWith("http")) {
                    intent.putExtra("iconurl", item.iconUrl);
                }
                Log.d("AppShortcutGridAdapter", "startDownloadApk detail.icon="+item.iconUrl);
                intent.setPackage(mContext.getPackageName());
                mContext.startService(intent);
                // Marks the entry as started (state 2) at 0 %, which refreshes the grid at once.
                setDownloadProgress(item.gameId, 2, 0);
                // Offline ads (adt "0") also show a downloading toast and count a status 2 event.
                if ("0".equals(appInfo.getAdt())) {
                    int string = mContext.getResources().getIdentifier("downloading", "string", mContext.getPackageName());
                    if (string != 0) {
                        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                    }
                    if (this.statistics != null) {
                        statistics.setIconStatusCount(appInfo.getGameId(), 2, this.statistics.getIconStatusCount(appInfo.getGameId(), 2)+1);
                    } else {
                        SettingStore ps=SettingStoreFactory.getStatistics();
                        ps.init(mContext);
                        ps.setIconStatusCount(appInfo.getGameId(), 2, ps.getIconStatusCount(appInfo.getGameId(), 2)+1);
                    }
                }
                // Only the first matching item is sent.
                break;
            }
        }
    }


    /**
     * Start with the engine and flag check enabled.
     */
    public void startGame(final AppInfo appInfo) {
        startGame(appInfo, true);
    }


    /**
     * Starts appInfo inside the platform when its file is supported. With isCC the engine and flag
     * check can defer the start. Otherwise it goes to the lock screen or starts, accelerated in
     * speed mode. Either way the start path and first-play data are recorded; unsupported files
     * are opened or installed outside the platform.
     */
    public void startGame(final AppInfo appInfo, boolean isCC) {
        if(mContext == null){
            return;
        }
        File tmpFile = null;
        StatReporter.report(mContext, "460", appInfo.getAppPackageName(), "app_a000" , "1", "1", null);
        PlatformSdk adLoaderManager = PlatformSdk.getInstance();
        // checkVmRunnable decides whether the file can run inside the platform at all.
        boolean support = adLoaderManager.checkVmRunnable(mContext, appInfo.getPath());
        if (support) {
            if (isCC) {
                tmpFile = new File("/data/data/" + mContext.getPackageName() + "/tmpSyncFile");

                boolean thirdapp = ApkInfoHelper.isPackageFlagged(appInfo.getAppPackageName());
                // While the engine is not loaded, or the package is being reinstalled, the launch is handed to handler
                // message 7 after 2500 ms. Pending messages are removed first, so only the latest
                // tap stays queued. This branch records no statistics.
                if (!ApkInfoHelper.isPluginLoaded() || thirdapp) {
                    // hand the app to the handler after 2.5 seconds
                    mHandler.removeMessages(MSG_DELAY_START);
                    Message msg = mHandler.obtainMessage(MSG_DELAY_START);
                    msg.obj = appInfo;
                    mHandler.sendMessageDelayed(msg, 2500);
                } else {
                    // Locked apps outside private mode go to the lock screen instead of starting.
                    if (LockAppChecker.getInstance().isLocked(mContext, appInfo) && !isPrivate) {
                        Intent intent = new Intent("show_lock_app");
                        if (Build.VERSION.SDK_INT >= 4) {
                            intent.setPackage(mContext.getPackageName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("path", appInfo.getPath());
                        bundle.putString("packageName", appInfo.getAppPackageName());
                        bundle.putString("iconPath", appInfo.getIconPath());
                        bundle.putInt("uid", appInfo.getUid());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        SharedPreferences settingsConfig = null;
                        settingsConfig = mContext.getSharedPreferences(
                            "settings",
                            Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                        // Speed mode, unless disabled for this package: when the app has the
                        // metadata that hasGmsMetaData looks for and hasGmsPackage is true, the
                        // accelerator runs first and the app starts in its callback whatever the
                        // result.
                        boolean speedModeOn = settingsConfig.getBoolean("speed_mode_on", false);
                        boolean never_remind = settingsConfig.getBoolean(appInfo.getAppPackageName()
                            + "_never_remind", false);
                        if (speedModeOn && !never_remind) {
                            boolean ret = ApkInfoHelper.getInstance().hasGmsMetaData(appInfo.getAppPackageName(), mContext);
                            boolean isRunning = ApkInfoHelper.getInstance().hasGmsPackage(mContext);
                            if (isRunning && ret) {
                                final AppInfo pkg = appInfo;
                                Accelerator accelerater= new Accelerator();
                                accelerater.init(mContext);
                                accelerater.accelerate(appInfo.getAppPackageName(),  new Accelerator.AccelerationCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        PlatformSdk adLoaderManager = PlatformSdk.getInstance();
                                        adLoaderManager.startAppNew(mContext, pkg.getPath(), pkg.getAppPackageName(),pkg.getUid(),pkg.withPlugin);
                                    }
                                });
                            } else {
                                adLoaderManager.startAppNew(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                            }
                        } else {
                            adLoaderManager.startAppNew(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                        }
                    }
                    // Offline ads count a start under status 1, and a stored "<package>_dtime" is
                    // removed and the grid refreshed.
                    if ("0".equals(appInfo.getAdt())) {
                        if (this.statistics != null) {
                            this.statistics.setIconStatusCount(appInfo.getGameId(),1, this.statistics.getIconStatusCount(appInfo.getGameId(),1) + 1);
                        } else {
                            SettingStore ps=SettingStoreFactory.getStatistics();
                            ps.init(mContext);
                            ps.setIconStatusCount(appInfo.getGameId(),1, ps.getIconStatusCount(appInfo.getGameId(),1) + 1);
                        }
                        SharedPreferences playtime = mContext.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                        long time = playtime.getLong(appInfo.getAppPackageName() + "_dtime", 0);
                        if (time != 0) {
                            playtime.edit().remove(appInfo.getAppPackageName() + "_dtime").commit();
                            notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Same lock, speed-mode and statistics steps as above, without the engine check.
                if (LockAppChecker.getInstance().isLocked(mContext, appInfo) && !isPrivate) {
                    Intent intent = new Intent("show_lock_app");
                    if (Build.VERSION.SDK_INT >= 4) {
                        intent.setPackage(mContext.getPackageName());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path", appInfo.getPath());
                    bundle.putString("iconPath", appInfo.getIconPath());
                    bundle.putString("packageName", appInfo.getAppPackageName());
                    bundle.putInt("uid", appInfo.getUid());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {

                    SharedPreferences settingsConfig = null;
                    settingsConfig = mContext.getSharedPreferences(
                    "settings",
                    Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                    boolean speedModeOn = settingsConfig.getBoolean("speed_mode_on", false);
                    boolean never_remind = settingsConfig.getBoolean(appInfo.getAppPackageName()
                    + "_never_remind", false);
                    if (speedModeOn && !never_remind) {
                        boolean ret = ApkInfoHelper.getInstance().hasGmsMetaData(appInfo.getAppPackageName(), mContext);
                        boolean isRunning = ApkInfoHelper.getInstance().hasGmsPackage(mContext);
                        if (isRunning && ret) {
                            final AppInfo pkg = appInfo;
                            Accelerator accelerater= new Accelerator();
                            accelerater.init(mContext);
                            accelerater.accelerate(appInfo.getAppPackageName(),  new Accelerator.AccelerationCallback() {
                                @Override
                                public void onResult(int result) {
                                    PlatformSdk adLoaderManager = PlatformSdk.getInstance();
                                    adLoaderManager.startAppNew(mContext, pkg.getPath(), pkg.getAppPackageName(),pkg.getUid(),pkg.withPlugin);
                                }
                            });
                        } else {
                            adLoaderManager.startAppNew(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                        }
                    } else {
                        adLoaderManager.startAppNew(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                    }                        
                }
                if ("0".equals(appInfo.getAdt())) {
                    if (this.statistics != null) {
                        this.statistics.setIconStatusCount(appInfo.getGameId(),1, this.statistics.getIconStatusCount(appInfo.getGameId(),1) + 1);
                    } else {
                        SettingStore ps=SettingStoreFactory.getStatistics();
                        ps.init(mContext);
                        ps.setIconStatusCount(appInfo.getGameId(),1, ps.getIconStatusCount(appInfo.getGameId(),1) + 1);
                    }
                    SharedPreferences playtime = mContext.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                    long time = playtime.getLong(appInfo.getAppPackageName() + "_dtime", 0);
                    if (time != 0) {
                        playtime.edit().remove(appInfo.getAppPackageName() + "_dtime").commit();
                        notifyDataSetChanged();
                    }
                }
            }
            // Runs for deferred starts too, so the path and play records are written at tap time
            // and again when the deferred start runs.
            mStartPath = appInfo.getPath();
            if (appInfo.getPlayTime() > 0) {
                // remember the package in the ";"-separated "pkgs" list and its first start time
                SharedPreferences playtime = mContext.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                // Adds the package to the ';'-separated "pkgs" list once: "a" plus package "b"
                // becomes "a;b". An entry that contains the package name counts as already
                // recorded.
                String pkgs = playtime.getString("pkgs", "");
                boolean recorded = false;
                if (pkgs.length() > 0) {
                    String[] items = pkgs.split(";");
                    if (items != null) {
                        for (int j = 0; j < items.length; j++) {
                            if (items[j].length() > 0 && items[j].contains(appInfo.getAppPackageName())) {
                                recorded = true;
                                break;
                            }
                        }
                    }
                    if (!recorded) {
                        pkgs = pkgs + ";";
                    }
                }
                if (!recorded) {
                    String newPkgs = pkgs + appInfo.getAppPackageName();
                    playtime.edit().putString("pkgs", newPkgs).commit();
                }
                // The first start time is stored under the package name and not overwritten later.
                if (playtime.getLong(appInfo.getAppPackageName(), 0) == 0) {
                    playtime.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).commit();
                }
            }
        } else {
            // Unsupported files: a toast, then the installed app is opened, or the file is handed
            // to the installer and the host finished.
            String notSupport = mContext.getResources().getString( 
                    mContext.getResources().getIdentifier("ad_not_support", "string", mContext.getPackageName()));
            Toast.makeText(mContext, notSupport, Toast.LENGTH_SHORT).show();
            try {
                Intent intent=mContext.getPackageManager()
                        .getLaunchIntentForPackage(appInfo.getAppPackageName());
                if (intent != null) {
                    mContext.startActivity(intent);
                    Activity activity = (Activity) mContext;
                } else {
                    Uri uri = Uri.fromFile(new File(appInfo.getPath()));
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                        i.setDataAndType(uri, "application/vnd.android.package-archive");
                        i.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        mContext.startActivity(i);
                    }catch (Exception e) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent2);
                    }
                    sInstallPackageName = appInfo.getAppPackageName();
                    if (mContext instanceof ShortcutActivity) {
                        ((ShortcutActivity) mContext).finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Downloads only when flag bit 8 allows it and Wi-Fi is connected; otherwise nothing happens.
     */
    public void startWifiApp(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        boolean canDownload = (Integer.parseInt(appInfo.getFlag())&8) == 8 ? true : false;
        ConnectivityManager connectivityManager =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (canDownload && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            startDownloadApk(appInfo);
        }
    }
    

    /**
     * Cancels the service download and marks the entry stopped (state 4), which refreshes at once.
     */
    public void stopDownload(AppInfo appInfo) {
        Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", appInfo.getGameId());
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
        setDownloadProgress(appInfo.getGameId(), 4, -1);
    }



    /**
     * Uninstall flow for app cells and offline ads; it works on the live app list and offline
     * list.
     */
    @Override
    public void uninstallApp(AppInfo appinfo) {
        AppUninstaller adUtils = new AppUninstaller();
        adUtils.init(mContext, this, getAppInfoList(), offLineData);
        adUtils.confirmUninstall(appinfo);           
    }


    /**
     * CC variant; it also receives the CC native ad.
     */
    public void uninstallAppCc(AppInfo appinfo) {
        AppUninstaller adUtils=new AppUninstaller();
        adUtils.init(mContext,AppShortcutGridAdapter.this,getAppInfoList(),offLineDataCc,nativeListAdCc);
        adUtils.confirmUninstall(appinfo);
    }


    /**
     * Variant for web-link icons, with no native ad.
     */
    public void uninstallIconLink(AppInfo appinfo) {
        AppUninstaller adUtils = new AppUninstaller();
        adUtils.init(mContext,AppShortcutGridAdapter.this,getAppInfoList(),offLineData, null);         
        adUtils.confirmUninstall(appinfo);
    }


    // 开屏广告回调：记录展示、点击及状态码统计，结束后启动游戏
    public class SplashAdCallback extends AdSplashCallBack implements SplashAdManager.OpenCallback {
        /**
         * Cell the launch started from, used as the anchor for startGameNew.
         */
        public View splashView;
        public SplashAd splashAd;
        public boolean clicked;
        public long lastClickTime;
        /**
         * Countdown of the current splash manager, set by startApp; finishSplash and the ad
         * callbacks drive it.
         */
        public SplashAdManager.SplashCountDown holder;
        public boolean clickHandled = false; // 标志位，防止重复处理点击
        /**
         * Entry being launched, handed to the countdown when the ad loads or fails.
         */
        public AppInfo adData;
        // set when the splash ended while the host was paused; onResume then calls jumpNext
        public boolean pendingJump;
        // releases this launch's splash ad before a new launch replaces the callback
        public final SplashRelease callback = new SplashRelease();

        /**
         * Closes this launch's ad and full-screen dialog; forStartApp calls it before the next
         * launch replaces the callback.
         */
        public class SplashRelease {
            public void release() {
                if (splashAd != null) {
                    splashAd.close();
                }
                if (holder != null) {
                    holder.dismissFullDialog();
                }
            }
        }

        /**
         * While paused, the jump is deferred to onResume; otherwise the splash finishes now.
         */
        @Override
        public void onOpen() {
            if (splashAd != null && splashAd.paused) {
                pendingJump = true;
                return;
            }
            finishSplash();
        }

        /**
         * Run by onResume for a jump deferred while paused.
         */
        public void jumpNext() {
            finishSplash();
        }

        /**
         * Ends the splash once: the first call clears holder.isOpening, so a later call from
         * dismiss or open does nothing. It hides the skip button and starts the game when the full
         * dialog exists.
         */
        @Override
        public synchronized void finishSplash() {
            if (holder != null && holder.isOpening) {
                holder.isOpening = false;
                clicked = false;
                if(holder != null) {
                    if(holder.skipLayout != null) {
                        holder.skipLayout.setVisibility(View.GONE);
                    }
                    if (holder.fullDialog != null) {
                        startGameNew(holder.adData,splashView);
                    }
                }
            }
        }

        /**
         * Ignored after onDestroy nulled the context.
         */
        @Override
        public void onAdDismissed() {
            if(mContext == null){
                return;
            }
            finishSplash();
        }

        /**
         * Shows the splash, resets the failure count, stores the time for this slot's preference
         * key, and counts a show for the ad source and slot.
         */
        @Override
        public void onAdLoaded(ViewGroup container, Ads_TongjiData tjData) {
            if(mContext == null){
                return;
            }
            if (splashAd != null) {
                Log.v(TAG, "splash ad source:" + splashAd.getAd_source());
            }
            // 重置点击处理状态
            clickHandled = false;
            if(holder != null && splashAd != null){
                holder.type = splashAd.getAd_source();
                holder.showSplash(adData);
            }
            int sid = 0;
            // Preference prefix for the slot, the same one checkAnimation passes to
            // shouldShowAdInitial.
            String adSp = InitFactory.getPref("sl", splashPostion);
            SharedPreferences preferences = mContext.getSharedPreferences("adSwitcher",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
                            Context.MODE_MULTI_PROCESS);
            preferences.edit().putInt(adSp + "failedcount", sid).commit();
            preferences.edit().putLong(adSp + "lasttime", System.currentTimeMillis()).commit();
            if (splashAd != null) {
                SettingStore store;
                int count;
                if(statistics != null){
                    store = statistics;
                    count = statistics.getRsShowCount(splashAd.getAd_source(),splashPostion);
                } else {
                    if(mContext == null){
                        return;
                    }

                    store = SettingStoreFactory.create();
                    store.init(mContext);
                    count = store.getRsShowCount(splashAd.getAd_source(),splashPostion);
                }
                count = count + 1;
                store.setRsShowCount(count,
                        splashAd.getAd_source(),splashPostion);
            }

        }

        @Override
        public void onAdclick(Ads_TongjiData tjData) {
            // 设置防重名机制，防止快速连续点击
            if(mContext == null){
                return;
            }
            // The first click more than 1 s after the previous one, and not yet handled for this
            // ad, shows the splash again. lastClickTime is updated on every click, so a burst of
            // clicks keeps extending the 1 s window.
            if(System.currentTimeMillis() - lastClickTime > 1000 && !clickHandled){
                clicked = true;
                clickHandled = true; // 设置已处理标志
                holder.showSplash(holder.adData);
            }
            lastClickTime = System.currentTimeMillis();
            
            // Counts the click for the ad source and slot, using a temporary store when none was
            // injected.
            if (splashAd != null) {
                int count;
                SettingStore store;
                if(statistics != null){
                    store = statistics;
                    count = statistics.getRsClickCount(splashAd.getAd_source(),splashPostion);
                } else {
                    store = SettingStoreFactory.create();
                    store.init(mContext);
                    count = store.getRsClickCount(splashAd.getAd_source(),splashPostion);
                }
                count += 1;
                store.setRsClickCount(count,
                        splashAd.getAd_source(),splashPostion);
            }
            
        }

        /**
         * A failed ad still shows the splash and opens the game after 200 ms, so the launch is not
         * lost.
         */
        @Override
        public void onError(String info, int code) {
            if(mContext == null){
                return;
            }
            Log.e(TAG,"errorMessage:"+ info+"    errorCode:" +code);
            if(holder != null){
                holder.showSplash(adData);
                holder.openAfterDelay(200L);
            }
        }

        /**
         * Counts splash status codes per ad name: type 0 for shows and type 1 for clicks; other
         * types are ignored.
         */
        @Override
        public void onGetStatusCode(int statusCode, int type, String ads_name) {
            if(mContext == null){
                return;
            }
            // Creates a store when none was injected and keeps it in the adapter's statistics
            // field for later calls.
            if(statistics == null){
                statistics = SettingStoreFactory.create();
                statistics.init(mContext);
            }
            if(type == 0){
                int count = statistics.getSplashShowStatusCount(ads_name,statusCode);
                statistics.setSplashShowStatusCount(ads_name,statusCode,count + 1);
            } else if(type == 1){
                int count = statistics.getSplashClickStatusCount(ads_name,statusCode);
                statistics.setSplashClickStatusCount(ads_name,statusCode,count + 1);
            }
        }
    }


    // the name the launching hosts (ShortcutActivity, UniversalActivity) build the splash callback by
    public class SplashCallback extends SplashAdCallback {
    }

    // 以下为各类列表项的视图缓存
    private class AppHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        ImageView maskIcon;
        TextView title;
        AppInfo appInfo;
    }


    private class IconTextHolder {
        LinearLayout root;
        ImageView icon;
        TextView title;
    }


    private class MenuHolder {
        LinearLayout root;
        ImageView icon;
        TextView title;
    }


    private class BadgeItemHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView title;
    }


    private class GameHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        ImageView maskIcon;
        AppInfo appInfo;
        TextView title;
        ImageView extraIcon;
        AppInfo stateInfo;
        int position;
    }


    private class RecommendHolder {
        LinearLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        TextView title;
        ImageView extraIcon;
    }


    private class ListItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        TextView title;
        ImageView extraIcon;
        ImageView labelIcon;
        ImageView markIcon;
        ImageView arrowIcon;
        boolean checked;
    }
}
