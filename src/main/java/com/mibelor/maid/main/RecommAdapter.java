/*
 * Builds and serves the list of apps offered for adding as shortcuts, and carries out the add
 * itself. loadGames turns the pendingPackages queue into gameList: installed packages come from
 * the package manager, while uninstalled ones come from recommGames, which parseRemoteInfo or
 * getDefaultGames fill in step with pendingPackages. sortGames then orders the result. addShortcut
 * runs the add on a worker thread and reports back to MessageHandler on the main looper through
 * message codes 0 to 7, where code 1 means an add finished and code 4 reports load progress or an
 * abort. init must run first, because it sets context, cachePath and handler; release unregisters
 * the receiver and empties all collections.
 */
package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ApkInfoHelper;
import com.galtenor.kxqp.AppInfoPolicy;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every method dereferences context, cachePath or handler, so call init before anything
 * else; getGames alone checks for a null context and returns null.
 */
public class RecommAdapter {

    /**
     * Refers to the same array as CacheWriter.packages. Entries are matched by equality when
     * seeding pendingPackages and by substring in isPresetPackage.
     */
    public static final String[] presetPackages = CacheWriter.packages;
    /**
     * Static, so one wake lock is shared by every instance; addShortcut releases any earlier
     * holder before taking a new one.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Ends with a slash, so icons are stored as cachePath plus package name plus ".png".
     */
    private String cachePath;
    private Context context;
    private Handler handler;
    /**
     * Index i here pairs with pendingPackages index i, because parseRemoteInfo and getDefaultGames
     * append to both lists together; loadGames relies on this pairing for packages that are not
     * installed.
     */
    private ArrayList<GameInfo> recommGames;
    private String[] defaultRecommArray;
    /**
     * Loaded fresh on each loadGames call; sortGames drops these packages by exact match.
     */
    private String[] excludedPackages;
    private int arrayResId;
    /**
     * Package names in the order sortGames placed them, rebuilt on every sort.
     */
    private ArrayList<String> addedPackages;
    private int maxGames = 5;
    private int progressCount = 0;
    /**
     * Gates the init-finish branch of the receiver and is reset once that branch runs.
     */
    private boolean waitingForInit = false;
    private Toast toast;
    private Dialog progressDialog = null;
    /**
     * Output of loadGames; sortGames replaces it with a new list at the end of every load.
     */
    private List<GameInfo> gameList = new ArrayList<>();
    /**
     * Set by message 1 on the main thread while a load may be running; loadGames compares it with
     * the value it saw at entry to decide whether to abort.
     */
    private boolean refreshPending = false;
    private boolean initialized = false;
    private boolean ready = true;
    private boolean receiverRegistered = false;
    private long lastActionTime;
    /**
     * Package name to record for apps already added. A key with a null value (the host package,
     * see reloadInstalled) makes loadGames skip that package.
     */
    private Map<String, GameInfo> installedMap = new HashMap<>();
    /**
     * Uninstalled recommendations collected during one loadGames pass and appended to gameList
     * before sorting.
     */
    private ArrayList<GameInfo> pendingGames = new ArrayList<>();
    /**
     * Queue of package names loadGames walks by index. loadGames seeds it only when it is empty
     * and never clears it itself; parseRemoteInfo, reloadGames and getGames do.
     */
    private ArrayList<String> pendingPackages = new ArrayList<>();
    private int iconSize = 45;
    /**
     * Only the presence of a non-null value matters to shouldSkip.
     */
    private Map<String, Boolean> flaggedPackages = new HashMap<>();
    /**
     * Per-package metadata that loadGames and parseRemoteInfo use before asking the package
     * manager or decoding cached icon files.
     */
    private Map<String, CachedApp> cacheMap = new HashMap<>();
    /**
     * Registered in init only for the init-finish action; the "deleteUseAPP" branch runs only when
     * an intent carrying that extra reaches this receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // Reloading touches the package manager and storage, so it runs on a new thread;
            // message 2 then resets progressCount and notifyRefresh reloads the list and
            // broadcasts the change.
            if ("deleteUseAPP".equalsIgnoreCase(intent.getStringExtra("action"))) {
                new Thread() {
                    public void run() {
                        reloadInstalled(context);
                        RecommAdapter.this.handler.sendEmptyMessage(2);
                        notifyRefresh();
                    }
                }.start();
            } else if (waitingForInit && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                waitingForInit = false;
                intent.getStringExtra("pkg");

                // Pending message 3 (waiting for a game process) and any queued message 1 are
                // dropped so that only one completion fires, 500 ms later.
                handler.removeMessages(3);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    };


    /**
     * Returns the games listed in ThreadPoolUtilHelper.orderedPackages first, in that array's
     * order, followed by the rest in their original order, leaving out excludedPackages in both
     * passes. For example, orderedPackages [b, a], input [a, c, b] and excluded [c] give [b, a]. A
     * null input or a null orderedPackages yields an empty list.
     */
    private ArrayList<GameInfo> sortGames(List<GameInfo> games) {
        addedPackages = new ArrayList<>();
        ArrayList<GameInfo> result = new ArrayList<>();

        // A game whose package appears twice in orderedPackages is added twice. removeAll below
        // then removes every copy from the input.
        if (games != null && ThreadPoolUtilHelper.orderedPackages != null) {
            for (int i = 0; i < ThreadPoolUtilHelper.orderedPackages.length; i++) {
                for (GameInfo game : games) {
                    if (ThreadPoolUtilHelper.orderedPackages[i].equals(game.packageName)) {
                        if (excludedPackages != null) {
                            boolean excluded = false;
                            for (int j = 0; j < excludedPackages.length; j++) {
                                if (excludedPackages[j].equals(game.packageName)) {
                                    excluded = true;
                                    break;
                                }
                            }
                            if (excluded) continue;
                        }
                        addedPackages.add(game.packageName);
                        result.add(game);
                    }
                }
            }

            // Mutates the caller's list so the second pass sees only unordered games; the caller
            // then replaces its list with the return value.
            games.removeAll(result);
            for (int i = 0; i < games.size(); i++) {
                GameInfo game = games.get(i);
                if (excludedPackages != null) {
                    boolean excluded = false;
                    for (int j = 0; j < excludedPackages.length; j++) {
                        if (excludedPackages[j].equals(game.packageName)) {
                            excluded = true;
                            break;
                        }
                    }
                    if (excluded) continue;
                }
                addedPackages.add(game.packageName);
                result.add(game);
            }
        }
        return result;
    }

    /**
     * Fills gameList with launchable installed packages from pendingPackages plus displayable
     * uninstalled recommendations, and stops once more than maxCount launchable games are found.
     * Synchronized with reloadInstalled, getGames and release, so those calls wait for a load to
     * finish; the handler runs on the main thread and touches refreshPending and gameList without
     * this lock.
     */
    private synchronized void loadGames(Context context, boolean force, int maxCount) {
        excludedPackages = ExcludedApps.load(context);

        PackageManager pm = context.getPackageManager();
        int count;
        int recommCount;
        // Snapshot at entry. A load that starts with refreshPending already true never aborts and
        // clears the flag at the end; one that starts with it false aborts as soon as message 1
        // sets it.
        boolean prevRefreshPending = refreshPending;

        try {
            count = pendingPackages.size();
            gameList.clear();
            pendingGames.clear();
            recommCount = recommGames != null ? recommGames.size() : 0;

            // With an empty queue, rebuild installedMap from VersionManager and seed the queue.
            // With a non-empty queue, the existing installedMap is reused unchanged.
            if (count == 0) {
                VersionManager vm = VersionManager.getInstance();
                vm.init(context);
                installedMap.clear();
                List<GameInfo> installed = vm.getGameList(false);
                installed.addAll(vm.getAppList(false, true));

                for (GameInfo game : installed) {
                    installedMap.put(game.packageName, game);
                }

                long lastCheck = com.galtenor.kxqp.record.TimeRecord.getRecordTime(context);
                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, three days. A lastCheck of 0 or less
                // counts as never checked.
                boolean recentlyChecked = lastCheck > 0 && System.currentTimeMillis() - lastCheck < 3 * 24 * 60 * 60 * 1000L;

                // Checked within three days, or forced: queue every preset. Never checked: queue
                // only the one hard-coded package, and only when it has no record.
                if (recentlyChecked || force) {
                    for (int i = 0; i < presetPackages.length; i++) {
                        pendingPackages.add(presetPackages[i]);
                        count++;
                    }
                } else if (!installedMap.containsKey("com.tencent.mm") && lastCheck == 0) {
                    pendingPackages.add("com.tencent.mm");
                    count++;
                }
            }

            // Iterates the first count entries only, so entries appended during this loop are not
            // visited.
            for (int i = 0; i < count; i++) {
                // Message 4 with arg1 0 is the abort signal. The handler clears gameList if
                // refreshPending is still true when it runs.
                if (!prevRefreshPending && refreshPending) {
                    handler.removeMessages(4);
                    Message msg = handler.obtainMessage(4);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    break;
                }

                ApplicationInfo appInfo = null;
                try {
                    // Throws when the package is not installed on the device, which sends control
                    // to the recommendation branch below.
                    appInfo = pm.getApplicationInfo(pendingPackages.get(i), 0);
                } catch (Exception e) {
                    try {
                        // Uses recommGames at the same index as the queue. A missing icon is
                        // decoded from the cached PNG on a pool thread, so it is not ready for the
                        // check at 229 in this pass; a later load will see it.
                        if (recommGames != null && recommCount > i) {
                            if (recommGames.get(i).iconDrawable == null) {
                                final GameInfo game = recommGames.get(i);
                                final String iconPath = cachePath + game.packageName + ".png";
                                ThreadPoolUtil.executeComputation(new Runnable() {
                                    @Override
                                    public void run() {
                                        File iconFile = new File(iconPath);
                                        if (iconFile.exists()) {
                                            Bitmap icon = BitmapFactory.decodeFile(iconPath);
                                            if (icon != null) {
                                                BitmapDrawable drawable = new BitmapDrawable(icon);
                                                game.iconDrawable = drawable;
                                            }
                                            Log.d("RecommAdapter", "game.iconDrawable:" + (game.iconDrawable == null));
                                        }
                                    }
                                });
                            }

                            // Only uninstalled, unrecorded recommendations with both an icon and a
                            // non-empty name reach the list.
                            if (!installedMap.containsKey(pendingPackages.get(i)) &&
                                    recommGames.get(i).iconDrawable != null &&
                                    recommGames.get(i).appName != null && recommGames.get(i).appName.length() > 0) {
                                pendingGames.add(recommGames.get(i));
                            }
                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                    continue;
                }

                String appName = null;
                String pkgName = null;
                int versionCode = 0;
                String versionName = null;
                Drawable icon = null;
                String apkPath;
                PackageInfo pkgInfo;
                GameInfo gameInfo;

                try {
                    // Cached metadata is filled in first. Fields still missing after the checks
                    // below are taken from PackageInfo and the package label and icon.
                    if (cacheMap.containsKey(appInfo.packageName)) {
                        CachedApp cached = cacheMap.get(appInfo.packageName);
                        appName = cached.appName;
                        pkgName = cached.packageName;
                        versionCode = cached.versionCode;
                        versionName = cached.versionName;
                        int category = cached.type;

                        if (cached.iconPath != null && new File(cached.iconPath).exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(cached.iconPath);
                            if (bmp != null) {
                                icon = new BitmapDrawable(context.getResources(), bmp);
                            }
                        }
                    }

                    pkgInfo = pm.getPackageInfo(appInfo.packageName, 0);
                    if (pkgInfo == null) {
                        continue;
                    }
                    // Bit 1 of flags is the system flag, so flagged or stub-suffixed system
                    // packages are dropped; the same packages are kept if they are not system
                    // apps.
                    if (shouldSkip(appInfo.packageName) && (appInfo.flags & 1) != 0) {
                        continue;
                    }
                    // Drops packages outside the optional app_list whitelist stored in the
                    // appsConfig preferences.
                    if (!isInAppList(appInfo.packageName)) {
                        continue;
                    }

                    // When the cache gave no name or no icon, package name and version come from
                    // PackageInfo; otherwise the cached values stay.
                    if (appName == null || appName.length() == 0 || icon == null) {
                        pkgName = pkgInfo.packageName;
                        versionName = pkgInfo.versionName;
                        versionCode = pkgInfo.versionCode;
                    }

                    apkPath = ApkInfoHelper.getInstance().getInstalledApkPath(appInfo.packageName);

                    // system apps are only kept when updated into /data/app or preset
                    if ((appInfo.flags & 1) != 0) {
                        if (apkPath == null || !apkPath.startsWith("/data/app")) {
                            if (!isPresetPackage(appInfo.packageName)) {
                                continue;
                            }
                        }
                    }

                    // When AppInfoPolicy.skipLoading is true, name and icon stay null for uncached
                    // packages; such games still enter gameList if they are launchable.
                    if (!AppInfoPolicy.skipLoading()) {
                        if (appName == null || appName.length() == 0) {
                            appName = appInfo.loadLabel(pm).toString();
                        }
                        if (icon == null) {
                            icon = pkgInfo.applicationInfo.loadIcon(context.getPackageManager());
                        }
                    }

                    // An existing record hides the package unless its state is 4, or its state is
                    // 1 and its apkPath is null or no longer exists on disk. For example, state 1
                    // with a deleted APK is listed again, while state 2 is hidden.
                    if (installedMap.containsKey(pkgName)) {
                        if (installedMap.get(pkgName) == null ||
                                (installedMap.get(pkgName).state != 4 &&
                                        (installedMap.get(pkgName).state != 1 ||
                                                (installedMap.get(pkgName).apkPath != null &&
                                                        (installedMap.get(pkgName).apkPath == null ||
                                                                new File(installedMap.get(pkgName).apkPath).exists()))))) {
                            continue;
                        }
                    }

                    VersionManager vm = VersionManager.getInstance();
                    vm.init(context);
                    // The id is the decimal hash of appName concatenated with pkgName, so an
                    // unchanged name and package always give the same id.
                    gameInfo = new GameInfo("" + (appName + pkgName).hashCode(),
                            versionName, "0", appName, pkgName,
                            5, 1, 0, 1);
                    gameInfo.versionCode = versionCode + "";
                    gameInfo.iconDrawable = icon;
                    gameInfo.installType = 1;
                    gameInfo.icon = vm.getIconPath(gameInfo);
                    gameInfo.md5 = "";
                    gameInfo.description = "";
                    gameInfo.summary = "";
                    gameInfo.priority = 0;
                    gameInfo.selected = false;
                    gameInfo.channelId = "0";
                    gameInfo.size = 0L;
                    gameInfo.apkPath = "";
                    gameInfo.progress = 0;
                    gameInfo.position = 0;
                    gameInfo.updated = false;
                    gameInfo.tag = "";
                    gameInfo.note = "";
                    gameInfo.source = 1;
                    gameInfo.status = 1;
                    gameInfo.extraInfo = null;

                } catch (Exception e) {
                    continue;
                }

                try {
                    if (!prevRefreshPending && refreshPending) {
                        handler.removeMessages(4);
                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    }

                    try {
                        // Only packages with a launch intent are listed; apkPath is attached here
                        // so getGames can require it.
                        if (context.getPackageManager().getLaunchIntentForPackage(pkgName) != null) {
                            gameInfo.apkPath = apkPath;
                            gameList.add(gameInfo);

                            // The check follows the add, so gameList can hold maxCount + 1
                            // entries; getGames trims to maxCount.
                            if (gameList.size() > maxCount) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                    try {
                        // Fires when the size is 9, 19, 29 and so on. Because arg1 is positive,
                        // the handler treats it as progress and clears refreshPending.
                        if ((gameList.size() + 1) % 10 == 0) {
                            handler.removeMessages(4);
                            Message msg = handler.obtainMessage(4);
                            msg.arg1 = gameList.size();
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the flag only when it was already set at entry, so a request made during this
        // load survives for the next one.
        if (prevRefreshPending) {
            refreshPending = false;
        }

        // Recommendations are appended before sorting, so they take their place according to
        // orderedPackages like installed games.
        gameList.addAll(pendingGames);
        gameList = sortGames(gameList);
    }

    /**
     * Ignores calls within 500 ms of the last accepted one. Otherwise it shows the blocking
     * progress dialog and does the work on a new thread, which always ends by posting message 1
     * after 500 ms: arg1 0 when a shortcut was made, 1 when makeAppCacheInMain declined or an
     * exception occurred.
     */
    private void addShortcut(GameInfo game, Context context) {
        if (isDebounced()) {
            return;
        }

        final GameInfo finalGame = game;
        final Context ctx = context;
        final String pkg = game.packageName;
        final VersionManager vm = VersionManager.getInstance();
        vm.init(ctx);

        showProgressDialog(context);

        new Thread() {
            public void run() {
                try {
                    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

                    // Releases any lock left by an earlier add before creating a new one, because
                    // the field is shared.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ON_AFTER_RELEASE, "RecommAdapter");
                    wakeLock.acquire();

                    ApkInfoHelper helper = ApkInfoHelper.getInstance();
                    helper.setContext(ctx);

                    String path;
                    // Copied packages are copied again and their copy path is used; otherwise the
                    // installed APK path is used.
                    if (vm.isCopied(ctx, pkg)) {
                        ApkInfoHelper.getInstance().copyInstalledApk(pkg);
                        path = vm.getCopyPath(pkg);
                    } else {
                        path = ApkInfoHelper.getInstance().getInstalledApkPath(pkg);
                    }

                    // Opening the archive throws on a null or unreadable path, which sends the add
                    // to the failure path. A missing classes.dex is only logged.
                    ZipFile zipFile = new ZipFile(path);
                    if (zipFile.getEntry("classes.dex") == null) {
                        Log.d("RecommAdapter", "no classes.dex continue apk = " + path);
                    }
                    zipFile.close();

                    // Decides the rest of the add: when this returns false, no record, shortcut or
                    // preference is written, and the toast reports failure.
                    boolean needShortcut = PlatformSdk.getInstance().makeAppCacheInMain(ctx, path);

                    if (needShortcut) {
                        if (VersionManager.shouldInstallExtras(pkg, ctx)) {
                            PlatformSdk.getInstance().preStartApp(ctx, path, pkg);
                        }

                        // Packages already recorded get two records of the types VersionManager
                        // provides. New ones get their icon written as PNG to finalGame.icon and
                        // the game saved with the resolved path.
                        if (installedMap.containsKey(pkg)) {
                            Map<String, String> params = new HashMap<>();
                            params.put("gtype", String.valueOf(1));
                            params.put("cid", String.valueOf(0));
                            params.put("savepath", path);
                            int type = vm.getFirstRecordType();
                            vm.addRecord(finalGame.id, pkg, params, type);
                            type = vm.getSecondRecordType();
                            vm.addRecord(finalGame.id, pkg, params, type);
                        } else {
                            BitmapDrawable bitmapDrawable = ApkInfoHelper.toBitmapDrawable(finalGame.iconDrawable, ctx);
                            Bitmap bmp = bitmapDrawable.getBitmap();
                            try {
                                OutputStream fos = new FileOutputStream(finalGame.icon);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            finalGame.extraInfo = null;
                            finalGame.apkPath = path;

                            if (vm.hasState(pkg, -1, 0)) {
                                vm.clearState(pkg);
                            }

                            vm.saveGame(finalGame);
                        }

                        // Mode 4 is used on HONEYCOMB and later, MODE_PRIVATE before; the same
                        // choice is repeated for every preference file in this class.
                        int mode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : 4;
                        SharedPreferences prefs = ctx.getSharedPreferences("shortcutinfo", mode);
                        prefs.getBoolean(pkg, false);

                        AppInfo shortcut = new AppInfo(
                                ctx,
                                finalGame.packageName,
                                finalGame.appName,
                                ApkInfoHelper.drawableToBitmap(finalGame.iconDrawable),
                                finalGame.icon,
                                finalGame.apkPath,
                                String.valueOf(finalGame.gameMode),
                                String.valueOf(finalGame.state),
                                finalGame.id,
                                0L
                        );
                        helper.addShortCut(shortcut);
                        // Marks this package as having a shortcut in the shortcutinfo preferences,
                        // and only after addShortCut returned without throwing.
                        prefs.edit().putBoolean(pkg, true).commit();
                    }

                    if (needShortcut) {
                        ApkInfoHelper.getInstance().importLoginSdkDefault(ctx, pkg);

                        if (ApkInfoHelper.getInstance().hasGmsMetaData(pkg, ctx)) {
                            ApkInfoHelper.getInstance().initGoogleList(ctx);
                        }
                    }

                    // Released before posting the result, so the lock is not held during the 500
                    // ms delay.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                    vm.updateState(pkg, VersionManager.STATE_ADDED);
                    handler.removeMessages(1);
                    Message msg = handler.obtainMessage(1);
                    msg.arg1 = needShortcut ? 0 : 1;
                    handler.sendMessageDelayed(msg, 500L);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    handler.removeMessages(1);
                    Message msg = handler.obtainMessage(1);
                    msg.arg1 = 1;
                    handler.sendMessageDelayed(msg, 500L);
                }
            }
        }.start();
    }

    /**
     * Starts the "downfile" service in this app's package with the URL, the destination path and
     * the game. It does nothing when the icon file already exists or either argument is null.
     */
    private void downloadIcon(String path, String url, GameInfo game) {
        if (path == null || url == null || new File(path).exists()) {
            Log.e("RecommAdapter", "iconpath:" + path + " url:" + url);
            return;
        }
        Intent download = new Intent("downfile");
        download.putExtra("url", url);
        download.putExtra("savepath", path);
        download.setPackage(context.getPackageName());
        download.putExtra("game", game);
        context.startService(download);
    }

    /**
     * Scans the default recommendation arrays for the first entry whose package, element 2, is a
     * substring of packageName, and returns the drawable named in element 1. It overwrites the
     * arrayResId and defaultRecommArray fields as scratch space.
     */
    private Drawable getDefaultIcon(String packageName) {
        if (packageName == null) {
            return null;
        }

        // countryCase is fixed at 0, so the zh array is always looked up.
        int countryCase = 0;
        switch (countryCase) {
            case 0:
                arrayResId = context.getResources().getIdentifier(
                        "arr_defaultrecomm_zh", "array", context.getPackageName());
                break;
            case 1:
                arrayResId = context.getResources().getIdentifier(
                        "arr_defaultrecomm_en", "array", context.getPackageName());
                break;
        }

        if (arrayResId <= 0) {
            return null;
        }

        defaultRecommArray = context.getResources().getStringArray(arrayResId);
        if (defaultRecommArray == null) {
            return null;
        }

        for (String entry : defaultRecommArray) {
            arrayResId = context.getResources().getIdentifier(entry, "array", context.getPackageName());
            if (arrayResId <= 0) {
                continue;
            }
            String[] gameInfo = context.getResources().getStringArray(arrayResId);
            if (packageName.contains(gameInfo[2])) {
                arrayResId = context.getResources().getIdentifier(gameInfo[1], "drawable", context.getPackageName());
                return context.getResources().getDrawable(arrayResId);
            }
        }

        return null;
    }

    /**
     * Runs a full reload on the caller's thread, which blocks on the instance lock during any
     * running load, and then broadcasts the refresh action so other screens update.
     */
    private void notifyRefresh() {
        loadAllGames(context);
        Intent broadcast = new Intent(context.getPackageName() + VersionManager.REFRESH_ACTION);
        broadcast.putExtra("type", VersionManager.TYPE_REFRESH);
        context.sendBroadcast(broadcast);
    }

    /**
     * Only an accepted call moves lastActionTime. For example, calls at 1000, 1300 and 1600 ms
     * give false, true and false, because 1300 falls inside the 500 ms window while 1600 does not.
     */
    private boolean isDebounced() {
        long now = System.currentTimeMillis();
        if (now - lastActionTime < 500L) {
            return true;
        }
        lastActionTime = now;
        return false;
    }

    /**
     * True for packages with a non-null flag entry or one of the three stub suffixes; null or
     * empty names give false.
     */
    private boolean shouldSkip(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        return flaggedPackages.get(packageName) != null ||
                packageName.endsWith(".stk") ||
                packageName.endsWith(".stk1") ||
                packageName.endsWith(".stk2");
    }

    /**
     * Nulls the field so the next showProgressDialog builds a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Falls back to the resource defaults when the stored remote config gives no games. The queue
     * is cleared first because getDefaultGames appends to it.
     */
    private void reloadGames(Context context) {
        recommGames = parseRemoteInfo(null);
        if (recommGames.size() == 0) {
            pendingPackages.clear();
            recommGames = getDefaultGames();
        }
    }

    /**
     * With no app_list stored, every package passes. Otherwise the list is split on semicolons and
     * matched by substring, so an entry "com.a" also admits "com.ab".
     */
    private boolean isInAppList(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences("appsConfig",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4);
        String list = prefs.getString("app_list", null);

        if (list == null) {
            return true;
        }

        String[] packages = list.split(";");
        if (packages == null) {
            return false;
        }

        for (int i = 0; i < packages.length; i++) {
            if (packageName.contains(packages[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds installedMap from VersionManager and then reloads everything.
     */
    private synchronized void reloadInstalled(Context context) {
        installedMap.clear();
        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        List<GameInfo> games = vm.getGameList(false);
        games.addAll(vm.getAppList(false, true));
        // Maps the host package to null so loadGames skips it. A loadGames call that finds the
        // queue empty rebuilds the map without this entry.
        installedMap.put(context.getPackageName(), null);

        for (GameInfo game : games) {
            installedMap.put(game.packageName, game);
        }

        loadAllGames(context);
    }

    /**
     * Substring match, so a preset entry also covers packages whose names contain it.
     */
    private boolean isPresetPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (int i = 0; i < presetPackages.length; i++) {
            if (packageName.contains(presetPackages[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads with no limit, so the maxCount break in loadGames never triggers.
     */
    private synchronized void loadAllGames(Context context) {
        loadGames(context, false, Integer.MAX_VALUE);
    }

    /**
     * Builds games from the resource arrays. Each entry names a sub-array holding a display name,
     * a drawable name and a package. Every package is appended to pendingPackages in step with the
     * result, keeping the index pairing that loadGames uses.
     */
    public ArrayList<GameInfo> getDefaultGames() {
        ArrayList<GameInfo> result = new ArrayList<>();
        int countryCase = 0;

        switch (countryCase) {
            case 0:
                arrayResId = context.getResources().getIdentifier(
                        "arr_defaultrecomm_zh", "array", context.getPackageName());
                break;
            case 1:
                arrayResId = context.getResources().getIdentifier(
                        "arr_defaultrecomm_en", "array", context.getPackageName());
                break;
        }

        if (arrayResId <= 0) {
            return result;
        }

        defaultRecommArray = context.getResources().getStringArray(arrayResId);
        if (defaultRecommArray == null) {
            return result;
        }

        // Slot 0 records whether the rover package is launchable and slot 1 the raider package; a
        // slot stays null when its package is not launchable or the lookup threw.
        String[] skype = new String[2];
        try {
            if (context.getPackageManager().getLaunchIntentForPackage("com.skype.rover") != null) {
                skype[0] = "com.skype.rover";
            }
        } catch (Exception e) { }

        try {
            if (context.getPackageManager().getLaunchIntentForPackage("com.skype.raider") != null) {
                skype[1] = "com.skype.raider";
            }
        } catch (Exception e) { }

        for (String entry : defaultRecommArray) {
            arrayResId = context.getResources().getIdentifier(entry, "array", context.getPackageName());
            if (arrayResId <= 0) {
                continue;
            }

            String[] gameInfo = context.getResources().getStringArray(arrayResId);
            // The rover entry is dropped only when raider is installed and rover is not; the
            // raider entry is dropped whenever raider is not installed. With neither installed,
            // only rover is offered.
            if (gameInfo[2].equals("com.skype.rover") && skype[0] == null && skype[1] != null) {
                continue;
            }
            if (gameInfo[2].equals("com.skype.raider") && skype[1] == null) {
                continue;
            }

            GameInfo game = new GameInfo("" + (gameInfo[0] + gameInfo[2]).hashCode(),
                    null, "0", gameInfo[0], gameInfo[2],
                    5, 1, 0, 1);

            arrayResId = context.getResources().getIdentifier(gameInfo[1], "drawable", context.getPackageName());
            game.iconDrawable = context.getResources().getDrawable(arrayResId);
            result.add(game);
            pendingPackages.add(gameInfo[2]);
        }

        return result;
    }

    /**
     * Returns null before init. In guide-add mode it returns every listable installed package that
     * has no shortcut yet. Otherwise it returns at most maxCount games with a non-empty apkPath,
     * filtered by the three-day check.
     */
    public synchronized List<GameInfo> getGames(int maxCount, boolean forceLoad) {
        if (context == null || gameList == null) {
            return null;
        }

        List<GameInfo> result = new ArrayList<>();
        // The queue is rebuilt from installed packages that have no shortcut under uid -1, so
        // loadGames skips its own seeding. An empty queue returns an empty list without loading.
        if (ApkInfoHelper.isGuideAddEnabled(context)) {
            ArrayList<String> allPackages = GuideAddUtil.getInstance().getInstalledPackageNames(context);
            ArrayList<AppInfo> shortcuts = InitialData.getInstance(context).getAppsForUid(-1, 0);
            pendingPackages.clear();

            for (String pkg : allPackages) {
                boolean found = false;
                for (AppInfo shortcut : shortcuts) {
                    if (TextUtils.equals(shortcut.getAppPackageName(), pkg)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pendingPackages.add(pkg);
                }
            }

            if (!pendingPackages.isEmpty()) {
                loadGames(context, forceLoad, Integer.MAX_VALUE);
                result.addAll(gameList);
            }
            return result;
        }

        loadGames(context, forceLoad, maxCount);
        // Caps the scan at maxCount even though loadGames may have found one more.
        int end = gameList.size() > maxCount ? maxCount : gameList.size();

        long lastCheck = com.galtenor.kxqp.record.TimeRecord.getRecordTime(context);
        boolean recentlyChecked = lastCheck > 0 && System.currentTimeMillis() - lastCheck < 3 * 24 * 60 * 60 * 1000L;

        int count = 0;
        // count never exceeds i, so i < end alone ends the loop.
        for (int i = 0; count < end && i < end; i++) {
            GameInfo game = gameList.get(i);
            // Recently checked or forced returns every qualifying game up to end. A never-checked
            // state returns only the hard-coded package and stops at the first match.
            if (game.packageName != null
                    && (lastCheck == 0 && game.packageName.equals("com.tencent.mm") || recentlyChecked || forceLoad)
                    && game.apkPath != null && game.apkPath.length() > 0) {
                result.add(gameList.get(i));
                count++;
                if (!recentlyChecked && !forceLoad) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sets the fields every other method needs and registers the receiver. The icon directory is
     * created when it is missing.
     */
    public void init(Context ctx) {
        context = ctx;
        cachePath = InitialData.getApkDirectory(context) + "game_res/3rd/icon/";
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        int iconSizeResId = context.getResources().getIdentifier("main_app_icon_size", "dimen", context.getPackageName());
        // Uses the main_app_icon_size dimension when the resource exists; otherwise the 45 dp
        // default converted to pixels.
        iconSize = iconSizeResId != 0 ? context.getResources().getDimensionPixelSize(iconSizeResId) :
                ApkInfoHelper.dip2px(context, iconSize);

        // Messages are handled on the main thread even when worker threads send them, which allows
        // the dialog and toast calls in the handler.
        handler = new MessageHandler(Looper.getMainLooper());
        ready = true;
        receiverRegistered = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.kxqp.action.init.finish");
        try {
            // A registration failure is only logged; receiverRegistered was already set to true.
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            Log.e("RecommAdapter", "init: exception = " + e.getMessage());
        }
    }

    /**
     * Compares the process id stored under currentGameProcess in the gameInfo preferences with the
     * running app processes; the packageName argument is not consulted.
     */
    public boolean isGameRunning(String packageName) {
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4;
        SharedPreferences prefs = context.getSharedPreferences("gameInfo", mode);
        int pid = prefs.getInt("currentGameProcess", 0);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (pid == process.pid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Parses the JSON stored under rminfo in the appsConfig preferences and ignores its argument.
     * The default "" makes JSONObject throw, so an empty list comes back when nothing is stored.
     * It refills pendingPackages in step with the returned games.
     */
    ArrayList<GameInfo> parseRemoteInfo(String info) {
        String[] packages = ThreadPoolUtilHelper.orderedPackages;
        final ArrayList<GameInfo> games = new ArrayList<>();

        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4;
        SharedPreferences prefs = context.getSharedPreferences("appsConfig", mode);
        String config = prefs.getString("rminfo", "");

        try {
            JSONObject json = new JSONObject(config);
            JSONArray jsonArray = json.optJSONArray("rminfo");

            JSONArray filtered = new JSONArray();
            // Keeps the items whose pkg is in orderedPackages, in that array's order; when none
            // match, the whole array is used below.
            for (int i = 0; i < packages.length; i++) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject item = jsonArray.optJSONObject(j);
                    String pkg = item.optString("pkg");
                    if (packages[i].equals(pkg)) {
                        filtered.put(item);
                    }
                }
            }

            if (filtered.length() > 0) {
                jsonArray = filtered;
            }

            // Cleared only after parsing succeeded, so a parse failure leaves the previous queue.
            pendingPackages.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                String name = item.optString("nm");
                String ic = item.optString("ic");
                String pkg = item.optString("pkg");
                String url = item.optString("url");
                String md5 = item.optString("md5");

                GameInfo game = new GameInfo("" + (name + pkg).hashCode(),
                        null, "0", name, pkg, 1, 1, 0, 1);
                game.downloadUrl = url;
                game.icon = ic;
                game.md5 = md5;
                pendingPackages.add(pkg);
                games.add(game);

                final String iconPath = cachePath + pkg + ".png";

                // Icon sources are tried in order: cacheMap, the cached PNG, the installed app,
                // and finally a default drawable from resources.
                if (cacheMap.containsKey(pkg)) {
                    CachedApp cached = cacheMap.get(pkg);
                    game.appName = cached.appName;
                    if (cached.iconPath != null && new File(cached.iconPath).exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(cached.iconPath);
                        if (bmp != null) {
                            game.iconDrawable = new BitmapDrawable(RecommAdapter.this.context.getResources(), bmp);
                        }
                    }
                } else if (new File(iconPath).exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(iconPath);
                    if (bmp != null) {
                        game.iconDrawable = new BitmapDrawable(bmp);
                    }
                }

                // An installed app supplies name and icon directly and its icon is saved to the
                // cache file on an IO thread. The continue skips the download, since the file is
                // about to be written.
                if (game.iconDrawable == null) {
                    if (PackageHelper.isInstalled(context, pkg)) {
                        final IconEntry entry = PackageHelper.getAppInfo(context, pkg);
                        game.appName = entry.name;
                        game.iconDrawable = entry.icon;
                        ThreadPoolUtil.executeIo(new Runnable() {
                            @Override
                            public void run() {
                                ApkInfoHelper.saveBitmap(ApkInfoHelper.drawableToBitmap(entry.icon), iconPath);
                            }
                        });
                        continue;
                    } else {
                        game.iconDrawable = getDefaultIcon(pkg);
                    }
                }

                // Requests a download only when no cached file exists; downloadIcon checks for the
                // file again.
                if (!new File(iconPath).exists()) {
                    downloadIcon(iconPath, game.icon, game);
                }
            }
        } catch (JSONException e) {
            Log.e("RecommAdapter", e.getMessage() != null ? e.getMessage() : " null");
            Log.e("RecommAdapter", "rminfo:" + config);
        } catch (Throwable e) {
            // ignore
        }

        return games;
    }

    /**
     * Nulling receiver after unregistering makes a second release skip the unregister. All
     * collections are emptied, so a later getGames reseeds everything.
     */
    public synchronized void release(Context context) {
        Log.d("RecommAdapter", "onDestroy: ");
        if (receiver != null && context != null && receiverRegistered) {
            try {
                Log.d("RecommAdapter", "onDestroy: unregister" + this);
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }

        if (installedMap != null) {
            installedMap.clear();
        }
        if (gameList != null) {
            gameList.clear();
        }
        if (pendingGames != null) {
            pendingGames.clear();
        }
        if (recommGames != null) {
            recommGames.clear();
        }
        if (pendingPackages != null) {
            pendingPackages.clear();
        }
        if (addedPackages != null) {
            addedPackages.clear();
        }
        if (cacheMap != null) {
            cacheMap.clear();
        }
    }

    /**
     * Reloads installed data on every call; the initialized flag only records that at least one
     * refresh ran.
     */
    public void refresh(Context context) {
        reloadInstalled(context);
        if (initialized) {
            return;
        }
        initialized = true;
    }

    /**
     * Builds the dialog once from resources looked up by name and reuses it until dismissProgress
     * nulls the field. Back presses are consumed and outside touches ignored, so only message 1
     * closes it.
     */
    public void showProgressDialog(Context context) {
        if (progressDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutId = context.getResources().getIdentifier(
                    "custom_progress_dialog", "layout", context.getPackageName());
            View layout = inflater.inflate(layoutId, null, false);

            int linearId = context.getResources().getIdentifier(
                    "custom_progress_dialog_layout01", "id", context.getPackageName());
            ImageView iv = (ImageView) layout.findViewById(context.getResources().getIdentifier(
                    "custom_progress_dialog_img", "id", context.getPackageName()));

            int iconId = context.getResources().getIdentifier("spinner", "drawable", context.getPackageName());
            iv.setImageDrawable(context.getResources().getDrawable(iconId));

            int animId = context.getResources().getIdentifier(
                    "progress_animator", "anim", context.getPackageName());
            Animation anim = AnimationUtils.loadAnimation(context, animId);
            iv.startAnimation(anim);

            TextView progressNote = (TextView) layout.findViewById(context.getResources().getIdentifier(
                    "progress_note", "id", context.getPackageName()));
            int noteId = context.getResources().getIdentifier("adding", "string", context.getPackageName());
            progressNote.setText(noteId);

            int transparentId = context.getResources().getIdentifier(
                    "custom_dialog_theme", "style", context.getPackageName());
            progressDialog = new Dialog(context, transparentId);

            int bgId = context.getResources().getIdentifier(
                    "dialog_transparent_bg", "drawable", context.getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(bgId));

            progressDialog.setContentView(layout);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            LinearLayout moreInfoLayout = (LinearLayout) layout.findViewById(context.getResources().getIdentifier(
                    "ll_more_info", "id", context.getPackageName()));
            ImageView moreInfoImage = (ImageView) layout.findViewById(context.getResources().getIdentifier(
                    "iv_more_info", "id", context.getPackageName()));
        }

        // Calling this again while the dialog is visible does nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Per-package metadata read from cacheMap; loadGames reads type into a local variable only.
     */
    class CachedApp {
        public String packageName;
        public String appName;
        public int versionCode;
        public String versionName;
        public String iconPath;
        public int type;
    }

    /**
     * Dispatcher for the message codes used across this class, running on the main looper set in
     * init.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Code 0 runs refresh on the main thread.
                case 0:
                    refresh(context);
                    break;
                // End of an add. The dialog is closed, refreshPending is set so any running load
                // aborts, installed data is reloaded off the main thread, and arg1 selects the
                // success or failure toast. Only on success does notifyRefresh reload and
                // broadcast.
                case 1:
                    dismissProgress();
                    refreshPending = true;
                    new Thread() {
                        public void run() {
                            reloadInstalled(context);
                            handler.sendEmptyMessage(2);
                        }
                    }.start();

                    int resId = context.getResources().getIdentifier(
                            message.arg1 == 0 ? "add_success" : "add_fail",
                            "string", context.getPackageName());
                    String msg = context.getResources().getString(resId);

                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();

                    if (message.arg1 == 0) {
                        notifyRefresh();
                    }
                    break;
                // Code 2 only resets progressCount; the local variable is not read.
                case 2:
                    progressCount = 0;
                    boolean wasRefreshing = refreshPending;
                    break;
                // While isGameRunning reports the stored process alive, the message re-posts
                // itself every 10 seconds with the same obj. Once it does not, or obj is null,
                // message 1 follows 500 ms later with arg1 0.
                case 3:
                    if (message.obj == null || !isGameRunning((String) message.obj)) {
                        handler.sendEmptyMessageDelayed(1, 500L);
                    } else {
                        Message retry = handler.obtainMessage(3);
                        retry.obj = message.obj;
                        handler.sendMessageDelayed(retry, 10000L);
                    }
                    break;
                case 4:
                    // A positive arg1 is a progress count and clears refreshPending. arg1 0 is the
                    // abort signal from loadGames and clears gameList unless a later load has
                    // already finished.
                    progressCount = message.arg1;
                    if (message.arg1 > 0) {
                        refreshPending = false;
                    } else {
                        synchronized (RecommAdapter.this) {
                            if (refreshPending) {
                                gameList.clear();
                            }
                        }
                    }
                    break;
                // Code 5 shows obj as a toast when obj is a non-null String.
                case 5:
                    String text = (String) message.obj;
                    if (text != null) {
                        Toast.makeText(context, text, 500).show();
                    }
                    break;
                // Code 6 reloads recommendations from the stored config or the defaults.
                case 6:
                    reloadGames(context);
                    break;
                // Code 7 deletes the tmpSyncFile under the app's data directory, ignoring any
                // failure, then starts an add for the GameInfo in obj.
                case 7:
                    try {
                        new File("/data/data/" + context.getPackageName() + "/tmpSyncFile").delete();
                    } catch (Exception e) {
                        // ignore
                    }
                    GameInfo game = (GameInfo) message.obj;
                    addShortcut(game, context);
                    break;
            }
        }
    }
}
