/*
 * Splash and first-run activity that decides where the app goes at launch and runs the app-picking
 * step before handing off to the main screen. onCreate opens five multi-process preference files,
 * registers broadcast receivers, checks free space, sets up the A/B display style and then either
 * shows the privacy dialog or calls startNavOrInit. startNavOrInit either starts the next activity
 * and finishes at once, or builds a grid of recommended apps whose checked entries submitAddApps
 * sends to SmtServService. The Handler is the central state machine: permission polling, waiting
 * for the add-app services, version-check results and every deferred finish pass through its
 * message codes. Static fields keep their values across instances, and the volatile caching flag
 * makes finish requests wait, via finishWhenIdle, until the installed-app cache has been written
 * on a background thread.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.PinyinHelper;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.utils.ApkDownloadManager;
import com.galtenor.kxqp.utils.ApkMetaReader;
import com.galtenor.kxqp.utils.ApkUpdateUtils;
import com.galtenor.kxqp.utils.CKService;
import com.galtenor.kxqp.utils.UpdateUrlBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galtenor.kxqp.ui.MainActivity;

/**
 * Every method here runs on the main thread except the cache writer in cacheLocalApps and the
 * network calls handed to ThreadPoolUtil. Results from those threads come back through static
 * flags, broadcasts or runOnUiThread.
 */
public class HelloActivity extends BaseActivity {
    /**
     * Values of Message.what handled by the handler's switch below; any other value falls through
     * to the default case and is ignored. Each case's behaviour is described at the case itself.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_START_MAIN = 1;
    private static final int MSG_DISMISS_PROGRESS = 2;
    private static final int MSG_UPLOAD = 4;
    private static final int MSG_CHECK_USAGE_GRANTED = 5;
    private static final int MSG_ADD_APPS = 6;
    private static final int MSG_USAGE_NOTE = 7;
    private static final int MSG_FLOAT_PERMISSION = 8;
    private static final int MSG_FINISH = 9;
    private static final int MSG_CHECK_ACTIVE_SRV = 10;
    private static final int MSG_WAIT_NEW_MAIN = 11;
    private static final int MSG_JUMP_TO_LOGIN = 12;
    private static final int MSG_CHECK_VERSION = 13;
    private static final int MSG_COUNTDOWN = 20;
    /**
     * Dialog kinds passed to showStandardDialog. Each kind has its own Dialog field
     * (standardDialog, exitConfirmDialog, usageGuideDialog), which is built once and reused while
     * that field is non-null, and its own button and back-key behaviour.
     */
    private static final int DIALOG_USAGE_GUIDE = 0;
    private static final int DIALOG_EXIT_NOW = 1;
    private static final int DIALOG_GUIDE_USAGE = 2;

    /**
     * Static, so it is shared by every instance; onDestroy unregisters finishReceiver only while
     * it is true and then clears it, which stops a second unregister of the same receiver.
     */
    private static boolean receiverRegistered;
    /**
     * Bundle taken from the launching intent's "fromCkService" extra. While non-null, onCreate
     * posts it as MSG_CHECK_VERSION data, startMainActivity does not start MainActivity, and the
     * cache writer does not finish the activity. It is static, so a value left by an earlier
     * launch stays until an update-dialog left click clears it.
     */
    public static Bundle fromCkService;
    /**
     * Preferred packages for the recommended slots. initViews passes them to addAppsOfType with
     * type 0, so the first installed entries in this order take up to maxApps slots, and
     * getAppCategory returns 0 for any entry found here.
     */
    public static final String[] snsPackages = {"com.tencent.mm", "com.tencent.mobileqq", "com.ifreetalk.ftalk",
            "com.taobao.taobao", "com.eg.android.AlipayGphone", "com.sina.weibo", "com.tencent.karaoke",
            "com.smile.gifmaker", "com.immomo.momo", "com.xunmeng.pinduoduo", "com.tencent.tmgp.sgame",
            "com.qiyi.video", "com.tencent.tmgp.pubgmhd", "com.huawei.camera", "com.kugou.android", "com.jifen.qukan",
            "io.dcloud.H5CF44CB0", "com.HonourGame.game", "com.taobao.idlefish", "com.coloros.backuprestore",
            "com.jingdong.app.mall", "com.tencent.qqlite", "com.p1.mobile.putong", "com.ss.android.ugc.aweme",
            "com.baidu.searchbox", "com.tencent.tmgp.cf", "com.wuba.zhuanzhuan", "com.baidu.netdisk",
            "com.zenmen.palmchat", "com.ss.android.ugc.live", "com.sdu.didi.psnger",
            "com.zjwh.android_wh_physicalfitness", "com.tencent.tmgp.wec", "com.yy.huanju",
            "com.tencent.tmgp.speedmobile", "com.tencent.qqmusic", "com.xunmeng.merchant", "com.tencent.qqlive",
            "com.songheng.eastnews", "com.imxcc.H58AC810B", "com.sdu.didi.gsui", "com.baidu.BaiduMap",
            "com.cashtoutiao", "com.imaginer.yunji", "com.autonavi.minimap", "com.yiyou.ga", "com.soft.blued",
            "com.miui.screenrecorder", "com.snda.wifilocating", "com.tencent.mtt", "com.tencent.token",
            "com.example.intenttbps", "com.gbits.atm.leiting", "com.c2vl.kgamebox", "com.wodi.who", "com.whatsapp",
            "com.vartmall.android.paradox", "com.safeluck.schooltrainingorder.ningbo", "com.iacworldwide.mainapp",
            "com.z7game.dmglhj", "com.meizu.flyme.launcher", "com.ztgame.bob", "com.nearme.note", "com.kidswant.ss",
            "com.starnet.rainbow.cordova", "com.miui.gallery", "com.cdms.wysdp", "com.alibaba.android.rimet",
            "com.qinhe.ispeak", "com.duoyi.shenwu3", "com.taobao.qianniu", "com.ss.android.article.news",
            "com.android.contacts", "com.example.android.notepad", "com.chinatelecom.bestpayclient", "com.UCMobile",
            "com.coohua.xinwenzhuan", "com.wuba.bangjob", "com.facebook.orca", "sogou.mobile.explorer",
            "com.sankuai.meituan.meituanwaimaibusiness", "com.sankuai.meituan", "com.wuba",
            "com.ztgame.bigbang.app.hey", "com.tencent.minihd.qq", "com.baidu.appsearch", "com.paem",
            "com.jx.cmcc.ict.ibelieve", "com.tencent.tmgp.pubgm", "oppo.multimedia.soundrecorder", "com.baidu.homework",
            "com.greenpoint.android.mc10086.activity", "com.tencent.tmgp.qqx5", "com.sankuai.meituan.dispatch.homebrew",
            "com.tencent.tmgp.gbits.atm", "com.ss.android.article.interesting", "com.tencent.news",
            "com.anjuke.android.newbroker", "com.tencent.tmgp.supercell.clashofclans", "me.ele.napos",
            "com.qqgame.hlddz", "com.sinovatech.unicom.ui", "com.vivo.compass", "com.duowan.mobile",
            "com.tencent.tmgp.sgqyz", "com.qihoo.magic", "com.ss.android.article.lite", "com.tencent.qqpimsecure",
            "com.esky.echat", "com.taobao.trip", "com.chinamworld.main", "com.youku.phone", "com.pingan.lifeinsurance",
            "tv.yixia.bobo", "com.baidu.tieba", "com.happyelements.AndroidAnimal", "com.alibaba.wireless",
            "com.campmobile.snowcamera", "com.duowan.xunhuan", "com.anjuke.android.app",
            "org.zywx.wbpalmstar.widgetone.uex11364651", "com.facebook.katana", "me.ele", "com.sohu.inputmethod.sogou",
            "com.android.fmradio", "com.fuyuncc.jiuyaoddz", "com.ichinait.gbpassenger", "com.yt.vyunmei",
            "cn.longmaster.pengpeng", "com.tmall.wireless", "com.next.netcraft.m4399", "com.qzone",
            "com.ss.android.article.video", "com.android.email", "com.netease.cloudmusic", "com.tencent.now",
            "com.qmsh.hbq", "com.sankuai.meituan.takeoutnew", "com.netease.onmyoji", "me.ddkj.cp", "com.taobao.etao",
            "com.baidu.lbs.waimai.baidurider", "com.tap4fun.brutalage_test", "com.android.bbkcalculator",
            "com.meizu.net.pedometer", "com.iflytek.inputmethod", "com.game37.bayechuanqi", "com.sohu.infonews",
            "com.netease.dhxy", "com.chinaiol.game1.qpgame", "com.wuji.hunan.coin", "com.doubleopen.wxskzs",
            "com.vivo.easyshare", "com.sunrise.scmbhc", "com.huawei.appmarket", "com.tencent.androidqqmail",
            "tv.danmaku.bili", "com.android.bankabc", "cn.youth.news", "com.jianzhiku.zhongrenbang",
            "com.tvmining.yao8", "com.ulic.misp.asp", "com.tencent.gamehelper.smoba", "com.xhdw.jjhall",
            "com.inteplay.aimacau.gem.pro2", "com.dianping.v1", "com.tencent.reading", "com.qqgame.happymj",
            "com.yunjibuyer.yunji", "com.kascend.chushou", "com.tencent.tim", "com.lemon.faceu", "com.mibelor.mvoice",
            "com.oppo.weather", "com.jzzs.ParentsHelper", "com.oppo.usercenter", "com.mewe.wolf",
            "com.supercell.clashofclans.wdj", "com.camelgames.superking.cn", "com.netease.my", "com.suning.mobile.ebuy",
            "com.gionee.amisystem", "com.duowan.makefriends", "com.ydsol.sqddz", "com.famenao.game", "com.zuoyou.n1",
            "com.unionpay", "com.cleanmaster.mguard_cn", "com.videoapp.avgo", "im.uchain.mobile",
            "com.android.calculator2", "com.tencent.tmgp.supercell.clashroyale", "com.tencent.tmgp.ztj", "org.xianliao",
            "com.jd.jrapp", "com.moshi.ms", "com.bst.sync", "com.miui.fm", "c.l.a", "com.xike.yipai"};

    // IM
    public static final String[] commPackages = {"com.whatsapp", "com.facebook.orca", "jp.naver.line.android",
            "com.viber.voip", "com.cmcm.whatscall", "org.telegram.messenger"};

    // Game
    public static final String[] gamePackages = {"com.netease.dhxy", "com.gbits.atm.leiting", "com.tencent.Mtown",
            "com.supercell.clashofclans", "com.supercell.clashroyale", "com.nianticlabs.pokemongo"};

    public static final String[] clonePackages = {"com.taobao.taobao", "com.eg.android.AlipayGphone", "com.tencen2.mm",
            "com.keramidas.TitaniumBackup", "com.tencen3.mm", "com.taobao.fleamarket", "com.facebook.lite",
            "com.gbwhatsapp"};

    /**
     * Exact package names that isExcludedPackage rejects, so initViews and loadInstalledApps never
     * list these packages.
     */
    public static final String[] excludedPackages = {"com.google.android.gms", "com.google.android.play.games",
            "com.android.vending", "com.qihoo360.mobilesafe", "com.tencent.android.qqdownloader"};

    /**
     * Rows of {style number as a string, letter code}. setupAbTest replaces this table with
     * GlobalConfig.abTestGroupSets[3] before use; column 0 is parsed as the style and column 1 is
     * matched against upper-cased letters by getAbTestValueFromLetter.
     */
    public static String[][] abTestTable = GlobalConfig.specialStyleGroups;
    /**
     * Derived from displayStyle: true only when displayStyle is 7 (set in startNavOrInit and
     * applyTitleStyle); initViews then picks the "add_title_bg_blue" colour instead of
     * "add_title_bg".
     */
    public static boolean useBlueTheme = false;
    /**
     * True whenever displayStyle is anything but 9; startNavOrInit recomputes it each time it
     * picks a style.
     */
    public static boolean useAltStyle = false;
    /**
     * Volatile because the UI thread reads it while the cacheLocalApps worker sets it back to
     * false. While it is true, every finish path stores finishWhenIdle instead of finishing, so
     * the activity stays alive until the cache file has been written.
     */
    public static volatile boolean caching = false;
    private static String TAG = "HelloActivity";
    /**
     * Cap on recommended slots. recommPkgs and checkedFlags hold 20 entries, so any cap up to 20
     * fits; initViews' appTypes labels cover only indexes 0 to 2, which matches a cap of 3.
     */
    private static int maxApps = 3;
    private static boolean clickedOk = false;
    /**
     * Deferred finish request set while caching is true; the cache worker checks it once it has
     * written the cache and then finishes the activity, unless fromCkService is set.
     */
    private static volatile boolean finishWhenIdle = false;
    /**
     * While false, initViews and startNavOrInit queue MSG_INIT 100 ms later, which starts the init
     * service (once per process) and the installed-app cache.
     */
    private static boolean inited = false;
    /**
     * Keeps the negation of the guided value computed in startNavOrInit before guided is
     * overwritten with true.
     */
    private static boolean needsGuide = false;
    /**
     * 是否已经授予“使用情况访问权限”
     */
    private static boolean usagePermissionGranted = false;
    /**
     * Last result of checkUsageAccessMode: 1 when the app-op check returned 1
     * (AppOpsManager.MODE_IGNORED), otherwise 0. A value of 1 makes onResume show the
     * float-permission dialog and makes the DIALOG_GUIDE_USAGE failure path send
     * MSG_FLOAT_PERMISSION instead of MSG_START_MAIN.
     */
    private static int usageAccessMode = 0;
    /**
     * 是否要求用户给予“使用记录访问权限”
     */
    private static boolean usagePermissionRequired = true;
    /**
     * When false, and useStyle9 is also false, setupAbTest assigns style 5 without drawing from
     * the A/B table.
     */
    private static boolean abTestEnabled = false;
    private static boolean useStyle9 = false;
    /**
     * defStyle and defBannerStyle select the add flow: startNavOrInit fixes them at 0 and 1, and
     * with defStyle 0 or defBannerStyle not -1, submitAddApps shows the "adding" progress dialog
     * and waits for the done broadcasts instead of scheduling MSG_START_MAIN.
     */
    private static int lastStyleA = -1;
    private static int defStyle = -1;
    private static int defBannerStyle = -1;
    /**
     * A/B style number stored under "defDisplayStyle"; -1 means no style has been chosen yet,
     * which makes setupAbTest pick and persist one.
     */
    private static int displayStyle = -1;
    /**
     * Second style value stored as "defDisplayStyle2" and passed to GlobalConfig.setDisplayStyle2;
     * 7 is used until a stored value exists.
     */
    private static int displayStyleBackup = 7;
    private static int switchDisplayState = 1;
    /**
     * Static list of overlay views added through windowManager. buildUsageNoteView and
     * removeUsageNoteViews remove every listed view before clearing it, so at most one usage note
     * stays on screen.
     */
    private static ArrayList<View> usageNoteViews = new ArrayList<View>();
    private static boolean initialFlag = false;
    /**
     * Remembered pids of SmtServService: index 0 for this package, index 1 for the ".b64" package.
     * The first pid seen is stored, and a later check counts the service as alive only if it has
     * the same pid, so a restarted process counts as gone.
     */
    private static int[] mainProcessPids = {0, 0};
    /**
     * Set once startNavOrInit has sent the init intent itself; MSG_INIT then skips sending it
     * again and only starts the app cache.
     */
    private static boolean serviceStarted = false;
    /**
     * Set by the ".action.init.done" broadcast. Until then, startMainActivity(true) adds
     * FLAG_ACTIVITY_CLEAR_TASK to the MainActivity intent.
     */
    private static boolean initDone = false;

    private WindowManager windowManager;
    private Context appContext;
    private TextView backText;
    private DownloadReceiver downloadReceiver;
    private String serverVerName;
    private SharedPreferences platformPrefs;
    private View usageNoteView;
    private Dialog standardDialog;
    private Dialog exitConfirmDialog;
    private Dialog usageGuideDialog;
    private PinyinHelper pinyinHelper;
    private RelativeLayout splashLayout;
    private ApkDownloadManager apkDownloader;
    /**
     * Whether a process named exactly like the package was running when onCreate ran; passed to
     * MainActivity as the "startMode" extra.
     */
    private boolean mainRunning;
    private boolean gameCenterFirstStart;
    /**
     * Set by submitAddApps when a package list goes out to the 32-bit or 64-bit side, and cleared
     * by the matching ".addList.done" broadcast. addListReceiver moves on to MSG_START_MAIN only
     * once both are false.
     */
    private boolean adding64;
    private boolean adding32;
    private SharedPreferences extractPrefs;
    private TextView startButton;
    private View startButtonAfter;
    private Animation guideAnimation;
    /**
     * Passed to the swipe activity as "isAdone"; submitAddApps sets it to true unless a checked
     * package matched skipPkgs.
     */
    private boolean addDone;
    /**
     * Scratch id reused for several resource lookups (initAddMoreItem, RecommViewHolder,
     * startNavOrInit); it holds no lasting state.
     */
    private int resId;
    /**
     * This app's package name for resource lookups; set by initAddMoreItem and RecommViewHolder,
     * and filled in by getView when still null. buildUsageNoteView and showB64InstallDialog read
     * it without setting it.
     */
    private String pkgName;
    private View noteLayout;
    private SharedPreferences helloPrefs;
    private SharedPreferences appsPrefs;
    private SharedPreferences globalPrefs;
    private Dialog updateDialog;
    private HomeKeyReceiver homeKeyReceiver;
    private Dialog lowMemoryDialog;
    private Dialog b64Dialog;
    /**
     * Time of the last back press on the privacy dialog; a second press within 2000 ms finishes
     * the activity.
     */
    private long lastBackTime;
    private final int defaultState = 1;
    private final int usageRequestCode = 314;
    /**
     * Comma-joined packages added to recommended slots by addAppsOfType, e.g. "a.b,c.d";
     * MSG_UPLOAD sends it as "comApkNames" only when it is non-empty.
     */
    StringBuffer addedPkgNames = new StringBuffer();
    /**
     * One bit per type that filled a recommended slot (bit 0 for type 0, bit 1 for type 1, and so
     * on); addAppsOfType sets the bits and initViews resets the mask to 0.
     */
    int appTypeMask = 0;
    /**
     * Number of leading appItems entries that are recommendations. Index i below this value refers
     * to the same app in appItems, recommPkgs and checkedFlags, because each slot is written to
     * all three at once.
     */
    int recommCount = 0;
    boolean checkedFlag = false;
    /**
     * The trailing "add more" grid tile; initAddMoreItem fills its icon, name and description, and
     * the tile itself is never checkable.
     */
    AppItem addMoreItem = new AppItem();
    ArrayList<AppItem> appItems = new ArrayList<AppItem>();
    /**
     * Packages of recommended items the user has ticked; getView reads it to restore ticks when a
     * recycled row is bound again.
     */
    ArrayList<String> checkedPkgs = new ArrayList<String>();
    /**
     * Running total of checked items, kept by AppItem.setChecked and clamped so it never drops
     * below 0.
     */
    int checkedCount = 0;
    /**
     * Seconds left for MSG_COUNTDOWN; each tick decrements it, and at 0 or below startNavOrInit
     * runs.
     */
    int countdown = 3;
    /**
     * Labels for the four app types, indexed by type: 0 sns, 1 comm, 2 game, 3 generic, matching
     * getAppCategory's return values.
     */
    private String[] appTypeDescs = new String[4];
    private int[] typeCounts = new int[2];
    private int[] typeSlots = new int[3];
    private int[] typeIndexes = new int[3];
    /**
     * checkBoxes, recommPkgs and checkedFlags have 20 entries each; only indexes below recommCount
     * are used in recommPkgs and checkedFlags.
     */
    private CheckBox[] checkBoxes = new CheckBox[20];
    private String[] recommPkgs = new String[20];
    private boolean[] checkedFlags = new boolean[20];
    /**
     * True from construction and after onStop, false after onResume. Permission polling resumes
     * the add flow only while the activity is in the foreground.
     */
    private boolean stopped = true;
    /**
     * Marks that the add flow is paused until usage access is granted; MSG_ADD_APPS and onResume
     * resume it only while this is set, and clear it first.
     */
    private boolean waitingUsage = false;
    /**
     * Read from the "nav" preference in onCreate: false shows the privacy dialog first and takes
     * the direct-launch branch of startNavOrInit; true runs the list branch, and onNewIntent only
     * acts in this mode.
     */
    private boolean navMode = false;
    /**
     * Whether the first-run guide is considered done; several finish paths (upgrade done, version
     * check, update dialog) finish the activity only while it is true.
     */
    private boolean guided = false;
    private Dialog progressDialog = null;
    private boolean pendingLoad = false;
    /**
     * Set to true when a checked package equals an entry of skipPkgs; submitAddApps then reports
     * addDone as false.
     */
    private boolean skipTumblr = false;
    private String[] skipPkgs = new String[]{"com.tumblr"};
    /**
     * Set by onNewIntent; only then does initViews restore the "addgame" entries that onStop
     * saved.
     */
    private boolean newIntentReceived = false;
    /**
     * Remaining one-second polls for MSG_WAIT_NEW_MAIN before MainActivity is launched regardless
     * of "new_main_version".
     */
    private int versionWaitCount = 30;
    /**
     * True while the grid shows the trailing "add more" tile; tapping the tile clears it and loads
     * the full list of installed apps.
     */
    private boolean showAddMore = true;
    /**
     * True while the update dialog is showing; the ".action.mainactivity.finish" broadcast is
     * ignored during that time so the dialog is not torn down.
     */
    private boolean dialogShowing = false;
    /**
     * Launches MainActivity and then finishes, or defers the finish through finishWhenIdle while
     * the app cache is still being written.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchMain();
            clickedOk = true;
            if (!caching) {
                Log.e(TAG, "finish0001");
                finish();
            } else {
                finishWhenIdle = true;
            }
        }
    };
    private AlertDialog alertDialogA = null;
    private AlertDialog alertDialogB = null;
    private PermissionPrivacyManager privacyDialog = null;
    /**
     * Checked count seen on the previous change, used to detect the 0 to positive and positive to
     * 0 transitions that animate the start button.
     */
    private int lastCheckedCount = 0;
    /**
     * Recounts every checked item rather than trusting the change delta. From 0 checked to some,
     * the start button slides in and its companion view appears when the animation ends. From some
     * to 0, the companion hides as the slide-out starts and the button is hidden when it ends.
     * Other changes only update lastCheckedCount.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            int count = 0;
            for (AppItem item : appItems) {
                if (item.checked) {
                    count++;
                }
            }
            if (lastCheckedCount == 0 && count > 0) {
                startButton.setVisibility(View.VISIBLE);
                int id = getResources().getIdentifier("bottom_ok_in", "anim", appContext.getPackageName());
                Animation anim = AnimationUtils.loadAnimation(appContext, id);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startButtonAfter.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                startButton.startAnimation(anim);
            } else if (lastCheckedCount > 0 && count == 0) {
                int id = getResources().getIdentifier("bottom_ok_out", "anim", appContext.getPackageName());
                Animation anim = AnimationUtils.loadAnimation(appContext, id);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        startButtonAfter.setVisibility(View.GONE);
                    }
                });
                startButton.startAnimation(anim);
            }
            lastCheckedCount = count;
        }
    };
    private AppListAdapter appAdapter = new AppListAdapter();
    private boolean addListReceiverRegistered = false;
    /**
     * Single receiver for the add, init, upgrade and finish broadcasts. The 32-bit and 64-bit
     * add-done actions each clear their own flag and return while the other side is still adding;
     * only when both are done does control reach the code at the bottom, which dismisses the
     * progress dialog and starts the main screen.
     */
    private BroadcastReceiver addListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + ((intent != null) ? " intent = " + intent.getAction() : ""));
            // Action names are built from the package name, and the 64-bit done action carries
            // ".b64" in its name, so the two sides report separately.
            if (intent.getAction().equals(context.getPackageName() + ".action.addList.done")) {
                adding32 = false;
                Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + adding32
                        + " isAdding_64=" + adding64);
                // The 64-bit add is still running; wait for its own done broadcast before moving
                // on.
                if (adding64) {
                    return;
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".b64.action.addList.done")) {
                adding64 = false;
                Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 64位 isAdding_32=" + adding32
                        + " isAdding_64=" + adding64);
                if (adding32) {
                    return;
                }
            } else if (intent.getAction().equals(getPackageName() + "addgame")) {
                String appinfos = intent.getStringExtra("pkg");
                if (appinfos == null) {
                    return;
                }

                // Example: "a.b:c.d" adds two checked items. notifyDataSetChanged runs once per
                // entry so the grid grows as items are added.
                String[] apps = appinfos.split(":");
                for (String appinfo : apps) {
                    AppItem item = new AppItem();
                    item.loadAppInfo(appinfo);
                    item.setChecked(true);
                    item.type = getAppCategory(appinfo);
                    item.appDesc = appTypeDescs[item.type];
                    appItems.add(item);
                    appAdapter.notifyDataSetChanged();
                }

                // Packages added from outside may leave the start button hidden, because the
                // checked-change listener never saw them; slide it in the same way the listener
                // does.
                if (startButton != null && startButton.getVisibility() == View.GONE) {
                    startButton.setVisibility(View.VISIBLE);
                    int id = getResources().getIdentifier("bottom_ok_in", "anim", appContext.getPackageName());
                    Animation anim = AnimationUtils.loadAnimation(appContext, id);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            startButtonAfter.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    startButton.startAnimation(anim);
                }
                return;
            } else if (intent.getAction().equals(context.getPackageName() + ".action.init.done")) {
                initDone = true;
                return;
            } else if (intent.getAction().equals(context.getPackageName() + ".action.upgrade.done")) {
                // Finish on upgrade or main-activity-finish broadcasts only once the guide is
                // done; the latter is also ignored while the update dialog is showing.
                if (!guided) {
                    return;
                }
                Log.e(TAG, "finish0002");
                finish();
                return;
            } else if (intent.getAction().equals(context.getPackageName() + ".action.mainactivity.finish")) {
                Log.d(TAG, "onReceive: .action.mainactivity.finish = " + guided + ", " + dialogShowing);
                if (!guided || dialogShowing) {
                    return;
                }
                Log.e(TAG, "finish0003");
                finish();
                return;
            } else {
                return;
            }

            // 32位和64位都添加完成
            handler.removeMessages(MSG_DISMISS_PROGRESS);
            // Previous copies of both messages are removed first, so repeated done broadcasts
            // leave one dismiss and one start in the queue.
            Message msg = handler.obtainMessage(MSG_DISMISS_PROGRESS);
            handler.sendMessage(msg);
            handler.removeMessages(MSG_START_MAIN);
            Message msg1 = handler.obtainMessage(MSG_START_MAIN);
            handler.sendMessage(msg1);
        }
    };
    /**
     * Created on the thread that constructs the activity, so every case below runs on the main
     * thread and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    // MSG_INIT sends the init intent to SmtServService unless startNavOrInit
                    // already did, then starts the installed-app cache.
                    if (!serviceStarted) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.init");
                        intent.setComponent(new ComponentName(appContext.getPackageName(),
                                "com.galtenor.kxqp.SmtServService"));
                        appContext.startService(intent);
                    }
                    cacheLocalApps();
                    break;
                case MSG_START_MAIN: {
                    int arg1 = msg.arg1;
                    // MSG_START_MAIN does nothing once the guide has been viewed or while the
                    // out-animation is already running, so a second message cannot start the swipe
                    // activity twice.
                    if (helloPrefs.getBoolean("guide_viewed", false) || guideAnimation != null) {
                        break;
                    }
                    // With defStyle not 0 and defBannerStyle still -1, the content fades out and,
                    // when the animation ends, the swipe activity starts with the checked package
                    // list; MSG_FINISH is also queued 320 ms later.
                    if (defStyle != 0 && defBannerStyle == -1) {
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 320L);
                        guideAnimation = ResourceUtil.loadAnimation(appContext, "addanim_out");
                        findViewById(android.R.id.content).startAnimation(guideAnimation);
                        guideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Intent intent = new Intent();
                                intent.setClassName(appContext, "com.galtenor.kxqp.swipe.AddAnimeActivity");
                                intent.setPackage(appContext.getPackageName());
                                intent.putExtra("pkgs", buildPkgList());
                                intent.putExtra("choices", true);
                                intent.putExtra("isAdone", addDone);
                                Log.v(TAG, buildPkgList());
                                appContext.startActivity(intent);
                                if (!caching) {
                                    if (HelloActivity.this != null && !isFinishing()) {
                                        Log.e(TAG, "finish0004");
                                        finish();
                                    }
                                } else {
                                    finishWhenIdle = true;
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        break;
                    }
                    Log.d(TAG, "startMain>>>3");
                    // arg1 of 1 marks a start without adding apps (the skip path or an empty
                    // selection), which makes startMainActivity clear the task while init has not
                    // finished.
                    startMainActivity(arg1 == 1);
                    if (!caching) {
                        if (HelloActivity.this != null && !isFinishing()) {
                            Log.e(TAG, "finish0005");
                            finish();
                        }
                    } else {
                        finishWhenIdle = true;
                    }
                    break;
                }
                case MSG_DISMISS_PROGRESS:
                    dismissProgressDialog();
                    break;
                case MSG_UPLOAD:
                    // Uploads only when addAppsOfType recorded at least one recommended package;
                    // the style number goes along as "defDisplayStyle".
                    if (addedPkgNames != null && !"".equals(addedPkgNames.toString()) && addedPkgNames.length() > 0) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.upload");
                        intent.setComponent(new ComponentName(appContext.getPackageName(),
                                "com.galtenor.kxqp.SmtServService"));
                        Log.d(TAG, "upload: " + addedPkgNames.toString());
                        intent.putExtra("comApkNames", addedPkgNames.toString());
                        intent.putExtra("defDisplayStyle", displayStyle);
                        appContext.startService(intent);
                    }
                    break;
                case MSG_CHECK_USAGE_GRANTED: {
                    int arg1 = msg.arg1;
                    // Polls once per second while usage access is missing; a non-null foreground
                    // package is taken as proof that access works. arg1 is copied to the next poll
                    // so the "resume adding" request survives each retry.
                    if (!usagePermissionGranted) {
                        if (getForegroundPackage(appContext) != null) {
                            usagePermissionGranted = true;
                        }
                        if (!usagePermissionGranted) {
                            handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
                            Message next = handler.obtainMessage(MSG_CHECK_USAGE_GRANTED);
                            next.arg1 = arg1;
                            handler.sendMessageDelayed(next, 1000L);
                        }
                    }
                    // When the permission is optional, a poll with arg1 1 resumes adding once
                    // access is granted and the activity is in the foreground.
                    if (!usagePermissionRequired) {
                        if (usagePermissionGranted && arg1 == 1 && !stopped) {
                            waitingUsage = false;
                            addAppsAndStart();
                        }
                        break;
                    }
                    // When the permission is required and now granted, dismiss the guide dialog
                    // (queueing the float-permission prompt) and the standard dialog that asked
                    // for it.
                    if (usagePermissionGranted && !stopped) {
                        if (usageGuideDialog != null && usageGuideDialog.isShowing() && !isFinishing()) {
                            usageGuideDialog.dismiss();
                            usageGuideDialog = null;
                            handler.removeMessages(MSG_FLOAT_PERMISSION);
                            Message next = handler.obtainMessage(MSG_FLOAT_PERMISSION);
                            next.arg1 = 1;
                            handler.sendMessage(next);
                        }
                        if (standardDialog != null && standardDialog.isShowing() && !isFinishing()) {
                            standardDialog.dismiss();
                            standardDialog = null;
                        }
                    }
                    break;
                }
                case MSG_ADD_APPS:
                    // Runs the add flow only if it is still waiting on usage access and the
                    // activity is visible; waitingUsage is cleared first so a duplicate message
                    // does nothing.
                    if (!stopped && waitingUsage) {
                        waitingUsage = false;
                        addAppsAndStart();
                    }
                    break;
                case MSG_USAGE_NOTE:
                    // arg1 1 shows the usage note overlay and schedules a copy with arg1 0 that
                    // removes it 3.5 seconds later; any other arg1 just removes it.
                    if (msg.arg1 == 1) {
                        buildUsageNoteView();
                        showUsageNoteWindow();
                        Message next = handler.obtainMessage(MSG_USAGE_NOTE);
                        next.arg1 = 0;
                        handler.sendMessageDelayed(next, 3500L);
                        break;
                    }
                    removeUsageNoteViews();
                    break;
                case MSG_FLOAT_PERMISSION:
                    // Same message and buttons as showFloatPermissionDialog; only arg1 1 shows it.
                    if (msg.arg1 == 1) {
                        String packageName = appContext.getPackageName();
                        int id = appContext.getResources().getIdentifier("float_window_permission_grant", "string", packageName);
                        int nameId = appContext.getResources().getIdentifier("app_name", "string", packageName);
                        String attension = String.format(appContext.getResources().getString(id),
                                appContext.getResources().getString(nameId));
                        int exitNowId = appContext.getResources().getIdentifier("exit_now", "string", packageName);
                        String exitText = appContext.getResources().getString(exitNowId);
                        showStandardDialog(DIALOG_EXIT_NOW, false, attension, exitText, null);
                    }
                    break;
                case MSG_FINISH:
                    // Finishes now, or records finishWhenIdle when the cache writer is still
                    // running so it can finish once writing is complete.
                    if (!caching) {
                        if (HelloActivity.this != null && !isFinishing()) {
                            Log.e(TAG, "finish0006");
                            finish();
                        }
                    } else {
                        finishWhenIdle = true;
                    }
                    break;
                case MSG_CHECK_ACTIVE_SRV: {
                    // Watchdog for the add services. A side that is not adding counts as alive
                    // from the start. Otherwise SmtServService entries are matched by package (own
                    // package for index 0, ".b64" package for index 1) and count as alive only
                    // while their pid equals the remembered pid.
                    boolean[] running = {false, false};
                    List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) appContext
                            .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(400);
                    // Sides that are not adding need no running service, so they start out marked
                    // as alive.
                    if (!adding32) {
                        running[0] = true;
                    }
                    if (!adding64) {
                        running[1] = true;
                    }
                    if (services != null) {
                        int size = services.size();
                        Log.d(TAG, "serviceList size = " + size);
                        for (int i = 0; i < size; i++) {
                            ActivityManager.RunningServiceInfo info = services.get(i);
                            Log.d(TAG, "serviceList[" + i + "] = " + info.service.getClassName()
                                    + ",serviceList PackageName = " + info.service.getPackageName());
                            if ("com.galtenor.kxqp.SmtServService".equals(info.service.getClassName())) {
                                int idx;
                                if (appContext.getPackageName().equals(info.service.getPackageName())) {
                                    idx = 0;
                                } else if ((appContext.getPackageName() + ".b64").equals(info.service.getPackageName())) {
                                    idx = 1;
                                } else {
                                    continue;
                                }
                                if (!running[idx]) {
                                    int pid = info.pid;
                                    Log.d(TAG, "MSG_CHECK_ACTIVE_SRV cpid = " + pid + ", mMainProcess = "
                                            + mainProcessPids[idx] + ", idx = " + idx);
                                    // The first pid seen for a side becomes the reference; a later
                                    // check that sees a different pid leaves that side marked as
                                    // not running.
                                    if (mainProcessPids[idx] == 0) {
                                        mainProcessPids[idx] = pid;
                                    }
                                    if (mainProcessPids[idx] == pid) {
                                        running[idx] = true;
                                    }
                                }
                                if (running[0] && running[1]) {
                                    break;
                                }
                            }
                        }
                    }
                    Log.d(TAG, "run[0] = " + running[0] + ", run[1] = " + running[1]);
                    // Both sides alive: check again in 20 seconds. Otherwise the code below
                    // resends the package list to each side that is still adding but has lost its
                    // service, without showing the dialog again.
                    if (running[0] && running[1]) {
                        handler.removeMessages(MSG_CHECK_ACTIVE_SRV);
                        Message next = handler.obtainMessage(MSG_CHECK_ACTIVE_SRV);
                        handler.sendMessageDelayed(next, 20000L);
                        break;
                    }
                    // 添加服务进程已退出，重新提交
                    submitAddApps(false, adding32 && !running[0], adding64 && !running[1]);
                    break;
                }
                case MSG_WAIT_NEW_MAIN: {
                    // Keeps polling every second while "new_main_version" is positive, for up to
                    // versionWaitCount ticks; once the value is not positive or the count runs
                    // out, MainActivity is launched and the activity finishes.
                    int newMainVersion = platformPrefs.getInt("new_main_version", -1);
                    versionWaitCount--;
                    if (newMainVersion > 0 && versionWaitCount > 0) {
                        handler.removeMessages(MSG_WAIT_NEW_MAIN);
                        handler.sendEmptyMessageDelayed(MSG_WAIT_NEW_MAIN, 1000L);
                        break;
                    }
                    Log.d(TAG, "startMain>>>4");
                    launchMain();
                    if (!caching) {
                        if (HelloActivity.this != null && !isFinishing()) {
                            Log.e(TAG, "finish0007");
                            finish();
                        }
                    } else {
                        finishWhenIdle = true;
                    }
                    break;
                }
                case MSG_JUMP_TO_LOGIN: {
                    // Opens the activity named in the component with "from" set to "hello",
                    // sliding left, and drops the progress dialog that the login click showed.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.udh95ok67uvtv"));
                    intent.setPackage(getPackageName());
                    intent.putExtra("from", "hello");
                    startActivity(intent);
                    int inId = appContext.getResources().getIdentifier("slide_left_in", "anim", appContext.getPackageName());
                    int outId = appContext.getResources().getIdentifier("slide_left_out", "anim", appContext.getPackageName());
                    overridePendingTransition(inId, outId);
                    dismissProgressDialog();
                    break;
                }
                case MSG_CHECK_VERSION: {
                    // Handles the version-check bundle. A missing "serverVersionCode" ends the
                    // case at once. Otherwise the newer-version result is stored under
                    // "isNewVersion", and the server's "verName" is compared with the stored
                    // "isCheckVn" value; without a verName, the result counts as already checked.
                    boolean dialogShown = false;
                    Bundle data = msg.getData();
                    String serverVersionCode = (String) data.get("serverVersionCode");
                    Log.d(TAG, "serverVersionCode = " + serverVersionCode);
                    String showDialog = (String) data.get("showDialog");
                    if (TextUtils.isEmpty(serverVersionCode)) {
                        break;
                    }
                    Boolean isNew = VersionInfo.getInstance(appContext).isServerVersionNewer(serverVersionCode);
                    PrefsStore.getInstance(appContext).putBoolean("isNewVersion", isNew.booleanValue());
                    String checkedVerName = PrefsStore.getInstance(appContext).getString("isCheckVn", "");
                    serverVerName = (String) data.get("verName");
                    boolean result;
                    if (!TextUtils.isEmpty(serverVerName)) {
                        result = TextUtils.equals(checkedVerName, serverVerName);
                    } else {
                        result = true;
                    }
                    // For a newer version, other screens are told to finish themselves. showDialog
                    // "2" shows the update dialog only if this version name has not been checked
                    // yet; "3" always shows it. A "HaveNewVersion" broadcast goes out either way.
                    if (isNew) {
                        registerAddListReceiver();
                        Intent intent = new Intent(appContext.getPackageName() + "action.finish.self");
                        appContext.sendBroadcast(intent);
                        data.getFloat("size", 0.0F);
                        Log.d(TAG, "showDialog = " + showDialog + ", result = " + result);
                        if (TextUtils.equals(showDialog, "2")) {
                            if (result) {
                                if (guided) {
                                    Log.e(TAG, "finish0008");
                                    finish();
                                }
                            } else {
                                showUpdateDialog(data);
                                dialogShown = true;
                            }
                        } else if (TextUtils.equals(showDialog, "3")) {
                            showUpdateDialog(data);
                            dialogShown = true;
                        }
                        Intent newVersionIntent = new Intent();
                        newVersionIntent.setAction("HaveNewVersion");
                        newVersionIntent.putExtra("msg", "msg");
                        newVersionIntent.putExtra("showDialog", showDialog);
                        newVersionIntent.putExtra("from", "main");
                        appContext.sendBroadcast(newVersionIntent);
                    }
                    Log.d(TAG, "MSG_CHECK_VERSION = " + dialogShown);
                    // When no update dialog appeared and the guide is done, nothing keeps this
                    // activity open, so it finishes.
                    if (!dialogShown && guided) {
                        Log.e(TAG, "finish0009");
                        finish();
                    }
                    break;
                }
                case MSG_COUNTDOWN:
                    // Counts down one tick per second; e.g. starting at 3, ticks leave 2 and then
                    // 1, and the third tick reaches 0 and runs startNavOrInit instead of
                    // scheduling another tick.
                    countdown--;
                    if (countdown <= 0) {
                        handler.removeMessages(MSG_COUNTDOWN);
                        startNavOrInit();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    boolean hasNewVersion = false;
    /**
     * Finishes on the package-prefixed "action.finish.hello" broadcast (no dot before "action");
     * onCreate registers it on appContext.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + "action.finish.hello") && !isFinishing()) {
                Log.e(TAG, "finish00018");
                finish();
            }
        }
    };
    /**
     * 50 MiB (50 × 1024 × 1024 = 52428800 bytes); isLowMemory compares free space on /data with
     * the same value.
     */
    private final long minMemoryBytes = 52428800L;
    /**
     * Handles progress broadcasts for files ending in ".apk". Progress is passed to the active
     * downloader. At 100, a successful installApk call finishes the activity 500 ms later. When
     * the path cannot be formed or installing fails, the activity finishes at once; without a
     * downloader it returns and nothing happens.
     */
    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                intent.getAction();
                String fileName = intent.getStringExtra("filename");
                intent.getStringExtra("pkg");
                intent.getStringExtra("urlpath");
                int progress = intent.getIntExtra("progress", 0);
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".apk")) {
                    String apkPath = null;
                    if (apkDownloader != null && !TextUtils.isEmpty(fileName)) {
                        apkPath = ApkDownloadManager.getDownloadDir(appContext) + File.separator + fileName;
                    }
                    if (!TextUtils.isEmpty(apkPath)) {
                        new File(apkPath);
                        if (apkDownloader == null) {
                            return;
                        }
                        apkDownloader.updateProgress(context, progress);
                        if (progress != 100) {
                            return;
                        }
                        Log.d(TAG, "onReceive: progress 100");
                        if (apkDownloader.installApk(context, apkPath)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500L);
                            return;
                        }
                    }
                    finish();
                }
            }
        }
    };
    /**
     * Extra key and the two values that ACTION_CLOSE_SYSTEM_DIALOGS carries when the user presses
     * Home or opens recent apps; HomeKeyReceiver compares against them.
     */
    private String reasonKey = "reason";
    private String homeKeyReason = "homekey";
    private String recentAppsReason = "recentapps";

    public HelloActivity() {
    }

    /**
     * Calls AppOpsManager.checkOp(op, uid, package) through reflection with the op code below. It
     * returns 1 only when the call returns 1; below KitKat, when the service is missing, or on any
     * exception it returns 0. Called on the main thread, outside a binder call,
     * Binder.getCallingUid gives this process's own uid.
     */
    private int checkUsageAccessMode() {
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Object appOpsService = getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsService != null) {
                    Method method = appOpsService.getClass().getMethod("checkOp", int.class, int.class, String.class);
                    // 24 为悬浮窗权限对应的操作码
                    if (method != null && ((Integer) method.invoke(appOpsService, Integer.valueOf(24),
                            Integer.valueOf(Binder.getCallingUid()), getPackageName())).intValue() == 1) {
                        mode = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    /**
     * Builds the app-selection screen. Up to maxApps recommended items come from the sns list and
     * then from installed launchable apps, followed by items saved by onStop when a new intent
     * arrived. The start, skip, login and note-close controls are wired as well. Ids are looked up
     * by name, so a missing id gives 0 and that control is skipped.
     */
    private void initViews() {
        Log.d(TAG, "initViews: " + inited);
        if (!inited) {
            handler.removeMessages(MSG_INIT);
            Message msg = handler.obtainMessage(MSG_INIT);
            handler.sendMessageDelayed(msg, 100L);
        }
        String packageName = appContext.getPackageName();
        setContentView(getResources().getIdentifier("first_start_activity", "layout", packageName));
        int titleLayoutId = getResources().getIdentifier("first_title_layout", "id", packageName);
        if (titleLayoutId != 0) {
            View titleLayout = findViewById(titleLayoutId);
            if (titleLayout != null) {
                String colorName = useBlueTheme ? "add_title_bg" + "_blue" : "add_title_bg";
                int colorId = getResources().getIdentifier(colorName, "color", packageName);
                if (colorId != 0) {
                    BackgroundHelper.setBackgroundDrawable(colorId, titleLayout, this);
                }
            }
        }

        backText = (TextView) findViewById(getResources().getIdentifier("first_tv_back", "id", packageName));
        // Labels for slots filled from the installed-app fallback, chosen by slot index; with
        // maxApps 3 the indexes stay within these three entries.
        String[] appTypes = {
                getStringResource(this, "class_sns_desc"),
                getStringResource(this, "class_comm_desc"),
                getStringResource(this, "class_generic_desc")
        };

        appTypeDescs[0] = getStringResource(this, "class_sns_desc");
        appTypeDescs[1] = getStringResource(this, "class_comm_desc");
        appTypeDescs[2] = getStringResource(this, "class_game_desc");
        appTypeDescs[3] = getStringResource(this, "class_generic_desc");

        // Counters restart at 0 because this method can run again after onNewIntent; appItems
        // itself is cleared by startNavOrInit before the call.
        appTypeMask = 0;
        recommCount = 0;
        PackageManager pm = getPackageManager();
        for (int i = 0; i < maxApps; ++i) {
            recommPkgs[i] = null;
        }

        String[] sns = snsPackages;
        addAppsOfType(pm, snsPackages, 0);

        int defaultTypeIndex;
        if (appTypeMask != 0 && appTypeMask != 3) {
            if ((appTypeMask & 1) == 0) {
                defaultTypeIndex = 1;
            } else if ((appTypeMask & (1 << 1)) == 0) {
                defaultTypeIndex = 0;
            } else {
                defaultTypeIndex = -1;
            }
        } else {
            defaultTypeIndex = -1;
        }

        if (defaultTypeIndex >= 0) {
            if (defaultTypeIndex == 1) {
                String[] typePkgs = commPackages;
            } else {
                String[] typePkgs = snsPackages;
            }
        }

        if (recommCount < maxApps && appTypeMask != 0 && (appTypeMask & (1 << 2)) == 0) {
            int typeIndex = -1;
            if ((appTypeMask & 1) == 1) {
                typeIndex = 0;
            } else if ((appTypeMask & (1 << 1)) == 2) {
                typeIndex = 1;
            }
            if (typeIndex >= 0) {
                if (typeIndex == 1) {
                    String[] typePkgs = commPackages;
                } else {
                    String[] typePkgs = snsPackages;
                }
            }
        }

        // Fallback when fewer than maxApps popular apps are installed: walks the installed apps in
        // CacheWriter's order, skipping excluded, non-launchable, already listed and self entries,
        // until the slots are full.
        if (recommCount < maxApps) {
            List<ApplicationInfo> applicationInfoList = null;
            try {
                applicationInfoList = CacheWriter.getInstalledApps(appContext);
            } catch (Exception e) {
            }
            int listSize = applicationInfoList != null && applicationInfoList.size() > 0
                    ? applicationInfoList.size() : 0;
            for (int i = 0; i < listSize && recommCount < maxApps; i++) {
                ApplicationInfo info = applicationInfoList.get(i);
                if (info != null && isExcludedPackage(info.packageName)) {
                    continue;
                }
                PackageInfo pinfo = null;
                Intent intent;
                try {
                    // Packages that cannot be resolved leave intent null and are skipped by the
                    // check below; packages without a launcher intent are skipped straight away.
                    pinfo = pm.getPackageInfo(info.packageName, 0);
                    intent = pm.getLaunchIntentForPackage(info.packageName);
                    if (intent == null) {
                        continue;
                    }
                } catch (Exception e) {
                    intent = null;
                }
                // A package passes unless it is both whitelisted and a system app, so whitelisted
                // apps the user installed are still offered.
                if (pinfo != null && intent != null && (!CacheWriter.isWhitelisted(info.packageName)
                        || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                    String app = info.packageName;
                    boolean found = false;
                    for (AppItem item : appItems) {
                        if (item.pkgName.equals(app)) {
                            found = true;
                        }
                    }
                    if (!found && !appContext.getPackageName().equals(app)) {
                        String appName = null;
                        Drawable icon;
                        try {
                            appName = pm.getApplicationInfo(app, 0).loadLabel(pm).toString();
                            icon = pinfo.applicationInfo.loadIcon(pm);
                        } catch (Exception e) {
                            icon = null;
                        }
                        try {
                            icon = pm.getPackageInfo(app, 0).applicationInfo.loadIcon(pm);
                        } catch (Exception e) {
                        }
                        // Apps already holding a plugin folder under gameplugins are left out, as
                        // are apps whose label or icon could not be loaded.
                        if (appName != null && icon != null && !new File("/data/data/" + appContext.getPackageName()
                                + "/gameplugins/" + app + "/PluginInfo").exists()) {
                            recommPkgs[recommCount] = app;
                            AppItem appItem = new AppItem();
                            appItem.loadAppInfo(app);
                            appItem.appDesc = appTypes[recommCount];
                            appItems.add(appItem);
                            recommCount++;
                        }
                    }
                }
            }
        }

        // Restores items saved by onStop, but only after onNewIntent. Each colon-separated entry
        // is a package followed by a one-character checked flag, e.g. "a.b1" gives package "a.b"
        // checked and "c.d0" gives "c.d" unchecked; entries of two characters or fewer are
        // skipped.
        String appinfos = helloPrefs.getString("addgame", null);
        if (appinfos != null && newIntentReceived) {
            for (String appinfo : appinfos.split(":")) {
                if (appinfo != null && appinfo != "" && appinfo.length() > 2) {
                    AppItem item = new AppItem();
                    item.loadAppInfo(appinfo.substring(0, appinfo.length() - 1));
                    if ("1".equals(appinfo.substring(appinfo.length() - 1).trim())) {
                        item.checked = true;
                    }
                    item.appDesc = getResources().getString(getResources().getIdentifier("class_generic_desc", "string", getPackageName()));
                    appItems.add(item);
                }
            }
        }
        // The start button runs the add path (setup false, step 3), which asks for usage access if
        // needed and then submits the checked apps.
        int startButtonId = getResources().getIdentifier("first_start_ok", "id", packageName);
        if (startButtonId != 0) {
            startButton = (TextView) findViewById(startButtonId);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNavWithMode(false, 3);
                }
            });
            startButtonAfter = findViewById(getResources().getIdentifier("first_start_ok_after", "id", packageName));
        }
        // The skip link runs the setup path (step 2), which asks for usage access if needed and
        // then starts the main screen without adding anything.
        int jumpTo = getResources().getIdentifier("jump_to", "id", packageName);
        if (jumpTo != 0) {
            TextView jumpText = (TextView) findViewById(jumpTo);
            jumpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNavWithMode(true, 2);
                }
            });
        }
        //点击登录
        int loginIn = getResources().getIdentifier("tv_login_in", "id", packageName);
        // The login link shows the progress dialog and opens the login screen after 1 second
        // through MSG_JUMP_TO_LOGIN.
        if (loginIn != 0) {
            TextView loginInText = (TextView) findViewById(loginIn);
            loginInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog(true);
                    Message msge = handler.obtainMessage(MSG_JUMP_TO_LOGIN);
                    handler.sendMessageDelayed(msge, 1000L);
                    handleStep(2);
                }
            });
        }
        int noteRl = getResources().getIdentifier("rl_note", "id", packageName);
        if (noteRl != 0) {
            noteLayout = findViewById(noteRl);
        }
        int ivClose = getResources().getIdentifier("iv_close", "id", packageName);
        if (ivClose != 0) {
            View closeView = findViewById(ivClose);
            if (closeView != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (noteLayout != null) {
                            noteLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * True when a running process has exactly this package's name; processes with a suffix such as
     * ":service" do not match. A null or empty process list gives false.
     */
    private boolean isMainProcessRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info != null && info.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts MainActivity as a normal start, without clearing the task.
     */
    private void launchMain() {
        startMainActivity(false);
    }

    /**
     * Calls the hidden QueuedWork.waitToFinish through reflection, which blocks until pending
     * SharedPreferences apply() writes reach disk, so the activity started next reads current
     * values. It is skipped when the target SDK is below 11, and a failed reflection call is only
     * logged.
     */
    private void waitForSharedPrefs() {
        if (!isLegacyTarget()) {
            try {
                Class<?> clazz = Class.forName("android.app.QueuedWork");
                Method method = clazz.getMethod("waitToFinish");
                Log.d(TAG, String.format("HelloActivity/waitForSp:thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)",
                        Thread.currentThread().getName(), clazz, method));
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HelloActivity/waitForSp:" + e.toString());
            }
        }
    }

    /**
     * Removes any note overlays still on screen, then inflates a new note showing the app icon and
     * the formatted "usage_pemission_note" text; tapping the note removes it. It reads ids with
     * the pkgName field, so that field must already be set.
     */
    private void buildUsageNoteView() {
        new WindowManager.LayoutParams();
        if (windowManager != null) {
            for (View view : usageNoteViews) {
                windowManager.removeView(view);
            }
        }
        usageNoteViews.clear();
        int layoutId = appContext.getResources().getIdentifier("usage_note", "layout", appContext.getPackageName());
        usageNoteView = LayoutInflater.from(appContext).inflate(layoutId, null);
        usageNoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeUsageNoteViews();
            }
        });
        int id = getResources().getIdentifier("iv_usage_note_app_icon", "id", pkgName);
        ImageView iconIv = (ImageView) usageNoteView.findViewById(id);
        int appIcon = getResources().getIdentifier("icon", "drawable", pkgName);
        iconIv.setImageDrawable(getResources().getDrawable(appIcon));
        int textId = getResources().getIdentifier("tv_usage_note", "id", pkgName);
        TextView tv = (TextView) usageNoteView.findViewById(textId);
        int spId = getResources().getIdentifier("usage_pemission_note", "string", pkgName);
        int nameId = getResources().getIdentifier("app_name", "string", pkgName);
        tv.setText(String.format(appContext.getResources().getString(spId), appContext.getResources().getString(nameId)));
    }

    /**
     * Adds the note as a TYPE_SYSTEM_ALERT overlay that takes neither focus nor outside touches,
     * sized to the full width and to the screen height minus the status bar. Example: a 2000 px
     * screen with a 60 px status bar gives a 1940 px tall window starting at y 60.
     */
    private void showUsageNoteWindow() {
        usageNoteViews.add(usageNoteView);
        if (windowManager == null) {
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        params.x = 0;
        params.y = statusBarHeight;
        params.width = metrics.widthPixels;
        params.height = screenHeight - statusBarHeight;
        params.gravity = Gravity.CENTER;
        windowManager.addView(usageNoteView, params);
    }

    /**
     * Removes every tracked overlay from the window manager and clears the list; with no window
     * manager yet, only the list is cleared.
     */
    private void removeUsageNoteViews() {
        if (windowManager != null) {
            for (View view : usageNoteViews) {
                windowManager.removeView(view);
            }
        }
        usageNoteViews.clear();
    }

    /**
     * Builds the "float_window_permission_grant" text with the app name and shows it in the exit
     * dialog, which has only an exit button; tapping it finishes the activity.
     */
    private void showFloatPermissionDialog() {
        String packageName = appContext.getPackageName();
        int id = appContext.getResources().getIdentifier("float_window_permission_grant", "string", packageName);
        int nameId = appContext.getResources().getIdentifier("app_name", "string", packageName);
        String attension = String.format(appContext.getResources().getString(id), appContext.getResources().getString(nameId));
        int exitNowId = appContext.getResources().getIdentifier("exit_now", "string", packageName);
        showStandardDialog(DIALOG_EXIT_NOW, false, attension, appContext.getResources().getString(exitNowId), null);
    }

    /**
     * Synchronized so two MSG_INIT deliveries cannot both start a writer. If a write is already
     * running, it only honours a pending finish request. If cache_list.config already exists under
     * the private resource folder, nothing is written. Otherwise a worker on the I/O pool builds
     * and writes the file, then clears caching.
     */
    private synchronized void cacheLocalApps() {
        Log.d(TAG, "cacheLocalApps: " + caching);
        if (caching) {
            // A writer is already running; finishing here honours the request unless a
            // version-check bundle is pending.
            if (finishWhenIdle && !isFinishing() && fromCkService == null) {
                Log.e(TAG, "finish00026");
                finish();
            }
            return;
        }
        caching = true;
        final String dbPath = getPrivateResDir() + "game_res/3rd/config/cache_list.config";
        final File cf = new File(dbPath);
        if (cf.exists()) {
            caching = false;
            if (finishWhenIdle && !isFinishing() && fromCkService == null) {
                Log.e(TAG, "finish00027");
            }
            return;
        }
        ThreadPoolUtil.executeIo(new Runnable() {
            @Override
            public void run() {
                String strlist = appsPrefs.getString("app_list", null);
                Map<String, Boolean> cachedAppInfos = new HashMap<String, Boolean>();
                if (strlist != null) {
                    String[] parts = strlist.split(";");
                    if (parts != null) {
                        for (int i = 0; i < parts.length; i++) {
                            if (parts[i].length() > 0) {
                                cachedAppInfos.put(parts[i], true);
                            }
                        }
                    }
                }
                // The worker saves a PNG icon for each launchable package that is not a
                // whitelisted system app, filters the collected entries through CacheWriter, and
                // wraps their XML in a <listpack ver="1.0"> root.
                cf.getParentFile().mkdirs();
                PackageManager pm = getPackageManager();
                CacheWriter.prepareCache(HelloActivity.this);
                List<ApplicationInfo> pkgList = CacheWriter.getInstalledApps(appContext);
                int pkgListSize = pkgList != null ? pkgList.size() : 0;
                ArrayList<CachedAppInfo> appList = new ArrayList<CachedAppInfo>();
                StringBuilder updateStr = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                boolean needUpdateStaticConfig = false;
                for (int i = 0; i < pkgListSize; ++i) {
                    try {
                        ApplicationInfo ai;
                        // Any exception for one package, such as a package removed meanwhile,
                        // skips only that package.
                        if (pkgList != null && pkgList.size() > 0) {
                            ai = pkgList.get(i);
                        } else {
                            ai = null;
                        }
                        if ((!CacheWriter.isWhitelisted(ai.packageName) || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                && pm.getLaunchIntentForPackage(ai.packageName) != null) {
                            PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
                            String pkg = pi.packageName;
                            String verName = pi.versionName;
                            int verCode = pi.versionCode;
                            String name = ai.loadLabel(pm).toString();
                            Drawable icon = pi.applicationInfo.loadIcon(pm);
                            // Icons go under the game resource folder, which may be on external
                            // storage, while the list file stays in the private folder.
                            String iconPath = getGameResDir() + "game_res/3rd/icon/" + pkg + ".png";
                            Bitmap bitmap = CacheWriter.drawableToBitmap(icon);
                            if (bitmap != null && name != null) {
                                saveBitmapToPng(bitmap, iconPath);
                                appList.add(new CachedAppInfo(pkg, name, verCode, verName, iconPath, ai.flags));
                                needUpdateStaticConfig = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                ArrayList<CachedAppInfo> filteredList = CacheWriter.filterCachedApps(HelloActivity.this, appList);
                for (int i = 0; i < filteredList.size(); ++i) {
                    updateStr.append(CachedAppInfo.toXml(filteredList.get(i)));
                }
                updateStr.append("</listpack>");
                // The file is written only if at least one icon was saved; otherwise no file
                // exists and the next MSG_INIT tries again.
                if (needUpdateStaticConfig) {
                    File cntmpFile = new File(dbPath + ".tmp");
                    try {
                        if (!cntmpFile.exists()) {
                            cntmpFile.getParentFile().mkdirs();
                        } else {
                            cntmpFile.delete();
                        }
                        cntmpFile.createNewFile();

                        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cntmpFile), "UTF-8");
                        BufferedWriter bw = new BufferedWriter(osw);
                        // 分段写入，每次最多 4096 个字符
                        int writeLen = updateStr.length();
                        int totalLen = writeLen;
                        int currPos = 0;
                        while (currPos < totalLen && writeLen > 0) {
                            if (writeLen > 4096) {
                                bw.write(updateStr.substring(currPos, currPos + 4096));
                                writeLen -= 4096;
                                currPos += 4096;
                            } else {
                                bw.write(updateStr.substring(currPos));
                                writeLen = 0;
                            }
                        }
                        bw.close();
                        // Writing to a ".tmp" file and renaming it keeps readers from ever seeing
                        // a half-written list.
                        new File(dbPath + ".tmp").renameTo(new File(dbPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared after the write even if it failed, so finish requests stop being
                // deferred.
                caching = false;
                CacheWriter.finishCache();
                if (finishWhenIdle && HelloActivity.this != null && !HelloActivity.this.isFinishing() && fromCkService == null) {
                    Log.e(TAG, "finish00028");
                    finish();
                }
            }
        });
    }

    /**
     * Cancels the progress dialog only while it is showing and the activity is not finishing, and
     * drops the reference so the next show builds a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Joins checked recommended packages with ";" in slot order, then adds checked extra items
     * after the recommended block until the total reaches recommCount. Example: with 3 slots and 2
     * checked, only the first checked extra item is added.
     */
    private String buildPkgList() {
        StringBuilder pkgListBuilder = new StringBuilder();
        int countRecomm = 0;
        for (int i = 0; i < checkedFlags.length; i++) {
            if (checkedFlags[i] && recommPkgs[i] != null) {
                if (countRecomm > 0) {
                    pkgListBuilder.append(";");
                }
                pkgListBuilder.append(recommPkgs[i]);
                countRecomm++;
            }
        }

        if (countRecomm < recommCount) {
            for (int index = recommCount; index < appItems.size() && countRecomm < recommCount; index++) {
                if (appItems.get(index).checked) {
                    if (countRecomm > 0) {
                        pkgListBuilder.append(";");
                    }
                    pkgListBuilder.append(appItems.get(index).pkgName);
                    countRecomm++;
                }
            }
        }
        return pkgListBuilder.toString();
    }

    /**
     * Submits every checked app to both sides and shows progress or schedules the start.
     */
    private void addAppsAndStart() {
        submitAddApps(true, true, true);
    }

    private void onSetupDone() {
    }

    private void onTeardownDone() {
    }

    /**
     * Caches the splash container from the "activity_hello" layout so showPrivacyOrStart can make
     * it visible.
     */
    private void findSplashLayout() {
        splashLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(appContext, "rl_splash"));
    }

    /**
     * Fills the list after "add more" is tapped. Excluded, non-launchable, whitelisted, system,
     * already listed, self and plugin-holding packages are skipped. Packages matching a
     * CacheWriter keyword come first in install order; the others follow, sorted by their index
     * letter.
     */
    private void loadInstalledApps() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> appList = null;
        try {
            CacheWriter.prepareCache(this);
            appList = CacheWriter.getInstalledApps(appContext);
        } catch (Exception e) {
        }

        ArrayList<AppItem> retainAppItems = new ArrayList<AppItem>();
        ArrayList<AppItem> otherAppItems = new ArrayList<AppItem>();

        int appSize = appList != null && appList.size() > 0 ? appList.size() : 0;
        for (int i = 0; i < appSize; ++i) {
            ApplicationInfo ai = appList.get(i);
            if (ai != null && isExcludedPackage(ai.packageName)) {
                continue;
            }
            PackageInfo pinfo = null;
            Intent orginalIntent;
            try {
                pinfo = pm.getPackageInfo(ai.packageName, 0);
                orginalIntent = pm.getLaunchIntentForPackage(ai.packageName);
                if (orginalIntent == null) {
                    continue;
                }
            } catch (Exception e) {
                orginalIntent = null;
            }
            // Stricter than initViews: any whitelisted package and any system app is rejected
            // here.
            if (pinfo == null || orginalIntent == null || CacheWriter.isWhitelisted(ai.packageName)
                    || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            String app = ai.packageName;

            boolean found = false;
            for (AppItem item : appItems) {
                if (item.pkgName.equals(app)) {
                    found = true;
                }
            }
            if (found || appContext.getPackageName().equals(app)) {
                continue;
            }
            String appName = null;
            Drawable icon;
            try {
                appName = pm.getApplicationInfo(app, 0).loadLabel(pm).toString();
                icon = pinfo.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
                icon = null;
            }
            try {
                icon = pm.getPackageInfo(app, 0).applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }
            if (appName != null && icon != null && !new File("/data/data/" + appContext.getPackageName()
                    + "/gameplugins/" + app + "/PluginInfo").exists()) {
                AppItem item = new AppItem();
                item.loadAppInfo(app);
                if (containsExcludedKeyword(app)) {
                    retainAppItems.add(item);
                } else {
                    otherAppItems.add(item);
                }
            }
        }

        AppNameComparator comparator = new AppNameComparator();
        // Ends the cache session that prepareCache opened at the top of this method.
        CacheWriter.finishCache();
        Collections.sort(otherAppItems, comparator);
        appItems.addAll(retainAppItems);
        appItems.addAll(otherAppItems);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the display style once and persists it. Only when "defDisplayStyle" is missing does
     * it pick a style: 9 with useStyle9, 5 when A/B tests are off, otherwise a random table row,
     * which a value in the test file can then override. GlobalConfig always gets the second style,
     * and styles that GameUtilBuild.checkIsUserC accepts trigger a background setting request.
     */
    private void setupAbTest() {
        abTestTable = GlobalConfig.abTestGroupSets[3];
        displayStyle = globalPrefs.getInt("defDisplayStyle", -1);
        displayStyleBackup = globalPrefs.getInt("defDisplayStyle2", displayStyleBackup);
        boolean reset = displayStyle == -1;
        Log.d(TAG, "setABTest: reset:" + reset);
        if (reset) {
            if (useStyle9) {
                displayStyle = 9;
            } else if (!abTestEnabled) {
                displayStyle = 5;
            } else {
                if (isAbTestAllowed() && abTestTable.length != 0) {
                    // Random index in [0, length): for 4 rows, nextInt(4000) gives 0 to 3999, and
                    // dividing by 1000 gives 0 to 3.
                    int index = new Random().nextInt(abTestTable.length * 1000) / 1000;
                    displayStyle = Integer.parseInt(abTestTable[index][0]);
                } else {
                    displayStyle = 5;
                }
                readAbTestFromFile();
            }
            Log.d(TAG, "defDisplayStyle:" + displayStyle);
            // commit() writes synchronously, so the chosen style is on disk before startNavOrInit
            // reads it again.
            globalPrefs.edit().putInt("defDisplayStyle", displayStyle).putInt("defDisplayStyle2", displayStyleBackup)
                    .putInt("defSwitchDisplayState", switchDisplayState)
                    .putString("abTestType", GlobalConfig.getAbTestType(displayStyle)).commit();
        }
        GlobalConfig.setDisplayStyle2(displayStyleBackup);
        if (GameUtilBuild.checkIsUserC(displayStyle)) {
            ThreadPoolUtil.executeBackground(new Runnable() {
                @Override
                public void run() {
                    requestMultiSetting();
                }
            });
        }
    }

    /**
     * Reads ".test.cfg" from a hidden "/.<package>/" folder on external storage. The lines are
     * joined with no separator and trimmed; a letter that matches a table row (e.g. "b" matches a
     * row whose letter is "B") replaces displayStyle, while unmatched text gives 0 and changes
     * nothing.
     */
    private void readAbTestFromFile() {
        String packageName = appContext.getPackageName();
        if (GlobalConfig.isExternalStorageAvailable(appContext)) {
            String dir = Environment.getExternalStorageDirectory().toString() + "/." + packageName + "/";
            File file = new File(dir + ".test.cfg");
            if (file.exists()) {
                String content = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        content = content + line;
                    }
                    reader.close();
                    if (!TextUtils.isEmpty(content)) {
                        int abTestFromFile = getAbTestValueFromLetter(content.trim());
                        Log.d(TAG, "getAbTestValueFromFile: abTestFromFile = " + abTestFromFile + ", result = " + content);
                        if (abTestFromFile > 0) {
                            Log.d(TAG, "getAbTestValueFromFile: before = " + displayStyle);
                            displayStyle = abTestFromFile;
                            Log.d(TAG, "getAbTestValueFromFile: after = " + displayStyle);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "setABTest: e1 = " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "setABTest: e2 = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the JSON of app version, channel, device ids and build properties sent by
     * requestMultiSetting. "nuser" is "1" when the stored new_user_version equals the current
     * version code. "uflag" is 2 on a connected Wi-Fi network and 0 otherwise. If encoding fails
     * partway, the keys after the failure are missing while the rest are still sent.
     */
    private String buildDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            SharedPreferences prefs = helloPrefs;
            int defaultFlag = 0;
            int newUserVersion = prefs.getInt("new_user_version", 0);
            int versionCode = VersionUtil.getVersionCode(appContext);
            object.put("vc", VersionUtil.getVersionCode(appContext));
            object.put("vn", VersionUtil.getVersionName(appContext));
            object.put("compver", VersionUtil.getCompVersion(appContext));
            object.put("mainver", VersionUtil.getMainVersion(appContext));
            object.put("chid", VersionUtil.getMainChannel(appContext));
            object.put("subchid", VersionUtil.getSubChannel(appContext));
            object.put("type", VersionUtil.getAppType(appContext));
            object.put("rid", "-1");
            object.put("nuser", newUserVersion == versionCode ? "1" : "0");
            object.put("aid", DeviceIdUtils.getAndroidId(appContext));
            object.put("imei", DeviceIdUtils.getImei(appContext));
            boolean wifi;
            try {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                wifi = activeNetworkInfo != null && activeNetworkInfo.isConnected()
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } catch (Exception e) {
                e.printStackTrace();
                wifi = false;
            }
            object.put("uflag", wifi ? 2 : defaultFlag);
            object.put("pkg", appContext.getPackageName());
            object.put("api", Build.VERSION.SDK_INT);
            object.put("release", Build.VERSION.RELEASE);
            try {
                // Each value is URL-encoded and each "+" replaced by "%20", so a model such as
                // "Model X" becomes "Model%20X".
                object.put("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
                object.put("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
                object.put("abilist", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
                object.put("abilist32", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
                object.put("abilist64", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
                object.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
                object.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
                object.put("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
                object.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            object.put("issl", 1);
            Log.d(TAG, "getInfos result:" + object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Runs on a background thread. The device JSON is Base64-encoded and then URL-encoded before
     * being posted. A 200 reply is URL-decoded and Base64-decoded into JSON; an empty reply or
     * "[]" does nothing. Only when pkgname, vc, vn, fsize, download and amd5 are all present are
     * the values forwarded to SmtServService. Timeouts are 6 seconds, and errors are only printed.
     */
    private void requestMultiSetting() {
        new StringBuilder("https://api.example/boundPkg.php");
        String reqData = buildDeviceInfo();
        Log.d(TAG, "toServerForMultiSetting: reqData = " + reqData);
        if (TextUtils.isEmpty(reqData)) {
            return;
        }
        String response = null;
        String body = null;
        try {
            body = Base64.encodeToString(reqData.getBytes(), Base64.DEFAULT);
            body = URLEncoder.encode(body, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException");
        }
        StringBuilder builder = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://api.example/boundPkg.php")
                    .openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-type", "application/json");
            connection.setRequestMethod("POST");
            connection.setReadTimeout(6000);
            connection.setConnectTimeout(6000);
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes());
            outputStream.flush();
            outputStream.close();
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                reader.close();
                response = builder.toString();
            }
            if (response != null && response.length() > 0) {
                String result = new String(Base64.decode(URLDecoder.decode(response, "UTF-8"), Base64.DEFAULT));
                Log.d(TAG, "qma result:" + result.length() + ", result = " + result);
                if (!TextUtils.isEmpty(result) && !TextUtils.equals(result, "[]")) {
                    JSONObject object = new JSONObject(result);
                    String pkgname = object.optString("pkgname");
                    String vc = object.optString("vc");
                    String vn = object.optString("vn");
                    String fsize = object.optString("fsize");
                    String download = object.optString("download");
                    String amd5 = object.optString("amd5");
                    String flag = object.optString("flag");
                    String count = object.optString("count");
                    String deeplink = object.optString("deeplink");
                    if (!TextUtils.isEmpty(pkgname) && !TextUtils.isEmpty(vc) && !TextUtils.isEmpty(vn)
                            && !TextUtils.isEmpty(fsize) && !TextUtils.isEmpty(download) && !TextUtils.isEmpty(amd5)) {
                        Intent intent = new Intent(appContext.getPackageName() + ".action.set.value.about.multi");
                        intent.setComponent(new ComponentName(appContext.getPackageName(),
                                "com.galtenor.kxqp.SmtServService"));
                        intent.putExtra("vc", vc);
                        intent.putExtra("vn", vn);
                        intent.putExtra("size", fsize);
                        intent.putExtra("durl", download);
                        intent.putExtra("md5", amd5);
                        intent.putExtra("flag", flag);
                        intent.putExtra("count", count);
                        intent.putExtra("dlink", deeplink);
                        intent.putExtra("pkgname", pkgname);
                        appContext.startService(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Free bytes on /data are available blocks times block size, using the long getters from API
     * 18 on; the result is true below 50 MiB. If StatFs throws, the method reports false, so
     * startup goes on.
     */
    private boolean isLowMemory() {
        boolean isLow = false;
        try {
            StatFs statFs = new StatFs("/data");
            statFs.restat("/data");
            long size;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } else {
                size = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
            Log.d(TAG, "Memory:" + size / 1024L / 1024L + "M");
            if (size < 52428800L) {
                isLow = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "checkMemory", e);
        }
        return isLow;
    }

    /**
     * Starts the activity named in the component with the fixed download link in the "click_url"
     * extra; since the link is a non-empty constant, this starts the activity and returns true.
     */
    private boolean openAliWebView() {
        Intent it = new Intent();
        it.setComponent(new ComponentName(appContext.getPackageName(), "com.mibelor.maid.icg52ewf.dbx05nn98skim"));
        final String url = "https://cdn.example/downloads/app_64.apk";
        Log.d(TAG, "accessToAliWebViewActivity url=" + url);
        if (!TextUtils.isEmpty(url)) {
            it.putExtra("click_url", url);
            appContext.startActivity(it);
            return true;
        }
        Log.d(TAG, "activity icon url is empty");
        return false;
    }

    /**
     * Idempotent through addListReceiverRegistered, which onDestroy clears after unregistering, so
     * the several call sites never register the receiver twice.
     */
    private void registerAddListReceiver() {
        if (addListReceiverRegistered) {
            return;
        }
        addListReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.init.done");
        filter.addAction(getPackageName() + ".action.addList.done");
        filter.addAction(getPackageName() + ".b64.action.addList.done");
        filter.addAction(getPackageName() + ".action.upgrade.done");
        filter.addAction(getPackageName() + ".action.mainactivity.finish");
        filter.addAction(getPackageName() + "addgame");
        registerReceiver(addListReceiver, filter);
    }

    /**
     * Listens for the package-prefixed download progress and finished actions; a registration
     * failure is only printed.
     */
    private void registerDownloadReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(appContext.getPackageName() + ".download.progress");
            filter.addAction(appContext.getPackageName() + ".download.finished");
            appContext.registerReceiver(downloadProgressReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the navigation bar translucent, then either goes straight to startHelloFlow (style
     * 148) or shows the splash layout with the privacy dialog. Agree and disagree both record a
     * statistic and continue to startHelloFlow.
     */
    private void showPrivacyOrStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setTranslucentBar(true);
        if (GlobalConfig.isStyle148(appContext)) {
            startHelloFlow();
        } else {
            setContentView(ResourceUtil.getLayoutId(appContext, "activity_hello"));
            findSplashLayout();
            splashLayout.setVisibility(View.VISIBLE);
            privacyDialog = new PermissionPrivacyManager();
            privacyDialog.showPrivacyDialog(appContext, new PermissionPrivacyManager.PrivacyDialogListener() {
                        @Override
                        public void onDisagree() {
                            PermissionPrivacyManager.sendStatistics(appContext, "不同意按钮的点击次数", 84000, 9);
                            startHelloFlow();
                        }

                        @Override
                        public void onAgree() {
                            PermissionPrivacyManager.sendStatistics(appContext, "同意并继续按钮的点击次数", 84000, 1);
                            startHelloFlow();
                        }
                    }
                    , new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Only style 145 handles back here: a first press shows a toast and is
                            // consumed, and a second press within 2 seconds finishes the activity
                            // and records a statistic. Other keys and styles return false so the
                            // dialog handles them itself.
                            if (GlobalConfig.isStyle145(appContext) && event.getAction() == KeyEvent.ACTION_DOWN
                                    && keyCode == KeyEvent.KEYCODE_BACK) {
                                Log.e(TAG, "PermissionAndPrivacyUtil KEYCODE_BACK: " + lastBackTime);
                                long thistime = System.currentTimeMillis();
                                if (Math.abs(thistime - lastBackTime) > 2000L) {
                                    Toast.makeText(appContext, "再按一次退出", Toast.LENGTH_SHORT).show();
                                    lastBackTime = thistime;
                                    return true;
                                }
                                finish();
                                PermissionPrivacyManager.sendStatistics(appContext, "隐私政策的弹窗的back退出次数", 84000, 11);
                            }
                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Returns null when no string resource has this name; callers pass the result on as a label
     * without checking it.
     */
    public static String getStringResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0) {
            return context.getResources().getString(id);
        }
        return null;
    }

    private void handleStep(int step) {
    }

    /**
     * A non-empty "hello" extra broadcasts the package-prefixed "action.finish.self" action (no
     * dot before "action"), asking other screens to close.
     */
    private void finishIfHelloExtra(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("hello");
            Log.d(TAG, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hello)) {
            Intent it = new Intent(appContext.getPackageName() + "action.finish.self");
            appContext.sendBroadcast(it);
        }
    }

    /**
     * Fills recommended slots from the given list in order, until maxApps is reached. Packages
     * already in a slot, packages without a label or icon, and packages with a plugin folder are
     * skipped. Each added package records its type bit and is appended to addedPkgNames, e.g.
     * adding "a.b" and then "c.d" gives "a.b,c.d".
     */
    private void addAppsOfType(PackageManager pm, String[] pkgs, int type) {
        Log.v(TAG, "start add appType：" + type);
        for (int i = 0; i < pkgs.length && recommCount < maxApps; ++i) {
            String pkg = pkgs[i];
            boolean found = false;
            for (int j = 0; j < recommPkgs.length; ++j) {
                if (recommPkgs[j] != null && pkg != null && recommPkgs[j].equals(pkg)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }

            String appName = null;
            Drawable icon;
            PackageInfo pinfo = null;
            try {
                // appName comes from this block; the icon that decides inclusion comes from the
                // package lookup below, which overwrites anything set here.
                appName = pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
                icon = pinfo.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
                icon = null;
            }

            try {
                icon = pm.getPackageInfo(pkg, 0).applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }

            if (appName != null && icon != null
                    && !new File("/data/data/" + appContext.getPackageName() + "/gameplugins/" + pkg + "/PluginInfo").exists()) {
                recommPkgs[recommCount] = pkg;
                AppItem item = new AppItem();
                item.loadAppInfo(pkg);
                item.appDesc = appTypeDescs[type];
                item.type = type;
                appItems.add(item);
                ++recommCount;

                if (recommCount == 1) {
                    addedPkgNames.append(pkg);
                } else {
                    addedPkgNames.append("," + pkg);
                }

                appTypeMask |= (1 << type);
                if (recommCount >= maxApps) {
                    break;
                }
            }
        }
        Log.v(TAG, "end add appType：" + type);
    }

    /**
     * Creates the parent folders and writes the bitmap as PNG; the quality value of 100 has no
     * effect on lossless PNG. A null bitmap or an empty path does nothing, and write errors are
     * only printed.
     */
    public static void saveBitmapToPng(Bitmap bitmap, String filePathName) {
        if (bitmap != null && filePathName != null && filePathName.length() != 0) {
            File file = new File(filePathName);
            if (!file.exists() || !file.isDirectory()) {
                file.getParentFile().mkdirs();
            }
            try {
                OutputStream os = new FileOutputStream(filePathName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 1 only when showDialog is "3"; "2", null and any other value give type 0. The left
     * button dismisses a type 0 dialog and finishes the activity if the guide is done. The right
     * button starts the APK download, and cancelling the download finishes the activity 200 ms
     * later. The dialog cannot be cancelled with back.
     */
    private void showUpdateDialog(Bundle extras) {
        final String url = (String) extras.get("url");
        final float size = extras.getFloat("size", 0.0F);
        String showDialog = (String) extras.get("showDialog");
        int type;
        if (TextUtils.equals(showDialog, "2") || !TextUtils.equals(showDialog, "3")) {
            type = 0;
        } else {
            //强制升级
            type = 1;
        }
        Log.d(TAG, "showDialogUpdate = " + type + ", mGuided = " + guided);
        final int finalType = type;
        updateDialog = ApkUpdateUtils.showUpdateDialog(appContext, extras, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog d) {
                // Clearing the static bundle lets a later startMainActivity start MainActivity
                // again.
                fromCkService = null;
                hasNewVersion = false;
                if (finalType != 1 && finalType == 0 && d != null && d.isShowing()) {
                    d.dismiss();
                    if (guided) {
                        Log.e(TAG, "finish00031");
                        finish();
                    }
                }
                dialogShowing = false;
            }

            @Override
            public void onClickRight(Dialog d) {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                apkDownloader = new ApkDownloadManager();
                apkDownloader.setTotalSize("" + size);
                apkDownloader.setCancelListener(new ApkDownloadManager.CancelListener() {
                    @Override
                    public void onCancel() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200L);
                    }
                });
                apkDownloader.startDownload(appContext, url);
            }
        });

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // appContext is this activity, so the dialog is shown unless the activity is already
        // finishing; dialogShowing then keeps the main-activity-finish broadcast from closing it.
        if (updateDialog != null && appContext instanceof Activity && !((Activity) appContext).isFinishing()) {
            dialogShowing = true;
            updateDialog.setCancelable(false);
            updateDialog.show();
            Log.d(TAG, "showDialogUpdate to show ");
        }
    }

    /**
     * Shows the notice once (a second call while it is showing returns); only its right button,
     * which finishes the activity, does anything, and the dialog cannot be cancelled.
     */
    private void showLowMemoryDialog(String attension, String exitText) {
        if (lowMemoryDialog != null && lowMemoryDialog.isShowing()) {
            return;
        }
        lowMemoryDialog = ConfirmDialogHelper.createNoticeDialog(appContext, attension, true, "", exitText,
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            Log.e(TAG, "finish00030");
                            finish();
                        }
                    }
                });
        if (lowMemoryDialog != null) {
            lowMemoryDialog.setCancelable(false);
        }
        if (lowMemoryDialog != null && !lowMemoryDialog.isShowing()) {
            lowMemoryDialog.show();
        }
    }

    /**
     * Step codes go to handleStep; the flag decides whether a granted or skipped permission leads
     * to starting the main screen (true) or to submitting apps (false).
     */
    private void startNavWithMode(boolean setup, int mode) {
        checkUsagePermission(setup);
        handleStep(mode);
    }

    /**
     * Collects checked packages: first the extra items after the recommended block, from last to
     * first, then the checked recommended slots, also from last to first. With nothing to add, it
     * starts the main screen directly. Otherwise each list goes to its side, shows progress or
     * schedules the start, and arms the 20-second service watchdog. The doSubmit flags let the
     * watchdog resend to one side without resending to the other.
     */
    private void submitAddApps(boolean delay, boolean doSubmit32, boolean doSubmit64) {
        ArrayList<String> addApps = new ArrayList<String>();
        ArrayList<String> add64apps = new ArrayList<String>();
        for (int i = appItems.size() - 1; i >= recommCount; --i) {
            if (appItems.get(i).checked) {
                addApps.add(appItems.get(i).pkgName);
                for (int x = 0; x < skipPkgs.length && !skipTumblr; ++x) {
                    if (skipPkgs[x].equals(appItems.get(i).pkgName)) {
                        skipTumblr = true;
                        break;
                    }
                }
            }
        }

        // Recommended slot i is read from appItems at index i; this works because slots and items
        // are added together and share the same order.
        for (int i = checkedFlags.length - 1; i >= 0; --i) {
            if (checkedFlags[i] && recommPkgs[i] != null) {
                addApps.add(appItems.get(i).pkgName);
                for (int x = 0; x < skipPkgs.length && !skipTumblr; ++x) {
                    if (skipPkgs[x].equals(recommPkgs[i])) {
                        skipTumblr = true;
                        break;
                    }
                }
            }
        }

        // Adding 64-bit packages requires the ".b64" companion package; if it is missing, a
        // download prompt is shown and nothing is submitted.
        if (add64apps.size() > 0) {
            String hostPkg = appContext.getPackageName();
            if (!hostPkg.endsWith(".b64")) {
                hostPkg = hostPkg + ".b64";
            }
            if (!isPackageInstalled(appContext, hostPkg)) {
                showB64InstallDialog(appContext, hostPkg);
                return;
            }
        }

        if (addApps.size() == 0 && add64apps.size() == 0) {
            showProgressDialog(true);
            Message msg = handler.obtainMessage(MSG_START_MAIN);
            msg.arg1 = 1;
            handler.sendMessage(msg);
            return;
        }

        addDone = recommCount >= 0 && !skipTumblr;

        if (addApps.size() <= 0 && add64apps.size() <= 0) {
            appItems.size();
            int validCount = recommCount;
        } else {
            if (addApps.size() > 0) {
                adding32 = true;

                Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
                intent.setComponent(new ComponentName(appContext.getPackageName(),
                        "com.galtenor.kxqp.SmtServService"));

                StringBuilder appList = new StringBuilder();
                for (int i2 = 0; i2 < addApps.size(); ++i2) {
                    // Joins the list with ";" and no trailing separator, e.g. [a, b, c] gives
                    // "a;b;c".
                    appList.append(i2 == (addApps.size() - 1) ? addApps.get(i2) : addApps.get(i2) + ";");
                }
                Log.d(TAG, "addApps(): 32位=" + appList.toString());
                intent.putExtra("pkgs", appList.toString());

                if (doSubmit32) {
                    appContext.startService(intent);
                }
            } else {
                adding32 = false;
            }

            if (add64apps.size() > 0) {
                adding64 = true;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(appContext.getPackageName() + ".b64",
                        "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
                intent.setPackage(appContext.getPackageName() + ".b64");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StringBuilder appList = new StringBuilder();
                for (int i2 = 0; i2 < add64apps.size(); ++i2) {
                    appList.append(i2 == (add64apps.size() - 1) ? add64apps.get(i2) : add64apps.get(i2) + ";");
                }
                Log.d(TAG, "addApps(): 64位=" + appList.toString());
                intent.putExtra("pkgs", appList.toString());
                intent.putExtra("action", "com.galtenor.kxqp.action.addApps");
                if (doSubmit64) {
                    appContext.startActivity(intent);
                }
            } else {
                adding64 = false;
            }

            // With defStyle 0 or a banner style set, the "adding" progress dialog waits for the
            // done broadcasts. Otherwise the dialog is dismissed after 1.2 s and MSG_START_MAIN
            // fires after 1 s, without waiting for them.
            if (delay) {
                if (defStyle == 0 || defBannerStyle != -1) {
                    showProgressDialog(false);
                } else {
                    handler.removeMessages(MSG_DISMISS_PROGRESS);
                    Message dismissMsg = handler.obtainMessage(MSG_DISMISS_PROGRESS);
                    handler.sendMessageDelayed(dismissMsg, 1200L);
                    handler.removeMessages(MSG_START_MAIN);
                    Message startMsg = handler.obtainMessage(MSG_START_MAIN);
                    handler.sendMessageDelayed(startMsg, 1000L);
                }
            }
            handler.removeMessages(MSG_CHECK_ACTIVE_SRV);
            Message checkActiveMsg = handler.obtainMessage(MSG_CHECK_ACTIVE_SRV);
            handler.sendMessageDelayed(checkActiveMsg, 20000L);
        }
    }

    /**
     * On API levels below 21 it reads the top running task. From 21 to 27 it scans usage events
     * from the last 10 seconds and keeps the last MOVE_TO_FOREGROUND package. On 28 and later it
     * returns null. Callers treat a non-null result as proof that usage access is granted.
     */
    public static String getForegroundPackage(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity.getPackageName();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            long ts = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            String result = "";
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(ts - 10000L, ts);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    result = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get; a missing
     * property or any failure gives "", so URLEncoder in buildDeviceInfo never receives null from
     * here.
     */
    public static String getSystemProperty(String name) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class, String.class);
            method.setAccessible(true);
            String value = (String) method.invoke(null, name, "");
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Records in the "hello" preferences whether the user skipped the usage-access request (1) or
     * went to settings (0).
     */
    private void markUseIgnored(int value) {
        SharedPreferences.Editor ed = helloPrefs.edit();
        ed.putInt("use_ignored", value);
        ed.apply();
    }

    /**
     * Returns null when no layout has this name, so callers must handle a null view.
     */
    private View inflateLayoutByName(Context context, String layoutName) {
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        if (layoutId == 0) {
            return null;
        }
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * 请求是否显示一键登录
     */
    private void requestOneKeyLoginConfig(Context context) {
        Log.d(TAG, "requestShowOneKeyLoginConfig: ");
        // Posts package, channel, version and device ids as JSON. On success the reply's "code"
        // (default "0") is stored under "showOneKeyLogin" and also sent to SmtServService as a
        // write-info request for the "main_process" file. Failures are ignored, and a missing
        // package info aborts before the request is sent.
        JSONObject obj = new JSONObject();
        GameUtilBuild gub = GameUtilBuild.getIntance();
        gub.setContext(context);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            obj.put("pkg", getPackageName());
            obj.put("mainCh", GameUtilBuild.getMainChId(context));
            obj.put("subCh", GameUtilBuild.getSubChId(context));
            obj.put("mainVer", gub.getMainVersion());
            obj.put("compVer", gub.getCompVersion());
            obj.put("verCode", packageInfo.versionCode);
            obj.put("verName", packageInfo.versionName);
            obj.put("androidId", GameUtilBuild.getAndroidId(context));
            obj.put("imei", gub.getIMEI(context));

            HttpUtils.postData("https://config.example/onekeyswitch.php", obj.toString(), new HttpUtils.Callback() {
                @Override
                public void onSuccess(String respone) {
                    try {
                        Log.d(TAG, "onSuccess: respone:" + respone);
                        String showOneKeyLogin = new JSONObject(respone).optString("code", "0");
                        helloPrefs.edit().putString("showOneKeyLogin", showOneKeyLogin).commit();

                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        intent.setAction(appContext.getPackageName() + ".action.write.info");
                        intent.putExtra("type", 5);
                        JSONArray jsonArray = new JSONArray();
                        JSONObject userinfo = new JSONObject();
                        userinfo.put("spFileName", "main_process");
                        JSONArray keyValuesinfo = new JSONArray();
                        keyValuesinfo.put(new JSONObject().put("keyName", "showOneKeyLogin").put("value", showOneKeyLogin)
                                .put("valueType", 4));
                        userinfo.put("keyValues", keyValuesinfo);
                        jsonArray.put(userinfo);
                        intent.putExtra("info", jsonArray.toString());
                        appContext.startService(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String appMsg) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the package read from the APK comment to SmtServService under "customized_pkg"; a
     * failure to start the service is only logged.
     */
    private void startCustomizedInfoService(String pkg) {
        Log.d(TAG, "startServiceForCustomizedInfo: " + pkg);
        try {
            Intent intent = new Intent("action.get.custom.info");
            intent.putExtra("customized_pkg", pkg);
            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            appContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCustomizedInfo: " + e.getMessage());
        }
    }

    /**
     * Replaces any visible companion-package dialog with a new one; cancel dismisses it and
     * download opens the download page. Strings are looked up with the pkgName field, so that
     * field must be set first.
     */
    private void showB64InstallDialog(Context context, String hostPkg) {
        Log.d(TAG, "showB64Dialog");
        dismissB64Dialog();
        Resources res = context.getResources();
        b64Dialog = ConfirmDialogHelper.createNoticeDialog(context, res.getString(res.getIdentifier("b64_hint1", "string", pkgName)), false,
                res.getString(res.getIdentifier("b64_cancel", "string", pkgName)),
                res.getString(res.getIdentifier("b64_download", "string", pkgName)), new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dismissB64Dialog();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dismissB64Dialog();
                        openAliWebView();
                    }
                });
        if (b64Dialog != null && !b64Dialog.isShowing()) {
            b64Dialog.show();
        }
    }

    /**
     * Substring match against CacheWriter.keywords; null gives false. loadInstalledApps puts
     * packages that match ahead of the sorted list instead of dropping them.
     */
    private boolean containsExcludedKeyword(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (int i = 0; i < CacheWriter.keywords.length; ++i) {
            if (packageName.contains(CacheWriter.keywords[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match against excludedPackages; a null name counts as excluded so callers skip it.
     */
    private boolean isExcludedPackage(String packageName) {
        if (packageName == null) {
            return true;
        }
        for (int i = 0; i < excludedPackages.length; ++i) {
            if (packageName.equals(excludedPackages[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first list that contains the package: 0 sns, 1 comm, 2 game, otherwise 3. A
     * package in both the sns and comm lists therefore gets 0.
     */
    private int getAppCategory(String packageName) {
        for (int i = 0; i < snsPackages.length; ++i) {
            if (snsPackages[i].equals(packageName)) {
                return 0;
            }
        }
        for (int i = 0; i < commPackages.length; ++i) {
            if (commPackages[i].equals(packageName)) {
                return 1;
            }
        }
        for (int i = 0; i < gamePackages.length; ++i) {
            if (gamePackages[i].equals(packageName)) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Starts MainActivity in a new task, passing mainRunning as "startMode" and forwarding the
     * launching intent's "from" extra. Pending preference writes are flushed first. Nothing is
     * started while a version-check bundle is pending or a new version was flagged; the task is
     * cleared only for a call with fromDeamon true made before init has finished.
     */
    private void startMainActivity(boolean fromDeamon) {
        platformPrefs.getBoolean("AllorHalf", true);
        handler.removeMessages(MSG_CHECK_ACTIVE_SRV);
        Intent ri = new Intent();
        ri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fromDeamon && !initDone) {
            ri.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        ri.putExtra("startMode", mainRunning);
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            Log.d(TAG, "startMainActivity: from = " + from);
            if (!TextUtils.isEmpty(from)) {
                ri.putExtra("from", from);
            }
        }
        ri.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
        Log.d(TAG, "startMainActivity: mFromCkService = " + fromCkService + ", hasNewVersion = " + hasNewVersion);

        waitForSharedPrefs();
        if (fromCkService == null && !hasNewVersion) {
            startActivity(ri);
        } else {
            Log.d(TAG, "startMainActivity: mFromCkService has value");
        }
    }

    /**
     * If usage access is missing on API 21 or later, asks for it and stops: the standard dialog
     * with a "later" button when the permission is optional, the settings dialog when it is
     * required. Otherwise the setup path shows progress and starts the main screen, and the add
     * path submits the checked apps.
     */
    private void checkUsagePermission(boolean alternative) {
        if (!usagePermissionGranted && getForegroundPackage(appContext) != null) {
            usagePermissionGranted = true;
        }
        if (!usagePermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String packageName = appContext.getPackageName();
            int spId = appContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
            int nameId = appContext.getResources().getIdentifier("app_name", "string", packageName);
            String appName = appContext.getString(nameId);
            String attension = appContext.getResources().getString(spId, appName);

            int id = appContext.getResources().getIdentifier("grant", "string", packageName);
            String agreeText = appContext.getResources().getString(id);

            int delayId = appContext.getResources().getIdentifier("set_later", "string", packageName);
            String delayText = appContext.getResources().getString(delayId);

            if (!usagePermissionRequired) {
                showStandardDialog(DIALOG_USAGE_GUIDE, true, attension, agreeText, delayText);
            } else {
                showPermissionDialog();
            }
            return;
        }
        if (alternative) {
            showProgressDialog(alternative);
            Message msg = handler.obtainMessage(MSG_START_MAIN);
            msg.arg1 = alternative ? 1 : 0;
            handler.sendMessage(msg);
        } else {
            addAppsAndStart();
        }
    }

    /**
     * Single entry point after the privacy step, the permission result or onCreate in nav mode.
     */
    private void startHelloFlow() {
        Log.d(TAG, "onCreateMethod: ");
        startNavOrInit();
    }

    /**
     * Returns true when the activity has handed off and is leaving or waiting, false once the
     * selection screen has been built. In the non-nav branch it clears the config folder, reads
     * the APK comment and, on first run, records the new-user keys locally and in SmtServService.
     * It then starts the next activity, sends the init intent and finishes.
     */
    private boolean startNavOrInit() {
        Log.d(TAG, "mIsNav = " + navMode);
        if (!navMode) {
            if (!inited) {
                handler.removeMessages(MSG_INIT);
                Message msg = handler.obtainMessage(MSG_INIT);
                handler.sendMessageDelayed(msg, 100L);
            }
            // deleteFiles removes only files, so the config folder tree itself remains.
            String configDir = getConfigDir();
            if (configDir != null && new File(configDir).exists()) {
                deleteFiles(new File(configDir));
            }
            searchLocalApp();
            guided = helloPrefs.getBoolean("guide_viewed", false);
            // The same three new-user keys go into the local "hello" preferences and, through the
            // write-info intent, into the service's "main_process" file, so both sides agree.
            if (!guided) {
                helloPrefs.edit().putBoolean("new_usr", true).putLong("new_usr_time", System.currentTimeMillis())
                        .putLong("recomm_new_usr_time", System.currentTimeMillis()).commit();
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getApplicationContext().getPackageName(),
                            "com.galtenor.kxqp.SmtServService"));
                    intent.setAction(appContext.getPackageName() + ".action.write.info");
                    intent.putExtra("type", 5);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject userinfo = new JSONObject();
                    userinfo.put("spFileName", "main_process");
                    JSONArray keyValues = new JSONArray();
                    keyValues.put(new JSONObject().put("keyName", "new_usr").put("value", true).put("valueType", 5));
                    keyValues.put(new JSONObject().put("keyName", "new_usr_time").put("value", System.currentTimeMillis())
                            .put("valueType", 3));
                    keyValues.put(new JSONObject().put("keyName", "recomm_new_usr_time")
                            .put("value", System.currentTimeMillis()).put("valueType", 3));
                    userinfo.put("keyValues", keyValues);
                    jsonArray.put(userinfo);
                    intent.putExtra("info", jsonArray.toString());
                    appContext.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setupAbTest();
                HttpUtils.init(appContext);
            }
            useBlueTheme = displayStyle == 7;
            useAltStyle = displayStyle != 9;
            defBannerStyle = 1;
            defStyle = 0;
            Intent intent = new Intent();
            String className;
            // GlobalConfig decides between the activity named below and MainActivity; only the
            // MainActivity path first syncs preferences, reports the A/B type and triggers an
            // upload in the background.
            if (!GlobalConfig.useMainActivity(appContext)) {
                className = "com.mibelor.maid.icg52ewf.zuk33qh37lwlh";
            } else {
                ThreadPoolUtil.executeBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PrefsStore.sync(appContext, helloPrefs);
                            GameUtilBuild.checkSent(appContext, GlobalConfig.getAbTestType(displayStyle));
                            final Intent uploadIntent = new Intent("com.galtenor.kxqp.action.upload");
                            uploadIntent.setComponent(new ComponentName(getPackageName(),
                                    "com.galtenor.kxqp.SmtServService"));
                            ThreadPoolUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appContext.startService(uploadIntent);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                className = "com.galtenor.kxqp.ui.MainActivity";
            }
            intent.setClassName(this, className);
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", displayStyle);
            Log.d(TAG, "enter Nav2");
            startActivity(intent);
            deleteAdvertInfo();
            serviceStarted = true;
            Intent initIntent = new Intent("com.galtenor.kxqp.action.init");
            initIntent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            initIntent.putExtra("defDisplayStyle", displayStyle);
            appContext.startService(initIntent);
            Log.e(TAG, "finish00011");
            // serviceStarted is already true, so a later MSG_INIT will not send a second init
            // intent.
            finish();
            return true;
        }
        guided = helloPrefs.getBoolean("guide_viewed", false);
        Log.d(TAG, "initStart: mGuided = " + guided);
        appItems.clear();
        GameUtilBuild.getIntance();
        int platformType = GameUtilBuild.getPlatformType();
        int ptype = platformPrefs.getInt("ptype", -1);
        boolean firstStart = extractPrefs.getBoolean("gameCenterFirstStart", true);
        Log.d(TAG, "initStart: mFirstStart = " + firstStart);
        // A missing or changed platform type resets first-run state. Example: stored ptype 2 with
        // current type 3 clears "guide_viewed", "gameCenterFirstStart", "app_list" and "rminfo";
        // ptype 0 with any current type is not reset here but is rewritten just below.
        if (ptype == -1 || ptype > 0 && platformType != ptype) {
            guided = false;
            helloPrefs.edit().remove("guide_viewed").apply();
            extractPrefs.edit().remove("gameCenterFirstStart").apply();
            appsPrefs.edit().remove("app_list").remove("rminfo").apply();
        }
        // Stores the current platform type whenever it is missing or differs.
        if (ptype < 0 || platformType != ptype) {
            platformPrefs.edit().putInt("ptype", platformType).commit();
        }
        // An existing plugin folder other than the listed system-service and "lb_packages" entries
        // counts as a finished guide, unless the game center is still on its first start.
        if (!guided && new File("/data/data/" + getPackageName() + "/gameplugins").exists()) {
            File[] files = new File("/data/data/" + getPackageName() + "/gameplugins").listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        String name = files[i].getName();
                        if (name != null && !name.endsWith("com.google.android.gsf")
                                && !name.endsWith("com.google.android.gsf.login")
                                && !name.endsWith("com.google.android.gms") && !name.endsWith("lb_packages")) {
                            guided = true;
                            break;
                        }
                    }
                }
            }
            if (guided) {
                guided = !firstStart;
            }
        }
        Log.d(TAG, "initStart: mGuided = " + guided);
        // needsGuide keeps the computed result; guided is then forced to true, so the handoff
        // branch below runs.
        needsGuide = !guided;
        guided = true;
        if (guided) {
            boolean wasInited = inited;
            // The stored style values are read, and then defBannerStyle is fixed to 1 and defStyle
            // to 0; only displayStyle and the second style come from preferences.
            defStyle = globalPrefs.getInt("defStyle", -1);
            defBannerStyle = globalPrefs.getInt("defBannerStyle", -1);
            defBannerStyle = 1;
            displayStyle = globalPrefs.getInt("defDisplayStyle", -1);
            displayStyleBackup = globalPrefs.getInt("defDisplayStyle2", displayStyleBackup);
            GlobalConfig.setDisplayStyle2(displayStyleBackup);
            if (globalPrefs.getString("abTestType", null) == null) {
                globalPrefs.edit().putString("abTestType", GlobalConfig.getAbTestType(displayStyle)).apply();
            }
            defStyle = 0;
            if (defStyle != 0 && defBannerStyle == -1 && usageAccessMode == 1) {
                return true;
            }
            // Both branches start MainActivity and register the receiver. Without a version-check
            // bundle they finish; with one they return and stay open for the update dialog. Only
            // the second branch also broadcasts the finish-self request when the intent carries a
            // "hello" extra.
            if (platformPrefs.getInt("new_main_version", -1) > 0) {
                Log.d(TAG, "startMain>>>1");
                launchMain();
                registerAddListReceiver();
                setFinishAnimation(false);
                if (!guided || fromCkService != null) {
                    return true;
                }
                Log.e(TAG, "finish00012");
            } else {
                Log.d(TAG, "startMain>>>2");
                launchMain();
                finishIfHelloExtra(getIntent());
                registerAddListReceiver();
                setFinishAnimation(false);
                if (!guided || fromCkService != null) {
                    return true;
                }
                Log.e(TAG, "finish00013");
            }
            finish();
            return true;
        }
        setupAbTest();
        defStyle = 0;
        defBannerStyle = 1;
        useAltStyle = displayStyle != 9;
        requestOneKeyLoginConfig(getApplicationContext());
        initViews();
        initAddMoreItem();
        applyTitleStyle();
        registerAddListReceiver();
        resId = getResources().getIdentifier("lv_apps", "id", getPackageName());
        if (resId != 0) {
            GridView gridView = (GridView) findViewById(resId);
            checkedPkgs.clear();
            for (int i = 0; i < recommCount && i <= 1; i++) {
                checkedPkgs.add(appItems.get(i).pkgName);
            }
            gridView.setAdapter(appAdapter);
        }
        resId = getResources().getIdentifier("ll_data_move", "id", getPackageName());
        if (resId != 0) {
            ((LinearLayout) findViewById(resId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog(true);
                    Intent mainIntent = new Intent();
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.putExtra("from", "hello");
                    mainIntent.putExtra("startMode", mainRunning);
                    mainIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
                    waitForSharedPrefs();
                    startActivity(mainIntent);
                    handleStep(111);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Log.e(TAG, "finish0004");
                            finish();
                        }
                    }, 2000L);
                }
            });
        }
        onSetupDone();
        return false;
    }

    /**
     * Reads the comment stored in this app's own APK file; when present it is Base64-decoded into
     * JSON whose "pkg" value is passed to startCustomizedInfoService. Malformed JSON is only
     * printed.
     */
    private void searchLocalApp() {
        String sourceDir = appContext.getApplicationInfo().sourceDir;
        Log.d(TAG, "searchLocalApp: sourceDir=" + sourceDir);
        File file = new File(sourceDir);
        String info = ApkMetaReader.readComment(appContext, file);
        if (!TextUtils.isEmpty(info)) {
            String decoded = new String(Base64.decode(info, Base64.DEFAULT));
            try {
                startCustomizedInfoService(new JSONObject(decoded).optString("pkg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks CKService to check for a new version; onCreate calls this only when no version-check
     * bundle came with the intent.
     */
    private void startCheckVersionService() {
        Log.d(TAG, "startServiceForCheckNewVersion: ");
        try {
            Intent intent = new Intent(appContext, CKService.class);
            intent.setAction(appContext.getPackageName() + ".action_check_new_version");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    /**
     * Recomputes the blue-theme flag and colours the status bar with "add_title_bg" when that
     * colour exists.
     */
    private void applyTitleStyle() {
        useBlueTheme = displayStyle == 7;
        int colorId = ResourceUtil.getColorId(this, "add_title_bg");
        if (colorId != 0) {
            setStatusBarColor(this, colorId);
        }
    }

    /**
     * Removes "game_res/adverinfo.cfg" under the app root if it is a regular file; a missing file
     * is ignored.
     */
    private void deleteAdvertInfo() {
        String appRootDir = GameUtilBuild.getAppRootDir(this);
        File file = new File(appRootDir, "game_res/adverinfo.cfg");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Upper-cases the letter and returns column 0 of the first row whose column 1 matches, e.g.
     * "b" matches "B"; an empty letter or no match gives 0, which callers treat as "no override".
     * A non-numeric column 0 throws NumberFormatException.
     */
    public int getAbTestValueFromLetter(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return 0;
        }
        for (int i = 0; i < abTestTable.length; i++) {
            Log.d(TAG, "getABTestValueFromLetter-----" + abTestTable[i][1]);
            if (letter.toUpperCase().equals(abTestTable[i][1])) {
                Log.d(TAG, "getABTestValueFromLetter: " + abTestTable[i][0]);
                return Integer.parseInt(abTestTable[i][0]);
            }
        }
        return 0;
    }

    /**
     * Builds the dialog for the given type only while its field is null, then shows it only if it
     * is not already showing. Message, sure and cancel texts are fixed at first build, so later
     * calls reuse the first texts. A null button text hides that button.
     */
    public void showStandardDialog(final int type, boolean cancelable, String message, String sureText, String cancelText) {
        if (type == DIALOG_USAGE_GUIDE && standardDialog == null || type == DIALOG_EXIT_NOW && exitConfirmDialog == null
                || type == DIALOG_GUIDE_USAGE && usageGuideDialog == null) {
            String packageName = getPackageName();
            int layoutId = getResources().getIdentifier("ly_stand_dialog", "layout", packageName);
            LayoutInflater inflater = LayoutInflater.from(this);
            Window window = null;
            ViewGroup root = (ViewGroup) inflater.inflate(layoutId, null);
            View dialogLayout = root.findViewById(getResources().getIdentifier("std_ll_dialog", "id", packageName));
            int borderId = getResources().getIdentifier("dr_border_dialog", "drawable", packageName);
            if (borderId != 0) {
                setBackgroundRes(dialogLayout, borderId, getResources());
            }
            ((TextView) root.findViewById(getResources().getIdentifier("std_tx_message", "id", packageName)))
                    .setText(message);
            int sureId = getResources().getIdentifier("std_bt_sure", "id", packageName);
            if (sureId != 0) {
                View sureView = root.findViewById(sureId);
                if (sureText != null) {
                    sureView.setVisibility(View.VISIBLE);
                    if (sureView instanceof TextView) {
                        ((TextView) sureView).setText(sureText);
                    }
                    sureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sure button. The two usage types open usage-access settings with
                            // request code 314, which onActivityResult checks; they show the note
                            // overlay after 0.5 s, record that the user went to settings, and
                            // start polling for the grant after 1 s. Exit finishes the activity.
                            // If settings cannot be opened, the flow moves on to the main screen
                            // or the float-permission prompt.
                            switch (type) {
                                case DIALOG_USAGE_GUIDE:
                                    try {
                                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, 314);
                                        handler.removeMessages(MSG_USAGE_NOTE);
                                        Message noteMsg = handler.obtainMessage(MSG_USAGE_NOTE);
                                        noteMsg.arg1 = 1;
                                        handler.sendMessageDelayed(noteMsg, 500L);
                                        markUseIgnored(0);
                                        handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
                                        Message checkMsg = handler.obtainMessage(MSG_CHECK_USAGE_GRANTED);
                                        handler.sendMessageDelayed(checkMsg, 1000L);
                                    } catch (Exception e) {
                                        Message dismissMsg = handler.obtainMessage(MSG_DISMISS_PROGRESS);
                                        handler.sendMessage(dismissMsg);
                                        handler.removeMessages(MSG_START_MAIN);
                                        Message startMsg = handler.obtainMessage(MSG_START_MAIN);
                                        handler.sendMessage(startMsg);
                                    }
                                    if (standardDialog != null && standardDialog.isShowing()) {
                                        standardDialog.dismiss();
                                        standardDialog = null;
                                    }
                                    break;
                                case DIALOG_EXIT_NOW:
                                    Log.e(TAG, "finish00020");
                                    finish();
                                    if (exitConfirmDialog != null && exitConfirmDialog.isShowing()) {
                                        exitConfirmDialog.dismiss();
                                        exitConfirmDialog = null;
                                    }
                                    break;
                                case DIALOG_GUIDE_USAGE:
                                    try {
                                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, 314);
                                        handler.removeMessages(MSG_USAGE_NOTE);
                                        Message noteMsg = handler.obtainMessage(MSG_USAGE_NOTE);
                                        noteMsg.arg1 = 1;
                                        handler.sendMessageDelayed(noteMsg, 500L);
                                        markUseIgnored(0);
                                        handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
                                        Message checkMsg = handler.obtainMessage(MSG_CHECK_USAGE_GRANTED);
                                        handler.sendMessageDelayed(checkMsg, 1000L);
                                    } catch (Exception e) {
                                        Message dismissMsg = handler.obtainMessage(MSG_DISMISS_PROGRESS);
                                        handler.sendMessage(dismissMsg);
                                        handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
                                        Message nextMsg;
                                        // Without settings, mode 1 (app op ignored) goes on to the
                                        // float-permission prompt; otherwise the main screen
                                        // starts directly.
                                        if (usageAccessMode != 1) {
                                            handler.removeMessages(MSG_START_MAIN);
                                            nextMsg = handler.obtainMessage(MSG_START_MAIN);
                                        } else {
                                            handler.removeMessages(MSG_FLOAT_PERMISSION);
                                            nextMsg = handler.obtainMessage(MSG_FLOAT_PERMISSION);
                                            nextMsg.arg1 = 1;
                                        }
                                        handler.sendMessage(nextMsg);
                                    }
                                    if (usageGuideDialog != null && usageGuideDialog.isShowing()) {
                                        usageGuideDialog.dismiss();
                                        usageGuideDialog = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    sureView.setVisibility(View.GONE);
                }
            }
            int cancelId = getResources().getIdentifier("std_bt_cancel", "id", packageName);
            if (cancelId != 0) {
                View cancelView = root.findViewById(cancelId);
                if (cancelText != null) {
                    cancelView.setVisibility(View.VISIBLE);
                    if (cancelView instanceof TextView) {
                        ((TextView) cancelView).setText(cancelText);
                    }
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel button. The usage guide dismisses and submits apps without
                            // the permission, recording the skip. Exit only closes the dialog. The
                            // guide-usage type finishes the activity.
                            switch (type) {
                                case DIALOG_USAGE_GUIDE:
                                    if (standardDialog != null && standardDialog.isShowing()) {
                                        standardDialog.dismiss();
                                        standardDialog = null;
                                    }
                                    addAppsAndStart();
                                    markUseIgnored(1);
                                    break;
                                case DIALOG_EXIT_NOW:
                                    if (exitConfirmDialog != null && exitConfirmDialog.isShowing()) {
                                        exitConfirmDialog.dismiss();
                                        exitConfirmDialog = null;
                                    }
                                    break;
                                case DIALOG_GUIDE_USAGE:
                                    Log.e(TAG, "finish00021");
                                    finish();
                                    if (usageGuideDialog != null && usageGuideDialog.isShowing()) {
                                        usageGuideDialog.dismiss();
                                        usageGuideDialog = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    cancelView.setVisibility(View.GONE);
                }
            }
            int bgId = getResources().getIdentifier("dr_fold_dialog_bg", "drawable", packageName);
            if (bgId != 0) {
                setBackgroundRes(root, bgId, getResources());
            }
            int themeId = getResources().getIdentifier("custom_dialog_theme", "style", packageName);
            // Back on every kind of dialog finishes the whole activity, except the cancelable
            // usage guide, which keeps the default back handling.
            if (type == DIALOG_USAGE_GUIDE) {
                standardDialog = new Dialog(this, themeId);
                standardDialog.setContentView(root);
                standardDialog.setCanceledOnTouchOutside(cancelable);
                if (!cancelable) {
                    standardDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            Log.e(TAG, "finish00022");
                            finish();
                            return true;
                        }
                    });
                }
                window = standardDialog.getWindow();
            } else if (type == DIALOG_EXIT_NOW) {
                exitConfirmDialog = new Dialog(this, themeId);
                exitConfirmDialog.setContentView(root);
                exitConfirmDialog.setCanceledOnTouchOutside(cancelable);
                exitConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }
                        Log.e(TAG, "finish00023");
                        finish();
                        return true;
                    }
                });
                window = exitConfirmDialog.getWindow();
            } else if (type == DIALOG_GUIDE_USAGE) {
                usageGuideDialog = new Dialog(this, themeId);
                usageGuideDialog.setContentView(root);
                usageGuideDialog.setCanceledOnTouchOutside(cancelable);
                usageGuideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }
                        Log.e(TAG, "finish00024");
                        finish();
                        return true;
                    }
                });
                window = usageGuideDialog.getWindow();
            }
            // The window is stretched to the full display size and centred, so the layout's own
            // background forms the dim area.
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
        Dialog dialog;
        switch (type) {
            case DIALOG_USAGE_GUIDE:
                if (standardDialog != null && !standardDialog.isShowing() && appContext != null) {
                    dialog = standardDialog;
                    break;
                }
                return;
            case DIALOG_EXIT_NOW:
                if (exitConfirmDialog != null && !exitConfirmDialog.isShowing() && appContext != null) {
                    dialog = exitConfirmDialog;
                    break;
                }
                return;
            case DIALOG_GUIDE_USAGE:
                if (usageGuideDialog != null && !usageGuideDialog.isShowing() && appContext != null) {
                    dialog = usageGuideDialog;
                    break;
                }
                return;
            default:
                return;
        }
        dialog.show();
    }

    /**
     * Uses setBackground from API 16 on and the deprecated setter below it.
     */
    void setBackgroundRes(View view, int drawableId, Resources resources) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(resources.getDrawable(drawableId));
        } else {
            view.setBackgroundDrawable(resources.getDrawable(drawableId));
        }
    }

    /**
     * Same version switch as setBackgroundRes, for a Drawable already loaded.
     */
    void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Recursively deletes files only: directories are walked but not removed, and an unreadable
     * directory (null listing) is skipped.
     */
    public void deleteFiles(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFiles(child);
                }
            }
        }
    }

    /**
     * True when the package manager resolves the name; NameNotFoundException or any other failure
     * gives false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * Built once. The note text ("hello_jump_initial" when jumping, "adding" otherwise) is fixed
     * at first build, so a later call with the other flag keeps the old text until
     * dismissProgressDialog clears the field. Back is consumed and outside touches do not cancel.
     */
    public void showProgressDialog(boolean jumping) {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this)
                    .inflate(getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
            getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
            ImageView spinnerView = (ImageView) view.findViewById(getResources()
                    .getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int spinnerId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            spinnerView.setImageDrawable(getResources().getDrawable(spinnerId));
            spinnerView.startAnimation(AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier("progress_animator", "anim", getPackageName())));
            TextView noteView = (TextView) view.findViewById(getResources()
                    .getIdentifier("progress_note", "id", getPackageName()));
            String noteName = jumping ? "hello_jump_initial" : "adding";
            noteView.setText(getResources().getIdentifier(noteName, "string", getPackageName()));
            int themeId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(this, themeId);
            int bgId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(bgId));
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            LinearLayout moreInfoLayout = (LinearLayout) view.findViewById(getResources()
                    .getIdentifier("ll_more_info", "id", getPackageName()));
            ImageView moreInfoIcon = (ImageView) view.findViewById(getResources()
                    .getIdentifier("iv_more_info", "id", getPackageName()));
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Target SDK below 11; such targets skip the reflection flush in waitForSharedPrefs.
     */
    public boolean isLegacyTarget() {
        return getApplicationInfo().targetSdkVersion < 11;
    }

    /**
     * Shares the standardDialog field with DIALOG_USAGE_GUIDE, so whichever was built first is
     * reused by both. The set button opens usage-access settings with request code 314, starts
     * polling after 1 s and reports the tap to SmtServService.
     */
    public void showPermissionDialog() {
        if (standardDialog == null) {
            String packageName = getPackageName();
            int layoutId = getResources().getIdentifier("ly_perm_setting", "layout", packageName);
            ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
            root.findViewById(getResources().getIdentifier("perm_setting_content", "id", packageName));
            TextView descView = (TextView) root.findViewById(getResources()
                    .getIdentifier("tv_perm_setting_desc", "id", packageName));
            if (descView != null) {
                descView.setText(String.format(ResourceUtil.getString(this, "usage_pemission_required"),
                        ResourceUtil.getString(this, "app_name")));
            }
            View imageView = root.findViewById(getResources().getIdentifier("perm_setting_img", "id", packageName));
            int illustrationId = getResources().getIdentifier("perm_setting_illustration", "drawable", packageName);
            if (illustrationId != 0) {
                setBackgroundRes(imageView, illustrationId, getResources());
            }
            int setId = getResources().getIdentifier("tv_perm_setting_set", "id", packageName);
            if (setId != 0) {
                View setView = root.findViewById(setId);
                setView.setVisibility(View.VISIBLE);
                int setBgId = getResources().getIdentifier("perm_setting_bg", "drawable", pkgName);
                if (setBgId != 0) {
                    setBackgroundCompat(setView, getResources().getDrawable(setBgId));
                }
                setView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 314);
                            markUseIgnored(0);
                            handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
                            Message checkMsg = handler.obtainMessage(MSG_CHECK_USAGE_GRANTED);
                            handler.sendMessageDelayed(checkMsg, 1000L);
                            Intent statIntent = new Intent("com.galtenor.kxqp.action.t490");
                            statIntent.putExtra("PermSetting", true);
                            statIntent.setComponent(new ComponentName(appContext.getPackageName(),
                                    "com.galtenor.kxqp.SmtServService"));
                            appContext.startService(statIntent);
                        } catch (Exception e) {
                            // Settings could not be opened: an optional permission goes on to the
                            // main screen, while a required one is marked as granted so the flow
                            // is not blocked.
                            Log.d(TAG, "spd ex");
                            Message dismissMsg = handler.obtainMessage(MSG_DISMISS_PROGRESS);
                            handler.sendMessage(dismissMsg);
                            if (!usagePermissionRequired) {
                                handler.removeMessages(MSG_START_MAIN);
                                Message startMsg = handler.obtainMessage(MSG_START_MAIN);
                                handler.sendMessage(startMsg);
                            } else {
                                usagePermissionGranted = true;
                            }
                            if (standardDialog != null && standardDialog.isShowing()) {
                                standardDialog.dismiss();
                                standardDialog = null;
                            }
                        }
                    }
                });
            }
            int themeId = getResources().getIdentifier("No_title", "style", packageName);
            standardDialog = new Dialog(this, themeId);
            standardDialog.setContentView(root);
            standardDialog.setCanceledOnTouchOutside(false);
            standardDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    Log.e(TAG, "finish00025");
                    finish();
                    return true;
                }
            });
            Window window = standardDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
        if (standardDialog != null && !standardDialog.isShowing() && appContext != null) {
            standardDialog.show();
        }
    }

    /**
     * Consumes every back key event, both down and up, so back never leaves this activity except
     * through the dialogs' own key listeners.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The shared ".dygameres.apps" folder on external storage when GlobalConfig reports it
     * available, otherwise the same folder under the app's private data path.
     */
    public String getGameResDir() {
        String packageName = getPackageName();
        String dir;
        if (GlobalConfig.isExternalStorageAvailable(this)) {
            dir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
        } else {
            dir = null;
        }
        return dir == null ? "/data/data/" + packageName + "/.dygameres.apps/" : dir;
    }

    /**
     * Always the private copy of the resource folder; cacheLocalApps writes its list file here.
     */
    public String getPrivateResDir() {
        return "/data/data/" + getPackageName() + "/.dygameres.apps/";
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish: " + guided);
        super.finish();
    }

    /**
     * Fills the trailing tile from the "add_more" drawable and strings; it also sets pkgName,
     * which other lookups rely on.
     */
    public void initAddMoreItem() {
        pkgName = getPackageName();
        resId = getResources().getIdentifier("add_more", "drawable", pkgName);
        Drawable drawable = getResources().getDrawable(resId);
        addMoreItem.icon = drawable;
        resId = getResources().getIdentifier("add_more", "string", getPackageName());
        addMoreItem.appName = getResources().getString(resId);
        resId = getResources().getIdentifier("add_more_desc", "string", getPackageName());
        addMoreItem.appDesc = getResources().getString(resId);
    }

    public boolean isAbTestAllowed() {
        return true;
    }

    /**
     * The parts join to "/.dygameres.apps/game_res/3rd/config/", under external storage when
     * mounted, otherwise under the app's private data path.
     */
    public String getConfigDir() {
        String[] parts = new String[6];
        parts[0] = "/.dyga";
        parts[1] = "meres.ap";
        parts[2] = "ps/game_";
        parts[3] = "res/3";
        parts[4] = "rd/con";
        parts[5] = "fig/";
        String relative = "";
        for (int i = 0; i < parts.length; i++) {
            relative = relative + parts[i];
        }
        String dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory().toString() + relative;
        } else {
            dir = null;
        }
        return TextUtils.isEmpty(dir) ? "/data/data/" + appContext.getPackageName() + relative : dir;
    }

    /**
     * Dismisses the companion-package dialog and drops the reference; a failure while dismissing
     * only drops it.
     */
    public void dismissB64Dialog() {
        try {
            if (b64Dialog != null && b64Dialog.isShowing()) {
                b64Dialog.dismiss();
                b64Dialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            b64Dialog = null;
        }
    }

    /**
     * Handles the return from usage-access settings (request 314). If access is now visible, the
     * optional-permission case resumes adding at once. Otherwise polling starts after 1 s, with
     * arg1 1 when the permission is optional so the poll resumes adding once access is granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 314) {
            if (!usagePermissionGranted && getForegroundPackage(appContext) != null) {
                usagePermissionGranted = true;
            }
            if (usagePermissionGranted) {
                if (!usagePermissionRequired) {
                    waitingUsage = true;
                    handler.removeMessages(MSG_ADD_APPS);
                    handler.sendEmptyMessage(MSG_ADD_APPS);
                }
            } else {
                handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
                Message msg = handler.obtainMessage(MSG_CHECK_USAGE_GRANTED);
                if (!usagePermissionRequired) {
                    waitingUsage = true;
                    msg.arg1 = 1;
                }
                handler.sendMessageDelayed(msg, 1000L);
            }
        }
    }

    /**
     * Order matters: preferences and receivers must exist before any message or dialog runs. A
     * pending version-check bundle is posted, low storage stops startup with the notice dialog,
     * the A/B style is chosen, and the "nav" preference picks the path. If "nav" is unset, it
     * defaults to true only when style 148 is off and the game center is past its first start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean defValue = false;
        applyBaseStyle = false;
        super.onCreate(savedInstanceState);
        appContext = this;
        // MODE_MULTI_PROCESS from API 11 on lets these files be read by the app's other processes;
        // older versions get mode 0.
        platformPrefs = getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
        extractPrefs = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
        appsPrefs = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
        globalPrefs = getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
        helloPrefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);

        registerDownloadReceiver();

        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
        }

        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Intent intent = getIntent();
        String unpackDone = null;
        if (intent != null) {
            unpackDone = intent.getStringExtra("hello");
            // The bundle and the new-version flag are read only for launches not marked "hello";
            // the flag key carries the current version code, so each version has its own flag.
            if (!TextUtils.equals(unpackDone, "hello")) {
                fromCkService = intent.getBundleExtra("fromCkService");
                int curVerCode = UpdateUrlBuilder.getInstance(appContext).getVersionCode();
                hasNewVersion = helloPrefs.getBoolean("hasNewVersion" + curVerCode, false);
            }
        }

        // Since the bundle is static, a value left by an earlier launch combined with a "hello"
        // launch finishes this instance at once.
        if (fromCkService != null && TextUtils.equals(unpackDone, "hello")) {
            Log.d(TAG, "onCreate: from nav finish");
            Log.e(TAG, "finish00010");
            finish();
            return;
        }
        Log.d(TAG, "onCreate: fromCkService = " + fromCkService);
        if (fromCkService != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_CHECK_VERSION;
            msg.setData(fromCkService);
            handler.sendMessage(msg);
        }
        String attension = ResourceUtil.getString(appContext, "low_memory");
        String exitText = ResourceUtil.getString(appContext, "dialog_i_know");
        // On low storage, only the notice is shown; its button finishes the activity, and none of
        // the later setup runs.
        if (isLowMemory()) {
            showLowMemoryDialog(attension, exitText);
            return;
        }

        gameCenterFirstStart = extractPrefs.getBoolean("gameCenterFirstStart", true);
        Log.d(TAG, "onCreate: " + gameCenterFirstStart);

        pinyinHelper = PinyinHelper.getInstance();
        mainRunning = isMainProcessRunning();
        Log.d(TAG, "onCreate: mainRunning = " + mainRunning);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(appContext.getPackageName() + "action.finish.hello");
        appContext.registerReceiver(finishReceiver, intentFilter);
        receiverRegistered = true;

        // Launches from the home icon (neither "hello" nor "update") record one statistic event
        // when the main thread first goes idle; returning false removes the idle handler after
        // that one run.
        String hello = getIntent().getStringExtra("hello");
        if (!TextUtils.equals(hello, "hello") && !TextUtils.equals(hello, "update")) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    EventTracker.getInstance().builder().setDescription("启动双开(从桌面图标进入)")
                            .setPriKey1(1000).setIntKey0(1).build()
                            .send(HelloActivity.this.appContext);
                    return false;
                }
            });
        }

        setupAbTest();

        if (!GlobalConfig.isStyle148(appContext) && !gameCenterFirstStart) {
            defValue = true;
        }
        Log.d(TAG, "onCreate: defValue=" + defValue);
        navMode = helloPrefs.getBoolean("nav", defValue);
        try {
            Intent intentCK = new Intent(appContext, CKService.class);
            intentCK.setAction(appContext.getPackageName() + ".action.checkcomp");
            // The component check always starts; the version check starts only without a
            // version-check bundle, because that bundle already carries the result.
            appContext.startService(intentCK);
            if (fromCkService == null) {
                startCheckVersionService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onCreate: nav = " + navMode);
        if (!navMode) {
            showPrivacyOrStart();
        } else {
            startHelloFlow();
        }
    }

    /**
     * Clears the saved "addgame" list, unregisters the receivers, closes dialogs and removes the
     * permission-poll and countdown messages; other queued messages stay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (privacyDialog != null) {
            privacyDialog.dismissDialog();
        }
        getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
        // Emptying "addgame" means saved picks survive onStop but not the end of the activity.
        helloPrefs.edit().putString("addgame", "").commit();
        if (addListReceiverRegistered) {
            try {
                unregisterReceiver(addListReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy exception: " + e.getMessage());
            }
            addListReceiverRegistered = false;
        }
        try {
            if (downloadProgressReceiver != null) {
                unregisterReceiver(downloadProgressReceiver);
            }
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (standardDialog != null) {
            standardDialog.dismiss();
            standardDialog = null;
        }
        if (exitConfirmDialog != null) {
            exitConfirmDialog.dismiss();
            exitConfirmDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        onTeardownDone();
        handler.removeMessages(MSG_CHECK_USAGE_GRANTED);
        handler.removeMessages(MSG_COUNTDOWN);
        if (finishReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }
    }

    /**
     * Only in nav mode: resets the start-button transition count, allows initViews to restore
     * saved picks, and runs the flow again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!navMode) {
            return;
        }
        lastCheckedCount = 0;
        newIntentReceived = true;
        startNavOrInit();
    }

    /**
     * Whatever the user chose for each permission, the flow continues with startHelloFlow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            Log.d(TAG, "onRequestPermissionsResult: permission = " + permission);
        }
        startHelloFlow();
    }

    /**
     * Marks the activity visible and counts a privacy-dialog impression when it is showing.
     * Outside nav mode or once guided, nothing else happens. Otherwise the style pair decides:
     * both -1 re-checks permissions and may show dialogs; defStyle 0 or a banner style marks usage
     * access as granted and not required.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        Dialog dialog = null;
        if (privacyDialog != null) {
            dialog = privacyDialog.getDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            PermissionPrivacyManager.sendStatistics(appContext, "隐私政策的弹窗展示次数", 84000, 7);
        }
        if (!navMode) {
            return;
        }
        if (guided) {
            return;
        }

        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }

        // With no style yet, usage access is probed again; mode 1 shows the float-permission
        // prompt, while other modes close the exit and guide dialogs. Then a required permission
        // reopens the settings dialog, or an optional one that is now granted resumes adding.
        if (defStyle == -1 && defBannerStyle == -1) {
            if (!usagePermissionGranted && getForegroundPackage(appContext) != null) {
                usagePermissionGranted = true;
            }
            usageAccessMode = checkUsageAccessMode();
            if (usageAccessMode == 1) {
                boolean granted = usagePermissionGranted;
                showFloatPermissionDialog();
            } else {
                if (exitConfirmDialog != null && exitConfirmDialog.isShowing() && !isFinishing()) {
                    exitConfirmDialog.dismiss();
                    exitConfirmDialog = null;
                }
                if (usageGuideDialog != null && usageGuideDialog.isShowing() && !isFinishing()) {
                    usageGuideDialog.dismiss();
                    usageGuideDialog = null;
                }
            }
            if (usagePermissionRequired) {
                if (usageAccessMode != 1 && !usagePermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String packageName = appContext.getPackageName();
                    int spId = appContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
                    int nameId = appContext.getResources().getIdentifier("app_name", "string", packageName);
                    String appName = appContext.getString(nameId);
                    String attension = appContext.getResources().getString(spId, appName);

                    int id = appContext.getResources().getIdentifier("grant", "string", packageName);
                    String agreeText = appContext.getResources().getString(id);
                    showPermissionDialog();
                }
            } else if (usagePermissionGranted && waitingUsage) {
                handler.removeMessages(MSG_ADD_APPS);
                handler.sendEmptyMessage(MSG_ADD_APPS);
            }
            if (usagePermissionGranted && standardDialog != null && standardDialog.isShowing() && !isFinishing()) {
                standardDialog.dismiss();
                standardDialog = null;
            }
            removeUsageNoteViews();
        } else if (defStyle == 0 || defBannerStyle != -1) {
            usagePermissionGranted = true;
            usagePermissionRequired = false;
            usageAccessMode = 0;
        } else {
            // defStyle 1 probes for access; any other value marks it as granted and not required.
            // The mode check and permission handling then repeat as in the first branch, except
            // that the usage note overlay is not removed here.
            if (defStyle == 1) {
                if (!usagePermissionGranted && getForegroundPackage(appContext) != null) {
                    usagePermissionGranted = true;
                }
            } else {
                usagePermissionGranted = true;
                usagePermissionRequired = false;
            }

            usageAccessMode = checkUsageAccessMode();
            if (usageAccessMode == 1) {
                showFloatPermissionDialog();
            } else {
                if (exitConfirmDialog != null && exitConfirmDialog.isShowing() && !isFinishing()) {
                    exitConfirmDialog.dismiss();
                    exitConfirmDialog = null;
                }
                if (usageGuideDialog != null && usageGuideDialog.isShowing() && !isFinishing()) {
                    usageGuideDialog.dismiss();
                    usageGuideDialog = null;
                }
            }
            if (usagePermissionRequired) {
                if (usageAccessMode != 1 && !usagePermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String packageName = appContext.getPackageName();
                    int spId = appContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
                    int nameId = appContext.getResources().getIdentifier("app_name", "string", packageName);
                    String appName = appContext.getString(nameId);
                    String attension = appContext.getResources().getString(spId, appName);

                    int id = appContext.getResources().getIdentifier("grant", "string", packageName);
                    String agreeText = appContext.getResources().getString(id);
                    showPermissionDialog();
                }
            } else if (usagePermissionGranted && waitingUsage) {
                handler.removeMessages(MSG_ADD_APPS);
                handler.sendEmptyMessage(MSG_ADD_APPS);
            }
            if (usagePermissionGranted && standardDialog != null && standardDialog.isShowing() && !isFinishing()) {
                standardDialog.dismiss();
                standardDialog = null;
            }
        }
    }

    /**
     * Saves every extra item after the recommended block as package plus a 1 or 0 flag, joined by
     * ":", e.g. "a.b1:c.d0"; initViews restores it after onNewIntent. With no extra items, nothing
     * is written.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;

        StringBuffer sb = null;
        for (int i = recommCount; i < appItems.size(); i++) {
            AppItem item = appItems.get(i);
            if (sb == null) {
                sb = new StringBuffer(item.pkgName + (item.checked ? 1 : 0));
            } else {
                sb.append(":" + item.pkgName + (item.checked ? 1 : 0));
            }
        }

        if (sb != null) {
            helloPrefs.edit().putString("addgame", "").putString("addgame", sb.toString()).apply();
        }
    }

    /**
     * Each time focus changes, a missing intent finishes the activity; otherwise a "hello" extra
     * triggers the finish-self broadcast.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        Log.d(TAG, "onWindowFocusChanged: " + intent);
        if (intent == null) {
            Log.e(TAG, "finish00017");
            finish();
            return;
        }
        finishIfHelloExtra(intent);
    }

    /**
     * Counts Home or recent-apps presses that happen while the privacy dialog is on screen; other
     * close-system-dialog reasons are ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyReason) || TextUtils.equals(reason, recentAppsReason)) {
                    Dialog dialog;
                    if (privacyDialog != null) {
                        dialog = privacyDialog.getDialog();
                    } else {
                        dialog = null;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        PermissionPrivacyManager.sendStatistics(appContext, "隐私政策弹窗时,用户Home出去的次数", 84000, 8);
                    }
                }
            }
        }
    }

    /**
     * One grid entry. pkgName and appName stay null if the package cannot be resolved, and type
     * defaults to 0 unless a caller sets it.
     */
    private class AppItem {
        String appName;
        String appDesc;
        Drawable icon;
        String pkgName;
        int type;
        String indexLetter = "";
        boolean checked = false;

        public String getIndexLetter() {
            return indexLetter;
        }

        /**
         * Label, index letter, description and package are set in order, so a failure after the
         * label leaves the earlier fields set. The index letter is the first pinyin letter in
         * upper case, or "#" when it is not A to Z. The icon always comes from the second lookup.
         */
        public void loadAppInfo(String pkg) {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = null;
            try {
                appName = pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
                String letter = pinyinHelper.getPinyin(appName).substring(0, 1).toUpperCase();
                indexLetter = letter.matches("[A-Z]") ? letter.toUpperCase() : "#";
                appDesc = appName;
                pkgName = pkg;
                icon = pinfo.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }
            try {
                icon = pm.getPackageInfo(pkg, 0).applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }
        }

        /**
         * Keeps the shared counter in step with each change and clamps it at 0; setting an item to
         * the state it already has still moves the counter.
         */
        void setChecked(boolean flag) {
            checked = flag;
            checkedCount = flag ? checkedCount + 1 : checkedCount - 1;
            if (checkedCount < 0) {
                checkedCount = 0;
            }
        }
    }

    /**
     * Holds the views of one grid row inflated from "ly_first_recomm_item", gives the row its item
     * background, hides the margin view and starts the checkbox unticked. The constructor also
     * sets the activity's pkgName and resId fields.
     */
    public class RecommViewHolder {
        public String pkgName;
        public ViewGroup rootView;
        private View layoutView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public TextView marginView;
        public CheckBox checkBox;

        public RecommViewHolder(Context context) {
            HelloActivity.this.pkgName = context.getPackageName();
            rootView = (ViewGroup) inflateLayoutByName(context, "ly_first_recomm_item");
            resId = getResources().getIdentifier("first_main_layout", "id", getPackageName());
            layoutView = rootView.findViewById(resId);
            int bgId = getResources().getIdentifier("first_recomm_item_bg", "drawable", context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layoutView.setBackground(getResources().getDrawable(bgId));
            } else {
                layoutView.setBackgroundDrawable(getResources().getDrawable(bgId));
            }
            int iconId = getResources().getIdentifier("app_icon_01", "id", HelloActivity.this.pkgName);
            iconView = (ImageView) rootView.findViewById(iconId);
            int nameId = getResources().getIdentifier("app_name_01", "id", HelloActivity.this.pkgName);
            nameView = (TextView) rootView.findViewById(nameId);
            int descId = getResources().getIdentifier("app_desc_01", "id", HelloActivity.this.pkgName);
            descView = (TextView) rootView.findViewById(descId);
            int marginId = getResources().getIdentifier("margin_t", "id", HelloActivity.this.pkgName);
            marginView = (TextView) rootView.findViewById(marginId);
            marginView.setVisibility(View.GONE);
            int checkBoxId = getResources().getIdentifier("check_box_01", "id", HelloActivity.this.pkgName);
            if (checkBoxId != 0) {
                checkBox = (CheckBox) rootView.findViewById(checkBoxId);
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Sorts by index letter only: equal letters compare as 0, "#" sorts after every letter, and
     * other letters compare alphabetically, e.g. "A" before "B" before "#".
     */
    public class AppNameComparator implements Comparator {
        public int compareItems(AppItem item1, AppItem item2) {
            if (item1.getIndexLetter().equals(item2.getIndexLetter())) {
                return 0;
            }
            if (item2.getIndexLetter().equals("#")) {
                return -1;
            }
            if (item1.getIndexLetter().equals("#")) {
                return 1;
            }
            return item1.getIndexLetter().compareTo(item2.getIndexLetter());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((AppItem) lhs, (AppItem) rhs);
        }
    }

    /**
     * Grid adapter over appItems, plus one trailing "add more" tile while showAddMore is true;
     * getItem returns null, so rows read appItems directly.
     */
    public class AppListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int size = appItems.size();
            return showAddMore ? size + 1 : size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            if (pkgName == null) {
                pkgName = getPackageName();
            }

            // The last position is the add-more tile: its checkbox is hidden, and tapping it hides
            // the tile, turns the extra tile off and appends every other installed app.
            if (showAddMore && i == getCount() - 1) {
                RecommViewHolder tag;
                if (convertView != null && convertView.getTag() instanceof RecommViewHolder) {
                    tag = (RecommViewHolder) convertView.getTag();
                } else {
                    tag = new RecommViewHolder(HelloActivity.this);
                }
                View vg = tag.rootView;
                tag.checkBox.setVisibility(View.GONE);
                tag.iconView.setImageDrawable(addMoreItem.icon);
                tag.descView.setText(addMoreItem.appDesc);
                tag.nameView.setText(addMoreItem.appName);
                tag.marginView.setVisibility(View.VISIBLE);
                final RecommViewHolder holder = tag;
                vg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.layoutView.setVisibility(View.GONE);
                        holder.marginView.setVisibility(View.GONE);
                        showAddMore = false;
                        loadInstalledApps();
                    }
                });
                return vg;
            }

            RecommViewHolder holder;
            if (convertView != null && convertView.getTag() instanceof RecommViewHolder) {
                holder = (RecommViewHolder) convertView.getTag();
            } else {
                holder = new RecommViewHolder(HelloActivity.this);
            }

            View vg = holder.rootView;
            vg.setTag(holder);
            vg.setClickable(false);
            holder.checkBox.setTag(appItems.get(i));
            holder.pkgName = appItems.get(i).pkgName;
            // A recommended row is re-ticked whenever its package is in checkedPkgs, which also
            // calls setChecked(true) and raises checkedCount on every bind.
            if (i < recommCount && checkedPkgs.contains(holder.pkgName)) {
                checkedFlags[i] = true;
                appItems.get(i).setChecked(true);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Extra rows show the item's own checked state, overriding the unticked state set just
            // above.
            if (i >= recommCount) {
                holder.checkBox.setChecked(appItems.get(i).checked);
            }

            final RecommViewHolder viewHolder = holder;
            // Tapping a recommended row toggles its membership in checkedPkgs together with
            // checkedFlags and the item; tapping an extra row flips the item's own flag. The
            // checkbox itself is not clickable, so the row click is the only way to toggle.
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof RecommViewHolder) {
                        RecommViewHolder holder2 = (RecommViewHolder) view.getTag();
                        if (holder2.checkBox != null) {
                            if (i < recommCount) {
                                if (!holder2.checkBox.isChecked() && !checkedPkgs.contains(holder2.pkgName)) {
                                    checkedPkgs.add(holder2.pkgName);
                                    checkedFlags[i] = true;
                                    appItems.get(i).setChecked(true);
                                    holder2.checkBox.setChecked(true);
                                } else if (holder2.checkBox.isChecked() && checkedPkgs.contains(holder2.pkgName)) {
                                    checkedPkgs.remove(viewHolder.pkgName);
                                    checkedFlags[i] = false;
                                    appItems.get(i).setChecked(false);
                                    holder2.checkBox.setChecked(false);
                                }
                            }
                            if (i >= recommCount) {
                                AppItem item = appItems.get(i);
                                item.setChecked(!item.checked);
                                holder2.checkBox.setChecked(item.checked);
                            }
                        }
                    }
                }
            });

            AppItem item = appItems.get(i);
            holder.iconView.setImageDrawable(item.icon);
            holder.nameView.setText(item.appName);
            holder.descView.setText(item.appDesc);
            holder.checkBox.setClickable(false);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.marginView.setVisibility(View.GONE);
            return vg;
        }
    }
}
