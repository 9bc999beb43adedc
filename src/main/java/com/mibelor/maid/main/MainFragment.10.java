package com.mibelor.maid.main;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.model.AdManager2;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.GameFetcher;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements
        View.OnClickListener,
        MainFragmentCallback, MainFragmentListener {
    private static final String TAG = "MainFragment";
    public static final String ACTION_INIT_FINISH = "com.galtenor.kxqp.action.init.finish";

    private static final String ACTIVITY_ICON_SP_NAME = "activity_icon_sp_file";
    private static final String ACTIVITY_ICON_SP_CACHE_CLEAR_TIME_KEY = "cache_clear_time";
    private static final String ACTIVITY_ICON_SP_CACHE_PKG__KEY = "cache_pkg";
    private static final int INTERVAL_TIME = 86400;

    private static final int MSG_REFRESH_DATA = 1;
    private static final int MSG_SHARE_FILE = 6;
    private static final int MSG_IMPORT_LOOP = 21;
    private static final int MSG_REFRESH_ACTIVITY_ICON = 32;
    private static final int MSG_INSTALL_APP_SHARE_REPLACE = 40;
    private static final int MSG_LOAD_SPLASH_SDK = 41;

    private static int splashDelay = 4000;
    private static SettingStore statistics;
    public static int currentPage;
    public static boolean started = false;
    public static int currentIndex = -1;

    private Context context;
    private Resources resources;
    private Activity activity;
    private GridPagerAdapter bottomBar2;
    private int adInitState = -1;
    private AdManager2 adBanner;
    private boolean adFetching = false;
    private RelativeLayout adContainer;
    private Dialog loadingDialog;
    private Dialog importDialog;
    private LinearLayout adViewLayout;
    private SharedPreferences adPrefs;
    private String packageName = null;
    private SharedPreferences debugPrefs;
    private boolean dataReady;
    private boolean splashAdReady;
    private boolean splashAdAllowed;
    boolean splashAdEnabled;

    private AppShortcutGridAdapter adapter;
    Dialog dialog;
    private Map<Integer, Boolean> checkedIcons = new HashMap<Integer, Boolean>();

    public SplashAdCallback splashCallback = new SplashAdCallback();
    private boolean appsChanged = false;
    public AppInfo selectedItem;
    public AppInfo selectedApp;
    int lastIndex = -1;
    int channelIndex = 0;
    boolean hasLoaded = false;
    public View contentView;
    private boolean isPaused = false;
    public List<DownloadTask> activityIconApps = new ArrayList<>();
    public List<DownloadTask> hotList = new ArrayList<>();
    private long lastSplashTime = 0L;

    final Runnable showMainRunnable = new Runnable() {

        @Override
        public void run() {
            Log.v(TAG, "showMainRunnable");

            setupSplashUi();
        }
    };

    public interface NewsItem {
    }

    class DayRefreshTask implements Runnable {

        @Override
        public void run() {
            // Sent through the handler, so the refresh runs on the handler's thread, not on the
            // caller's.
            handler.sendEmptyMessage(MSG_REFRESH_DATA);

        }
    }

    public static interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is prefixed with this app's package name, so other apps' home-key
            // broadcasts do not match. A null action is ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                onHomeKeyPressed();
            }
        }
    }

    private class AppActionHandler implements AppActionListener {

        @Override
        public void onAppSelected(AppInfo app) {
            startInstall(app, app.getUid());
        }
    }

    private void fetchSplash() {
        loadSplashConfig();
        if (splashAdEnabled && splashAdAllowed && splashAdReady) {
            checkNetwork("https://www.baidu.com/");
            // Math.abs treats a clock set backwards the same as forwards, so any call within 5000
            // ms of the last splash attempt is dropped.
            if (Math.abs(System.currentTimeMillis() - lastSplashTime) <= 5000L) {
                return;
            }
            boolean showingLocalSplash = false;
            boolean isFetchSplashAd = true;
            // When adInitState is 1, the ad SDK shows the splash. Otherwise the local "rsplash"
            // layout is shown and MSG_LOAD_SPLASH_SDK is queued.
            if (adInitState == 1) {
                isFetchSplashAd = adBanner.loadSplash((ViewGroup) getView(), splashCallback);
            } else {
                adFetching = true;
                int splashId = resources.getIdentifier("rsplash", "id", packageName);
                int backgroundId = resources.getIdentifier("adv_bg", "drawable", packageName);
                // getIdentifier returns 0 for a missing resource, so each lookup is checked before
                // use.
                if (splashId != 0) {
                    RelativeLayout layout = (RelativeLayout) ((ViewGroup) getView()).findViewById(splashId);
                    if (backgroundId != 0) {
                        BackgroundHelper.setBackgroundDrawable(backgroundId, layout, context);
                    }
                    layout.setVisibility(View.VISIBLE);
                }
                // Removing the pending message first keeps at most one MSG_LOAD_SPLASH_SDK in the
                // queue.
                handler.removeMessages(MSG_LOAD_SPLASH_SDK);
                handler.sendEmptyMessage(MSG_LOAD_SPLASH_SDK);
                showingLocalSplash = true;
            }
            Log.d(TAG, "fetchSplash isFetSplashAd = " + isFetchSplashAd);
            lastSplashTime = System.currentTimeMillis();
            // If loadSplash returns true, showMainRunnable is posted as a fallback after
            // splashDelay (4000 ms). The local-splash path returns without posting it. If
            // loadSplash returns false, control falls through to setupSplashUi at once.
            if (isFetchSplashAd) {
                if (!showingLocalSplash) {
                    handler.removeCallbacks(showMainRunnable);
                    handler.postDelayed(showMainRunnable, splashDelay);
                }
                return;
            }
        } else {
            long lastTime = adPrefs.getLong("lasttime", 0L);
            Math.abs(System.currentTimeMillis() - lastTime);
            // Uses the same 5000 ms guard as the enabled branch, so two calls close together run
            // setupSplashUi only once.
            if (Math.abs(System.currentTimeMillis() - lastSplashTime) <= 5000L) {
                return;
            }
        }
        // Reached when ads are off or loadSplash returned false.
        setupSplashUi();
    }

    public boolean getNewsVisible() {
        return dataReady;
    }

    public void setNewsVisible(boolean enable) {
        dataReady = enable;
    }

    /**
     * Only VISIBLE and GONE are applied. INVISIBLE and other values, or a null adContainer, leave
     * the view unchanged.
     */
    public void setEmptyLayoutVisibility(int visibility) {
        if (adContainer != null) {
            if (visibility == View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            } else if (visibility == View.GONE) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    public void showHideNewsDialog(final Context context) {
        Log.d(TAG, "showCustomDialog = " + loadingDialog);
        // Dismisses any earlier dialog so only one notice is held in loadingDialog.
        dismissDialog2();
        Resources resources = context.getResources();
        loadingDialog = ConfirmDialogHelper.createNoticeDialog(context, "确定要隐藏新闻吗", false, "取消", "确定", new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(final Dialog dialog) {
                dismissDialog2();
            }

            @Override
            public void onClickRight(final Dialog dialog) {
                dismissDialog2();

                // Paid or premium users get the news layout hidden, and "news" is stored as 0.
                // Everyone else is sent to PayActivity.
                if (PayUtil.isPaidOrLegacy(context) || VipManager.isPremium(context)) {
                    MainFragment.this.adViewLayout.setVisibility(View.GONE);
                    MainFragment.this.debugPrefs.edit().putInt("news", 0).commit();
                } else {
                    startActivityIfPossible(context, VipPayActivity.class);
                }
            }
        });
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // Clears the field so later dismissDialog2 calls do not touch a dismissed dialog.
                loadingDialog = null;

            }
        });
        initAdSdk(context);
    }

    @Override
    public void onInitDataFinished() {
        Intent intent = new Intent(ACTION_INIT_FINISH);
        intent.putExtra("action", "deleteUseAPP");
        // setPackage limits the broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        ArrayList<AppInfo> list = InitialData.getInstance(
                activity).getAllApps();
        ArrayList<AppInfo> newList = new ArrayList<>();
        // Collects apps for each uid from 1 to the max uid inclusive, then appends getAllApps() at
        // the end. With a max uid of 2, the order is uid 1, uid 2, then all apps.
        int uid = PlatformSdk.getMaxUid(context);
        for (int i = 1; i < uid + 1; i++) {
            newList.addAll(InitialData.getInstance(activity).getAppsForUid(-1, i));
        }
        newList.addAll(list);
        shareApps(newList);
    }

    /**
     * Refreshes every grid except the one whose tag equals exceptUid. That grid is refreshed once
     * after the loop.
     */
    public void refreshOtherGrids(int exceptUid) {
        int indexToRefresh = -1;
        try {
            int totalCount = bottomBar2.getGridViewListSize();
            int emptyCount = 0;
            for (int i = 0; i < totalCount; i++) {
                // When updateGrid returns true, later grids are read one index lower. With three
                // grids where the first returns true, i = 1 reads index 0. Tags must parse as
                // ints, or the loop stops in the catch.
                int targetIndex = i - emptyCount;
                GridItemView item = bottomBar2.getGridItem(targetIndex);
                int uid = Integer.parseInt(item.getTag().toString());
                if (uid != exceptUid) {
                    List<AppInfo> oldList = InitialData.getInstance(activity).getAppsForUid(-1, uid);
                    if (bottomBar2.updateGrid(oldList, targetIndex)) {
                        emptyCount++;
                    }
                } else {
                    indexToRefresh = targetIndex;
                }
            }

            if (indexToRefresh != -1) {
                bottomBar2.refreshGrid(indexToRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "refresh Other GridView :" + e);
        }
    }

    public void handleNewsEvent(NewsItem newsItem, String source, String title, String content, int type, Context context) {
    }

    public void onAppUpdated(AppInfo app) {
        // Set before the null check, so an app with no package name still marks the list as
        // changed.
        appsChanged = true;
        List<AppInfo> list = adapter.getAppInfoList();
        String pkgName = app.getAppPackageName();
        if (pkgName == null) return;
        // Only apps not installed are added to the main adapter, with type 0. Every grid is then
        // offered the app using its own tag as the type.
        if (isNotInstalled(pkgName)) {
            boolean sucess = addOfflineApp(list, app, 0);
            if (sucess) {
                adapter.notifyDataSetChanged();
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    setEmptyLayoutVisibility(View.VISIBLE);
                }
            }
        }
        for (int i = 0; i < bottomBar2.getGridViewListSize(); i++) {
            GridItemView item = bottomBar2.getGridItem(i);
            // A null grid item ends the loop, and later indices are not visited.
            if (item == null) break;
            int type = Integer.parseInt(item.getTag().toString());
            List<AppInfo> originalList = item.getList();
            if (originalList == null) originalList = new ArrayList<>();
            boolean sucess = addOfflineApp(originalList, app, type);
            if (sucess) {
                bottomBar2.updateGrid(originalList, i);
            }
        }
    }

    public void showDeleteDialog(final AppInfo app, final boolean ifImport) {
        // MODE_MULTI_PROCESS is only used from API 11, the level that introduced it.
        final SharedPreferences delePref = context.getSharedPreferences("deleRomm", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String message;
        if (ifImport) {
            message = ResourceUtil.getString(context, "deleteapp_and_import_warning");
            message = String.format(message, app.getAppName(), ResourceUtil.getString(context, "app_name"));
        } else {
            message = ResourceUtil.getString(context, "deleteapp_final_warning");
            message = String.format(message, app.getAppName());
        }
        String nag = ResourceUtil.getString(context, "folder_dialog_cancel");
        String ok = ResourceUtil.getString(context, "dele");
        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, message, false, nag, ok, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (app != null) {
                    context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                            .edit().remove(app.getAppPackageName()).commit();
                }
                removeOfflineApp(app, true, true);
                // Without a shared statistics store, a fresh SettingStore is initialised so the
                // count is still recorded.
                if (statistics != null) {
                    statistics.setCount(app.getGameId(), 5, statistics.getCount(app.getGameId(), 5) + 1);
                } else {
                    SettingStore setting = SettingStoreFactory.get();
                    setting.init(context);
                    setting.setCount(app.getGameId(), 5, setting.getCount(app.getGameId(), 5) + 1);
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String path = app.getPath();
                if (ifImport) {
                    path = VersionManager.getInstance().getJarPath(app.getAppPackageName());
                } else {
                    // "delepak" is a colon-separated package list. "" becomes "a", and "a" becomes
                    // "a:b". A per-package "_time" entry records when each was added.
                    String delpak = delePref.getString("delepak", "");
                    if (delpak.length() == 0) {
                        delpak = "";
                    } else {
                        delpak += ":";
                    }
                    delePref.edit().putString("delepak", delpak + app.getAppPackageName()).commit();
                    delePref.edit().putLong(app.getAppPackageName() + "_time",
                            System.currentTimeMillis()).commit();
                }
                if (new File(path).exists()) {
                    if (!ifImport) {
                        // Tries the system package installer by explicit component first. If that
                        // throws, a plain ACTION_VIEW lets the system pick the handler.
                        try {
                            Uri uri = Uri.fromFile(new File(app.getPath()));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Uri uri = Uri.fromFile(new File(app.getPath()));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        }
                        SharedPreferences preferences = context.getSharedPreferences("playTime", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                        // Stores the package, game id, path and start time of the pending install
                        // in "playTime".
                        preferences.edit().putString("installing_pkg", app.getAppPackageName()).putString("installing_gid", app.getGameId()).putString("installing_path", app.getPath()).commit();
                        preferences.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                        if (statistics != null) {
                            statistics.setCount(app.getGameId(), 3, statistics.getCount(app.getGameId(), 3) + 1);
                        } else {
                            SettingStore setting = SettingStoreFactory.get();
                            setting.init(context);
                            setting.setCount(app.getGameId(), 3, setting.getCount(app.getGameId(), 3) + 1);
                        }
                    } else {
                        showProgressDialog();
                        removeOfflineApp(app, false, false);

                        // getAppConfig runs off the UI thread. The result is then handed back as
                        // MSG_IMPORT_LOOP after 200 ms, carrying the app, with any earlier pending
                        // message removed.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                VersionManager.getInstance().getAppConfig(app.getAppPackageName());
                                handler.removeMessages(MSG_IMPORT_LOOP);
                                Message msg = handler.obtainMessage(MSG_IMPORT_LOOP);
                                msg.obj = app;
                                handler.sendMessageDelayed(msg, 200);
                            }
                        }).start();
                    }
                }
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is shown only for a live Activity context, since a finishing Activity cannot
        // host a window.
        if (dialog != null && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void markChecked(Integer position) {
        checkedIcons.put(position, true);
    }

    /**
     * Any visible import dialog is dismissed first, so only one is shown at a time.
     */
    public void showImportDialog(final String packageName, final int gameId) {
        if (importDialog != null && importDialog.isShowing()) {
            importDialog.dismiss();
        }
        String ok = ResourceUtil.getString(context, "import_now");
        String nag = ResourceUtil.getString(context, "dialog_cancel");
        String message = ResourceUtil.getString(context, "import_line_camera");
        importDialog = ConfirmDialogHelper.createNoticeDialog(context, message, false, nag, ok, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    importDialog = null;
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    importDialog = null;
                }

                // The toast reports whether a game record now exists for this package and game id.
                boolean success = VersionManager.getInstance().getGameRecord(packageName, gameId) != null;
                String key = success ? "add_success" : "add_fail";
                int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
                String toast = context.getResources().getString(id);
                Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_SHORT).show();
                // Unlike the delete path, this MSG_IMPORT_LOOP carries no app in msg.obj.
                handler.removeMessages(MSG_IMPORT_LOOP);
                Message msg = handler.obtainMessage(MSG_IMPORT_LOOP);
                handler.sendMessageDelayed(msg, 200);
            }
        });

        if (importDialog != null) {
            // Not cancelable, so only the two buttons close the dialog.
            importDialog.setCancelable(false);
        }
        if (importDialog != null && !importDialog.isShowing()) {
            importDialog.show();
        }
    }

    public void handleNewsLink(String link, Context context) {
    }

    public void loadActivityIcon(final String workType, final String topGameId) {
        // Activity icons are skipped for paid, forced-VIP or premium users, and when the feature
        // is off.
        if (adapter == null || !GlobalConfig.getInstance().isActivityIconEnabled(context) || PayUtil.isPaid(context)
                || VipManager.isVipForced(context) || VipManager.isPremium(context)) {
            return;
        }

        // 已拉取包名的缓存每隔一天清除一次
        int cacheClearedTime = PrefsUtil.getInt(context,
                ACTIVITY_ICON_SP_NAME, ACTIVITY_ICON_SP_CACHE_CLEAR_TIME_KEY, 0);
        // Times here are in seconds, so INTERVAL_TIME 86400 is one day. A stored 0 means the cache
        // was never cleared.
        int currentSec = (int) (System.currentTimeMillis() / 1000);
        if (cacheClearedTime == 0 || Math.abs(currentSec - cacheClearedTime) > INTERVAL_TIME) {
            PrefsUtil.remove(context, ACTIVITY_ICON_SP_NAME,
                    ACTIVITY_ICON_SP_CACHE_PKG__KEY);
            PrefsUtil.putInt(context, ACTIVITY_ICON_SP_NAME,
                    ACTIVITY_ICON_SP_CACHE_CLEAR_TIME_KEY, currentSec);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // adapter is read again here, since it may have been cleared by the time the
                // thread runs.
                if (adapter == null) return;

                List<AppInfo> appInfoList = adapter.getActivityIconList();
                AppInfo app = null;
                // The loop does not break, so the last entry of the matching type wins.
                for (int i = 0; i < appInfoList.size(); i++) {
                    AppInfo appTemp = appInfoList.get(i);
                    if (TextUtils.equals(appTemp.getType(), workType)) {
                        app = appTemp;
                    }
                }

                // An entry whose download status is 2 is left untouched.
                if (app != null && app.getDownloadStatus() == 2) {
                    return;
                }

                // "6" maps to type 1 from source 3, and "11" to type 2 from source 1. Any other
                // workType sends 0 and 0.
                int packageType = 0;
                int packageFrom = 0;
                if (TextUtils.equals(workType, "6")) {
                    packageType = 1;
                    packageFrom = 3;
                } else if (TextUtils.equals(workType, "11")) {
                    packageType = 2;
                    packageFrom = 1;
                }

                String cachePkgs = PrefsUtil.getString(context,
                        ACTIVITY_ICON_SP_NAME, ACTIVITY_ICON_SP_CACHE_PKG__KEY, "");
                // Passes the comma-separated list of packages already fetched today, and asks for
                // one task. A null or empty result leaves everything unchanged.
                List<DownloadTask> appsTasks = GameFetcher.fetch(context,
                        packageType, packageFrom, cachePkgs, 1, false);
                if (appsTasks == null || appsTasks.size() <= 0) {
                    return;
                }

                DownloadTask task = appsTasks.get(0);
                if (app == null) {
                    app = new AppInfo(context);
                    app.setType(workType);
                    if (TextUtils.equals(workType, "6")) {
                        app.setSubType("2");
                    }
                    app.setGameId(topGameId);
                    appInfoList.add(app);
                } else {
                    // Removes tasks for the entry's previous package before it is overwritten with
                    // the new task. The loop runs backwards so removals do not skip items.
                    for (int i = activityIconApps.size() - 1; i >= 0; i--) {
                        DownloadTask item = activityIconApps.get(i);
                        if (TextUtils.equals(app.getAppPackageName(), item.packageName)) {
                            activityIconApps.remove(i);
                        }
                    }
                }

                app.setAppName(task.name);
                app.setIconPath(task.icon);
                app.setUrl(task.downloadUrl);
                app.setAppPackageName(task.packageName);
                app.setDownloadStatus(0);
                app.appType = task.versionCode;
                handler.removeMessages(MSG_REFRESH_ACTIVITY_ICON);
                handler.sendEmptyMessage(MSG_REFRESH_ACTIVITY_ICON);
                activityIconApps.add(task);

                // Appends the new package to the comma list. "" becomes "p1", and "p1" becomes
                // "p1,p2".
                cachePkgs = TextUtils.isEmpty(cachePkgs) ? task.packageName : cachePkgs + "," + task.packageName;
                PrefsUtil.putString(context, ACTIVITY_ICON_SP_NAME,
                        ACTIVITY_ICON_SP_CACHE_PKG__KEY, cachePkgs);

                // While paused, the task is reported at once. Otherwise it is queued in hotList.
                if (isPaused) {
                    StatReporter.report(context, 1, task);
                } else {
                    hotList.add(task);
                }
            }
        }).start();
    }

    public void shareApps(final ArrayList<AppInfo> m2) {
        if (ApkInfoHelper.isPluginLoaded()) {
            int size = m2 == null ? 0 : m2.size();
            // Any pending MSG_SHARE_FILE is replaced, so only the latest result is delivered. An
            // empty list still sends arg1 = 0 and an empty string.
            handler.removeMessages(MSG_SHARE_FILE);
            Message msg = handler.obtainMessage(MSG_SHARE_FILE);
            boolean foundCanShare = false;
            StringBuilder builder = new StringBuilder();
            if (size > 0) {
                // Looks for activities accepting ACTION_SEND with any MIME type in every plugin
                // uid.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");

                try {
                    for (int index : PluginManager.getInstance().getUids()) {
                        List<ResolveInfo> list = PluginManager.getInstance().queryIntentActivities(context, index, intent);
                        if (list == null || list.size() <= 0) {
                            continue;
                        }
                        for (ResolveInfo info : list) {
                            if (info == null || info.resolvePackageName == null)
                                continue;
                            for (AppInfo shareApp : m2) {
                                if (shareApp == null) {
                                    continue;
                                }
                                if (info.resolvePackageName.equals(shareApp.getAppPackageName())) {
                                    foundCanShare = true;
                                    // Names are joined with ";". A package is appended once per
                                    // matching activity in each uid, so it can appear more than
                                    // once.
                                    if (builder.length() != 0) {
                                        builder.append(";");
                                    }
                                    builder.append(shareApp.getAppPackageName());
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception returns without sending MSG_SHARE_FILE. The earlier pending one
                    // has already been removed.
                    return;
                }
            }
            msg.arg1 = foundCanShare ? 1 : 0;
            msg.obj = builder.toString();
            handler.sendMessageDelayed(msg, 10);
        } else {
            Log.d(TAG, "checkShareApps not loaded");
            // If the plugin is not loaded, the list is handed to MSG_INSTALL_APP_SHARE_REPLACE
            // after 1500 ms, replacing any pending one.
            handler.removeMessages(MSG_INSTALL_APP_SHARE_REPLACE);
            Message m = handler.obtainMessage(MSG_INSTALL_APP_SHARE_REPLACE);
            m.obj = m2;
            handler.sendMessageDelayed(m, 1500);
        }
    }

    public void onContextReady(Context context) {
    }
}
