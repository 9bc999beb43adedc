/*
 * Handles package-install broadcasts and a few app-private actions. On ACTION_PACKAGE_ADDED it
 * looks for the new package in the app lists of every slot (uid 0 up to getMaxUid), builds bit
 * masks of the slots that hold it, and updates the stored save paths. applyToSlots then rebuilds
 * the per-slot caches; when the plugin is not loaded yet or nothing was applied, the static
 * handler retries after 500 ms. The same background pass caches the package's label and icon and
 * raises install counters in SettingStore. The static appContext must be set by onReceive before
 * any handler message or static helper runs, because all of them read it.
 */
package com.mibelor.maid;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.CacheWriter;
import com.mibelor.maid.main.CachedAppInfo;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.ExtAppHelper;
import com.mibelor.maid.main.SettingStore;
import com.mibelor.maid.main.SettingStoreFactory;
import com.mibelor.maid.main.PrefsUtil;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All shared state is static, so the handler, the static helpers and the thread started in
 * onReceive all see the same context and the same message queue across receiver instances.
 */
public class PackageActionReceiver extends BroadcastReceiver {

    /**
     * Holds the context of the latest onReceive call that had a non-null action. It stays null
     * until such a broadcast arrives, and the handler, removeInstalledApp and applyToSlots all
     * dereference it.
     */
    private static Context appContext;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * initializes this class. Messages posted from the background thread in onReceive are
     * therefore handled on that looper thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message protocol: what 1 is the first attempt, what 2 is one retry queued while the
            // plugin was still unloaded, and what 3 is a final rescan after the plugin loaded but
            // no slot cache was applied. The data key "pkg" carries the package name. With arg1 ==
            // 1, obj is the save path; with arg1 == 2, obj is a package name and arg2 a slot mask.
            switch (msg.what) {
                case 1:
                case 2: {
                    String pendingPackage = msg.getData().getString("pkg");
                    try {
                        Log.d("PackageActions2Receiver", " " + msg.what);
                        // Tries to load the plugin before testing it. An exception is only
                        // printed; the isPluginLoaded check below still decides which branch runs.
                        if (!ApkInfoHelper.isPluginLoaded()) {
                            ApkInfoHelper.getInstance().initPlugin(appContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean applied = false;
                    if (ApkInfoHelper.isPluginLoaded()) {
                        // arg1 == 1 is an apply-update request. The slot scan below repeats the
                        // one done in onReceive, because the app lists may have changed during the
                        // delay.
                        if (msg.arg1 == 1) {
                            String savePath = (String) msg.obj;
                            // A null obj skips the rescan and leaves applied false, which still
                            // schedules the what-3 message below.
                            if (savePath != null) {
                                VersionManager vm = VersionManager.getInstance();
                                vm.init(appContext);
                                ApkInfoHelper helper = ApkInfoHelper.getInstance();
                                // Slot 0 comes from listAppInfos and slots 1..maxUid are appended,
                                // so apps covers every slot. For example, maxUid 3 appends the
                                // lists of uids 1, 2 and 3.
                                List<GameInfo> apps = vm.listAppInfos(false);
                                int maxUid = PlatformSdk.getMaxUid(appContext);
                                for (int uid = 1; uid < maxUid + 1; uid++) {
                                    apps.addAll(vm.getAppList(false, uid));
                                }
                                // In each mask, bit n is set when slot n holds the package; for
                                // example, matches in uid 0 and uid 2 give 0b101 = 5. The > 0
                                // tests below assume uids below 31, since setting bit 31 makes the
                                // int negative.
                                int pkgRemoved = 0;
                                String originPath = null;
                                int jarRemoved = 0;
                                String jarPath = null;
                                for (GameInfo gameInfo : apps) {
                                    // Only entries for this exact package with state 0 count;
                                    // everything else is skipped.
                                    if (gameInfo.packageName == null || !gameInfo.packageName.equals(pendingPackage) || gameInfo.state != 0)
                                        continue;

                                    // Type 1 entries whose path lies under game_res/3rd/ and still
                                    // exists on disk form the jar case. Type 5 entries with
                                    // installState 1 form the installed-package case, and other
                                    // types are ignored. jarPath and originPath keep the value
                                    // from the last matching entry.
                                    if (gameInfo.type == 1 && gameInfo.path != null && gameInfo.path.contains("game_res/3rd/")) {
                                        if (new File(gameInfo.path).exists()) {
                                            jarRemoved |= 1 << gameInfo.uid;
                                            jarPath = vm.getJarPath(gameInfo.packageName);
                                        }
                                    } else if (gameInfo.state == 0 && gameInfo.type == 5 && gameInfo.installState == 1) {
                                        pkgRemoved |= 1 << gameInfo.uid;
                                        originPath = helper.getInstalledApkPath(gameInfo.packageName);
                                    }
                                }
                                // applied is OR-ed across both calls, so it is true if any slot in
                                // either mask succeeded.
                                if (pkgRemoved > 0) {
                                    applied |= applyToSlots(pendingPackage, originPath, pkgRemoved, false);
                                }

                                if (jarRemoved > 0) {
                                    applied |= applyToSlots(pendingPackage, jarPath, jarRemoved, true);
                                }
                            }
                            // On success the pending-update flag for the package and the
                            // updateTime key are cleared, and a dlistAction broadcast with
                            // statusDownloading tells listeners to refresh.
                            if (applied) {
                                // MODE_MULTI_PROCESS is chosen from API 11 on, so other processes
                                // reading pkgUpdateInfo see these removals.
                                SharedPreferences sf = appContext.getSharedPreferences("pkgUpdateInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                                if (pendingPackage != null) {
                                    sf.edit().remove(pendingPackage).commit();
                                }
                                sf.edit().remove("updateTime").commit();
                                Intent up = new Intent(appContext.getPackageName() + VersionManager.dlistAction);
                                up.putExtra("type", VersionManager.statusDownloading);
                                appContext.sendBroadcast(up);
                            } else {
                                // nothing applied yet, retry once later
                                handler.removeMessages(3, msg.obj);
                                // A copy is needed because msg is recycled once handleMessage
                                // returns. The removeMessages call just above drops any earlier
                                // what-3 message whose obj is this same object, so at most one
                                // such retry waits per save path.
                                Message message = handler.obtainMessage(3);
                                message.obj = msg.obj;
                                message.setData(msg.getData());
                                message.arg1 = msg.arg1;
                                message.arg2 = msg.arg2;
                                // Case 3 does not repost itself, so this delayed message is the
                                // last attempt on this path.
                                handler.sendMessageDelayed(message, 500);
                            }
                        } else if (msg.arg1 == 2) {
                            // arg1 == 2 is an uninstall request: obj names the package and arg2 is
                            // the slot mask handed to removeInstalledApp.
                            String pkg = (String) msg.obj;
                            int slotmask = msg.arg2;
                            if (pkg != null) {
                                removeInstalledApp(pkg, slotmask);
                            }
                        }
                    } else if (msg.what == 1) {
                        // plugin not ready, try again after a short delay
                        handler.removeMessages(2, msg.obj);
                        // Only what 1 is reposted, and it is reposted as what 2. A what-2 message
                        // that still finds the plugin unloaded falls through without rescheduling,
                        // so the wait for the plugin is bounded to one retry.
                        Message message = handler.obtainMessage(2);
                        message.setData(msg.getData());
                        message.obj = msg.obj;
                        message.arg1 = msg.arg1;
                        message.arg2 = msg.arg2;
                        handler.sendMessageDelayed(message, 500);
                    }
                }
                break;
                // Case 3 repeats the scan of case 1 but does not check the plugin and ignores the
                // results of applyToSlots. A failure here leaves the pkgUpdateInfo entries set.
                case 3: {
                    String pendingPackage = msg.getData().getString("pkg");
                    String savePath = (String) msg.obj;
                    if (savePath != null) {
                        VersionManager vm = VersionManager.getInstance();
                        vm.init(appContext);
                        ApkInfoHelper helper = ApkInfoHelper.getInstance();
                        List<GameInfo> apps = vm.listAppInfos(false);
                        int maxUid = PlatformSdk.getMaxUid(appContext);
                        for (int uid = 1; uid < maxUid + 1; uid++) {
                            apps.addAll(vm.getAppList(false, uid));
                        }
                        int pkgRemoved = 0;
                        String originPath = null;
                        int jarRemoved = 0;
                        String jarPath = null;
                        for (GameInfo gameInfo : apps) {
                            if (gameInfo.packageName == null || !gameInfo.packageName.equals(pendingPackage) || gameInfo.state != 0)
                                continue;

                            if (gameInfo.type == 1 && gameInfo.path != null && gameInfo.path.contains("game_res/3rd/")) {
                                if (new File(gameInfo.path).exists()) {
                                    jarRemoved |= 1 << gameInfo.uid;
                                    jarPath = vm.getJarPath(gameInfo.packageName);
                                }
                            } else if (gameInfo.state == 0 && gameInfo.type == 5 && gameInfo.installState == 1) {
                                pkgRemoved |= 1 << gameInfo.uid;
                                originPath = helper.getInstalledApkPath(gameInfo.packageName);
                            }
                        }
                        if (pkgRemoved > 0) {
                            applyToSlots(pendingPackage, originPath, pkgRemoved, false);
                        }

                        if (jarRemoved > 0) {
                            applyToSlots(pendingPackage, jarPath, jarRemoved, true);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Uninstalls pkg from every slot whose bit is set in mask, starting at slot 0, and removes
     * that slot's icon cache entry keyed "pkg_slot". For example, mask 6 touches slots 1 and 2,
     * removing "pkg_1" and "pkg_2". Bits above maxUid are ignored.
     */
    private static void removeInstalledApp(String pkg, int mask) {
        int maxUid = PlatformSdk.getMaxUid(appContext);
        for (int i = 0; i < maxUid + 1; i++) {
            LruCache cacheIcon = ApkInfoHelper.getIconCache();
            if (((mask >> i) & 1) == 1) {
                Log.d("PackageActions2Receiver", "GZPTEST clickRemove: uninstallApp");
                PlatformSdk.getInstance().uninstallApp(appContext, pkg, 0, i);
                cacheIcon.remove(pkg + "_" + i);
            }
        }
        // After the per-slot loop the package is dropped from the local-app preferences once,
        // whatever the mask was. The refresh broadcasts below depend on the configured display
        // style.
        ApkInfoHelper.removeLocalAppInSP(appContext, pkg);
        if (GlobalConfig.isStyle101Or108(appContext)) {
            Intent it = new Intent(appContext.getPackageName() + ".refresh.applist");
            appContext.sendBroadcast(it);
        }
        if (GlobalConfig.getDisplayStyle(appContext) == 21) {
            Intent it = new Intent(appContext.getPackageName() + ".refresh_local_app");
            it.putExtra("refresh_flag", true);
            appContext.sendBroadcast(it);
        }

    }


    /**
     * Calls makeAppCacheNew for each slot from 0 to maxUid whose bit is set and ORs the results.
     * It returns true if any slot succeeded, and false for mask 0 or when only bits above maxUid
     * are set. For example, mask 5 with maxUid 2 processes slots 0 and 2.
     */
    private static boolean applyToSlots(String pkg, String pkgPath, int mask, boolean isJar) {
        int maxUid = PlatformSdk.getMaxUid(appContext);
        boolean result = false;
        for (int i = 0; i < maxUid + 1; i++) {
            if (((mask >> i) & 1) == 1) {
                result |= PlatformSdk.getInstance().makeAppCacheNew(appContext, pkgPath, isJar, i);
            }
        }
        return result;
    }

    public void refreshShortcuts(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action returns before appContext is set, so such broadcasts
        // leave the static context unchanged.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ApkInfoHelper.getInstance().setContext(context);
        // Stored before any branch, because the handler, the helpers and the background thread
        // below read appContext rather than the local context.
        appContext = context;
        if (intent.getAction().equals(
                Intent.ACTION_PACKAGE_ADDED)) {
            List<String> appPkg = new ArrayList<String>();
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName == null) {
                return;
            }

            // On special-screen devices, installing the package saved under ext_app_info reports
            // an event of type 2 with key 135.
            if (ApkInfoHelper.isSpecialScreenDevice(context)) {
                String extPkg = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
                if (!TextUtils.isEmpty(extPkg) && TextUtils.equals(packageName, extPkg)) {
                    EventTracker.getInstance()
                            .newEvent().put(135, true).setType(2).build()
                            .report(context);
                }
            }
            if (TextUtils.equals(packageName, ExtAppHelper.getPendingPackage(appContext))) {
                ExtAppHelper.onInstalled(appContext);
            }

            // This broadcast is sent for every added package, before any slot matching.
            Intent installIntent = new Intent(appContext.getPackageName() + ".action.installed");
            installIntent.putExtra("pkg", packageName);
            appContext.sendBroadcast(installIntent);

            final VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(context);
            appPkg.add(packageName);

            // The first type 2 or type 4 entry for this package has its list file updated and ends
            // the scan. If the list is empty afterwards, notifications 986 and 987 are cancelled.
            // A non-numeric gameId throws NumberFormatException, which the empty catch swallows;
            // that also stops the scan of later entries.
            try {
                List<GameInfo> list = VersionManager.getInstance().getAppInfoList();
                for (int i = 0; i < list.size(); i++) {
                    GameInfo appInfo = list.get(i);
                    int gid = 0;
                    if (appInfo.gameId != null && appInfo.gameId.length() > 0) {
                        gid = Integer.parseInt(appInfo.gameId);
                    }
                    if (appInfo.type == 2 || appInfo.type == 4) {
                        if (appInfo.packageName != null && packageName.equals(appInfo.packageName)) {
                            versionManager.updateAppListFile(packageName, 2, 5, appInfo.listFile);
                            if (VersionManager.getInstance().getAppInfoList().size() == 0) {
                                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.cancel(986);
                                nm.cancel(987);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
            try {
                Intent intentTest = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intentTest != null) {
                    ComponentName component = intentTest.resolveActivity(context.getPackageManager());
                    component.getClassName().endsWith("LaunchProxyActivity");
                }
            } catch (Exception e) {

            }
            final SharedPreferences sharedPreferences = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            // The slot matching, file deletion, icon caching and counter updates run on this
            // thread, off the broadcast thread. The code after start() runs concurrently with it.
            new Thread() {
                @Override
				public void run() {
                    String originPath = null;
                    String jarPath = null;
                    String savePath = null;
                    ApkInfoHelper helper = ApkInfoHelper.getInstance();
                    // The default save path is the jar path for jar apps and the installed APK
                    // path otherwise. originPath is set only in the non-jar case, so applyToSlots
                    // later receives null for jar apps.
                    if (VersionManager.getInstance().isJarApp(context, packageName)) {
                        jarPath = versionManager.getJarPath(packageName);
                        savePath = jarPath;
                    } else {
                        originPath = helper.getInstalledApkPath(packageName);
                        savePath = originPath;
                    }
                    // Slot 0 comes from getGameList, and slots 1..maxUid from loadAppList are
                    // appended to it, as in the handler.
                    List<GameInfo> allApplist = versionManager.getGameList(false, false);
                    boolean exits = false;
                    boolean arm64 = false;
                    int jarRemoved = 0;
                    int pkgRemoved = 0;
                    GameInfo appInfo = null;
                    boolean persistenceApp = false;
                    int maxUid = PlatformSdk.getMaxUid(appContext);
                    for (int uid = 1; uid < maxUid + 1; uid++) {
                        allApplist.addAll(versionManager.loadAppList(false, uid, false));
                    }
                    // exits becomes true on any entry for this package with state 0, and appInfo
                    // ends up as the last such entry.
                    for (GameInfo tmpAppInfo : allApplist) {
                        if (tmpAppInfo.packageName == null || !tmpAppInfo.packageName.equals(packageName) || tmpAppInfo.state != 0)
                            continue;

                        appInfo = tmpAppInfo;
                        exits = true;
                        // A type 1 entry under game_res/3rd/ that exists on disk sets its jar slot
                        // bit, switches savePath to the jar path and marks arm64. Type 5 installed
                        // entries only set a package slot bit.
                        if (appInfo.type == 1 && appInfo.path != null && appInfo.path.contains("game_res/3rd/")) {
                            if (new File(appInfo.path).exists()) {
                                jarRemoved |= 1 << appInfo.uid;
                                savePath = versionManager.getJarPath(packageName);
                                arm64 = true;
                            }
                        } else if (appInfo.state == 0 && appInfo.type == 5 && appInfo.installState == 1) {
                            pkgRemoved |= 1 << appInfo.uid;
                        }
                    }
                    Log.d("PackageActions2Receiver", "platform_arm_64 = false, exits = " + exits + ", arm64 = false");
                    // When no slot entry matched, the list fetched with the second argument true
                    // is searched instead. Any match there marks persistenceApp, and the first
                    // existing game_res/3rd/ jar match ends the search. No slot masks are set in
                    // this pass.
                    if (!exits) {
								List<GameInfo> allApp64list = versionManager.getGameList(
										false, true);
								Log.d("PackageActions2Receiver", "allApplist = "+allApp64list.size());
								for (GameInfo tmpAppInfo : allApp64list) {
									if (tmpAppInfo.packageName == null || !tmpAppInfo.packageName.equals(packageName) || tmpAppInfo.state != 0)
                                        continue;

                                    appInfo = tmpAppInfo;
                                    exits = true;
                                    persistenceApp = true;
                                    if (appInfo.type == 1 && appInfo.path != null && appInfo.path.contains("game_res/3rd/")
                                            && new File(appInfo.path).exists()) {
                                        savePath = versionManager.getJarPath(packageName);
                                        arm64 = true;
                                        break;
                                    }
                                }
                    }

                    // Further work needs a match and a save path that exists on disk; otherwise
                    // only the check of the two listed package names below runs.
                    if (exits && savePath != null && new File(savePath).exists()) {
                        if (arm64 || VersionManager.getInstance().isJarApp(context, packageName)) {
                            if (arm64) {
                                // keep the archive if it is newer than the installed version
                                int installVersion = ApkInfoHelper.getArchiveVersionCode(context, savePath);
                                int version = 0;
                                try {
                                    PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                                    if (pi != null) {
                                        version = pi.versionCode;
                                    }
                                } catch (Exception e) {

                                }
                                if (version < installVersion) {
                                    return;
                                }
                            }
                            // The archive file is deleted and the APK record removed only when
                            // ArmAppManager reports the package as not installed.
                            if (!ArmAppManager.isArmAppInstalled(context, packageName)) {
                                new File(savePath).delete();
                                ApkInfoHelper.getInstance().removeApk(packageName);
                            }
                        } else {
                            // A match from the fallback list is removed from the list file of
                            // every slot from 0 to uidCount and from the app info store. A slot
                            // match instead has its app-cache entry rewritten with the new
                            // savepath.
                            if (persistenceApp) {
                                int uidCount = PlatformSdk.getMaxUid(context);
                                for (int i = 0; i < uidCount + 1; i++) {
                                    versionManager.removeFromAppListFile3(packageName, i, true);
                                }
                                versionManager.removeAppInfo(appInfo);
                            } else {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("savepath", savePath);
                                versionManager.editAppListFileDetail3("", packageName, params, versionManager.loadAppCache());
                            }
                        }
                        // For each slot bit set in pkgRemoved, that slot's list file, found
                        // through getSavePathByType, gets the new savepath. For example,
                        // pkgRemoved 3 updates slots 0 and 1.
                        if (pkgRemoved > 0) {
                            int uidCount = PlatformSdk.getMaxUid(context);
                            for (int i = 0; i < uidCount + 1; i++) {
                                if (((pkgRemoved >> i) & 1) == 1) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("savepath", savePath);
                                    versionManager.editAppListFileDetail3("", packageName, params, versionManager.getSavePathByType(i));
                                }
                            }
                        }
                        // Marks the package as having a pending update and records the time; these
                        // keys are cleared once the slot caches are applied.
                        SharedPreferences sf = context.getSharedPreferences("pkgUpdateInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        sf.edit().putBoolean(packageName, true).commit();
                        sf.edit().putLong("updateTime", System.currentTimeMillis()).commit();
                        Intent up = new Intent(context.getPackageName() + VersionManager.dlistAction);
                        up.putExtra("type", VersionManager.statusDownloading);
                        context.sendBroadcast(up);
                        // The icon cache is reset so icons are reloaded after the update.
                        ApkInfoHelper.resetIconCache();
                        
                        if (ApkInfoHelper.isPluginLoaded()) {
                            boolean applied = false;
                            if (pkgRemoved > 0) {
                                applied |= applyToSlots(packageName, originPath, pkgRemoved, false);
                            }

                            if (jarRemoved > 0) {
                                applied |= applyToSlots(packageName, savePath, jarRemoved, true);
                            }

                            // The flags are also cleared when both masks are 0, since no slot
                            // cache needs rebuilding. For example, a fallback-list match sets
                            // neither mask and clears at once.
                            if (applied || (pkgRemoved == 0 && jarRemoved == 0)) {
                                sf.edit().remove(packageName).commit();
                                sf.edit().remove("updateTime").commit();
                                Intent up1 = new Intent(context.getPackageName() + VersionManager.dlistAction);
                                up1.putExtra("type", VersionManager.statusDownloading);
                                context.sendBroadcast(up1);
                            } else {
                                // A failed apply is retried through handler message 1 after 500
                                // ms. savePath is non-null here, so the handler's rescan runs.
                                Message retry = handler.obtainMessage(1);
                                retry.obj = savePath;
                                retry.arg1 = 1;
                                retry.arg2 = arm64 ? 1 : 0;
                                retry.getData().putString("pkg", packageName);
                                handler.sendMessageDelayed(retry, 500);
                            }

                            if (packageName.equals("com.tencent.mm")) {
                                List<String> pkgList = new ArrayList<String>();
                                Intent intentExo = new Intent(
                                        ConnectivityManager.CONNECTIVITY_ACTION);
                                pkgList.add("com.tencent.mm");
                            }
                        } else {
                            // plugin not loaded yet, let the handler finish the update
                            handler.removeMessages(1, savePath);
                            // With the plugin unloaded, the work goes to the handler at once as
                            // what 1, whose first step tries initPlugin. The removeMessages call
                            // just above drops any earlier what-1 message with this same savePath
                            // object.
                            Message message = handler.obtainMessage(1);
                            message.getData().putString("pkg", packageName);
                            message.obj = savePath;
                            message.arg1 = 1;
                            message.arg2 = arm64 ? 1 : 0;
                            handler.sendMessage(message);
                        }
                    } else {
                        // Without a usable match, only the two package names listed here are
                        // passed to handleGoogleApp, and savePath may be null at this point.
                        if ("com.android.vending".equals(packageName) || "com.google.android.play.games".equals(packageName)) {
                            PlatformSdk.getInstance().handleGoogleApp(context, savePath);
                        }
                    }

                    // cache the installed app's label and icon
                    try {
                        // Builds a cache record from the package's label, version name, version
                        // code, icon and flags. The icon is written as a PNG under
                        // game_res/3rd/icon/<package>.png in the storage path. Any Throwable is
                        // swallowed, so a failure here never stops the install counting below.
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                        PackageInfo packageInfo;
                        packageInfo = packageManager.getPackageInfo(packageName, 0);
                        String name = null;
                        String pkgName = packageInfo.packageName;
                        String versionCode = packageInfo.versionName;
                        int versionNumber = packageInfo.versionCode;
                        name = ai.loadLabel(packageManager).toString();
                        final Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        String apkFino = null;
                        apkFino = versionManager.getStoragePath() + "game_res/3rd/icon/" + pkgName + ".png";
                        Resources res = null;
                        CacheWriter.begin(context);
                        res = context.getResources();
                        // Rendering the icon to a bitmap first guarantees that the BitmapDrawable
                        // cast below holds for any icon type.
                        Drawable DefaultIcon = new BitmapDrawable(res, ApkInfoHelper.drawableToBitmap(icon));
                        // excluded system packages are not cached
                        if (name != null && !(CacheWriter.isExcluded(pkgName) && ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0))) {
                            Bitmap defaultBitmap = ((BitmapDrawable) DefaultIcon).getBitmap();
                            boolean isExist = new File(apkFino).exists();
                            ApkInfoHelper.saveBitmap(defaultBitmap, apkFino);
                            CachedAppInfo cachedInfo = new CachedAppInfo(pkgName, name, versionNumber, versionCode, apkFino, ai.flags);
                            versionManager.queryAppList();

                            SharedPreferences sp = appContext.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            boolean listReported = sp.getBoolean("listReported", false);
                            // Until listReported is true, reportAppList is called with null; after
                            // that it receives only this package name.
                            versionManager.reportAppList(listReported == false ? null : pkgName);

                            versionManager.addCacheAppInfo(CachedAppInfo.toXml(cachedInfo).toString());
                            Intent intentAppData = new Intent("com.galtenor.kxqp.action.update.cacheap");
                            context.sendBroadcast(intentAppData);
                        }
                        CacheWriter.end();
                    } catch (Throwable throwable) {
                        // caching is best effort
                    }
                    // count a finished install for the matching download task
                    ArrayList<AppInfo> alltask = InitialData.getInstance(context).getAppList();
                    boolean isProcess = false;
                    if (alltask != null && alltask.size() > 0) {
                        for (int i = 0; i < alltask.size(); i++) {
                            AppInfo task = alltask.get(i);
                            if (task != null && "0".equals(task.getAdt())) {
                                if (packageName != null && packageName.equals(task.getAppPackageName()) && task.getDownloadStatus() == 1) {
                                    isProcess = true;

                                    SharedPreferences sp = context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                    long installTime = sp.getLong("installing_time", 0);
                                    String installingPkg = sp.getString("installing_pkg", null);
                                    sp.edit().remove("installing_pkg").remove("installing_gid").remove("installing_time").remove("installing_path").commit();
                                    long now = System.currentTimeMillis();
                                    sp.edit().remove("installing_time").commit();

                                    String currPath = task.getPath();
                                    String originPkgPath = helper.getInstalledApkPath(packageName);
                                    // pkgSame becomes false only when both files exist and their
                                    // sizes differ; a missing path or file counts as the same. For
                                    // example, a 10 MB task file against a 12 MB installed APK
                                    // gives false.
                                    boolean pkgSame = true;
                                    if (currPath == null || !new File(currPath).exists() || originPkgPath == null || !new File(originPkgPath).exists()) {
                                        pkgSame = true;
                                    } else if (new File(currPath).length() != new File(originPkgPath).length()) {
                                        pkgSame = false;
                                    }

                                    // Counter 4 for the task's game id rises by one only when the
                                    // recorded installing package is this one and the files count
                                    // as the same.
                                    if (installingPkg != null && installingPkg.equals(packageName) && pkgSame) {
                                        SettingStore settingStore = SettingStoreFactory.getStore();
                                        settingStore.init(context);
                                        int value = settingStore.getIconStatusCount(task.getGameId(), 4);
                                        settingStore.setIconStatusCount(task.getGameId(), 4, ++value);
                                    }
                                }
                            }
                        }

                    }
                    // With no matching task, the values stored in playTime are used instead. The
                    // counter rises only when installing_gid is non-empty, and the installing_*
                    // keys are cleared only when installing_pkg names this package.
                    if (!isProcess) {
                        SharedPreferences sp = context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        String installingPkg = sp.getString("installing_pkg", null);
                        if (installingPkg != null && installingPkg.equals(packageName)) {
                            String installGameId = sp.getString("installing_gid", null);
                            long installTime = sp.getLong("installing_time", 0);
                            long now = System.currentTimeMillis();

                            String installPath = sp.getString("installing_path", null);
                            String originPkgPath = helper.getInstalledApkPath(packageName);
                            boolean pkgSame = true;
                            if (installPath == null || !new File(installPath).exists() || originPkgPath == null || !new File(originPkgPath).exists()) {
                                pkgSame = true;
                            } else if (new File(installPath).length() != new File(originPkgPath).length()) {
                                pkgSame = false;
                            }

                            if (installGameId != null && installGameId.length() > 0 && pkgSame) {
                                SettingStore settingStore = SettingStoreFactory.getStore();
                                settingStore.init(context);
                                int value = settingStore.getIconStatusCount(installGameId, 4);
                                settingStore.setIconStatusCount(installGameId, 4, ++value);
                            }
                            sp.edit().remove("installing_pkg").remove("installing_gid").remove("installing_time").remove("installing_path").commit();
                        }
                    }
                }
            }.start();
            // This runs on the broadcast thread right after the worker starts. When the package
            // matches the one recorded in sInstallPackageName, its app-cache entry is tagged
            // tm=own.
            Map<String, String> params = new HashMap<String, String>();
            if (AppShortcutGridAdapter.sInstallPackageName != null) {
                if (packageName.equals(AppShortcutGridAdapter.sInstallPackageName)) {
                    params.put("tm", "own");
                    versionManager.editAppListFileDetail3("", packageName, params, versionManager.loadAppCache());
                }
            }
            // Sent for every added package, without waiting for the background thread.
            Intent installFinishIntent = new Intent(context.getPackageName() + ".iconPackage.installed");
            installFinishIntent.putExtra("packageName", packageName);
            context.sendBroadcast(installFinishIntent);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Log.d("PackageActions2Receiver", "onReceive: ACTION_PACKAGE_REMOVED");
        } else if (intent.getAction()
                .equals(context.getPackageName() + ".SHORTCUT_ALARM")) {
            refreshShortcuts(context);
        } else if (intent.getAction().equals(context.getPackageName() + ".action.notifystatus")) {
            // A state of 1 stores VersionManager.batchSize for the given key; any other value,
            // including a missing extra, stores typeGame.
            String key = intent.getStringExtra("appInfo");
            int state = intent.getIntExtra("state", 0);
            VersionManager vm = VersionManager.getInstance();
            vm.init(context);
            vm.setAppState(key, state == 1 ? VersionManager.batchSize : VersionManager.typeGame);
        } else if (action.equals(context.getPackageName() + ".action.psts")) {
            // Only type 3 or type 7 with a non-empty gid raises a counter, and the counter's key
            // id equals the type; anything else returns. For example, type 7 with gid "42" adds
            // one to counter 7 of "42".
            int installType = intent.getIntExtra("type", 0);
            String gid = intent.getStringExtra("gid");
            int keyId = 3;
            if (installType == 3) {
                if (gid != null && gid.length() > 0) {
                    keyId = 3;
                } else {
                    return;
                }
            } else if (installType == 7) {
                if (gid != null && gid.length() > 0) {
                    keyId = 7;
                } else {
                    return;
                }
            } else {
                return;
            }
            SettingStore settingStore = SettingStoreFactory.getStore();
            settingStore.init(context);
            int value = settingStore.getIconStatusCount(gid, keyId);
            settingStore.setIconStatusCount(gid, keyId, ++value);
        } else if (action.equals(context.getPackageName() + ".b64.action.update.done")) {
            Log.d("PackageActions2Receiver", "32\u4f4d\u6536\u5230\u5e94\u7528\u66f4\u65b0\u5b8c\u6bd5\u7684\u6d88\u606f");
            // Clears the same pkgUpdateInfo keys and sends the same dlistAction broadcast as a
            // successful apply. appContext equals this context here because it was assigned
            // earlier in onReceive.
            final SharedPreferences sharedPreferences = appContext.getSharedPreferences("pkgUpdateInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String pkgName = intent.getStringExtra("pkg");
            if (!TextUtils.isEmpty(pkgName)) {
                sharedPreferences.edit().remove(pkgName).commit();
            }
            sharedPreferences.edit().remove("updateTime").commit();
            Intent up = new Intent(appContext.getPackageName() + VersionManager.dlistAction);
            up.putExtra("type", VersionManager.statusDownloading);
            appContext.sendBroadcast(up);
        }
    }

}
