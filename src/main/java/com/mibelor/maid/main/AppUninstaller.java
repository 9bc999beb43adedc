/*
 * Removes an app entry, and everything stored for it, from the in-app list when the user confirms.
 * showUninstallDialog asks first. Its onClickLeft handler runs the removal on a pool thread
 * through uninstallQuietlyLegacy, uninstallLegacy and performUninstall. performUninstall deletes
 * files, drops the entry from installedApps, clears launcher shortcuts and the stored shortcut
 * priority, hands the package to PlatformSdk, and refreshes the adapter on the main thread. init
 * must run first to set the context, adapter, lists and download store. The notifyEnabled flag is
 * shared state that lets a batch removal hold back per-item refreshes and do one refresh at the
 * end.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.UninstallCallback;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ads.NativeListAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppUninstaller {
    /**
     * Grid adapter refreshed after each change. It is set only by init, and notifyDataChanged
     * skips it while it is null.
     */
    private BaseShortcutAdapter adapter;
    /**
     * The caller's own list, cast and not copied, so removeFromList's in-place removal is visible
     * to whoever passed it to init.
     */
    private List<AppInfo> installedApps;
    /**
     * Caller-owned list that holds entries whose adt is "0". Confirmed deletions take the matching
     * entry out through its iterator.
     */
    private List<AppInfo> pendingApps;
    /**
     * Counter store taken from SettingStoreFactory in init. The dialog handlers re-create and
     * re-init it if it is still null.
     */
    private SettingStore downloadStore;
    private Context context;
    private String packageName;
    /**
     * When false, refreshAfterChange skips notifyDataChanged. The shrink-folder batch clears it
     * around its loop and sets it back before its single refresh.
     */
    private boolean notifyEnabled = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. Message 1
     * starts UploadService with the upload action. It is sent with a one-second delay from the
     * delete flow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Intent intent = new Intent(context, UploadService.class);
                intent.setAction("com.galtenor.kxqp.action.upload");
                context.startService(intent);
            }
        }
    };

    /**
     * Returns an empty list unless uid is in 1..PlatformSdk.getMaxUid, so uid 0, negative markers
     * and values above the maximum load nothing. Otherwise it returns whatever InitialData gives
     * for (-1, uid).
     */
    private List<AppInfo> loadAppsByUid(int uid) {
        List<AppInfo> apps = new ArrayList<>();
        if (uid > 0 && uid <= PlatformSdk.getMaxUid(context)) {
            apps = InitialData.getInstance(context).getAppsForUid(-1, uid);
        }
        return apps;
    }

    private void notifyDataChanged() {
        // Posted to the main looper because callers such as the delete runnable run on pool
        // threads, and the adapter and its listener must be updated on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyData();
                    DataChangeListener dataChangeListener = adapter.getDataChangeListener();
                    Log.v("GaltenorUtil", "uninstallApp :" + (dataChangeListener != null));
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChanged();
                    }
                }
            }
        });
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null for a missing path or on an I/O error, and the
     * loop is then skipped. Each delete result is ignored.
     */
    public static void deleteRecursively(File file) {
        if (!file.isFile()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    deleteRecursively(file1);
                }
            }
        }
        file.delete();
    }

    /**
     * Refreshes the grid only while notifyEnabled is set, but always reports app info. A multi
     * removal also broadcasts "<own package>" + dlistAction with type statusDownloading.
     */
    private void refreshAfterChange(boolean multiUninstall) {
        if (notifyEnabled) {
            notifyDataChanged();
        }
        ApkInfoHelper.reportAppInfo(context);
        if (multiUninstall) {
            Intent intent = new Intent(context.getPackageName() + VersionManager.dlistAction);
            intent.putExtra("type", VersionManager.statusDownloading);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Renames appInfo in place before posting. Uid 0 gets the "mate" resource string appended, and
     * any other uid gets " " plus uid+1, so "Game" with uid 2 becomes "Game 3". The new name
     * persists on appInfo, so every later getAppName call, including removeShortcut's, sees the
     * suffixed name.
     */
    public void createShortcut(Context context, AppInfo appInfo) {
        String appName;
        if (appInfo.getUid() == 0) {
            String mateString = ResourceUtil.getString(context, "mate");
            appName = appInfo.getAppName() + mateString;
        } else {
            appName = appInfo.getAppName() + " " + (appInfo.getUid() + 1);
        }
        appInfo.setAppName(appName);

        // The runnable reads appInfo when it runs on the pool thread, not when it is posted.
        ThreadPoolUtil.post(new Runnable() {
            @Override
            public void run() {
                // Only sends the launcher broadcast when ApkInfoHelper reports a shortcut under
                // the current name.
                boolean addShortCut = ApkInfoHelper.hasShortcut(context, appInfo.getAppName());
                Log.d("GaltenorUtil", "addShortCut = " + addShortCut);
                if (addShortCut) {
                    try {
                        // Launcher UNINSTALL_SHORTCUT broadcast. The name and inner intent must
                        // match the ones the shortcut was installed with for the launcher to
                        // remove it.
                        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Intent intent2 = new Intent(Intent.ACTION_MAIN);
                        intent2.setFlags(2097152);
                        intent2.addFlags(1048576);
                        // The inner ShortcutActivity intent carries gameid, savePath, gamelib and
                        // flag, the same extras the shortcut launch intent is built from.
                        intent2.putExtra("gameid", appInfo.getGameId());
                        intent2.putExtra("savePath", appInfo.getPath());
                        intent2.putExtra("gamelib", appInfo.getAppPackageName());
                        intent2.putExtra("flag", appInfo.getFlag());
                        intent2.setClass(context, ShortcutActivity.class);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must run before any removal. It stores the context, adapter and both lists, gets and
     * initialises the download store, and caches the host package name.
     */
    public void init(Context context, BaseShortcutAdapter adapter, List<? extends AppInfo> installedApps, List<? extends AppInfo> pendingApps) {
        this.context = context;
        this.adapter = adapter;
        this.installedApps = (List<AppInfo>) installedApps;
        this.pendingApps = (List<AppInfo>) pendingApps;
        this.downloadStore = SettingStoreFactory.getStore();
        this.downloadStore.init(context);
        this.packageName = context.getPackageName();
    }

    /**
     * For link and CC ad tiles. The native ad list needs no change here: the removed entry only
     * leaves the pending list.
     */
    public void init(Context context, BaseShortcutAdapter adapter, List<? extends AppInfo> installedApps, List<? extends AppInfo> pendingApps, NativeListAd nativeListAd) {
        init(context, adapter, installedApps, pendingApps);
    }

    /** Asks the user to confirm, then removes the app (see showUninstallDialog). */
    public void confirmUninstall(AppInfo appInfo) {
        showUninstallDialog(appInfo, null);
    }

    /**
     * Single-app removal: not a multi removal and no plugin list, so performUninstall takes the
     * PlatformSdk.uninstallApp path.
     */
    public void uninstallApp(Context context, AppInfo appInfo) {
        performUninstall(context, appInfo, false, null);
    }

    /**
     * Does the actual removal with no confirmation. A null appInfo returns at once. Arm64 entries
     * take a short path that hands off to the ".b64" companion package and returns early. Every
     * other entry has its files, list entry, shortcuts and shortcut priority cleared before the
     * state updates and, when flagged, the system uninstall screen.
     */
    public void performUninstall(Context context, AppInfo appInfo, boolean isMulti, String gamePlugins) {
        if (appInfo == null) return;

        // Clears the per-app fake-device prefs in "about_fake_device". For package "a.b" with uid
        // 1 the keys are "a.b_1_hint" and "a.b_1_enabled_fake".
        if (VersionManager.getInstance().isFakeDeviceApp(context, appInfo.getAppPackageName())) {
            PrefsUtil.removeSp(context, "about_fake_device",
                    appInfo.getAppPackageName() + "_" + appInfo.getUid() + "_hint");
            PrefsUtil.removeSp(context, "about_fake_device",
                    appInfo.getAppPackageName() + "_" + appInfo.getUid() + "_enabled_fake");
        }

        // Uses the game id as the notification id.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String gameid = appInfo.getGameId();
        // A null or non-numeric game id throws inside parseInt. The catch only logs it, so removal
        // goes on.
        try {
            nm.cancel(Integer.parseInt(gameid));
        } catch (Exception e) {
            Log.e("GaltenorUtil", "parse int has exception = " + e.getMessage());
        }

        Log.d("GaltenorUtil", "GZPTEST clickRemove: " + appInfo.isArm64() + ", " + appInfo.isRalArm64());
        // Arm64 entries are removed from both variants of list file 3 (true and false) and from
        // InitialData's positions, and then the refresh runs. No files, shortcuts or shortcut
        // priorities are touched on this path.
        if (appInfo.isArm64()) {
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.removeFromAppListFile3(appInfo.getAppPackageName(), appInfo.getUid(), true);
            versionManager.removeFromAppListFile3(appInfo.getAppPackageName(), appInfo.getUid(), false);
            InitialData.removeAppPosition(context, appInfo);
            refreshAfterChange(isMulti);

            // Hands the removal to PermissionRequestActivity in the "<own package>.b64" package
            // with type 3, path, pkg and user. If that package is absent, startActivity throws and
            // the catch only prints it.
            Intent intentPer = new Intent();
            intentPer.setComponent(new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
            intentPer.setPackage(context.getPackageName() + ".b64");
            intentPer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentPer.putExtra("type", 3);
            intentPer.putExtra("path", appInfo.getPath());
            intentPer.putExtra("pkg", appInfo.getAppPackageName());
            intentPer.putExtra("user", appInfo.getUid());
            try {
                context.startActivity(intentPer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This path always sends the dlistAction broadcast, even when isMulti is false.
            Intent intent = new Intent(context.getPackageName() + VersionManager.dlistAction);
            intent.putExtra("type", VersionManager.statusDownloading);
            context.sendBroadcast(intent);

            LockAppChecker.getInstance().onAppRemoved(context, appInfo);
            // The early return skips the app-list-file-2 update, playTime cleanup, system
            // uninstall and ShortcutActivity finish below.
            return;
        }

        VersionManager versionManager = VersionManager.getInstance();
        // A path under the base package gets the full file cleanup in removeGameFiles (cfg, apk,
        // .dload, plugin dir). Any other path, including null, gets only the plugin directory
        // removed. Both branches then run the same list, shortcut and SDK steps.
        if (appInfo.getPath() != null && appInfo.getPath().contains(VersionManager.getInstance().getBasePackage())) {
            removeGameFiles(context, appInfo);
            removeFromList(appInfo.getAppPackageName(), appInfo.getUid());
            // createShortcut is called first, so appInfo's name already carries the uid suffix
            // when removeShortcut reads it.
            createShortcut(context, appInfo);
            removeShortcut(context, appInfo);
            // Passes the game id as the key, with opcode 2, so the entry keyed by that id leaves
            // the stored priority list and the rest are renumbered.
            updateShortcutPriority(context, appInfo.getGameId(), 2);
            // A single removal asks PlatformSdk to uninstall the package for this uid. A multi
            // removal reports result code 3 through handleMultiResult, along with gamePlugins.
            if (!isMulti) {
                Log.d("GaltenorUtil", "GZPTEST clickRemove: uninstallApp");
                PlatformSdk.getInstance().uninstallApp(context, appInfo.getAppPackageName(), 0, appInfo.getUid());
            } else {
                PlatformSdk.getInstance().handleMultiResult(context, 3, appInfo.getAppPackageName(), appInfo.getUid(), isMulti, gamePlugins);
            }
        } else {
            removeGameResources(context, appInfo);
            removeFromList(appInfo.getAppPackageName(), appInfo.getUid());
            createShortcut(context, appInfo);
            removeShortcut(context, appInfo);
            updateShortcutPriority(context, appInfo.getGameId(), 2);
            if (!isMulti) {
                Log.d("GaltenorUtil", "GZPTEST clickRemove: uninstallApp");
                PlatformSdk.getInstance().uninstallApp(context, appInfo.getAppPackageName(), 0, appInfo.getUid());
            } else {
                PlatformSdk.getInstance().handleMultiResult(context, 3, appInfo.getAppPackageName(), appInfo.getUid(), isMulti, gamePlugins);
            }
        }

        // Once the uid has no apps left (an empty list, not null), the user is dropped from
        // PluginManager.
        List<AppInfo> data = InitialData.getInstance(context).getAppsForUid(-1, appInfo.getUid());
        if (data != null && data.size() == 0) {
            PluginManager.getInstance().removeUser(appInfo.getUid());
        }

        int jniGameId = 0;
        try {
            jniGameId = Integer.parseInt(appInfo.getGameId());
        } catch (Exception e) {
            Log.e("GaltenorUtil", "parse int has exception = " + e.getMessage());
        }
        if (jniGameId <= 100000 && jniGameId >= 0 && appInfo.getPath() != null && appInfo.getPath().contains(VersionManager.getInstance().getBasePackage())) {
        }

        // Removes the entry from app list file 2, keyed by game id, package and uid. Arm64 entries
        // never reach this.
        versionManager.removeFromAppListFile2(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
        // Playtime is only tracked for adt "0" entries. MODE_MULTI_PROCESS on API 11 and later
        // makes the prefs reload changes written by other processes.
        if ("0".equals(appInfo.getAdt())) {
            SharedPreferences playTimeSp = context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            playTimeSp.edit().remove(appInfo.getAppPackageName()).commit();
        }
        refreshAfterChange(isMulti);

        Log.d("GaltenorUtil", "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());
        // A null or non-numeric flag leaves iflag at 0.
        String flag = appInfo.getFlag();
        int iflag = 0;
        try {
            iflag = Integer.parseInt(flag);
        } catch (Exception e) {
            Log.e("GaltenorUtil", "parse int has exception = " + e.getMessage());
        }
        // Bit 0x80 or download status 5 selects the system uninstall. For example, flag "130"
        // gives 130 & 0x80 = 128 and matches, while flag "2" gives 0 and does not.
        if (128 == (iflag & 0x80) || appInfo.getDownloadStatus() == 5) {
            try {
                // getLaunchIntentForPackage returns null when the package is not installed on the
                // device or has no launcher activity. The ACTION_DELETE screen is then skipped.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
                Log.d("GaltenorUtil", "showUninstallDialog, intent=" + intent);
                if (intent != null) {
                    Uri packageUri = Uri.parse("package:" + appInfo.getAppPackageName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(uninstallIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When removal was started from ShortcutActivity, that activity is closed afterwards.
        LockAppChecker.getInstance().onAppRemoved(context, appInfo);
        if (context instanceof ShortcutActivity) {
            ((ShortcutActivity) context).finish();
        }
    }

    /**
     * Edits the ';'-separated list under pref_key_shortcut_game_list_priority, whose entries are
     * "key:priority:flag". A null or empty key changes nothing. Opcode 1 puts the key first at
     * priority 0, opcode 2 removes it, and opcode 3 clears its flag. Any other opcode returns
     * without committing.
     */
    public void updateShortcutPriority(Context context, String packageName, int opcode) {
        if (packageName == null || packageName.length() == 0) {

        } else {
            SharedPreferences sp = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String oldApps = null;
            String newApps = "";
            String[] shortcutApps;
            String[] appsInfo;
            switch (opcode) {
                case 1:
                    // Opcode 1: the key is written to slot 0 as "key:0:1", and the other entries
                    // are renumbered from 1 in ascending order of their old priority.
                    oldApps = sp.getString("pref_key_shortcut_game_list_priority", null);
                    shortcutApps = new String[1];
                    if (oldApps != null && oldApps.length() > 0) {
                        int i = -1;
                        String tmpApps = null;
                        int tmpPriority = 999;
                        String[] oldApps_temp = oldApps.split(";");
                        if (oldApps_temp != null) {
                            shortcutApps = new String[oldApps_temp.length + 1];
                            int savePriority = 1;
                            // Selection sort: each pass picks the lowest remaining priority and
                            // blanks its source slot. Each pass either places one entry or blanks
                            // the key's own entry, so length passes are enough. For example,
                            // "a:0:1;b:1:0" with key "c" becomes "c:0:1;a:1:1;b:2:0".
                            for (int j = 1; j < oldApps_temp.length + 1; j++) {
                                tmpApps = null;
                                tmpPriority = 999;
                                i = -1;
                                for (int k = 0; k < oldApps_temp.length; k++) {
                                    if (oldApps_temp[k].length() > 0) {
                                        String[] appsInfo_temp = oldApps_temp[k].split(":");
                                        // Entries without exactly three fields are never picked
                                        // and so are dropped from the rewritten list. A
                                        // non-numeric priority makes parseInt throw out of the
                                        // method.
                                        if (appsInfo_temp != null && appsInfo_temp.length == 3) {
                                            if (appsInfo_temp[0].equals(packageName)) {
                                                oldApps_temp[k] = "";
                                                break;
                                            } else if (Integer.parseInt(appsInfo_temp[1]) < tmpPriority) {
                                                tmpPriority = Integer.parseInt(appsInfo_temp[1]);
                                                tmpApps = appsInfo_temp[0] + ":" + savePriority + ":" + appsInfo_temp[2];
                                                i = k;
                                            }
                                        }
                                    }
                                }
                                if (tmpApps != null && tmpApps.length() > 0) {
                                    shortcutApps[savePriority++] = tmpApps;
                                    if (i >= 0)
                                        oldApps_temp[i] = "";
                                }
                            }
                        }
                    }
                    // The key's own old entry was blanked during the passes, so it appears only
                    // once, at the front.
                    shortcutApps[0] = packageName + ":" + 0 + ":" + 1;
                    for (int j = 0; j < shortcutApps.length; j++) {
                        if (shortcutApps[j] != null && shortcutApps[j].length() > 0)
                            if (newApps.length() > 0)
                                newApps = newApps + ";" + shortcutApps[j];
                            else
                                newApps = shortcutApps[j];
                    }
                    editor.putString("pref_key_shortcut_game_list_priority", newApps);
                    Log.d("GaltenorUtil", "opcode=" + opcode + ", " + "updateApps = " + newApps);
                    break;
                case 2:
                    // Opcode 2: the same selection sort without a reserved slot, numbering from 0.
                    // For example, removing "b" from "a:0:1;b:1:0;c:2:1" gives "a:0:1;c:1:1".
                    oldApps = sp.getString("pref_key_shortcut_game_list_priority", null);
                    shortcutApps = new String[1];
                    if (oldApps != null && oldApps.length() > 0) {
                        int i = -1;
                        String tmpApps = null;
                        int tmpPriority = 999;
                        String[] oldApps_temp = oldApps.split(";");
                        if (oldApps_temp != null) {
                            shortcutApps = new String[oldApps_temp.length + 1];
                            int savePriority = 0;
                            for (int j = 0; j < oldApps_temp.length; j++) {
                                tmpApps = null;
                                tmpPriority = 999;
                                i = -1;
                                for (int k = 0; k < oldApps_temp.length; k++) {
                                    if (oldApps_temp[k].length() > 0) {
                                        String[] appsInfo_temp = oldApps_temp[k].split(":");
                                        if (appsInfo_temp != null && appsInfo_temp.length == 3) {
                                            // When the scan meets the key it blanks that entry and
                                            // stops the pass, and entries after it are picked up
                                            // in later passes.
                                            if (appsInfo_temp[0].equals(packageName)) {
                                                oldApps_temp[k] = "";
                                                break;
                                            } else if (Integer.parseInt(appsInfo_temp[1]) < tmpPriority) {
                                                tmpPriority = Integer.parseInt(appsInfo_temp[1]);
                                                tmpApps = appsInfo_temp[0] + ":" + savePriority + ":" + appsInfo_temp[2];
                                                i = k;
                                            }
                                        }
                                    }
                                }
                                if (tmpApps != null && tmpApps.length() > 0) {
                                    shortcutApps[savePriority++] = tmpApps;
                                    if (i >= 0)
                                        oldApps_temp[i] = "";
                                }
                            }
                        }
                    }
                    for (int j = 0; j < shortcutApps.length; j++) {
                        if (shortcutApps[j] != null && shortcutApps[j].length() > 0)
                            if (newApps.length() > 0)
                                newApps = newApps + ";" + shortcutApps[j];
                            else
                                newApps = shortcutApps[j];
                    }
                    editor.putString("pref_key_shortcut_game_list_priority", newApps);
                    Log.d("GaltenorUtil", "opcode=" + opcode + ", " + "updateApps = " + newApps);
                    break;
                // Opcode 3: keeps order and priorities but sets the key's flag to 0.
                case 3:
                    String[] updateApps_temp = null;
                    boolean bHasInstalled = false;
                    oldApps = sp.getString("pref_key_shortcut_game_list_priority", null);
                    if (oldApps != null && oldApps.length() > 0) {
                        shortcutApps = oldApps.split(";");
                        if (shortcutApps != null) {
                            updateApps_temp = new String[shortcutApps.length];
                            for (int j = 0; j < shortcutApps.length; j++) {
                                if (shortcutApps[j].length() > 0) {
                                    appsInfo = shortcutApps[j].split(":");
                                    if (appsInfo != null && appsInfo.length == 3) {
                                        if (appsInfo[0].equals(packageName)) {
                                            if ("1".equals(appsInfo[2])) {
                                                bHasInstalled = true;
                                            }
                                            shortcutApps[j] = appsInfo[0] + ":" + appsInfo[1] + ":" + 0;
                                        }
                                        updateApps_temp[j] = shortcutApps[j];
                                    }
                                }
                            }
                        }
                    }
                    // Only writes when the key's flag was "1". Otherwise it returns before commit,
                    // so the stored list stays unchanged.
                    if (bHasInstalled) {
                        if (updateApps_temp != null) {
                            for (int j = 0; j < updateApps_temp.length; j++) {
                                if (updateApps_temp[j] != null && updateApps_temp[j].length() > 0)
                                    if (newApps.length() > 0)
                                        newApps = newApps + ";" + updateApps_temp[j];
                                    else
                                        newApps = updateApps_temp[j];
                            }
                        }
                        editor.putString("pref_key_shortcut_game_list_priority", newApps);
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // commit writes synchronously, so the new list is on disk before the method returns.
            editor.commit();
        }
    }

    /**
     * Shows the same confirmation dialog as confirmUninstall, with no callback.
     */
    public void uninstallQuietly(AppInfo appInfo) {
        showUninstallDialog(appInfo, null);
    }

    /**
     * Replaces the stored context before showing the dialog, so the dialog and the later removal
     * use the caller's context.
     */
    public void uninstallAppWithContext(AppInfo appInfo, Context context, UninstallCallback callback) {
        this.context = context;
        showUninstallDialog(appInfo, callback);
    }

    // Dialogs
    public void showUninstallDialog(final AppInfo appInfo, UninstallCallback callback) {
        String text = ResourceUtil.getString(context, "deleteapp_prompt");
        // For the -2147483646 marker uid, when none of the paid, forced-VIP, trial-VIP or
        // free-quick checks pass, the "deletemoreapp_prompt" text is used instead.
        if (appInfo.getUid() == -2147483646 && !PayUtil.isPaid(context) && !com.galtenor.kxqp.pay.VipManager.isVipForced(context) && !com.galtenor.kxqp.pay.VipManager.isTrialVip(context) &&
                !PayUtil.checkFreePayQuick(context)) {
            text = ResourceUtil.getString(context, "deletemoreapp_prompt");
        }
        String cancleString = ResourceUtil.getString(context, "wont");
        String okString = ResourceUtil.getString(context, "dele");
        // This prefs file keeps the "delepak" package list and the per-package "<pkg>_time" stamps
        // written below.
        final SharedPreferences sp = context.getSharedPreferences("deleRomm", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        // For adt "0" entries, the "are_you_sure_del_app" string is formatted with the app name.
        // getIdentifier returns 0 when the resource is missing, and the earlier text is then kept.
        if (pendingApps != null && appInfo != null && appInfo.getAdt() != null && "0".equals(appInfo.getAdt())) {
            int resId = context.getResources().getIdentifier("are_you_sure_del_app", "string", context.getPackageName());
            if (resId != 0) {
                text = context.getResources().getString(resId, appInfo.getAppName());
            }
        }
        Dialog deleteDialog = ConfirmDialogHelper.createNoticeDialog(context, text, false, okString, cancleString, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickRight(Dialog dialog) {
                // The right button removes nothing. It dismisses, reports result 1 and sends a
                // stat with "2" in the position where the delete path sends "1".
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onResult(1);
                }
                StatReporter.report(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm", "1",
                        "1", "2", null);
            }

            // Removes every app of one uid, from the last list item to the first. For each one it
            // drops the "<pkg>_<uid>" icon cache key, reports a stat, runs performUninstall as a
            // single removal and, for adt "0", updates the pending list and counters. A uid
            // outside 1..maxUid loads an empty list and nothing happens.
            private void removeAppsOfUid(LruCache<String, Bitmap> iconCache, int shrinkNumber) {
                List<AppInfo> shrinkList = loadAppsByUid(shrinkNumber);
                if (shrinkList == null || shrinkList.size() == 0) {
                    return;
                }
                for (int i = shrinkList.size() - 1; i >= 0; i--) {
                    AppInfo removeItem = shrinkList.get(i);
                    iconCache.remove(removeItem.getAppPackageName() + "_" + removeItem.getUid());
                    StatReporter.report(context, "460", removeItem.getAppPackageName(), "app_press_del_confirm", "1",
                            "1", "1", null);
                    uninstallQuietlyLegacy(removeItem);
                    if (pendingApps != null && removeItem != null && removeItem.getAdt() != null && "0".equals(removeItem.getAdt())) {
                        // Only the first pending entry with the same package is removed. The break
                        // stops the scan after it.
                        Iterator<AppInfo> pItor = pendingApps.iterator();
                        while (pItor.hasNext()) {
                            AppInfo info = pItor.next();
                            if (removeItem.getAppPackageName().equals(info.getAppPackageName())) {
                                // Stores the deletion time under "<pkg>_time" in the "deleRomm"
                                // prefs.
                                sp.edit().putLong(removeItem.getAppPackageName() + "_time", System.currentTimeMillis()).commit();
                                pItor.remove();

                                if (downloadStore == null) {
                                    downloadStore = SettingStoreFactory.getStore();
                                    downloadStore.init(context);
                                }
                                // Increments the count stored for this game id and status 5 by
                                // one.
                                int apd = downloadStore.getIconStatusCount(removeItem.getGameId(), 5);
                                apd += 1;
                                downloadStore.setIconStatusCount(removeItem.getGameId(), 5, apd);

                                try {
                                    // Starts the host's component with the ".action.downloadcomp"
                                    // action. Any failure to start it is swallowed.
                                    Intent refreshListView = new Intent(context.getPackageName() + ".action.downloadcomp");
                                    refreshListView.setPackage(context.getPackageName());
                                    refreshListView.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.hac15yh79ifgb"));
                                    context.startService(refreshListView);
                                } catch (Exception e) {
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onClickLeft(Dialog dialog) {
                // The left button does the removal. The icon and the "delepak" record are updated
                // on the UI thread before the dialog closes.
                com.galtenor.kxqp.repository.IconCache.getInstance(context).removeIcon(appInfo.getIconPath(), null);
                String s2 = sp.getString("delepak", "") == "" ? "" : (sp.getString("delepak", "") + ":");
                // Appends the package to the "delepak" value, separated by ':' from any earlier
                // packages.
                sp.edit().putString("delepak", s2 + appInfo.getAppPackageName()).commit();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The rest runs on a pool thread. For that reason list refreshes go through
                // notifyDataChanged's main-looper post, and callback.onResult(2) is called on that
                // pool thread.
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.getInstance().newEvent().setName("删除应用").setEventId(36000).
                                setParams(ParamBuilder.getInstance().begin().put("pkg", appInfo.getAppPackageName()).
                                        put("uid", "" + appInfo.getUid()).build()).send(context);
                        LruCache<String, Bitmap> iconCache = ApkInfoHelper.getIconCache();
                        // The -2147483646 marker removes every uid from maxUid down to 1.
                        // notifyEnabled stays set here, so each removed app refreshes the grid on
                        // its own.
                        if (appInfo.getUid() == -2147483646) {
                            int maxUid = PlatformSdk.getMaxUid(context);
                            for (int i = maxUid; i >= 1; i--) {
                                removeAppsOfUid(iconCache, i);
                            }
                        } else if (appInfo.getUid() == -2147483642) {
                            // Comma-separated uid list, for example "3,5", which removes the apps
                            // of uids 3 and 5.
                            String shrinkList = PrefsUtil.getSpString(context,
                                    "sundry_config", "shrink_folder_uid_list", "");
                            Log.d("GaltenorUtil", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkList);
                            String[] splitArray = TextUtils.isEmpty(shrinkList) ? new String[0] : shrinkList.split(",");
                            // Turning notifyEnabled off stops each per-app uninstall from
                            // refreshing the grid. A single refresh follows the loop. Entries that
                            // don't parse are skipped and the flag is still restored. An empty
                            // stored list gives no entries, so nothing is removed.
                            notifyEnabled = false;
                            for (String shrink : splitArray) {
                                try {
                                    int shrinkNumber = Integer.parseInt(shrink);
                                    removeAppsOfUid(iconCache, shrinkNumber);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            notifyEnabled = true;
                            notifyDataChanged();
                        } else {
                            // Plain uid: the same steps as removeAppsOfUid, applied to the single
                            // tapped app.
                            iconCache.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
                            StatReporter.report(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm", "1",
                                    "1", "1", null);
                            uninstallQuietlyLegacy(appInfo);
                            if (pendingApps != null && appInfo != null && appInfo.getAdt() != null && "0".equals(appInfo.getAdt())) {
                                Iterator<AppInfo> pItor = pendingApps.iterator();
                                while (pItor.hasNext()) {
                                    AppInfo info = pItor.next();
                                    if (appInfo.getAppPackageName().equals(info.getAppPackageName())) {
                                        sp.edit().putLong(appInfo.getAppPackageName() + "_time", System.currentTimeMillis()).commit();
                                        pItor.remove();

                                        if (downloadStore == null) {
                                            downloadStore = SettingStoreFactory.getStore();
                                            downloadStore.init(context);
                                        }
                                        int apd = downloadStore.getIconStatusCount(appInfo.getGameId(), 5);
                                        apd += 1;
                                        downloadStore.setIconStatusCount(appInfo.getGameId(), 5, apd);

                                        try {
                                            Intent refreshListView = new Intent(context.getPackageName() + ".action.downloadcomp");
                                            refreshListView.setPackage(context.getPackageName());
                                            refreshListView.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.hac15yh79ifgb"));
                                            context.startService(refreshListView);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // Display style 21 also gets a ".refresh_local_app" broadcast with
                        // refresh_flag true.
                        if (GlobalConfig.getDisplayStyle(context) == 21) {
                            Intent intent = new Intent(context.getPackageName() + ".refresh_local_app");
                            intent.putExtra("refresh_flag", true);
                            context.sendBroadcast(intent);
                        }
                        if (callback != null) {
                            callback.onResult(2);
                        }

                        if (downloadStore == null) {
                            downloadStore = SettingStoreFactory.getStore();
                            downloadStore.init(context);
                        }
                        appInfo.getUid();
                        // The double-app count goes down by one per confirmation, even when a
                        // marker uid removed many apps.
                        downloadStore.setDoubleAppCount(downloadStore.getDoubleAppCount() - 1);
                        SharedPreferences spSet = context.getSharedPreferences("statistics",
                                Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                        long curTime = System.currentTimeMillis();
                        // upload the app count once more than three days have passed since the first main screen
                        if ((curTime - spSet.getLong("mainFragmentFirstTime", curTime)) > 3 * 24 * 60 * 60 * 1000) {
                            spSet.edit().putBoolean("uploadDoubleAppCount", true).commit();
                            // Dropping any queued message before sending the delayed one means
                            // deletions less than a second apart start UploadService once.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                });
            }
        });
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (deleteDialog != null) {
            // A tap outside the dialog does not close it, so only the two buttons end it.
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        }
    }

    @Deprecated
    public void uninstallLegacy(AppInfo appInfo, boolean isMulti, String gamePlugins) {
        // Uses the context stored by init, setContext or uninstallAppWithContext, not a
        // caller-supplied one.
        performUninstall(context, appInfo, isMulti, gamePlugins);
    }

    /**
     * Linear search on package and uid together. The same package under another uid is kept. A
     * null package or an empty or absent list returns at once.
     */
    public void removeFromList(String pkg, int uid) {
        if (pkg == null || installedApps == null || installedApps.isEmpty()) return;
        AppInfo appInfo = null;
        boolean bHas = false;
        for (Iterator iterator = installedApps.iterator(); iterator.hasNext(); ) {
            appInfo = (AppInfo) iterator.next();
            if (pkg.equals(appInfo.getAppPackageName()) && uid == appInfo.getUid()) {
                bHas = true;
                break;
            }
        }
        if (bHas) {
            // The list is changed on the calling thread, and only the adapter notification is
            // posted to the main looper.
            installedApps.remove(appInfo);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyData();
                }
            });
        }

    }

    /**
     * Deletes only the plugin directory "/data/data/<host>/gameplugins/[uid/]<pkg>". Uid 0 or
     * below omits the uid segment, so "com.x" with uid 0 is ".../gameplugins/com.x" and with uid 2
     * is ".../gameplugins/2/com.x".
     */
    public void removeGameResources(Context context, AppInfo appInfo) {
        File dexfile = new File("/data/data/" + context.getPackageName() + "/gameplugins/" + (appInfo.getUid() > 0 ? (appInfo.getUid() + "/") : "") + appInfo.getAppPackageName());
        if (dexfile.exists()) {
            Log.d("GaltenorUtil", "removeGameRes dex exists");
            deleteRecursively(dexfile);
        }
    }

    @Deprecated
    public void uninstallQuietlyLegacy(AppInfo appInfo) {
        uninstallLegacy(appInfo, false, null);
    }

    /**
     * Deletes the app's cfg file, apk, ".dload" partial download and plugin directory.
     * appInfo.getPath() must not be null, because startsWith is called on it, and performUninstall
     * only calls this for a non-null path.
     */
    public void removeGameFiles(Context context, AppInfo appInfo) {
        String basePath = Environment.getExternalStorageDirectory().toString() + "/." + VersionManager.getInstance().getBasePackage();
        String dataPath = "/data/data/" + VersionManager.getInstance().getBasePackage();
        // An apk under /data/ has its cfg under "/data/data/<base>". Any other apk looks under the
        // hidden "<external storage>/.<base>" directory.
        if (appInfo.getPath().startsWith("/data/")) {
            basePath = dataPath;
        }
        File file = new File(basePath + "/game_res/3rd/" + "config/" + appInfo.getAppPackageName() + ".cfg");
        Log.d("GaltenorUtil", "removeGameRes cfg path:" + file);
        if (file.exists()) {
            Log.d("GaltenorUtil", "removeGameRes cfg exists");
            file.delete();
        }
        file = new File(appInfo.getPath());
        Log.d("GaltenorUtil", "removeGameRes apk path:" + file);
        if (file.exists()) {
            Log.d("GaltenorUtil", "removeGameRes apk exists");
            file.delete();
        }
        // A partial download is stored beside the apk with a ".dload" suffix, so it is removed as
        // well.
        file = new File(appInfo.getPath() + ".dload");
        if (file.exists()) {
            Log.d("GaltenorUtil", "removeGameRes apk dload exists");
            file.delete();
        }
        File dexfile = new File("/data/data/" + context.getPackageName() + "/gameplugins/" + (appInfo.getUid() > 0 ? (appInfo.getUid() + "/") : "") + appInfo.getAppPackageName());
        Log.d("GaltenorUtil", "removeGameRes dex path:" + dexfile);
        if (dexfile.exists()) {
            Log.d("GaltenorUtil", "removeGameRes dex exists");
            deleteRecursively(dexfile);
        }
    }

    /**
     * Builds the same suffixed name as createShortcut but does not rename appInfo. The hasShortcut
     * check uses appInfo's current name, while the broadcast uses the suffixed one.
     */
    private void removeShortcut(Context context, AppInfo appInfo) {
        String appName;
        if (appInfo.getUid() == 0) {
            String mateString = ResourceUtil.getString(context, "mate");
            appName = appInfo.getAppName() + mateString;
        } else {
            appName = appInfo.getAppName() + " " + (appInfo.getUid() + 1);
        }
        ThreadPoolUtil.post(new Runnable() {
            @Override
            public void run() {
                boolean addShortCut = ApkInfoHelper.hasShortcut(context, appInfo.getAppName());
                Log.d("GaltenorUtil", "addShortCut = " + addShortCut);
                if (addShortCut) {
                    try {
                        Log.d("launch", "removeShortcut:" + appName);
                        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                        // The inner intent has only the launch flags and ShortcutActivity, without
                        // the extras createShortcut adds. Any exception from the broadcast is
                        // ignored.
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Intent intent2 = new Intent(Intent.ACTION_MAIN);
                        intent2.setFlags(2097152);
                        intent2.addFlags(1048576);
                        intent2.setClass(context, ShortcutActivity.class);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
