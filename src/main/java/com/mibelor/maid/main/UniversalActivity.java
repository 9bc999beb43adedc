/*
 * Handles shortcut intents that launch, add or uninstall a cloned app for a given uid. onCreate
 * checks the intent's encoded timestamp and resolves the target AppInfo from InitialData. It then
 * branches on the "type" extra, calling launchGame or addGame directly or posting a message to the
 * main-thread handler. The handler carries the later steps: installing on a worker thread, the
 * uninstall and login dialogs, plugin loading, the launch animation and the delayed finish. The
 * fields game, pendingLaunch, loading and skipAds are shared across these paths, and onStop
 * schedules a finish so the page closes once it leaves the foreground.
 */
package com.mibelor.maid.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.SplashAdManager;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;

/**
 * 通过快捷方式启动、添加或卸载双开应用的页面
 */
public class UniversalActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the handler, dialogs and worker thread use it as their
     * Context.
     */
    private Context context;
    /**
     * Created in onCreate before the launch switch; it starts the cloned app through startApp, and
     * its receiver is unregistered in onDestroy.
     */
    private AppShortcutGridAdapter splashManager;
    /**
     * Launch animation view; startAnimation adds it to frameLayout and releaseAnimation stops it.
     */
    private GearAnimView animView;

    /**
     * Container for the launch animation, loading gear, icon and text; releaseAnimation clears all
     * its children at once.
     */
    private FrameLayout frameLayout;
    private ImageView circleImage;
    private String slCode;
    /**
     * Holds the result of SplashAdManager.shouldShowAd. When true it forces the in-activity
     * animation path, keeps the overlay animation off, and lets the animation run even if the app
     * is already running.
     */
    private boolean skipAds;
    /**
     * Shared LoadingDialog used to log the add event; the install thread dismisses it after a
     * successful install.
     */
    private LoadingDialog statistics;

    /**
     * Read from the encrypted USERINFO prefs; together with the VIP flag it decides whether a
     * non-zero uid may launch or add without the login dialog.
     */
    private boolean loggedIn;
    /**
     * True from onCreate until launchGame hands off or gives up. launchGame only proceeds into the
     * launch branch while it is set, or while the game id is null.
     */
    private boolean pendingLaunch;
    /**
     * The app matched from the "glib" extra, or the one built after installing. launchGame's gates
     * read this field rather than its parameter.
     */
    private AppInfo game;
    /**
     * The "type" extra: 1 launches an existing clone, 2 adds one, 3 uninstalls, and 4 adds if
     * missing and then launches. Any other value finishes at once.
     */
    private int launchType;
    private SharedPreferences userPrefs;
    /**
     * The "svip" extra; uids below it skip the login check in types 1 and 2, and the payment gate
     * in launchGame applies only when it is not above the game's uid.
     */
    private int vipLevel;
    /**
     * The "pg" extra; a value of 1 marks the launched or freshly built AppInfo with withPlugin.
     */
    private int plugin;
    /**
     * Guards MSG_LOAD_PLT so that repeated launchGame calls post at most one plugin load until the
     * handler resets it.
     */
    private boolean loading = false;

    /**
     * Reads the ad preference and the circle image, and creates the gear view. It must run after
     * setContentView and after context is set, which is why onCreate calls it there.
     */
    private void initViews() {
        slCode=InitFactory.getPref("sl",3);
        skipAds= SplashAdManager.shouldShowAd(3,slCode,context);
        // Resources are looked up by name at run time; getIdentifier returns 0 when the name is
        // absent.
        int id = getResources().getIdentifier("circle_img", "id", getPackageName());
        circleImage = (ImageView) findViewById(id);
        animView=new GearAnimView(context);
    }

    @Override
    public void onBackPressed() {
        // Does nothing while already finishing, so a second back press cannot queue another
        // finish.
        if (!isFinishing()) {
            // Only on API 24 is the task moved to the back first, with a finish posted 100 ms
            // later; the default back handling still runs afterwards.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                moveTaskToBack(true);
                handler.removeMessages(MSG_FINISH);
                handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("UniversalActivity", "onCreate()");
        context = this;
        // The layout is resolved by name, so setContentView is skipped when the resource is
        // missing (id 0).
        int id = getResources().getIdentifier("activty_start_app", "layout", getPackageName());
        if (id > 0) {     //能获取到布局，但尚未判断是否成功
            setContentView(id);
        }
        int layoutId = getResources().getIdentifier("fram_layout", "id", getPackageName());
        frameLayout = (FrameLayout) findViewById(layoutId);
        // A transparent background lets the launch animation draw over whatever is behind this
        // page.
        frameLayout.setBackgroundColor(Color.TRANSPARENT);  //透明
        statistics=LoadingDialog.getInstance();
        statistics.attach(context);
        initViews();


        //获取用户配置信息
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        // MODE_MULTI_PROCESS on API 11+ makes these prefs re-read values written by the app's
        // other processes.
        loggedIn = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.loggedIn);
        boolean vip = UserInfoPrefs.getInstance().isVip(context);

        final Intent intent = getIntent();
        // The "sjc" extra carries an encoded creation time in milliseconds. It is decoded, and the
        // page closes when that time is in the future or more than 5000 ms old. For example, a
        // value created 3000 ms ago passes. A missing or unparseable value leaves ts at 0, so
        // delta is huge and the activity finishes.
        String sjc = intent.getStringExtra("sjc");
        sjc = XorCodec.decodeXor(sjc, "utf-8");
        long ts = 0;
        try {
            ts = Long.parseLong(sjc);
        } catch (Exception e) {
            Log.e("UniversalActivity", "parselong has exception " + e.getMessage());
        }
        long delta = System.currentTimeMillis() - ts;
        if (delta < 0 || delta > 5000) {
            finish();
            return;
        }

        String glib = intent.getStringExtra("glib");
        int uid = intent.getIntExtra("uid", 0);
        launchType = intent.getIntExtra("type", 0);
        plugin = intent.getIntExtra("pg", 0);
        vipLevel = intent.getIntExtra("svip", 0);

        // Set before any branch so the first launchGame call enters the launch path.
        pendingLaunch = true;

        // The plugin runtime is initialised once per process; the static flag keeps later
        // shortcuts from calling init and attach again.
        if (!ApkInfoHelper.isPluginLoaded()) {
            //加载插件
            PluginManager pluginManager = PluginManager.getInstance();
            pluginManager.init((Application) getApplicationContext(), (Application) getApplicationContext());
            pluginManager.attach((Application) getApplicationContext());
            ApkInfoHelper.setPluginLoaded(true);
        }

        SharedPreferences sp1 = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        // Each flag is written only when still false, so repeated launches do not commit the same
        // value again.
        if (!sp1.getBoolean("nav", false)) {
            sp1.edit().putBoolean("nav", true).commit();
        }
        if (!sp1.getBoolean("guide_viewed", false)) {
            sp1.edit().putBoolean("guide_viewed", true).commit();
        }

        final String toLaunch = glib;
        final int uidToLaunch = uid;


        // Candidates from getAppsForUid(-1, uid) and getAppsForUid(1, uid) are joined, and the
        // first entry whose package equals "glib" becomes game; with no match game stays null.
        InitialData initialData = InitialData.getInstance(context);
        ArrayList<AppInfo> list = initialData.getAppsForUid(-1, uidToLaunch);
        list.addAll(initialData.getAppsForUid(1, uidToLaunch));

        game = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAppPackageName().equals(toLaunch)) {
                game = list.get(i);
                if (plugin == 1) {
                    game.withPlugin = true;
                }
                break;
            }
        }

        splashManager = new AppShortcutGridAdapter(context);
        // Gating by type: type 1 launches when uid is 0, when uid is below vipLevel, or when the
        // user is logged in and VIP; for example uid 2 with svip 3 launches. Type 2 shows the
        // add-login dialog for a gated uid, otherwise it adds a missing app or just finishes when
        // it already exists. Type 4 with a non-zero uid only checks login and VIP, not vipLevel.
        switch (launchType) {
            case 3:
                if (game != null) {
                    // Uninstalling goes through the handler so the confirmation dialog is built
                    // after onCreate returns.
                    Message msg = handler.obtainMessage(MSG_UNINSTALL_APP);
                    msg.obj = game;
                    handler.sendMessage(msg);
                } else {
                    finish();
                }
                break;
            case 4:
                //直接安装，如果app存在，就直接启动
                if (uid != 0) {
                    if (loggedIn && vip) {
                        if(game==null){
                            addGame(toLaunch, uid);
                            return;
                        }
                        launchGame(game);
                        return;
                    }

                    Message msg = handler.obtainMessage(MSG_LOGIN);
                    // arg1 selects the dialog text: 1 when the app still has to be added, 0 when
                    // it exists and only needs permission to launch.
                    msg.arg1 = game == null ? 1 : 0;
                    handler.sendMessage(msg);
                } else {
                    if(game==null){
                        addGame(toLaunch, uid);
                        return;
                    }
                    launchGame(game);
                }
                break;
            case 1:
                if (game != null) {
                    if (uid == 0 || uid < vipLevel || (loggedIn && vip)) {
                        launchGame(game);
                    } else {
                        Message msg = handler.obtainMessage(MSG_LOGIN);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    finish();
                }
                break;
            case 2:
                if (uid != 0 && uid >= vipLevel && !(loggedIn && vip)) {
                    Message msg = handler.obtainMessage(MSG_LOGIN);
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } else {
                    if(game==null){
                        addGame(toLaunch, uid);
                    } else {
                        finish();
                    }
                }
                break;
            default:
                finish();
                break;
        }


    }

    /**
     * Launch pipeline for one AppInfo. It first runs two gates: a forced-offline notice and a
     * payment check. It then either opens the locked-app screen for game type 1, or starts the APK
     * through splashManager with an animation. If the plugin runtime is not ready yet, it defers
     * the start through MSG_LOAD_PLT.
     */
    private void launchGame(AppInfo game) {

        // When an OFFLINE_NOTICE flag is set for a non-zero uid, the local login is cleared and a
        // dialog offers to log in again. Both buttons finish this page, so the launch is dropped
        // and the shortcut must be tapped again after logging in.
        if (pendingLaunch && userPrefs.getBoolean("OFFLINE_NOTICE", false) && this.game != null && this.game.getUid() != 0) {
            Log.d("UniversalActivity", "弹窗提示下线");
            Log.d("UniversalActivity", "clearLocalUserInfo6: ");
            RequestParamsBuilder.getInstance().clearLocalUserInfo(userPrefs, context);
            String force_off_line = ResourceUtil.getString(context, "force_off_line");

            String cancel = ResourceUtil.getString(context, "dialog_cancel");
            String login = ResourceUtil.getString(context, "user_login");
            Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, force_off_line, false, cancel,
                    login, new ConfirmDialogHelper.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            finish();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent(context, LoginActivity2.class);
                            startActivity(intent);
                            String login_over = ResourceUtil.getString(context, "login_over");
                            if (!TextUtils.isEmpty(login_over)) {
                                ToastUtil.show(context, login_over);
                            } else {
                                ToastUtil.show(context, "登录完成后请再次点击快捷图标启动双开应用");
                            }
                            finish();
                        }
                    });
            // A dialog that createNoticeDialog returns already showing is dismissed first, so it
            // is shown once with outside touches disabled, and only while this activity is not
            // finishing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null && !((Activity) context).isFinishing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            Log.d("UniversalActivity", "show Offline return");
            return;
        }

        // A non-zero uid with no paid, forced, trial or quick free-pay VIP status is refused when
        // vipLevel is not above the uid; the page just finishes without a message.
        if (this.game != null && this.game.getUid() != 0 && !PayUtil.isPaid(context) && !VipManager.isVipForced(context) && !VipManager.isTrialVip(context) && !PayUtil.checkFreePayQuick(context) && vipLevel <= this.game.getUid()) {
            finish();
            return;
        }

        if (context == null) {
            finish();
            return;
        }
        boolean result = false;

        if (splashManager != null) {
            // splashManager.onResume reports whether its splash took over; when it did not, any
            // leftover gear animation is released before the new launch.
            result = splashManager.onResume();
        }
        if (gearAnimation != null && !result) {
            releaseAnimation();
        }
        String packageName;
        // Captured immediately before the branch; the else branch compares it with the current
        // time to choose between an immediate finish and a finish posted 100 ms later.
        Long timestamp =System.currentTimeMillis();
        packageName = game.getGameId();
        if (pendingLaunch || packageName == null) {
            AppInfo s = game;
            if (s != null) {
                String savePath = s.getPath();
                // An AppInfo without a stored path cannot be launched; pendingLaunch is cleared
                // and the page stays open until onStop posts its finish.
                if (savePath == null) {
                    pendingLaunch = false;
                    return;
                }
                // Game type 1 is sent to the in-package "show_lock_app" screen with the path,
                // package, icon, uid and plugin flag; setPackage keeps the intent inside this app.
                // Control then falls through to the finish at the end of the method.
                if (Integer.parseInt(s.getGameType()) == 1) {
                    Intent intent = new Intent("show_lock_app");

                    if (Build.VERSION.SDK_INT >= 4) {
                        intent.setPackage(context.getPackageName());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path", s.getPath());
                    bundle.putString("packageName", s.getAppPackageName());
                    bundle.putString("iconPath", s.getIconPath());
                    bundle.putInt("uid", s.getUid());
                    bundle.putBoolean("withPlugin", s.withPlugin);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    File apkFile = new File(savePath);
                    if (apkFile.exists()) {

                        // The animation is scheduled only when the clone is not already running or
                        // skipAds is set. MSG_RELEASE at 60 s removes it in case nothing else
                        // does. MSG_SHOW_ANIMATION at 200 ms lets startApp begin first. Each is
                        // removed before posting so repeated calls leave one pending copy.
                        if(!PlatformSdk.getInstance().isAppRunningNow(s.getAppPackageName(),s.getUid())||skipAds){
                            handler.removeMessages(MSG_RELEASE);
                            handler.sendEmptyMessageDelayed(MSG_RELEASE,60000);
                            handler.removeMessages(MSG_SHOW_ANIMATION);
                            Message msg = handler.obtainMessage(MSG_SHOW_ANIMATION);
                            msg.obj = s;
                            handler.sendMessageDelayed(msg,200);
                        }

                        if (ApkInfoHelper.isPluginLoaded()) {
                            // Any full-screen dialog held by the previous SplashCallback is
                            // dismissed before a fresh callback is installed, so only one splash
                            // dialog is tied to this start.
                            splashManager.splashPostion=3;
                            if(splashManager.splshCallback!=null&&splashManager.splshCallback.holder!=null){
                                splashManager.splshCallback.holder.dismissFullDialog();
                            }
                            splashManager.splshCallback=splashManager.new SplashCallback();
                            splashManager.startApp(s);
                            pendingLaunch = false;
                        } else {
                            // Without the plugin runtime the start is deferred: MSG_LOAD_PLT loads
                            // it and then posts MSG_START_GAME with the same AppInfo.
                            if(!loading){
                                loading = true;
                                handler.removeMessages(MSG_LOAD_PLT);
                                Message msg = handler.obtainMessage(MSG_LOAD_PLT);
                                msg.obj = s;
                                handler.sendMessageDelayed(msg,10);
                            }
                            pendingLaunch = false;
                        }
                        // Returns without finishing; the page closes later through onStop's
                        // delayed MSG_FINISH once the launched app covers it.
                        return;
                    } else {
                        // Reached when the stored APK file no longer exists: an "already_removed"
                        // toast is shown, if that string resource exists, and the page finishes.
                        Log.d("UniversalActivity", "savePath==null");
                        try {
                            @SuppressLint("DiscouragedApi") int remove_id = getResources().getIdentifier("already_removed", "string", getPackageName());
                            if (remove_id != 0) {
                                Log.d("UniversalActivity", "1");
                                Toast.makeText(this, getResources().getString(remove_id), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finish();
                        pendingLaunch = false;
                        return;
                    }
                }

            } else {
                try {
                    @SuppressLint("DiscouragedApi") int remove_id = getResources().getIdentifier("already_removed", "string", getPackageName());
                    if (remove_id != 0) {
                        Toast.makeText(this, getResources().getString(remove_id), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Log.d("UniversalActivity", "toLaunch false finish()");
            if(Math.abs(System.currentTimeMillis()-timestamp)>1000){
                finish();
            }else {
                handler.removeMessages(MSG_FINISH);
                handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
            }
            return;
        }
        finish();
        pendingLaunch = false;
    }

    /**
     * Builds a GameInfo for an app installed on the device so it can be cloned for uid. Special
     * apps are first copied and then referenced by their jar path; others use the installed APK
     * path. The result is handed to MSG_DOWN_SINGLE_GAME, whose worker thread performs the
     * install.
     */
    private void addGame(final String packageName, int uid) {
        statistics.logEvent("universal_add");
        GameInfo match = null;
        final VersionManager versionManager = VersionManager.getInstance();
        String savePath = null;
        if (versionManager.isSpecialApp(context, packageName)) {
            ApkInfoHelper.getInstance().copyInstalledApk(packageName);
            savePath = versionManager.getJarPath(packageName);
        } else {
            savePath = ApkInfoHelper.getInstance().getInstalledApkPath(packageName);
        }
        PackageManager pm = context.getPackageManager();
        // Passed as the last GameInfo constructor argument.
        int flag = 1;

        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                String gameName = packageInfo.applicationInfo.loadLabel(pm).toString();
                String gameId = packageInfo.packageName;
                String gameVersion = packageInfo.versionName;
                int gameVersionCode = packageInfo.versionCode;
                Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                // The id is the string form of the hashCode of label plus package name, so the
                // same label and package produce the same id on every add.
                match = new GameInfo((gameName + gameId).hashCode() + "", gameVersion, "0", gameName, gameId, 5, 1, 0, flag);
                match.versionCode = gameVersionCode + "";
                match.iconDrawable = icon;
                match.status = 1;
                match.iconPath = versionManager.getIconPath(match);
                match.extra1 = "";
                match.apkUrl = "";
                match.signature = "";
                match.progress = 0;
                match.selected = false;
                match.keyValue = "0";
                match.playTime = 0;
                // path is the APK location chosen above; the install thread passes it to
                // makeAppCacheWithInstall.
                match.path = savePath;
                match.sortIndex = 0;
                match.sortOrder = 0;
                match.hidden = false;
                match.tag = "";
                match.remark = "";
                match.showType = 1;
                match.flagStr = "1";
                match.shortcutIcon = null;
                match.uid = uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            finish();
        }
        if (match != null) {
            Log.d("UniversalActivity", "game:" + match.toString());
            Message msg = handler.obtainMessage(MSG_DOWN_SINGLE_GAME);
            msg.obj = match;
            handler.sendMessage(msg);
        }

    }

    /**
     * Converts a freshly installed GameInfo into the AppInfo that launchGame expects. The icon is
     * decoded from iconPath; BitmapFactory.decodeFile returns null for a missing file, and
     * showLoading then uses default_icon.
     */
    private AppInfo buildGame(GameInfo match) {
        Bitmap icon = BitmapFactory.decodeFile(match.iconPath);
        AppInfo game = new AppInfo(context, match.packageName

                , match.getName()
                , icon,
                match.iconPath,
                match.path, match.gameId + "", match.gameType + "", match.category,
                match.getFlag()
        );
        if (plugin == 1) {
            game.withPlugin = true;
        }
        return game;
    }

    /**
     * Created during construction on the main thread, so every message below runs on the UI thread
     * except the body of the install Thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_RELEASE:
                    releaseAnimation();
                    break;
                case MSG_SHOW_ANIMATION:
                    // frameLayout is looked up again before drawing so the animation attaches to
                    // the current content view.
                    int layoutId = getResources().getIdentifier("fram_layout", "id", getPackageName());
                    frameLayout = (FrameLayout) findViewById(layoutId);
                    AppInfo game = (AppInfo) msg.obj;
                    if (game != null) {
                        boolean canDrawOverlays = false;
                        canDrawOverlays = LaunchWindowAnimation.getInstance().isFloatWindowPermitted(context);
                        // Apps flagged safe never use the overlay. Others use the floating-window
                        // animation only with overlay permission and skipAds off; otherwise the
                        // in-activity animation and loading gear are drawn.
                        boolean b = game.getSafe() ? false : canDrawOverlays && !skipAds;
                        if (b) {
                            LaunchWindowAnimation.getInstance().setLaunchStatus(true).setAppInfo(game);
                        } else {
                            startAnimation(game);
                            showLoading(game);
                        }
                    }
                    break;
                case MSG_DOWN_SINGLE_GAME: // 添加游戏
                    final GameInfo game1 = (GameInfo) msg.obj;
                    if (game1 != null) {
                        // Installation runs off the UI thread; toasts go through runOnUiThread and
                        // the follow-up launch goes back through the handler.
                        new Thread() {
                            public void run() {
                                boolean ret = false;
                                int uid = game1.uid;

                                // Installs the APK at game1.path into the clone environment for
                                // the given uid. When it returns false, none of the steps below
                                // run and this code does not finish the page.
                                ret = PlatformSdk.getInstance().makeAppCacheWithInstall(context, game1.path, uid, true);
                                VersionManager versionManager = VersionManager.getInstance();
                                Log.d("UniversalActivity", "ret:" + ret);
                                if (ret) {
                                    Log.d("UniversalActivity", "安装好了！");
                                    // For apps carrying GMS metadata, the "_never_remind" key in
                                    // "settings" is removed as soon as any uid from 0 to getMaxUid
                                    // already lists this package. For example, with maxUid 2 the
                                    // scan checks uids 0, 1 and 2 and stops at the first hit.
                                    boolean needsGms = ApkInfoHelper.getInstance().hasGmsMetaData(game1.packageName, context);
                                    if (needsGms) {
                                        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                                        if (sharedPreferences.getBoolean(game1.packageName + "_never_remind", false)) {
                                            int maxUid = PlatformSdk.getMaxUid(context);
                                            boolean remove_key = false;
                                            for (int i = 0; i < maxUid + 1; i++) {

                                                InitialData initialData = InitialData.getInstance(context);
                                                ArrayList<AppInfo> list = initialData.getAppsForUid(-1, i);
                                                if (list != null && list.size() > 0) {
                                                    for (int k = 0; k < list.size(); k++) {
                                                        AppInfo installedGame = list.get(k);
                                                        if (installedGame.getAppPackageName().equals(game1.packageName)) {
                                                            sharedPreferences.edit().remove(game1.packageName + "_never_remind").commit();
                                                            remove_key = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (remove_key) {
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // The uid's list is checked before enqueueGame, so refreshtype
                                    // 1 tells receivers this uid had no apps and 2 that it already
                                    // had some.
                                    boolean isAppEmpty = InitialData.getInstance(context).getAppsForUid(-1, game1.uid).isEmpty();
                                    versionManager.enqueueGame(game1);
                                    Intent intent = new Intent(context.getPackageName() + VersionManager.dlistAction);
                                    intent.putExtra("type", VersionManager.statusDownloading);
                                    intent.putExtra("refreshtype", isAppEmpty ? 1 : 2);
                                    context.sendBroadcast(intent);//发送广播

                                    SharedPreferences prefs = context.getSharedPreferences("first_animation", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                                    if (!prefs.getBoolean("not_first_animation", false)) {
                                        prefs.edit().putBoolean("not_first_animation", true).commit();
                                    }
                                    // Login SDK import and, for GMS apps, Google app setup are
                                    // done for the same uid after the list has been refreshed.
                                    ApkInfoHelper.getInstance().importLoginSdk(context, game1.packageName, uid);
                                    if(needsGms) {
                                        ApkInfoHelper.getInstance().initGoogleApps(context, uid);
                                    }
                                    statistics.dismiss();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, ResourceUtil.getString(context,"have_added"), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // For type 4 the installed app is turned into an AppInfo with
                                    // download status 1 and launched through MSG_DIRECTIONAL_GAME,
                                    // so launchGame runs on the UI thread; other types just close
                                    // the page.
                                    if (launchType == 4) {//启动
                                        UniversalActivity.this.game = buildGame(game1);
                                        UniversalActivity.this.game.setDownloadStatus(1);
                                        handler.removeMessages(MSG_DIRECTIONAL_GAME);
                                        Message msg = handler.obtainMessage(MSG_DIRECTIONAL_GAME);
                                        msg.obj = UniversalActivity.this.game;
                                        handler.sendMessage(msg);
                                    } else {
                                        finish();
                                    }

                                }


                            }
                        }.start();

                    }
                    break;
                case MSG_UNINSTALL_APP://卸载
                    Log.d("UniversalActivity", "卸载");
                    final AppInfo tmp = (AppInfo) msg.obj;
                    if (tmp == null) {
                        return;
                    }
                    // Type 1 entries cannot be deleted from a shortcut: a "secret_delete" toast is
                    // shown and the page finishes. Every other type gets a confirmation dialog.
                    int type = Integer.parseInt(tmp.getGameType());
                    if (type != 1) {//秘密不走这里
                        //弹出对话框提示
                        Dialog noticeDlg;
                        Log.d("UniversalActivity", "对话框");
                        String contentMessage = ResourceUtil.getString(context,"deleteapp_prompt");
                        String btnLeftText = ResourceUtil.getString(context,"folder_dialog_cancel");
                        String btnRightText = ResourceUtil.getString(context,"dele");
                        noticeDlg = ConfirmDialogHelper.createNoticeDialog(context, contentMessage, false,
                                btnLeftText, btnRightText, new ConfirmDialogHelper.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        // Cancel finishes only when the dialog is still showing.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        boolean deleteUld = Integer.parseInt(tmp.getGameId()) <= 100000 && Integer.parseInt(tmp.getGameId()) >= 0
                                                && tmp.getPath() != null && tmp.getPath().contains(VersionManager.getInstance().getBasePackage());
                                        // Deletion order: remove the entry from the app list file,
                                        // uninstall the package for its uid, and drop the uid from
                                        // PluginManager when its list becomes empty. A broadcast
                                        // then lets listeners refresh.
                                        VersionManager.getInstance().removeFromAppListFile2(tmp.getGameId(), tmp.getAppPackageName(), tmp.getUid());
                                        Log.d("UniversalActivity", "GZPTEST onClickRight: uninstallApp");
                                        PlatformSdk.getInstance().uninstallApp(context, tmp.getAppPackageName(), 0, tmp.getUid());
                                        InitialData initialData = InitialData.getInstance(context);
                                        ArrayList<AppInfo> list = initialData.getAppsForUid(-1, tmp.getUid());
                                        if (list != null && list.size() == 0) {
                                            PluginManager.getInstance().removeUid(tmp.getUid());
                                        }
                                        Intent intent = new Intent(context.getPackageName() + VersionManager.dlistAction);
                                        intent.putExtra("type", VersionManager.statusDownloading);
                                        context.sendBroadcast(intent);//发送广播
                                        Toast.makeText(context, ResourceUtil.getString(context,"have_deleted"), Toast.LENGTH_SHORT).show();
                                        finish();

                                    }


                                });
                        if (noticeDlg != null && noticeDlg.isShowing()) {
                            noticeDlg.dismiss();
                        }
                        if (noticeDlg != null) {
                            noticeDlg.setCanceledOnTouchOutside(false);
                            noticeDlg.show();

                        }
                    } else {
                        Toast.makeText(context, ResourceUtil.getString(context,"secret_delete"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case MSG_LOGIN:
                    Dialog dialog;
                    String content;
                    String left;
                    String right;
                    boolean singleButton;
                    // arg1 0 gives a single-button timeout dialog with no left text, and arg1 1 a
                    // two-button add dialog. Any other value leaves content null, so the page
                    // simply finishes.
                    switch (msg.arg1) {
                        case 0:
                            content = ResourceUtil.getString(context, "free_timeout_dialog");
                            right = ResourceUtil.getString(context, "share_register_but");
                            left = null;
                            singleButton = true;
                            break;
                        case 1:
                            content = ResourceUtil.getString(context, "add_game_dialog");
                            right = ResourceUtil.getString(context, "add_dialog_sure");
                            left = ResourceUtil.getString(context, "add_dialog_cancle");
                            singleButton = false;
                            break;
                        default:
                            content = null;
                            left = null;
                            right = null;
                            singleButton = false;
                            break;
                    }
                    if (content != null && right != null) {
                        dialog = ConfirmDialogHelper.createNoticeDialog(context, content, singleButton, left, right, new ConfirmDialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // Both buttons reset ModeHelper first. Left then sets mode 4 and
                                // closes; right sets mode 5, opens the activity named below in a
                                // new task and slides this page out.
                                ModeHelper.reset();
                                ModeHelper.setMode(context, 4);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                finish();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                ModeHelper.reset();
                                ModeHelper.setMode(context, 5);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                int id = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
                                if (id > 0) {
                                    overridePendingTransition(0, id);
                                }
                                finish();
                            }
                        });
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        finish();
                        return;
                    }
                    // The dialog is made non-cancelable so back cannot skip the choice; it is
                    // shown only while the activity is not finishing.
                    if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;
                case MSG_LOAD_PLT:
                    try {
                        Log.d("UniversalActivity", "MSG_LOAD_PLT");
                        // MSG_START_GAME is posted only when this message performs the plugin
                        // initialisation itself. If the runtime was already loaded by then,
                        // nothing starts from here.
                        if (!ApkInfoHelper.isPluginLoaded()) {
                            //加载插件
                            PluginManager pluginManager = PluginManager.getInstance();
                            pluginManager.init((Application) getApplicationContext(), (Application) getApplicationContext());
                            pluginManager.attach((Application) getApplicationContext());
                            ApkInfoHelper.setPluginLoaded(true);
                            handler.removeMessages(MSG_START_GAME);
                            Message msgPlt = handler.obtainMessage(MSG_START_GAME);
                            msgPlt.obj = msg.obj;
                            handler.sendMessageDelayed(msgPlt, 10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reset whether or not loading succeeded, so a later launchGame call can post
                    // another load.
                    loading = false;
                    break;
                case MSG_START_GAME:
                    final AppInfo cgame = (AppInfo) msg.obj;
                    if(cgame!=null){
                        // Same start sequence as the direct path in launchGame: dismiss the
                        // previous splash dialog, install a new SplashCallback, then startApp.
                        splashManager.splashPostion = 3;
                        if(splashManager.splshCallback!=null&&splashManager.splshCallback.holder!=null){
                            splashManager.splshCallback.holder.dismissFullDialog();
                        }
                        splashManager.splshCallback=splashManager.new SplashCallback();
                        splashManager.startApp(cgame);
                    }

                    break;
                case MSG_DIRECTIONAL_GAME:
                    final AppInfo lgame = (AppInfo) msg.obj;
                    // Runs the launch for an app just installed by the worker thread, now back on
                    // the UI thread.
                    launchGame(lgame);
                    break;
            }
        }

        ;
    };

    /**
     * Message codes for handleMessage; the values are distinct, so each selects exactly one case.
     */
    private static final int MSG_FINISH = 2;
    private static final int MSG_DOWN_SINGLE_GAME = 1;
    private static final int MSG_SHOW_ANIMATION = 4;

    private static final int MSG_LOAD_PLT = 5;
    private static final int MSG_START_GAME = 7;
    private static final int MSG_DIRECTIONAL_GAME = 8;
    private static final int MSG_UNINSTALL_APP = 10;
    private static final int MSG_LOGIN = 9;
    private static final int MSG_RELEASE = 3;
    /**
     * The frame animation from showLoading; releaseAnimation stops it and sets it back to null,
     * and launchGame reads it to decide whether to release.
     */
    AnimationDrawable gearAnimation;
    private void startAnimation(AppInfo game) {
        // No animation is shown when ads are not skipped, the plugin runtime is loaded, and the
        // game is null or already running, because the app is then only brought back to the front.
        if (!skipAds && ApkInfoHelper.isPluginLoaded() && (game == null || PlatformSdk.getInstance().isAppRunningNow(game.getAppPackageName(),game.getUid()))) {
            return;
        }
        // The view is removed before being added because addView throws IllegalStateException for
        // a child that already has a parent, as happens on a second call.
        if(animView!=null){
            frameLayout.removeView(animView);
        }
        frameLayout.addView(animView);//启动动画
        Intent ii = getIntent();//获取当前传过来的对象
        Bundle bb =ii.getExtras();//获取bundle对象
        // Reads the "intx" and "inty" extras; the animation is played from intx and the screen
        // height.
        int mx = bb.getInt("intx");
        int my = bb.getInt("inty");

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Log.d("UniversalActivity", "startAnimal");
        animView.play(mx,screenHeight);
    }

    /**
     * Cancels the pending 60 s MSG_RELEASE, stops both animations, and removes every child of
     * frameLayout, including the gear, icon and text added by showLoading.
     */
    private void releaseAnimation(){
        handler.removeMessages(MSG_RELEASE);
        if(animView!=null){
            animView.stop();
        }
        if (gearAnimation != null) {
            gearAnimation.stop();
            gearAnimation = null;
        }
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Draws a loading indicator in frameLayout: a spinning gear, the app icon with an overlay
     * image, and a "loading2" caption, all centred. Nothing is drawn when frameLayout is null.
     */
    private void showLoading(AppInfo game) {
        String packageName = getPackageName();
        int makesureSize_id = context.getResources().getIdentifier("main_app_icon_size", "dimen", context.getPackageName());
        ImageView loadingGearView = new ImageView(context);
        loadingGearView.setImageResource(context.getResources().getIdentifier("gear_round", "anim", packageName));
        int gearSizeId = context.getResources().getIdentifier("open_app_gear_size", "dimen", context.getPackageName());
        // Scaled to 1.5 times the dimension; for example, 40 px gives a 60 x 60 px gear.
        double width = context.getResources().getDimension(gearSizeId) * 1.5;
        double height = context.getResources().getDimension(gearSizeId) * 1.5;
        FrameLayout.LayoutParams gearParams = new FrameLayout.LayoutParams((int) width, (int) height);
        gearParams.gravity = Gravity.CENTER;
        loadingGearView.setBackgroundColor(Color.TRANSPARENT);
        loadingGearView.setLayoutParams(gearParams);
        if (frameLayout != null) {

            frameLayout.addView(loadingGearView);

            // The gear_round resource is cast to AnimationDrawable and started here;
            // releaseAnimation later stops it.
            gearAnimation = (AnimationDrawable) loadingGearView.getDrawable();
            if (gearAnimation != null) {
                gearAnimation.start();
            }
            ImageView iconView = new ImageView(context);
            Bitmap appIcon = game.getAppIcon();
            BitmapDrawable bg = new BitmapDrawable(appIcon);

            // Falls back to the default_icon drawable when the AppInfo carries no bitmap.
            if (game.getAppIcon() == null) {
                int defaultIconId = context.getResources().getIdentifier("default_icon", "drawable", packageName);
                bg = (BitmapDrawable) context.getResources().getDrawable(defaultIconId);
            }
            //处理背景色
            Bitmap bitmap = ApkInfoHelper.drawableToBitmap(bg);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            if (Build.VERSION.SDK_INT >= 16) {
                iconView.setBackground(bd);
            } else {
                iconView.setBackgroundDrawable(bd);
            }
            int iconId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
            // Exceptions while setting the icon_front overlay are swallowed, so the icon is shown
            // without it.
            try {
                iconView.setImageDrawable(context.getResources().getDrawable(iconId));

            } catch (Exception e) {
            }
            double makessureWidth = context.getResources().getDimension(makesureSize_id) * 1.5;
            double makesureHeight = context.getResources().getDimension(makesureSize_id) * 1.5;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) makessureWidth, (int) makesureHeight);
            layoutParams.gravity = Gravity.CENTER;
            iconView.setLayoutParams(layoutParams);
            frameLayout.addView(iconView);
            TextView tv = new TextView(context);
            FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.gravity = Gravity.CENTER;
            // The icon has not been laid out yet, so getHeight() returns 0 here and the caption
            // sits 196 px below the centre.
            tvLayoutParams.topMargin = iconView.getHeight() + 196;
            tv.setLayoutParams(tvLayoutParams);
            tv.setBackgroundColor(Color.TRANSPARENT);//透明
            @SuppressLint("DiscouragedApi") int loadStringId = context.getResources().getIdentifier("loading2", "string", packageName);
            // The caption is added only when the loading2 string resource exists.
            if (loadStringId > 0) {
                tv.setText(loadStringId);
                tv.setTextSize(15);
                @SuppressLint("DiscouragedApi") int colorId = context.getResources().getIdentifier(
                        "app_text_color_white", "color", packageName);
                tv.setTextColor(context.getResources().getColor(colorId));
                frameLayout.addView(tv);
            }
        }
    }


    @Override
    protected void onStop() {
        if(splashManager!=null){
            splashManager.onStop();
        }
        releaseAnimation();
        handler.removeMessages(MSG_FINISH);
        handler.sendEmptyMessageDelayed(MSG_FINISH, 300);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(splashManager!=null){
            unregisterReceiver(splashManager.receiver);
        }

    }


}
