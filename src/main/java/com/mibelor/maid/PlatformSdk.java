package com.mibelor.maid;

import static android.content.Context.MODE_MULTI_PROCESS;
import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.mibelor.maid.main.KilledAppChecker;
import com.mibelor.maid.main.AppConfigCache;
import com.mibelor.maid.main.AppFilterUtils;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.BackgroundCleaner;
import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.FlagInitializer;
import com.mibelor.maid.main.HomeOrBackNotification;
import com.mibelor.maid.main.LoginSdkChecker;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.ParamBuilder;
import com.mibelor.maid.main.PermissionRequester;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.ProcessMonitor;
import com.mibelor.maid.main.RestoreUtils;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.model.AnimationManager;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.guide.NotificationGuide;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single entry point that routes each app operation either to the in-process PluginManager or, for
 * uids above 0 owned by an ext package, to that package through intents. Static fields hold state
 * shared by all callers.
 */
public class PlatformSdk implements ServiceConnection, SdkApi {
    private static PlatformSdk instance;

    private final String[] gmsPackages = {
            "com.google.android.gms",
            "com.google.android.play.games",
            "com.android.vending"
    };
    private static String TAG = "PlatSdk";
    /**
     * -1 means not loaded yet; it is filled from "user_max" or a directory scan.
     */
    public static int maxUid = -1;
    /**
     * Keyed by "pkg_uid"; filled by setRunningList for apps running in ext packages.
     */
    public static Map<String, Boolean> runningMap = new HashMap<>();
    public static Map<String, Long> memoryMap = new HashMap<>();
    private static Context appContext;
    private AppListApi downloader;
    private PluginManager vmService;
    /**
     * Set by launches that do not come from ShortcutActivity; nothing here resets it.
     */
    public static boolean inSdkCall = false;
    /**
     * Read and reset by the next makeAppCacheNew call in a uid above 0.
     */
    public boolean isNewSpace = false;
    /**
     * Set during a retried launch of an isolated-directory apk and cleared after every launch.
     */
    public boolean pendingRestart = false;
    public static final HashMap<String, String> pluginNameMap = new HashMap<>();
    /**
     * One-shot marker consumed by the next matching makeAppCacheNew call.
     */
    public static String lastSwitchPkg = null;
    public static int lastSwitchUid = 0;

    private boolean verboseLog = false;
    /**
     * Entries are "pkg_uid", oldest first.
     */
    private ArrayList<String> recentTaskList = new ArrayList<>();

    private PlatformSdk() {
    }

    public static boolean debugMode;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    //计算包列表的内存
    private float sumMemoryOfPkgs(ArrayList<String> pkgs, int uid, float memCount) {
        SparseArray<HashMap> sparseArray = PluginManager.getInstance().getProcessMemory(uid);
        for (int i = 0; i < sparseArray.size(); i++) {
            HashMap hashMap = sparseArray.get(sparseArray.keyAt(i));
            String pkg = hashMap.get("pkg").toString();
            String pss = hashMap.get("pss").toString();
            Log.d(TAG, "getMemoryCountOfPkgs: " + pkg + "\t" + pss);
            if (pkgs.contains(pkg)) {
                Log.d(TAG, "getMemoryCountOfPkgs: " + pss);
                try {
                    float pssSum = Float.parseFloat(pss) / 1024F;
                    memCount += pssSum;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return memCount;
    }

    /**
     * 获取最大的空间uid
     *
     * @param context
     * @return
     */
    public static int getMaxUid(Context context) {
        Log.d(TAG, "getMaxUid: start");
        // MODE_MULTI_PROCESS, from Honeycomb on, makes a fresh getSharedPreferences call see
        // values written by other processes.
        SharedPreferences sp = context.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        // A missing or negative "user_max" means no value was saved yet. The directories are then
        // scanned once and the result is stored.
        maxUid = sp.getInt("user_max", -1);
        //未保存时扫描目录获取
        if (maxUid < 0) {
            maxUid = getDefaultMaxUid(context);
            //保存起来
            sp.edit().putInt("user_max", maxUid).apply();
        }
        Log.d(TAG, String.format("PlatSdk/getMaxUid:thread(%s) maxUid(%s)", Thread.currentThread().getName(), maxUid));
        Log.d(TAG, "getMaxUid: end");
        return maxUid;
    }

    //通过路径获取最大的多开数量
    private static int getMaxUidFromDirs(Context context, boolean isLegal) {
        String configPath = VersionManager.getInstance().getBasePath(context, isLegal) + "game_res" + File.separator + "3rd" + File.separator +  "config";
        File config = new File(configPath);
        int max = 0;
        if (config.exists()) {
            File[] files = config.listFiles();
            if (files != null) {
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    if (path != null) {
                        int index = path.lastIndexOf("app_list");
                        // At least two characters must follow "app_list" (index below length minus
                        // 9), so a one-character suffix such as "app_list5" is skipped.
                        if (index > 0 && index < path.length() - 9) {
                            path = path.substring(index + 8, path.length());
                            // Everything but digits is stripped before parsing. Example: suffix
                            // "_12.cfg" gives 12, while a suffix with no digits fails to parse and
                            // is skipped.
                            path = digitsOnly(path);
                            int curr = 0;
                            try {
                                curr = Integer.parseInt(path);
                            } catch (Exception e) { //不是数字跳过
                                continue;
                            }
                            if (curr > max) {
                                max = curr;
                            }
                        }
                    }
                }
            }
        }
        Log.d(TAG, "max:" + max);
        // Overwrites the static maxUid as a side effect. getDefaultMaxUid calls this twice, so
        // maxUid briefly holds the second scan's value.
        maxUid = max;
        return maxUid;
    }

    /**
     * Returns a file Uri for dst_path, or null on any failure. An existing file at dst_path is
     * overwritten.
     */
    private Uri copyUriToFile(Context context, Uri uri, String dst_path) {
        InputStream input = null;
        BufferedInputStream binput = null;
        BufferedOutputStream boutput = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            binput = new BufferedInputStream(input);
            output = new FileOutputStream(dst_path);
            boutput = new BufferedOutputStream(output);
            //do copying
            byte[] buf = new byte[1024];
            int read;
            while ((read = input.read(buf, 0, 1024)) != -1) {
                boutput.write(buf, 0, read);
            }
            boutput.flush();
            Uri new_uri = Uri.fromFile(new File(dst_path));
            return new_uri;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (boutput != null) {
                    boutput.close();
                }
                if (binput != null) {
                    binput.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    private void handleMultiSp(Context context, int type, String pkg, int uid, String extPkg) {
        if (verboseLog) {
            Log.d(TAG, "handleMultiSp: type = " + type + ", pkg = " + pkg + ", uid = " + uid +",ffhPkg = " + extPkg);
        }
        String srcPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        // A missing ext package falls back to the default stored under "pkg".
        if (extPkg == null || TextUtils.isEmpty(extPkg)) {
            extPkg = srcPkg;
        }
        Log.d(TAG, "handleMultiSp: ffhPkg = " + extPkg);
        boolean isExtPkg = TextUtils.equals(srcPkg, extPkg);
        if (verboseLog) {
            Log.d(TAG, "handleMultiSp: isExtPkg=" + isExtPkg + ", extPkg=" + srcPkg);
        }
        // Only types 1 (install) and 3 (uninstall) change the bookkeeping. Other types do nothing
        // here.
        if (type == 1 || type == 3) {
            int count = ApkInfoHelper.getCurrentCountInEngine(context, extPkg);
            // "multi_user_<uid>" counts the apps added to that uid. The ext app count counts the
            // uids that hold at least one app.
            String keyUid = "multi_user_" + uid;
            int mcount = PrefsUtil.getInt(context, "ext_app_info", keyUid, 0);//获取UID下应用装的APP数量
            if (type == 3) {//卸载
                if (verboseLog) {
                    boolean bvalue = PrefsUtil.getBoolean(context, "ext_app_info", pkg + "_" + uid + "_added", false);
                    Log.d(TAG, "handleMultiSp: 1remove added = " + bvalue);
                }
                PrefsUtil.remove(context, "ext_app_info", pkg + "_" + uid);
                PrefsUtil.remove(context, "ext_app_info", pkg + "_" + uid + "_added");
                if (verboseLog) {
                    boolean bvalue = PrefsUtil.getBoolean(context, "ext_app_info", pkg + "_" + uid + "_added", false);
                    Log.d(TAG, "handleMultiSp:2 remove added = " + bvalue);
                }
                mcount--;
                if (verboseLog) {
                    Log.d(TAG, "handleMultiSp: mcount = " + mcount);
                }
                // When a uid loses its last app its key is dropped and the ext count drops by one.
                // Example: ext count 2, uid 3 had 1 app, uninstall gives ext count 1.
                if (mcount <= 0) {
                    PrefsUtil.remove(context, "ext_app_info", keyUid);
                    count--;
                } else {
                    PrefsUtil.putInt(context, "ext_app_info", keyUid, mcount);
                }
                // Records go to the local list when the ext package is the stored default or no
                // default exists, and to that package's own list otherwise.
                if (isExtPkg || TextUtils.isEmpty(srcPkg)) {
                    VersionManager.getInstance().removeLocalRecord(context, pkg, uid);
                } else {
                    VersionManager.getInstance().removeExtRecord(context, pkg, uid, extPkg);
                }
            } else {//安装
                // The first app in a uid adds one to the ext count.
                if (mcount == 0) {
                    count++;
                }
                if (verboseLog) {
                    Log.d(TAG, "handleMultiSp: currentCount = " + count);
                }
                boolean alreadyAdded = PrefsUtil.getBoolean(context, "ext_app_info", pkg + "_" + uid + "_added", false);
                Log.d(TAG, "handleMultiSp: added = " + alreadyAdded);
                // The "_added" flag makes a repeated install for the same pkg and uid a no-op, so
                // mcount is raised only once.
                if (!alreadyAdded) {
                    PrefsUtil.putBoolean(context, "ext_app_info", pkg + "_" + uid + "_added", true);
                    if (isExtPkg || TextUtils.isEmpty(srcPkg)) {
                        VersionManager.getInstance().addLocalRecord(context, pkg, uid);
                    } else {
                        VersionManager.getInstance().addExtRecord(context, pkg, uid, extPkg);
                    }
                    PrefsUtil.putInt(context, "ext_app_info", keyUid, mcount + 1);
                }
            }
            if (verboseLog) {
                Log.d(TAG, "handleMultiSp: currentCount=" + count);
            }
            // The stored ext count is clamped at 0, since uninstalls can drive it negative.
            ApkInfoHelper.setCurrentCountInEngine(context, extPkg, count < 0 ? 0 : count);
        }
    }

    private void installIllegalPlugin(Context context, int uid, String pkg, PluginManager pm) {
        ApkInfoHelper apkInfoHelper = ApkInfoHelper.getInstance();
        apkInfoHelper.setContext(context);
        String hasIllegalStr = apkInfoHelper.getCurrentVersion("illegal");
        // The plugin is installed for WeChat, or for non-StubShell apps when the "illegal" plugin
        // value is numeric and above 4.
        if ((TextUtils.isDigitsOnly(hasIllegalStr) && Integer.valueOf(hasIllegalStr) > 4
                && !isDualAppPkg(context, pkg))
                || TextUtils.equals("com.tencent.mm", pkg)) {
            String currentPluginKey = "current_plugin_path_" + "illegal";
            SharedPreferences sp = context.getSharedPreferences("feature_all", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
            String currentPluginPath = sp.getString(currentPluginKey, null);
            String flagKey = "illegal" + "_" + "flag";
            int flag = sp.getInt(flagKey, 0);
            String cpuStr = Build.CPU_ABI;
            String cpuStrraw = VersionManager.getSystemProperty("ro.product.cpu.abi");
            boolean isX86 = false;
            if ((cpuStr != null && cpuStr.contains("x86"))
                    || (cpuStrraw != null && cpuStrraw.contains("x86"))) {
                isX86 = true;
            }
            Log.d(TAG, "installPlugin: " + flag + "\t" + currentPluginPath + "\t" + "illegal");
            // Needs bit 0 of "illegal_flag" and a CPU that reports x86 neither in Build.CPU_ABI
            // nor in the system property.
            if (!isX86 && (flag & 1) == 1) {
                if (currentPluginPath != null && new File(currentPluginPath).exists()) {
                    int install = pm.installPlugin(uid, pkg, currentPluginPath, 2);
                    Log.d(TAG, "installPlugin install = " + install);
                } else {
                    Log.d(TAG, "installPlugin not exits");
                }
            }
        } else {
            Log.d(TAG, "installPlugin: " + hasIllegalStr + "\t" + pkg);
        }
    }

    private void callMultiAction(Context context, int type, String path, String pkg, int uid) {
        callMultiAction(context, type, path, pkg, uid, false);
    }

    private void callMultiAction(Context context, int type, String path, String pkg, int uid, boolean preStart) {
        callMultiAction(context, type, path, pkg, uid, preStart, null);
    }

    private void killRunningApps(Context context, List<String> recentTaskList, float memCount) {
        try {
            if (hasEnoughMemory(context)) {
                return;
            }
            int maxUid = getMaxUid(context);
            for (int i = 0; i < maxUid + 1; i++) {
                List<ActivityManager.RunningAppProcessInfo> processes = getVmService(context).getRunningProcesses(i);
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                        String ppkg = appProcess != null ? appProcess.processName : null;
                        // A process name such as "pkg:remote" is cut back to "pkg" so subprocesses
                        // are matched to their package.
                        int pos = ppkg != null ? ppkg.lastIndexOf(":") : -1;
                        if (pos > 0) {
                            ppkg = ppkg.substring(0, pos);
                        }
                        if (ppkg != null) {
                            boolean hasInRecent = false;
                            for (String recent : recentTaskList) {
                                String ppk = ppkg + "_" + i;
                                if (ppk.equals(recent)) {
                                    hasInRecent = true;
                                    break;
                                }
                            }
                            if (!hasInRecent) {
                                ArrayList<String> pkgs = new ArrayList<>(1);
                                pkgs.add(ppkg);
                                // sumMemoryOfPkgs already includes memCount in its result.
                                memCount = sumMemoryOfPkgs(pkgs, i, memCount);
                                Log.d(TAG, "forceStopAllNoTop forceStopAll stop ppkg = " + ppkg + "\t" + memCount);
                                getVmService(context).forceStop(i, ppkg);
                                //更新程序队列
                                updateRecentList(ppkg, 1, i);
                                // This break leaves only the current uid's process loop. Later
                                // uids are still scanned, and each stops after its first kill
                                // because memCount stays at 50 or more.
                                if (memCount >= 50) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: children go first so the directory is empty when deleted. Unreadable
     * directories are only attempted.
     */
    private void deleteRecursively(File folder) {
        if (!folder.isFile()) {
            File[] subs = folder.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    deleteRecursively(sub);
                }
            }
        }
        folder.delete();
    }

    /**
     * Copies through a 64 KB direct buffer; an existing destination is truncated. Copy errors are
     * swallowed, while errors from closing still propagate.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel in = null, out = null;
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            in = inputStream.getChannel();
            out = outputStream.getChannel();
            ByteBuffer buf = ByteBuffer.allocateDirect(64 * 1024);
            while (in.read(buf) > 0) {
                buf.flip();
                out.write(buf);
                buf.clear();
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                // Forces the written data to storage before the channel is closed.
                out.force(true);
                out.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                FileDescriptor fd = outputStream.getFD();
                if (fd != null) {
                    fd.sync();
                }
                outputStream.close();
            }
        }
    }

    /**
     * Only direct children are matched, and by substring, so any child whose path contains
     * exceptPath is kept. The final delete fails quietly while a kept child remains.
     */
    private void deleteExcept(File folder, String exceptPath) {
        if (folder.isFile()) {
            String path = folder.getAbsolutePath();
            if (path.contains(exceptPath)) {
                return;
            }
        } else {
            File[] subs = folder.listFiles();
            if (subs != null) {
                for (int i = 0, len = subs.length; i < len; i++) {
                    if (!subs[i].getAbsolutePath().contains(exceptPath)) {
                        deleteRecursively(subs[i]);
                    }
                }
            }
        }
        folder.delete();
    }

    /**
     * path must lie under srcRoot. Its remainder is appended to dstRoot. Example: srcRoot
     * "/sd/bk/p/", file "/sd/bk/p/a/b", dstRoot "/data/x/" gives "/data/x/a/b".
     */
    private void copyDirTree(File path, String dstRoot, String srcRoot, String ignorePath) {
        if (path.isFile()) {
            try {
                String dstPath = dstRoot + path.getAbsolutePath().substring(srcRoot.length());
                (new File(dstPath)).getParentFile().mkdirs();
                File dstFile = new File(dstPath);
                if (dstFile.exists() && dstFile.isFile()) {
                    dstFile.delete();
                }
                copyFile(path, new File(dstPath));
            } catch (IOException e1) {
            }
        } else {
            // ignorePath is honoured only when the destination is under the data directory, and it
            // skips just the directory equal to srcRoot plus ignorePath.
            if (ignorePath != null && dstRoot.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                String path2 = path.getAbsolutePath();
                if (path2.equals(srcRoot + ignorePath)) return;
            }
            File[] subs = path.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    copyDirTree(sub, dstRoot, srcRoot, ignorePath);
                }
            }
        }
    }

    /**
     * exceptPath filters only at the top level. Subdirectories are copied in full through
     * copyDirTree.
     */
    private void copyDirTreeExcept(File path, String dstRoot, String srcRoot, String exceptPath, String ignorePath) {
        if (path.isFile()) {
            try {
                String path2 = path.getAbsolutePath();
                if (!path2.contains(exceptPath)) {
                    String dstPath = dstRoot + path.getAbsolutePath().substring(srcRoot.length());
                    (new File(dstPath)).getParentFile().mkdirs();
                    File dstFile = new File(dstPath);
                    if (dstFile.exists() && dstFile.isFile()) {
                        dstFile.delete();
                    }
                    copyFile(path, new File(dstPath));
                }
            } catch (IOException e1) {
            }
        } else {
            if (ignorePath != null && dstRoot.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                String path2 = path.getAbsolutePath();
                if (path2.equals(srcRoot + ignorePath)) return;
            }
            File[] subs = path.listFiles();
            if (subs != null) {
                for (int i = 0, len = subs.length; i < len; i++) {
                    if (!subs[i].getAbsolutePath().contains(exceptPath)) {
                        copyDirTree(subs[i], dstRoot, srcRoot, ignorePath);
                    }
                }
            }
        }
    }

    private void updateRecentList(String pkg, int opCode, int c) {
        switch (opCode) {
            case 0: {
                int idx = 0;
                for (; idx < recentTaskList.size(); idx++) {
                    String ppk = recentTaskList.get(idx);
                    int pos = ppk != null ? ppk.lastIndexOf("_") : -1;
                    int cuid = -1;
                    if (pos > 0 && pos < ppk.length() - 1) {
                        try {
                            // Everything after the last underscore is the uid. On a parse failure
                            // cuid stays -1 and the suffix is kept.
                            cuid = Integer.parseInt(ppk.substring(pos + 1));
                            ppk = ppk.substring(0, pos);
                        } catch (Exception e) {
                        }
                    }
                    if (pkg.equals(ppk) && cuid == c) {
                        recentTaskList.remove(idx);
                        break;
                    }
                }
                // Opcode 0 moves "pkg_uid" to the end, so the list runs from least to most
                // recently launched. Opcode 1 only removes the entry.
                recentTaskList.add(pkg + "_" + c);
                break;
            }
            case 1: {
                int idx = 0;
                for (; idx < recentTaskList.size(); idx++) {
                    String ppk = recentTaskList.get(idx);
                    int pos = ppk != null ? ppk.lastIndexOf("_") : -1;
                    int cuid = -1;
                    if (pos > 0 && pos < ppk.length() - 1) {
                        try {
                            cuid = Integer.parseInt(ppk.substring(pos + 1));
                            ppk = ppk.substring(0, pos);
                        } catch (Exception e) {
                        }
                    }
                    if (pkg.equals(ppk) && cuid == c) {
                        recentTaskList.remove(idx);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Always returns true. It records the add, tells the ext package unless multi says the caller
     * already did, and raises user_max when uid is new.
     */
    private boolean handleMultiCfg(Context context, String path, int uid, String pkg, boolean anissusPatch, boolean multi, String extPkg) {
        if (verboseLog) {
            Log.d(TAG, "handleMultiCfg: apkPath = " + path + ", uid = " + uid + ", pkg = " + pkg + ", enabled = " + anissusPatch);
        }
        EventTracker.getInstance().newEvent().desc("添加应用成功").id(4000)
                .params(ParamBuilder.instance().create().put("pkg", pkg).put("uid", "" + uid).build()).send(context);
        removeRunningRecord(pkg, uid);
        if (!multi) {
            callMultiAction(context, 1, path, pkg, uid, false, extPkg);
        }
        try {
            // The global "enabled" value is set only when the caller did not report it already on.
            if (!anissusPatch) {
                if (VersionManager.getInstance().needsGms(context, pkg)) {
                    PrefsUtil.putInt(context, "ext_app_info", pkg + "_enabled", 1);
                }
                PrefsUtil.putInt(context, "ext_app_info", "enabled", 1);
            }
            PrefsUtil.putBoolean(context, "ext_app_info", pkg + "_" + uid, true);
            SharedPreferences sp = context.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
            int max = 0;
            if (maxUid < 0) {
                maxUid = sp.getInt("user_max", -1);
                max = maxUid;
                if (maxUid < 0) {
                    maxUid = getDefaultMaxUid(context);
                    max = maxUid;
                }
            } else {
                max = maxUid;
            }
            if (uid > max) {
                // commit is synchronous so other processes reading "user_max" see the new value at
                // once.
                sp.edit().putInt("user_max", uid).commit();
                maxUid = uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //判断是否是StubShell应用
    public static boolean isStubShellApp(ApplicationInfo applicationInfo) {
        if (applicationInfo.className != null && applicationInfo.className.startsWith("com.tencent.StubShell.TxAppEntry")) {
            return true;
        } else {
            return false;
        }
    }

    //是否有其他的应用在队列
    private boolean hasOtherRecentPkg(String ppk, String pkg, int uid) {
        if (ppk != null && pkg != null) {
            int size = recentTaskList.size();
            for (int i = 0; i < size; i++) {
                String pk = recentTaskList.get(i);
                int cuid = -1;
                int pos = pk != null ? pk.lastIndexOf("_") : -1;
                if (pos > 0 && pos < pk.length() - 1) {
                    try {
                        cuid = Integer.parseInt(pk.substring(pos + 1));
                        pk = pk.substring(0, pos);
                    } catch (Exception e) {
                    }
                }
                // True only when an entry with ppk's package and uid exists and ppk is not the app
                // being launched. Processes absent from the list are therefore spared.
                if (!ppk.equals(pkg) && ppk.equals(pk) && uid == cuid) {
                    return true;
                }
            }
            // An empty recent list returns true, so with no history every process is eligible to
            // be stopped by forceStopAllExceptTop.
            if (size == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The map is filled on first use. Unknown or null packages give null.
     */
    public static String getPluginName(String pkg) {
        if (pluginNameMap.isEmpty()) {
            pluginNameMap.put("com.galtenor.packageplugin", "plugin");
            pluginNameMap.put("com.plugin.check.illegal", "illegal");
        }
        return pkg == null ? null : pluginNameMap.get(pkg);
    }

    //华为8.0以上打开微信的空间数达到上限时弹窗提示
    private boolean showWechatNotice(final Context context, final String apkPath, final String pkg, final int uid, final boolean withPlugin) {
        if (!"com.tencent.mm".equals(pkg)
                || !"huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        boolean closeNotice = PrefsUtil.getBoolean(context, "app_splash_sp_file", "close_notice", false);
        if (closeNotice) {
            return false;
        }
        Set<Integer> openedWxUids = getOpenedWxUids(context);
        //少于15个不弹窗
        if (openedWxUids.size() < 15) {
            return false;
        }
        String tip = ResourceUtil.getString(context, "notice_startapp_limit");
        String confirm = ResourceUtil.getString(context, "go_on");
        String cancel = ResourceUtil.getString(context, "chose_cancel");

        AnimationManager.getInstance().stop();
        LaunchWindowAnimation.getInstance().setLaunchStatus(false);
        ConfirmDialogHelper.createNoticeDialogWithOptions(context, true, tip, false, cancel, confirm, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dialog.dismiss();
                startAppNew(context, apkPath, pkg, uid, withPlugin, true);
            }
        }, true, new ConfirmDialogHelper.CheckChangeListener() {
            @Override
            public void onCheckChanged(boolean enable) {
                // Any change of the checkbox, checked or unchecked, turns the notice off for good.
                PrefsUtil.putBoolean(context, "app_splash_sp_file", "close_notice", true);
            }
        }).show();
        return true;
    }

    private boolean startAppInternal(final Context context, String apkPath, final String pkg, final int uid, final boolean withPlugin, boolean ignoreLimit) {
        boolean checkImportGms = uid == 0 && !TextUtils.isEmpty(apkPath) && apkPath.contains("dygameres.apps");
        if (!TextUtils.isEmpty(apkPath) && apkPath.contains(ArmAppManager.getInnerApkParentPath(context, pkg))) {
            checkImportGms = true;
        }
        Log.d(TAG, "originStartAppNew: " + checkImportGms + ", " + apkPath);
        boolean updatePath;
        boolean fsUpdatePath;
        String packagePath;
        boolean standby;
        // Apk under the isolated directory: use it if the file exists. Otherwise fall back to the
        // isolated apk path and flag it for a record update and standby install.
        if (checkImportGms && apkPath != null && apkPath.startsWith(ArmAppManager.getInnerApkParentPath(context, pkg))) {
            packagePath = ArmAppManager.getInnerApkPath(context, pkg);
            if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                packagePath = apkPath;
                updatePath = false;
                standby = false;
            } else {
                Log.d(TAG, "originStartAppNew: " + (new File(apkPath).exists()));
                updatePath = true;
                standby = true;
            }
            fsUpdatePath = false;
        } else if (!checkImportGms) {
            // Ordinary launch: the stored apk path of pkg is the reference. A missing given file
            // means a record update; a different existing file also means a reinstall in the
            // worker thread.
            packagePath = ApkInfoHelper.getInstance().getInstalledApkPath(pkg);
            if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
                updatePath = true;
                standby = false;
                fsUpdatePath = false;
            } else if (!TextUtils.equals(packagePath, apkPath)) {
                updatePath = true;
                standby = false;
                fsUpdatePath = true;
            } else {
                packagePath = apkPath;
                updatePath = false;
                standby = false;
                fsUpdatePath = false;
            }
        } else {
            packagePath = apkPath;
            updatePath = false;
            standby = false;
            fsUpdatePath = false;
        }
        Log.d(TAG, "startAppNew: updatePath = " + updatePath + ", apkPath = " + packagePath + ", " + standby);
        if (TextUtils.isEmpty(packagePath)) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports the ABI and version of WeChat once the main queue is idle. Returning
                // false removes the handler, so it runs once per launch.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        String wxPkg = "com.tencent.mm";
                        boolean is64 = ArmAppManager.isArmAppInstalled(context, wxPkg);
                        int wxVerCode = ApkInfoHelper.getInstalledVersionCode(context, wxPkg);
                        String wxParams = ParamBuilder.instance().create()
                                .put("wxAbi", is64 ? 64 : 32)
                                .put("wxVerCode", wxVerCode)
                                .build();
                        EventTracker.getInstance().newEvent().desc("微信启动时的ABI").id(81000).priority(10).content(wxParams).sendNow(context);
                        return false;
                    }
                });
            }
        });
        // Points the stored app record at the resolved path so later launches find it without the
        // fallback.
        if (packagePath != null && new File(packagePath).exists() && updatePath) {
            Map<String, String> map = new HashMap<>();
            map.put("savepath", packagePath);
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.load(appContext);
            versionManager.updateApp("", pkg, map, versionManager.getUserSpace(uid));
        }
        boolean fileExits = new File(packagePath).exists();
        Log.d(TAG, "startAppNew: " + fileExits + ", path = " + packagePath);
        // A shown limit dialog aborts this call. Its confirm button relaunches with ignoreLimit
        // true so the dialog is not shown again.
        if (!ignoreLimit && showWechatNotice(context, packagePath, pkg, uid, withPlugin)) {
            return false;
        }
        if (!PrefsUtil.getBoolean(context, "app_use_time_file", "app_launch", false)) {
            PrefsUtil.putBoolean(context, "app_use_time_file", "app_launch", true);
        }

        if (!PrefsUtil.getBoolean(context, "sundry_config", "key_show_check", false)
                && "com.tencent.mm".equals(pkg) && !checkImportGms) {
            PrefsUtil.putBoolean(context, "sundry_config", "key_show_check", true);
            //发送刷新广播
            Intent intent = new Intent(context.getPackageName() + ".action.refresh_wechat_clean_icon");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        if (GlobalConfig.isRealStyle(context)
                && !VipManager.isVip(context)
                && ShareUtil.getInstance().getMultiFreeTrialStatus(context) == 1
                && !PrefsUtil.getBoolean(context, "about_one_more_icon", "is_show_one_more_icon_pkg_" + pkg, false)) {
            PrefsUtil.putBoolean(context, "about_one_more_icon", "is_show_one_more_icon_pkg_" + pkg, true);
            //发送刷新广播
            Intent intent = new Intent(context.getPackageName() + VersionManager.REFRESH_ACTION);
            intent.putExtra("type", VersionManager.REFRESH_TYPE);
            intent.putExtra("refreshtype", 12);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        ProcessMonitor.setEnabled(true);
        boolean iskhk = ApkInfoHelper.isReportEnabled(context);
        String khkPkg;
        if (iskhk) {
            khkPkg = pkg;
            if (khkPkg == null || khkPkg.length() == 0) {
                khkPkg = getPkgFromApk(context, packagePath);
            }
            if (!TextUtils.equals(khkPkg, "com.tencent.mm")) {
                EventTracker.getInstance().newEvent().type(139, true).id(uid + 1).build().send(context);
            }
            if (!PrefsUtil.getBoolean(context, "app_use_time_file", "app_switch_multi_to_com_wechat", false)
                    && TextUtils.equals(khkPkg, "com.tencent.mm") && uid == 0) {
                int maxUid = getMaxUid(context);
                for (int i = 0; i <= maxUid; i++) {
                    boolean exists = VersionManager.getInstance().isExtApp(context, khkPkg, i);
                    if (exists) {
                        PrefsUtil.putBoolean(context, "app_use_time_file", "app_switch_multi_to_com_wechat", true);
                        EventTracker.getInstance().newEvent().desc("从防封号微信切换到普通微信").id(23000).build().send(context);
                        break;
                    }
                }
            }
        } else {
            khkPkg = pkg;
        }
        final String finalKhkPkg = khkPkg == null || khkPkg.length() == 0 ? getPkgFromApk(context, packagePath) : khkPkg;

        EventTracker.getInstance().newEvent().type(147).id(2)
                .content("" + finalKhkPkg).send(context);

        boolean res;
        Log.d(TAG, "plu startAppNew: " + withPlugin);
        boolean allowFc = false;
        if (AppConfigCache.needForceScreen(context, finalKhkPkg)) {
            allowFc = PluginManager.getInstance().updatePackageCapFlag(uid, finalKhkPkg, 4294967296L, false);
            Log.d(TAG, "enable originStartAppNew: updatePackageCapFl = " + allowFc + ", " + finalKhkPkg);
        } else {
            allowFc = PluginManager.getInstance().updatePackageCapFlag(uid, finalKhkPkg, 4294967296L, true);
            Log.d(TAG, "disable originStartAppNew: updatePackageCapFl = " + allowFc + ", " + finalKhkPkg);
        }
        // Apps in a uid above 0 that belong to an ext package are launched there through
        // callMultiAction type 2 and never reach the local launch below.
        if (uid > 0) {
            String pkgNew = pkg;
            if (pkgNew == null || pkgNew.length() == 0) {
                pkgNew = getPkgFromApk(context, packagePath);
            }
            if (VersionManager.getInstance().isExtApp(context, pkgNew, uid)) {
                if (iskhk && TextUtils.equals(pkgNew, "com.tencent.mm")) {
                    EventTracker.getInstance().newEvent().type(136, true).id(2).build().send(context);
                }

                KilledAppChecker.recordStartDelayed(context, pkgNew, uid);
                reportMultiCount(context, uid);
                callMultiAction(context, 2, packagePath, pkgNew, uid);
                //统计分身启动应用
                if (!PrefsUtil.getBoolean(context, "app_use_time_file", "app_multi_launch2", false)) {
                    PrefsUtil.putBoolean(context, "app_use_time_file", "app_multi_launch2", true);
                }
                return true;
            }
        }

        //统计启动应用
        if (!PrefsUtil.getBoolean(context, "app_use_time_file", "app_launch2", false)) {
            PrefsUtil.putBoolean(context, "app_use_time_file", "app_launch2", true);
        }
        Log.d(TAG, "startApp " + packagePath + ", c = " + uid);
        KilledAppChecker.recordStart(context, pkg);
        try {
            String ppkk = pkg;
            if (ppkk == null || ppkk.length() == 0) {
                ppkk = getPkgFromApk(context, packagePath);
            }
            if (iskhk && TextUtils.equals(ppkk, "com.tencent.mm")) {
                EventTracker.getInstance().newEvent().type(136, true).id(1).build().send(context);
            }
            final String finalPpkk = ppkk;
            final String finalPackagePath = packagePath;
            final boolean finalStandby = standby;
            final boolean finalFsUpdatePath = fsUpdatePath;
            new Thread() {
                @Override
                public void run() {
                    try {
                        PluginManager pm = getVmService(context);
                        pm.ensureBound();
                        if (!pm.isReady()) {
                            Log.d(TAG, "start service not ready");
                            pm.bind(getInstance());
                        }
                        String ppkk = finalPpkk;
                        // Without a package name the apk is parsed, and the launch is dropped
                        // unless that package is installed in uid.
                        if (finalPpkk == null || finalPpkk.length() == 0) {
                            ppkk = getPkgFromApk(context, finalPackagePath);
                            PackageInfo packageInfo = pm.getPackageInfo(uid, ppkk, 0);
                            if (packageInfo == null) {
                                Log.d(TAG, "startAppNew pkg not installed " + ppkk);
                                return;
                            }
                        }

                        Log.d(TAG, "run: fsUpdatePath = " + finalFsUpdatePath + ", standby = " + finalStandby);
                        if (finalFsUpdatePath) {
                            makeAppCacheNew(context, finalPackagePath, finalStandby, uid);
                        }

                        LoginSdkChecker.getInstance().updateLoginSdkPkgs(context, uid);
                        RestoreUtils.getInstance().restore(context);

                        if (TextUtils.equals(ppkk, "cn.quarkblockchain.lianxin") || TextUtils.equals(ppkk, "com.yundongquan.sya")
                                || TextUtils.equals("com.y100824710.zar", ppkk)) {
                            String checkPkg = "com.tencent.mm";
                            PackageInfo pi = getVmService(context).getPackageInfo(uid, checkPkg, 0);
                            if (pi != null && pi.applicationInfo != null
                                    && !TextUtils.isEmpty(pi.applicationInfo.sourceDir)) {
                                File f = new File(pi.applicationInfo.sourceDir);
                                if (f.exists() && !ArmAppManager.hasArm32Flag(ArmAppManager.getApkArchFlags(f))
                                        && !isAppRunningNow(checkPkg, uid)) {
                                    activeMultiApp(context, "com.tencent.mm", uid);
                                }
                            }
                        }

                        if (!withPlugin) {
                            Map<String, Boolean> map = pm.getPlugins(uid, ppkk);
                            if (map != null) {
                                SharedPreferences featureSp = context.getSharedPreferences("feature_all", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                                    String pluginPkg = entry.getKey();
                                    boolean use = entry.getValue().booleanValue();
                                    String defPlugin = getPluginName(pluginPkg);
                                    boolean defEnable = pluginPkg != null && !TextUtils.isEmpty(defPlugin)
                                            && (featureSp.getInt(VersionManager.getFlagKey(defPlugin), 0) & 1) == 1;
                                    // A plugin is disabled when it is in use without its feature
                                    // bit enabled, or whenever the launched app is a StubShell
                                    // app.
                                    if ((use && !defEnable) || isDualAppPkg(context, pkg)) {
                                        pm.setPluginState(uid, ppkk, pluginPkg, 0);
                                        VersionManager.getInstance().disablePlugin(context, ppkk, pluginPkg);
                                        continue;
                                    }
                                    Log.d(TAG, "pluginName: " + defPlugin);
                                }
                            }
                            try {
                                Intent intent = new Intent(context.getPackageName() + ".action.pg");
                                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                                context.startService(intent);
                            } catch (Exception e) {
                            }
                        }

                        SharedPreferences sp = context.getSharedPreferences("gameInfo", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                        String path = finalPackagePath;
                        sp.edit().putString("currentGamePath", path).commit();
                        // Frees memory before the launch. The recent-list update comes after so
                        // the launched app ends up newest and is not stopped.
                        forceStopAllExceptTop(context, ppkk, uid);
                        //更新程序队列
                        updateRecentList(ppkk, 0, uid);
                        Intent startVmIntent = new Intent(Intent.ACTION_MAIN);
                        startVmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startVmIntent.setPackage(ppkk);
                        startVmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ProcessMonitor.onAppStart(ppkk, uid);
                        int sRes = pm.startActivity(uid, startVmIntent);
                        Log.d(TAG, "run: sRes = " + sRes + ", path = " + path);
                        // On a -100 result the app is reinstalled and started once more. Standby
                        // install is used when the path is under the isolated directory. The
                        // failure event fires only if the retry also fails.
                        if (sRes == -100) {
                            if (!pendingRestart && !TextUtils.isEmpty(path)) {
                                if (path.startsWith(ArmAppManager.getInnerApkParentPath(context, ppkk))) {
                                    pendingRestart = true;
                                }
                            }
                            makeAppCacheNew(context, path, pendingRestart, uid);
                            if (pm.startActivity(uid, startVmIntent) != 0) {
                                EventTracker.getInstance().newEvent().desc("启动应用失败").id(7000)
                                        .params(ParamBuilder.instance().create().put("pkg", ppkk).put("uid", "" + uid).build()).send(appContext);
                            }
                        } else {
                            ArmAppManager.setAppFlag(context, ppkk, uid, ArmAppManager.getArchFlags(context, ppkk, path));
                        }
                        // pendingRestart is reset after every launch attempt.
                        pendingRestart = false;
                        final String s = ppkk;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.equals("com.tencent.mm", s)) {
                                    PlatformSdk.this.preStartWx(context, uid);
                                }
                            }
                        }, 1000);
                        markWxOpenedUid(context, finalPpkk, uid);
                        String versionPpkk = null;
                        int value2kb = 0;
                        try {
                            // The version is read from the host PackageManager. A package not
                            // installed on the device leaves versionPpkk null, and the launch is
                            // recorded under the plain package name.
                            PackageInfo pa = context.getPackageManager().getPackageInfo(ppkk, 0);
                            versionPpkk = ppkk + (pa != null ? "/" + pa.versionName : "");
                        } catch (Exception e) {
                        }
                        SharedPreferences cur2Kb = context.getSharedPreferences("platform_apps", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                        if (versionPpkk != null) {
                            value2kb = cur2Kb.getInt(versionPpkk, -1);
                            // A stored 1 for "pkg/version" suppresses recording of this one launch
                            // and is reset to 0.
                            if (value2kb == 1) {
                                cur2Kb.edit().putInt(versionPpkk, 0).commit();
                            }
                        }
                        if (value2kb != 1) {
                            VersionManager.getInstance().recordLaunch(versionPpkk == null ? ppkk : versionPpkk, VersionManager.LAUNCH_TAG);
                            if (ppkk != null && (ppkk.equals("com.tencent.mm") || ppkk.equals("com.tencent.mobileqq"))) {
                                VersionManager.getInstance().onImLaunch();
                            }
                        }

                        reportMultiCount(context, uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent only when the host version code is 397 or higher, even if the launch
                    // above failed.
                    if (VersionUtil.getVersionCode(context) >= 397) {
                        EventTracker.getInstance().newEvent().type(1073741933).id(2).params(finalPpkk).sendNow(context);
                    }
                }
            }.start();
            // true only means the worker thread started. A failed launch inside it is not reported
            // back.
            res = true;
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        if (res && !NotificationGuide.isEnabled(context, context.getPackageName())) {
            NotificationGuide.setEnabled(context, context.getPackageName(), true);
        }
        if (res && !PrefsUtil.getBoolean(context, "check_notification_permission", "huawei_alreadied_app", false)) {
            PrefsUtil.putBoolean(context,"check_notification_permission","huawei_alreadied_app",true);
        }
        return res;
    }

    /**
     * True only when both names start with "com.facebook".
     */
    private boolean isFacebookPkg(String ppk, String pkg) {
        if (ppk == null || pkg == null) {
            return false;
        }
        if (ppk.startsWith("com.facebook") && pkg.startsWith("com.facebook")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the larger of the two scans. Example: 3 from one base path and 5 from the other give
     * 5.
     */
    private static int getDefaultMaxUid(Context context) {
        int o = getMaxUidFromDirs(context, false);
        int s = getMaxUidFromDirs(context, true);
        return Math.max(o, s);
    }

    private void reportMultiCount(final Context context, int uid) {
        if (!VipManager.isVipValid(context, false)) {
            return;
        }

        String rid = UserInfoPrefs.getInstance().getRid(context);
        // A rid of "0" means none was fetched yet, so one fetch is tried before reporting. Only
        // VIP users are reported.
        if (TextUtils.equals(rid, "0")) {//没有获取到rid,主动获取一次
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.load(context);
            rid = versionManager.getRid();
        }
        EventTracker.getInstance().newEvent().type(103)
                .id(TextUtils.isEmpty(rid) || !TextUtils.isDigitsOnly(rid) ? 0 : Integer.valueOf(rid)).priority(uid + 1).buildNow().sendNow(context);
    }

    /**
     * 判断是否有足够内存
     *
     * @param context
     * @return
     */
    private boolean hasEnoughMemory(Context context) {
        // The threshold is 15% of total RAM from API 16 on, a fixed 200 MB before that. Example: 4
        // GB total needs about 614 MB available.
        float criticalValue;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            criticalValue = memoryInfo.totalMem * 0.15f;
        } else {
            criticalValue = 200 * 1024 * 1024;
        }
        return memoryInfo.availMem > criticalValue;
    }

    /**
     * The context is not used; the PluginManager singleton is cached on first use.
     */
    private PluginManager getVmService(Context context) {
        if (vmService == null) {
            vmService = PluginManager.getInstance();
        }
        return vmService;
    }

    private static String digitsOnly(String s) {
        try {
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(s);
            String res = matcher.replaceAll("").trim();
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Builds five random pairs of a digit and a letter a–f in random order, 10 characters in all,
     * e.g. "3ab7c1...".
     */
    private String randomHexCode() {
        char[] chars = "abcdef".toCharArray();
        char[] nums = "0123456789".toCharArray();
        StringBuilder randomCode = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            String code;
            int cIndex = new Random().nextInt(chars.length);
            int nIndex = new Random().nextInt(nums.length);
            boolean digitFirst = new Random().nextInt(2) == 0;
            if (digitFirst) {
                code = "" + nums[nIndex] + chars[cIndex];
            } else {
                code = "" + chars[cIndex] + nums[nIndex];
            }
            randomCode.append(code);
        }
        return randomCode.toString();
    }

    private Set<Integer> getOpenedWxUids(Context context) {
        String openedWxUids = PrefsUtil.getString(context, "app_splash_sp_file", "opened_wx_uid", "");
        String[] wxUids = openedWxUids.split(";");
        Set<Integer> uids = new HashSet<>();
        for (String wxUidStr : wxUids) {
            if (!TextUtils.isEmpty(wxUidStr)) {
                // A non-numeric entry throws NumberFormatException to the caller.
                int uid = Integer.parseInt(wxUidStr);
                uids.add(uid);
            }
        }
        return uids;
    }

    //向多开空间内的应用发送网络变化广播
    public static void activeMultiApp(Context context, String pkg, int c) {
        // Sends a connectivity-change broadcast to pkg inside uid c.
        Log.d(TAG, "activeMultiApp: " + pkg + ", " + c);
        ArrayList<String> pkgs = new ArrayList<String>();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        pkgs.add(pkg);
        PluginManager pluginManager = PluginManager.getInstance();
        pluginManager.broadcastIntent(c, intent, pkgs);
    }

    /**
     * 添加启动APP白名单
     *
     * @param pkg 应用包名
     */
    private void addWhiteListPkg(String pkg) {
        // No-op before sdkInit or for an empty package.
        if (PlatformSdk.appContext == null || pkg == null || pkg.length() == 0) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("platform_wlist", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        Editor edit = sp.edit();
        edit.putInt(pkg, 1);
        edit.commit();
    }

    /**
     * The path parameter is a package name looked up on the host. Packages not installed on the
     * device give false.
     */
    public static boolean isDualAppPkg(Context context, String path) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(path, 0);
            return isStubShellApp(packageInfo.applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for an empty path, a missing file, a null context or an unparseable archive.
     * Only packageName is used from the result.
     */
    private String getPkgFromApk(Context context, String srcPath) {
        String pkg = null;
        if (srcPath == null || srcPath.length() == 0) {
            return pkg;
        }
        File apk = new File(srcPath);
        if (!apk.exists()) {
            return pkg;
        }

        if (context == null) {
            return pkg;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageArchiveInfo(srcPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pi != null) {
            ApplicationInfo appInfo = pi.applicationInfo;
            if (Build.VERSION.SDK_INT >= 8) {
                if (appInfo != null) {
                    appInfo.sourceDir = srcPath;
                    appInfo.publicSourceDir = srcPath;
                }
            }
            if (appInfo != null) {
                pkg = appInfo.packageName;
            }
        }
        return pkg;
    }

    /**
     * Relies on appContext, so it returns null before sdkInit.
     */
    private String getPkgName(String apkPath) {
        return getPkgFromApk(appContext, apkPath);
    }

    /**
     * Skipped when memory is sufficient. Otherwise stops every process in every uid except the
     * target, processes not in the recent list (unless the list is empty), and other com.facebook
     * packages when the target is one.
     */
    private void forceStopAllExceptTop(Context context, String pkg, int crtUid) {
        try {
            if (hasEnoughMemory(context)) {
                return;
            }
            int maxUid = getMaxUid(context);
            for (int i = 0; i < maxUid + 1; i++) {
                List<ActivityManager.RunningAppProcessInfo> processes = getVmService(context).getRunningProcesses(i);
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                        String ppkg = appProcess != null ? appProcess.processName : null;
                        int pos = ppkg != null ? ppkg.lastIndexOf(":") : -1;
                        if (pos > 0) {
                            ppkg = ppkg.substring(0, pos);
                        }
                        if (ppkg == null || (ppkg.equals(pkg) && crtUid == i)
                                || !hasOtherRecentPkg(ppkg, pkg, i) || isFacebookPkg(ppkg, pkg)) {
                            continue;
                        }
                        getVmService(context).forceStop(i, ppkg);
                        //更新程序队列
                        updateRecentList(ppkg, 1, i);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lazily created, shared single instance.
     */
    public static PlatformSdk getInstance() {
        if (instance == null) {
            instance = new PlatformSdk();
        }
        return instance;
    }

    //记录微信打开的uid
    private void markWxOpenedUid(Context context, String pkg, int uid) {
        if (!"com.tencent.mm".equals(pkg)
                || !"huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        boolean closeNotice = PrefsUtil.getBoolean(context, "app_splash_sp_file", "close_notice", false);
        if (closeNotice) {
            return;
        }
        String openedWxUids = PrefsUtil.getString(context, "app_splash_sp_file", "opened_wx_uid", "");
        Set<Integer> sets = getOpenedWxUids(context);
        if (sets.contains(uid)) {
            return;
        }
        // Uids are stored as a ";"-separated string. Example: "0;3" plus 5 gives "0;3;5". A uid
        // already present is not added twice.
        openedWxUids = (TextUtils.isEmpty(openedWxUids) ? ("" + uid) : (openedWxUids + ";" + uid));
        PrefsUtil.putString(context, "app_splash_sp_file", "opened_wx_uid", openedWxUids);
    }

    public static void handleSdkReceiver(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络连接后处理下载检查
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isAvailable() && activeNetwork.isConnected();
            if (isConnected) {
                Intent in = new Intent(context.getPackageName() + ".action.downloadcomp");
                in.putExtra("checkPeriod", true);
                // Uses appContext, so sdkInit must have run before.
                in.setPackage(appContext.getPackageName());
                context.startService(in);
            }
        }
    }

    public void updatePath(String path) {
    }

    /**
     * Connection callbacks do nothing; readiness is checked through isReady instead.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    //多开Activity的Intent
    public int startActivityForUid(Context context, int uid, Intent intent) {
        // Only uids above 0 whose destination belongs to an ext package are rerouted. Everything
        // else goes straight to PluginManager.
        if (uid > 0 && intent != null) {
            ComponentName componentName = intent.getComponent();
            String desPkg = componentName != null ? componentName.getPackageName() : null;
            if (VersionManager.getInstance().isExtApp(context, desPkg, uid)) {
                String action = intent != null ? intent.getAction() : "";
                if ("android.intent.action.SEND".equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList<Uri> uris = null;
                    try {
                        uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e) {
                    }
                    Uri uri = null;
                    try {
                        // A list in EXTRA_STREAM makes this cast throw and leaves uri null, so the
                        // list branch handles it. A single Uri takes precedence over a list.
                        uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e) {
                    }
                    if (uri != null) {
                        if (uri != null) {
                            if (!"file".equals(uri.getScheme())) {
                                String typeName = context.getContentResolver().getType(uri);
                                if (typeName != null) {
                                    int index = typeName.indexOf("/");
                                    if (index >= 0 && index < typeName.length()) {
                                        typeName = typeName.substring(index + 1);
                                    }
                                } else {
                                    typeName = "unknown";
                                }
                                // Content Uris are copied into Download as "sharefile.<subtype>"
                                // so the ext package receives a file Uri. Example: "image/jpeg"
                                // gives "sharefile.jpeg". getName keeps only the last path segment
                                // of the subtype.
                                Uri uri1 = copyUriToFile(context, uri, Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS
                                        + "/sharefile." + new File(typeName).getName());
                                if (uri1 != null) {
                                    intent.putExtra(Intent.EXTRA_STREAM, uri1);
                                }
                            }
                        }
                    } else if (uris != null && uris.size() > 0) {
                        ArrayList<Uri> uris1 = new ArrayList<Uri>();
                        for (int i = 0, len = uris.size(); i < len; i++) {
                            Uri url = uris.get(i);
                            String typeName = context.getContentResolver().getType(url);
                            if (typeName != null) {
                                int index = typeName.indexOf("/");
                                if (index >= 0 && index < typeName.length()) {
                                    typeName = typeName.substring(index + 1);
                                }
                            } else {
                                typeName = "unknown";
                            }
                            if (url != null && !"file".equals(url.getScheme())) {
                                try {
                                    Uri uri1 = copyUriToFile(context, url, Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS
                                            + "/sharefile" + i + "." + new File(typeName).getName());
                                    if (uri1 != null) {
                                        uris1.add(uri1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The new list holds only the copied entries, so file Uris are left out of
                        // it. The original list stays when nothing was copied.
                        if (uris1.size() > 0) {
                            intent.putExtra(Intent.EXTRA_STREAM, uris1);
                        }
                    }
                }
                String extPkg = ApkInfoHelper.getBelongFfhPkg(context, desPkg, uid);
                Intent intent1 = new Intent(extPkg + ".act.action.ext");
                intent1.setPackage(extPkg);
                intent1.putExtra("rid", UserInfoPrefs.getInstance().getRid(context));
                intent1.putExtra("type", 12);
                intent1.putExtra("spkg", context.getPackageName());
                intent1.putExtra("pkg", desPkg);
                intent1.putExtra("uid", uid);
                intent1.putExtra("aintent", intent);
                try {
                    intent1.putExtra("aid", DeviceIdUtils.getAid(context));
                    intent1.putExtra("imei", DeviceIdUtils.getImei(context));
                    context.startActivity(intent1);
                } catch (Exception e) {
                }
                // Returns 0 once the ext package has been asked, whether or not the activity
                // started.
                return 0;
            }
        }
        return PluginManager.getInstance().startActivity(uid, intent);
    }

    public int installPlugin(Context context, int uid, String ppk, String apk) {
        PluginManager vm = this.getVmService(context);
        try {
            vm.ensureBound();
        } catch (Exception e) {
        }
        if (!vm.isReady()) {
            Log.d(TAG, "make pg service not ready");
            vm.bind(this);
        }
        return vm.installPlugin(uid, ppk, apk, 2);
    }

    public Map<String, Long> getMemoryMap() {
        return memoryMap;
    }

    public void removeMultiUser(Context context, int uid) {
        Log.d(TAG, String.format("PlatSdk/removeMultiUser:thread(%s) uid(%s)", Thread.currentThread().getName(), uid));
        if (context == null) {
            return;
        }
        getVmService(context).removeUser(uid);
        if (uid > 0) {
            // Only removing the highest uid lowers user_max, and only by one, without a rescan.
            // Example: maxUid 5, remove 5, and it becomes 4 even if 4 was already removed.
            if (maxUid == uid) {
                maxUid--;
                SharedPreferences sp = context.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                sp.edit().putInt("user_max", maxUid).commit();
            }
        }
        context.getSharedPreferences("GoogleList", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE :
                MODE_MULTI_PROCESS).edit().remove("google_play_all" + (uid > 0 ? uid : "")).commit();
        BackgroundCleaner.getInstance().refresh(context);
    }

    public void handleMultiResult(Context context, int type, String pkg, int uid, boolean multi, String extPkg) {
        if (type == 1) {
            handleMultiCfg(context, ApkInfoHelper.getInstance().getInstalledApkPathFor(context, pkg), uid, pkg, true, multi, extPkg);
        }
        // For type 1 with multi false, handleMultiCfg already reached handleMultiSp through
        // callMultiAction. The "_added" flag and the stored count keep this second pass from
        // counting twice.
        handleMultiSp(context, type, pkg, uid, extPkg);
    }

    public void callMultiAction(final Context context, int type, String path, String pkg, int uid, boolean preStart, String extPkg) {
        if (verboseLog) {
            Log.d(TAG, "callMultiAction: type = " + type + ", pkg = " + pkg + ", uid = " + uid);
        }
        String desPkg = null;
        // Type 10 without an ext package targets the stored default. Any other type with none
        // resolves one per pkg and uid: findExtPkg for installs, getExtPkg for existing mappings.
        if (type == 10 && TextUtils.isEmpty(extPkg)) {
            desPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        } else {
            desPkg = extPkg;
        }
        if (TextUtils.isEmpty(desPkg) && type != 10) {
            if (type == 1) {
                desPkg = ApkInfoHelper.getFfhPkgForUser(context, pkg, uid);
            } else {
                desPkg = ApkInfoHelper.getBelongFfhPkg(context, pkg, uid);
            }
        }
        Log.d(TAG, "callMultiAction: extPkg=" + desPkg);
        // Types 10 and 7 go out as a background intent on ".action.ext". Everything else starts an
        // activity on ".act.action.ext".
        boolean minStart = type == 10 || type == 7;
        // The bookkeeping runs before the intent is sent, so it is updated even if the send fails.
        handleMultiSp(context, type, pkg, uid, desPkg);
        Intent intent = new Intent(desPkg + (!minStart ? ".act.action.ext" : ".action.ext"));
        intent.setPackage(desPkg);
        if (!minStart) {
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String rid = UserInfoPrefs.getInstance().getRid(context);
        // An empty or "0" rid becomes "1" for users with the paid right or VIP. Types 7 and 10
        // below never send "0".
        if ((TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) && PayUtil.isPaid(context)) {
            rid = "1";
        }
        if (TextUtils.equals(rid, "0") && VipManager.isVipValid(context, false)) {
            rid = "1";
        }
        Log.d(TAG, "rid = " + rid + ",type = " + type + ", path = " + path + ", pkg = " + pkg + ", uid = " + uid);
        boolean start = false;
        boolean needCheck = false;
        // Types other than 1, 2, 3, 7 and 10 send nothing, though handleMultiSp has already run
        // for them.
        switch (type) {
            case 1:
            case 2:
                intent.putExtra("pre_start", preStart);
                Log.d(TAG, "callMultiAction: ..........");
                // The dont_check value is consumed once: it is sent, then reset for the next call.
                intent.putExtra("dont_check", ArmAppManager.isDontCheck());
                ArmAppManager.setDontCheck(false);
                intent.putExtra("type", type);
                intent.putExtra("path", path);
                intent.putExtra("spkg", context.getPackageName());
                intent.putExtra("pkg", pkg);
                intent.putExtra("uid", uid);
                start = true;
                // Only a real start (not a pre-start) of type 1 or 2 schedules the background
                // checkExt run.
                needCheck = !preStart;
                PrefsUtil.remove(context, "about_fake_device", "multi_first_pkg");
                break;
            case 3:
                start = true;
                intent.putExtra("type", type);
                intent.putExtra("spkg", context.getPackageName());
                intent.putExtra("pkg", pkg);
                intent.putExtra("uid", uid);
                break;
            case 10:
            case 7:
                start = true;
                if (TextUtils.equals(rid, "0")) {
                    rid = "1";
                }
                intent.putExtra("type", type);
                intent.putExtra("spkg", context.getPackageName());
                intent.putExtra("pkg", pkg);
                intent.putExtra("uid", uid);
                break;
        }
        intent.putExtra("rid", rid);
        if (verboseLog) {
            Log.d(TAG, "toStart = " + start + ", startSrv = " + minStart);
        }
        if (start) {
            try {
                intent.putExtra("aid", DeviceIdUtils.getAid(context));
                intent.putExtra("imei", DeviceIdUtils.getImei(context));
                Log.d(TAG, "callMultiAction: srvIntent = " + intent +", " + intent.getBooleanExtra("dont_check", false));
                if (!minStart) {
                    context.startActivity(intent);
                } else {
                    // Ext packages with version code above 498 get the intent through callExt.
                    // Older ones get a plain startService.
                    if (ApkInfoHelper.getInstalledVersionCode(context, desPkg) > 498) {
                        ApkInfoHelper.callProvider(context, "start_smt_service", desPkg, intent);
                    } else {
                        context.startService(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needCheck) {
            new Thread() {
                @Override
                public void run() {
                    VersionManager.getInstance().checkExt(context, 15000, 15000);
                }
            }.start();
        }
    }

    public void platformInit(Context context, String tag) {
        sdkInit(context);
    }

    /**
     * The app flag is reset to -1 before either uninstall path.
     */
    public void uninstallApp(Context context, String pkg, int flags, int c) {
        Log.d(TAG, "uninstallApp: " + pkg + ", " + flags + ", " + c);
        if (pkg == null) {
            return;
        }
        ArmAppManager.setAppFlag(context, pkg, c, -1);
        if (c > 0 && VersionManager.getInstance().isExtApp(context, pkg, c)) {
            callMultiAction(context, 3, null, pkg, c);
            return;
        }
        try {
            getVmService(context).uninstall(c, pkg, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAppList(Context context, String pkgs, int c, String pkg) {
        if (verboseLog) {
            Log.d(TAG, "stopAppList: pkgs = " + pkgs + ", uid = " + c);
        }
        if (context == null || pkgs == null || c <= 0) {
            return;
        }
        if (VersionManager.getInstance().isExtApp(context, null, c)) {
            // pkgs goes in the pkg slot and pkg is the ext package. Nothing happens when the uid
            // holds no ext app.
            callMultiAction(context, 10, null, pkgs, c, false, pkg);
            return;
        }
    }

    public void setLocation(Context context, String pkg, int c, boolean ct, double latitude, double longitude) {
        if (context == null || pkg == null) {
            return;
        }
        if (c > 0 && VersionManager.getInstance().isExtApp(context, pkg, c)) {
            String extPkg = ApkInfoHelper.getBelongFfhPkg(context, pkg, c);
            Intent intent1 = new Intent(extPkg + ".act.action.ext");
            intent1.setPackage(extPkg);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("type", 8);
            intent1.putExtra("spkg", context.getPackageName());
            intent1.putExtra("pkg", pkg);
            intent1.putExtra("uid", c);
            intent1.putExtra("lati", latitude);
            intent1.putExtra("longti", longitude);
            intent1.putExtra("rid", UserInfoPrefs.getInstance().getRid(context));
            try {
                intent1.putExtra("aid", DeviceIdUtils.getAid(context));
                intent1.putExtra("imei", DeviceIdUtils.getImei(context));
                context.startActivity(intent1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            getVmService(context).setLocation(c, pkg, ct, latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeRunningRecord(String pkg, int c) {
        memoryMap.remove(pkg + "_" + c);
        runningMap.remove(pkg + "_" + c);
    }

    /**
     * list and memory are parallel ";"-separated lists. A shorter memory list leaves later entries
     * without a memory value, and nothing is ever cleared here; entries leave only through
     * removeRunningRecord.
     */
    public void setRunningList(String list, String memory) { //记录多开空间的应用
        if (list != null && memory != null) {
            String strs[] = list.split(";");
            String mems[] = memory.split(";");
            if (strs != null) {
                for (int i = 0, len = strs.length; i < len; i++) {
                    Log.d(TAG, "setRunningList list[" + i + "] = " + strs[i]);
                    if (!TextUtils.isEmpty(strs[i])) {
                        runningMap.put(strs[i], true);
                        try {
                            if (!TextUtils.isEmpty(mems[i])) {
                                memoryMap.put(strs[i], Long.parseLong(mems[i]));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        Log.d(TAG, "setRunningList: mRunningMap=" + runningMap + ", mMemoryMap=" + memoryMap);
    }

    /**
     * Apps handled by an ext package are answered from runningMap. Otherwise a process name
     * containing pkg counts, so "com.a" also matches "com.ab".
     */
    public boolean isAppRunning(Context context, String pkg, int c) {
        if (pkg == null) {
            return false;
        }
        //多开空间时，通过ext来获取
        if (c > 0 && VersionManager.getInstance().isExtApp(context, pkg, c)) {
            return inRunningList(pkg, c);
        }
        try {
            boolean isSuccess = false;
            List<ActivityManager.RunningAppProcessInfo> processInfoList = PluginManager.getInstance().getRunningProcesses(c);
            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (processInfo != null && !TextUtils.isEmpty(processInfo.processName) && processInfo.processName.contains(pkg)) {
                        isSuccess = true;
                        break;
                    }
                }
            }
            return isSuccess;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The ext path sends subtype 1 only for the fixed flag value. The local path always passes
     * that fixed flag, whatever capFlag is.
     */
    public boolean updateCapFlag(Context context, String pkg, int c, long capFlag, boolean minVal) {
        if (c > 0 && VersionManager.getInstance().isExtApp(context, pkg, c)) {
            String extPkg = ApkInfoHelper.getBelongFfhPkg(context, pkg, c);
            Intent intent = new Intent(extPkg + ".action.ext");
            intent.setPackage(extPkg);
            intent.putExtra("rid", UserInfoPrefs.getInstance().getRid(context));
            intent.putExtra("type", 11);
            intent.putExtra("subtype", capFlag == 33554432L ? 1 : 0);
            intent.putExtra("spkg", context.getPackageName());
            intent.putExtra("pkg", pkg);
            intent.putExtra("uid", c);
            intent.putExtra("flag", minVal);
            try {
                intent.putExtra("aid", DeviceIdUtils.getAid(context));
                intent.putExtra("imei", DeviceIdUtils.getImei(context));
                context.startService(intent);
            } catch (Exception e) {
            }
            return true;
        }
        return PluginManager.getInstance().updatePackageCapFlag(c, pkg, 33554432L, minVal);
    }

    public boolean makeAppCacheWithInstall(Context context, String path, int c, boolean install) {
        return makeAppCacheNew(context, path, false, c, install);
    }

    public boolean startAppIntent(Context context, String path, Intent intent) {
        // The intent is ignored and no package name is passed, so the package comes from the apk.
        return startAppTagged(context, path, null);
    }

    public boolean preStartApp(Context context, String path, String pkg) {
        return preStartApp(context, path, pkg, 0);
    }

    public boolean preStartApp(Context context, String path, String pkg, int uid) {
        Log.d(TAG, "preStartApp: " + path + ", " + pkg + ", " +uid);
        // A non-empty list here blocks the pre-start.
        List<String> whiteList = AppFilterUtils.getBlockedList(context, pkg, uid);
        if (whiteList != null && whiteList.size() > 0) {
            return false;
        }
        if (path == null || path.length() == 0 || !new File(path).exists() || context == null) {
            return false;
        }
        boolean res = true;
        try {
            if (uid > 0) {
                String khkPkg = pkg;
                if (pkg == null || pkg.length() == 0) {
                    khkPkg = getPkgFromApk(context, path);
                }
                if (VersionManager.getInstance().isExtApp(context, khkPkg, uid)) {
                    KilledAppChecker.recordStartDelayed(context, khkPkg, uid);
                    callMultiAction(context, 2, path, khkPkg, uid, true);
                    return true;
                }
            }

            PluginManager pm = getVmService(context);
            if (!pm.isReady()) {
                Log.d(TAG, "start service not ready");
                pm.bind(getInstance());
            }
            String ppkk = pkg;
            if (pkg == null || pkg.length() == 0) {
                ppkk = getPkgFromApk(context, path);
                PackageInfo packageInfo = pm.getPackageInfo(uid, ppkk, 0);
                if (packageInfo == null) {
                    Log.d(TAG, "startAppNew pkg not installed " + ppkk);
                    return false;
                }
            }

            forceStopAllExceptTop(context, ppkk, uid);
            //更新程序队列
            updateRecentList(ppkk, 0, uid);
            Intent startVmIntent = new Intent(Intent.ACTION_MAIN);
            startVmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startVmIntent.setPackage(ppkk);
            startVmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pm.preStart(uid, ppkk, 0, startVmIntent); //预启动
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }

    public boolean startAppNew(Context context, final String apkPath, String pkg, final int uid, final boolean withPlugin) {
        return startAppNew(context, apkPath, pkg, uid, withPlugin, false);
    }

    public boolean startAppNew(final Context context, final String apkPath, final String pkg, final int uid, final boolean withPlugin, final boolean ignoreLimit) {
        // Without storage permission, outside lite mode and with no request already running, the
        // launch is parked. The first time per package (or once for shortcuts) the system dialog
        // is shown, later the app's own requester. The arguments wait in pendingBundle.
        if (!AppFilterUtils.hasPermission(context)
                && !GlobalConfig.isLiteMode(context)
                && !PermissionRequester.installing) {
            String prefKey = "check_once_permission_for_" + pkg;
            if (!PrefsUtil.getBoolean(context, "permission_file",
                    context instanceof ShortcutActivity ? "check_once_permission_for_shortcut" : prefKey, false)) {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // The context is cast to Activity on this path, so it must be one.
                ActivityCompat.requestPermissions((Activity) context, permissions, 4);
                PrefsUtil.putBoolean(context, "permission_file", prefKey, true);
            } else {
                PermissionRequester.showPermissionDialog(context, pkg, true);
            }
            //记录点击
            Bundle bundle = new Bundle();
            bundle.putString("apkPath", apkPath);
            bundle.putString("pkg", pkg);
            bundle.putInt("uid", uid);
            bundle.putBoolean("withPlugin", withPlugin);
            bundle.putBoolean("ignoreLimit", ignoreLimit);
            PermissionRequester.pendingInstallArgs = bundle;
            return false;
        }

        String path = apkPath;
        // inSdkCall is set for every launch except those coming from ShortcutActivity.
        if (!(context instanceof ShortcutActivity)) {
            PlatformSdk.inSdkCall = true;
        }

        if (!TextUtils.isEmpty(pkg) && TextUtils.isEmpty(apkPath)) {
            path = ApkInfoHelper.getInstance().getInstalledApkPath(pkg);
        }
        if (path == null || path.length() == 0 || context == null) {
            Log.d(TAG, "startAppNew: " + path + ", " + uid + ", " + pkg + ", " + context);
            Log.d(TAG, "startAppNew invalid params");
            return false;
        }
        try {
            if (AppFilterUtils.hasPermission(context)) {
                return startAppInternal(context, path, pkg, uid, withPlugin, ignoreLimit);
            }
            final String finalPath = path;
            // Reached only without permission in lite mode or while a request is pending. The
            // callback launches whatever show is, and true here means the launch was accepted, not
            // that it happened.
            AppFilterUtils.getInstance().check(context, pkg, uid, new AppFilterUtils.Callback() {
                @Override
                public void onResult(boolean show) {
                    startAppInternal(context, finalPath, pkg, uid, withPlugin, ignoreLimit);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean makeAppCacheNew(Context context, String path, boolean standby) {
        return makeAppCacheNew(context, path, standby, 0);
    }

    public boolean makeAppCacheNew(Context context, String path, boolean standby, int uid) {
        return makeAppCacheNew(context, path, standby, uid, false);
    }

    public boolean makeAppCacheNew(Context context, String path, boolean standby, int uid, boolean install) {
        return makeAppCacheNew(context, path, standby, uid, install, true);
    }

    public boolean makeAppCacheNew(Context context, String apkPath, boolean standby, int uid, boolean install, boolean checkMultiEnabled) {
        String installPath = apkPath;
        Log.d(TAG, "makeAppCacheNew: " + apkPath + " , uid = " + uid + ", install = " + install + ", " + standby);
        if (apkPath == null || apkPath.length() == 0) {
            return false;
        }

        File apk = new File(apkPath);
        if (!apk.exists()) {
            return false;
        }
        if (context == null) {
            return false;
        }
        boolean checkedIn = false;
        boolean needStatistic = true;
        String pkg = null;
        // Whatever the location, pkg ends up read from the archive; it is null when the file is
        // not a parseable apk.
        if (!apkPath.startsWith(Environment.getExternalStorageDirectory().toString())
                && !apkPath.startsWith("/data/data/" + context.getPackageName())) {
            pkg = getPkgFromApk(context, apkPath);
        }
        pkg = TextUtils.isEmpty(pkg) ? getPkgFromApk(context, apkPath) : pkg;

        // lastSwitchPkg and lastSwitchUid form a one-shot marker. A matching call consumes it and
        // skips both the statistics event and the capability update at the end.
        if (TextUtils.equals(pkg, lastSwitchPkg) && uid == lastSwitchUid) {
            checkedIn = true;
            lastSwitchUid = -1;
            lastSwitchPkg = null;
            needStatistic = false;
        } else {
            EventTracker.getInstance().newEvent().type(147).id(1)
                    .content("" + pkg).send(context);
        }

        HomeOrBackNotification.setLastInstallInfo(context, pkg, uid);
        // In a uid above 0, an app is handed to its ext package when an ext package exists, the
        // global "enabled" value is 1 and the "pkg_uid" flag is set. The local install is then
        // skipped.
        if (uid > 0 && checkMultiEnabled) {
            String multiPkg = pkg;
            if (pkg == null || pkg.length() == 0) {
                multiPkg = getPkgFromApk(context, apkPath);
            }
            String extPkg = ApkInfoHelper.getFfhPkgForUser(context, pkg, uid);
            boolean anissusPatch = PrefsUtil.getInt(context, "ext_app_info", "enabled", -1) == 1;

            // Except in a freshly created space, non-GMS apps other than WeChat count as enabled
            // only when the uid already holds apps.
            if (!isNewSpace && multiPkg != null) {
                if (verboseLog) {
                    Log.d(TAG, "makeAppCacheNew: isNewSpace = " + isNewSpace);
                }
                if (!VersionManager.getInstance().needsGms(context, multiPkg)
                        && !"com.tencent.mm".equals(multiPkg)) {
                    anissusPatch = PrefsUtil.getInt(context, "ext_app_info", "multi_user_" + uid, 0) > 0;
                }
            }
            // isNewSpace applies to one call only.
            isNewSpace = false;
            if (verboseLog) {
                Log.d(TAG, "makeAppCacheNew: enabled = " + anissusPatch);
            }
            boolean pkgEnable = PrefsUtil.getBoolean(context, "ext_app_info", multiPkg + "_" + uid, false);
            PrefsUtil.getBoolean(context, "ext_app_info", multiPkg + "_" + uid + "_added", false).booleanValue();

            if (verboseLog) {
                Log.d(TAG, "makeAppCacheNew: extPkg = " + extPkg + ", enabled = " + anissusPatch + ", pkgEnabled = " + pkgEnable);
            }
            if (!TextUtils.isEmpty(extPkg) && anissusPatch && pkgEnable) {
                boolean multiCfg = handleMultiCfg(context, apkPath, uid, multiPkg, anissusPatch, false, extPkg);
                if (multiCfg) {
                    HomeOrBackNotification.setLastInstalledInfo(context, pkg, uid);
                }
                return multiCfg;
            }
        }
        PluginManager pm = getVmService(context);
        try {
            pm.ensureBound();
        } catch (Exception e) {
        }
        if (!pm.isReady()) {
            Log.d(TAG, "make service not ready");
            pm.bind(this);
        }

        int flags = 2 | 65536;
        boolean res;
        try {
            // Apks under the isolated directory get a different flag set.
            if (apkPath != null && apkPath.startsWith(ArmAppManager.getInnerApkParentPath(context, pkg))) {
                flags = 2 | 0x00090000;
            }
            Log.d(TAG, "makeAppCacheNew: flag = " + flags);
            if (pkg != null) {
                // Two packages are always installed in standby mode on specific API levels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (pkg.equals("com.ifreetalk.ftalk")) {
                        standby = true;
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    if (pkg.equals("com.baidu.netdisk")) {
                        standby = true;
                    }
                }
            }
            Log.d(TAG, "makeAppCacheNew: standby = " + standby);
            // Unless standby, the high bit is set and the package name is passed instead of the
            // file path. With a null pkg that is null.
            if (!standby) {
                flags |= 0x80000000;
                installPath = pkg;
            }
            if (uid > 0) {
                Iterator<Integer> iterator = PluginManager.getInstance().getUsers().iterator();
                boolean useExists = false;
                while (iterator.hasNext()) {
                    if (uid == iterator.next().intValue()) {
                        useExists = true;
                        break;
                    }
                }
                if (!useExists) {
                    int newUser;
                    // Creates users until one reaches uid, so uids must be allocated in order.
                    // Users created on the way get no flag and no props.
                    do {
                        newUser = pm.createUser();
                    } while (newUser >= 0 && newUser < uid);
                    int fRet = PluginManager.getInstance().setUserFlag(newUser, 1);
                    Log.d(TAG, "installApp nu = " + newUser + ", c = " + uid + ", fRet = " + fRet);
                    Map<String, String> params = new HashMap<String, String>();
                    // Each new user gets its own random "wifiinfo.ssid" value.
                    params.put("wifiinfo.ssid", randomHexCode());
                    PluginManager.getInstance().setUserProps(uid, params);
                    BackgroundCleaner.getInstance().refresh(context);
                }
            }
            if (uid == 0) {
                BackgroundCleaner.getInstance().refresh(context);
            }
            int ret = pm.installApp(uid, installPath, flags);
            Log.d(TAG, "installApp re = " + ret + ", apk = " + installPath + ", apkPath = " + apkPath + ", c = " + uid);
            // A result of 0 still takes the success branch (user_max update, plugins) but makes
            // res false.
            if (ret < 0) {
                Log.d(TAG, "makeAppCacheNew = " + ret);
            } else {
                SharedPreferences sp = context.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                int max = 0;
                if (maxUid < 0) {
                    maxUid = sp.getInt("user_max", -1);
                    max = maxUid;
                    if (maxUid < 0) {
                        maxUid = getDefaultMaxUid(context);
                        max = maxUid;
                    }
                } else {
                    max = maxUid;
                }
                if (uid > max) {
                    sp.edit().putInt("user_max", uid).commit();
                    maxUid = uid;
                }
                if (pkg != null && pkg.equals("com.tencent.mm")) {
                    // The WeChat filter and capability flag are set only on a real install. The
                    // plugin below uses the unsuffixed "flag" and "current_plugin_path" keys in
                    // "feature_all".
                    if (install) {
                        pm.setFilter(uid, pkg, new String[]{"tencent", "Tencent"});
                        pm.updatePackageCapFlag(uid, pkg, 0x10000000L, false);
                    }
                    SharedPreferences sp1 = context.getSharedPreferences("feature_all", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                    String currentPluginPath = sp1.getString("current_plugin_path", null);
                    int flag = sp1.getInt("flag", 0);
                    String cpuStr = Build.CPU_ABI;
                    String cpuStrraw = VersionManager.getSystemProperty("ro.product.cpu.abi");
                    boolean isX86 = false;
                    if ((cpuStr != null && cpuStr.contains("x86"))
                            || (cpuStrraw != null && cpuStrraw.contains("x86"))) {
                        isX86 = true;
                    }
                    if (!isX86 && (flag & 1) == 1) {
                        if (currentPluginPath != null && new File(currentPluginPath).exists()) {
                            int installRes = pm.installPlugin(uid, pkg, currentPluginPath, 2);
                            Log.d(TAG, "makeAppCacheNew install = " + installRes);
                        } else {
                            Log.d(TAG, "makeAppCacheNew not exits");
                        }
                    }
                }
                installIllegalPlugin(context, uid, pkg, pm);
            }
            res = ret > 0;
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        if (res) {
            if (TextUtils.equals(pkg, "com.tencent.mm")) {
                PackageInfo pi = getVmService(context).getPackageInfo(uid, "com.tencent.mm", 0);
                if (pi != null && pi.applicationInfo != null
                        && !TextUtils.isEmpty(pi.applicationInfo.sourceDir)) {
                    File f = new File(pi.applicationInfo.sourceDir);
                    if (f.exists() && !ArmAppManager.hasArm32Flag(ArmAppManager.getApkArchFlags(f)) && !isAppRunningNow("com.tencent.mm", uid)) {
                        activeMultiApp(context, "com.tencent.mm", uid);
                    }
                }
            }

            if (VersionManager.getInstance().needsCapFix(pkg)) {
                pm.updatePackageCapFlag(uid, pkg, 0x100000L, false);
            }

            if (!checkedIn) {
                getInstance().updateCapFlag(context, pkg, uid, 33554432L, true);
            }
            // In standby mode the saved ABI is reapplied only if the saved path is this very apk.
            if (standby) {
                String savePath = ArmAppManager.getLastInnerApkPath(context, pkg);
                int abi = ArmAppManager.getSavedAbi(context, pkg);
                Log.d(TAG, "makeAppCacheNew: path = " + apkPath + ", \n" + savePath + ", " + abi);
                if (TextUtils.equals(savePath, apkPath)) {
                    ArmAppManager.setAppFlag(context, pkg, uid, abi);
                }
            }
            ArmAppManager.setAppFlag(context, pkg, uid, ArmAppManager.getArchFlags(context, pkg, apkPath));
        }
        Log.d(TAG, "makeAppCacheNew: needStatistic " + needStatistic + "," + res);
        if (needStatistic) {
            if (res) {
                EventTracker.getInstance().newEvent().desc("添加应用成功").id(4000)
                        .params(ParamBuilder.instance().create().put("pkg", pkg).put("uid", "" + uid).build()).send(context);
            } else {
                EventTracker.getInstance().newEvent().desc("添加应用失败").id(5000)
                        .params(ParamBuilder.instance().create().put("pkg", pkg).put("uid", "" + uid).build()).send(context);
            }
        }
        if (res) {
            HomeOrBackNotification.setLastInstalledInfo(context, pkg, uid);
        }

        return res;
    }

    public boolean isPkgRunning(String pkg) {
        return isAppRunningNow(pkg, 0);
    }

    public Map<String, Boolean> getRunningMap() {
        return runningMap;
    }

    public void forceStopAllNoTop(Context context) {
        try {
            if (hasEnoughMemory(context)) {
                return;
            }
            int maxUid = getMaxUid(context);
            //获取各个空间的栈顶应用
            ArrayList<String> topPkgs = new ArrayList<>();
            for (int i = 0; i < maxUid + 1; i++) {
                List<ActivityManager.RunningTaskInfo> infos = PluginManager.getInstance().getRunningTasks(i, 1);
                if (infos == null || infos.isEmpty()) {
                    continue;
                }
                ComponentName componentName = infos.get(0).topActivity;
                Log.d(TAG, "forceStopAllNoTop run:  " + i + "\t" + componentName);
                topPkgs.add(componentName.getPackageName() + "_" + i);
            }
            //栈顶应用移到队列末尾
            ArrayList<String> sortedlist = new ArrayList<>();
            sortedlist.addAll(0, recentTaskList);
            ArrayList<Integer> paramsList = new ArrayList<>();
            for (String ppk : topPkgs) {
                int in = sortedlist.indexOf(ppk);
                if (in >= 0) {
                    paramsList.add(in);
                    Log.d(TAG, "forceStopAllNoTop forceStopAllNoTop: index " + in);
                }
            }
            // Indices are sorted descending so each remove() leaves the lower indices still to be
            // removed in place.
            Collections.sort(paramsList, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o2 - o1;
                }
            });
            ArrayList<String> removeList = new ArrayList<>();
            for (Integer in : paramsList) {
                Log.d(TAG, "forceStopAllNoTop: sort " + in);
                //从列表中移除，加入到新的列表中
                removeList.add(0, sortedlist.remove(in.intValue()));
            }
            sortedlist.addAll(removeList);
            float memCount = 0;
            boolean needStopAll = false;
            int len = sortedlist.size();
            for (int i = 0; i < len; i++) {
                if (needStopAll) {
                    break;
                }
                String ppk = sortedlist.get(i);
                // Top apps are spared only while SmtServService.hasActivities() is false.
                // Otherwise they are stopped too, but last, because they now sit at the end of the
                // list.
                if (SmtServService.hasActivities() || !topPkgs.contains(ppk)) {
                    int pos = ppk != null ? ppk.lastIndexOf("_") : -1;
                    int cuid = -1;
                    if (pos > 0 && pos < ppk.length() - 1) {
                        try {
                            cuid = Integer.parseInt(ppk.substring(pos + 1));
                            ppk = ppk.substring(0, pos);
                        } catch (Exception e) {
                        }
                    }
                    List<ActivityManager.RunningAppProcessInfo> processes = getVmService(context).getRunningProcesses(cuid);
                    if (processes != null) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                            String ppg = appProcess != null ? appProcess.processName : null;
                            // Needs an exact process-name match, so only the main process counts
                            // and "pkg:sub" processes are left to killRunningApps. isFacebookPkg
                            // returns false for a null second argument, so that part never skips
                            // anything.
                            if (ppg != null && ppg.equals(ppk) && !isFacebookPkg(ppg, null)) {
                                Log.d(TAG, "forceStopAllNoTop stop ppkg = " + ppg + "\t" + memCount);
                                //计算内存
                                ArrayList<String> pkgs = new ArrayList<>(1);
                                pkgs.add(ppg);
                                memCount = sumMemoryOfPkgs(pkgs, cuid, memCount);
                                getVmService(context).forceStop(cuid, ppg);
                                //更新程序队列
                                updateRecentList(ppg, 1, cuid);
                                // memCount is the running total from sumMemoryOfPkgs (PSS divided
                                // by 1024). At 50 the oldest-first pass stops and the fallback
                                // pass in killRunningApps is skipped.
                                if (memCount >= 50) {
                                    needStopAll = true;
                                }
                                break;
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "forceStopAllNoTop: top " + ppk);
                }
            }
            // Processes missing from the recent list are only reached by this fallback, which
            // stops anything not in sortedlist.
            if (!needStopAll) {
                killRunningApps(context, sortedlist, memCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a WeChat service in uid only when the installed apk is not 32-bit ARM and WeChat is
     * not already running there.
     */
    public void preStartWx(Context context, int uid) {
        Log.d(TAG, "preStartWx: " + uid);
        PackageInfo pi = PluginManager.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
        if (pi != null && pi.applicationInfo != null
                && !TextUtils.isEmpty(pi.applicationInfo.sourceDir)) {
            File f = new File(pi.applicationInfo.sourceDir);
            if (f.exists() && !ArmAppManager.hasArm32Flag(ArmAppManager.getApkArchFlags(f)) && !isAppRunningNow("com.tencent.mm", uid)) {
                Intent intent = new Intent();
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ipcinvoker.wx_extension.service.ToolsProcessIPCService");
                try {
                    ComponentName componentName = PluginManager.getInstance().startService(uid, intent);
                    Log.d(TAG, "preStartWx: " + componentName + ", " + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Apps in an ext package are stopped there with type 7. All others are stopped in the local
     * environment.
     */
    public void stopApp(Context context, String pkg, int crtUid) {
        if (verboseLog) {
            Log.d(TAG, "stopApp: pkg = " + pkg + ", uid = " + crtUid);
        }
        if (context == null || pkg == null) {
            return;
        }
        //多开空间 停止应用
        if (crtUid > 0 && VersionManager.getInstance().isExtApp(context, pkg, crtUid)) {
            callMultiAction(context, 7, null, pkg, crtUid);
            return;
        }
        try {
            getVmService(context).forceStop(crtUid, pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAppRunningInMain(Context context, String pkg) {
        return isAppRunning(context, pkg, 0);
    }

    public boolean startAppTagged(Context context, String path, String pkg) {
        return startAppTagged(context, path, pkg, 0);
    }

    public boolean startAppTagged(Context context, String apkPath, String pkg, int uid) {
        return startAppNew(context, apkPath, pkg, uid, false);
    }

    public boolean inRunningList(String pkg, int c) {
        Boolean running = runningMap.get(pkg + "_" + c);
        Log.d(TAG, "inRunningList pkg = " + pkg + ", uid = " + c + ", r = " + running);
        // Only the presence of the key counts, not its value.
        return running != null;
    }

    @Override
    public void backupAppData(String apkPath, String backupPath) {
        if (!backupPath.endsWith(File.separator)) {
            backupPath += File.separator;
        }
        PackageManager pm = appContext.getPackageManager();
        String pkg = getPkgName(apkPath);

        String folderPath = "/data/data/" + appContext.getPackageName();
        File gamePlugins = new File(folderPath + "/gameplugins/" + pkg);
        if (gamePlugins.exists()) {
            copyDirTree(gamePlugins, backupPath + pkg + "/", folderPath + "/gameplugins/" + pkg, null);
        }
    }

    public void stopApps(Context context, String pkg, int c) {
        stopAppList(context, pkg, c, null);
    }

    public void sdkPlatformInit(String ver) {
        Log.d(TAG, "sdkPlatformInit, v = " + ver + ", LIB_EXISTS = false");
    }

    public boolean libExists() {
        return false;
    }

    public boolean makeAppCacheInMain(Context context, String path) {
        return makeAppCacheNew(context, path, false);
    }

    public boolean isAppRunningNow(String pkg, int uid) {
        return isAppRunning(appContext, pkg, uid);
    }

    @Override
    public void clearAppData(String pkg) {
        if (pkg == null || pkg.length() == 0 || PlatformSdk.appContext == null) {
            return;
        }
        PackageManager pm = appContext.getPackageManager();
        pkg = getPkgName(pkg);

        String folderPath = "/data/data/" + appContext.getPackageName();
        File gamePlugins = new File(folderPath + "/gameplugins/" + pkg);
        if (gamePlugins.exists()) {
            deleteRecursively(gamePlugins);
        }
    }

    @Override
    public void clearAppDataByPkgName(String pkg) {
        if (pkg == null || pkg.length() == 0 || PlatformSdk.appContext == null) {
            return;
        }
        String folderPath = "/data/data/" + appContext.getPackageName();
        File gamePlugins = new File(folderPath + "/gameplugins/" + pkg);
        if (gamePlugins.exists()) {
            deleteRecursively(gamePlugins);
        }
    }

    public PackageInfo getPackageInfo(String pkg, int c) {
        return getVmService(appContext).getPackageInfo(c, pkg, 0);
    }

    public void uninstallMainApp(Context context, String pkg, int flags) {
        uninstallApp(context, pkg, flags, 0);
    }

    public boolean makeVmAppCache(Context context, String path) {
        return makeAppCacheInMain(context, path);
    }

    @Override
    public boolean downloadApp(String pkg) {
        if (downloader == null) {
            return false;
        }
        return downloader.downloadApp(pkg);
    }

    @Override
    public boolean downloadAppIcon(String pkg) {
        if (downloader == null) {
            return false;
        }
        return downloader.downloadAppIcon(pkg);
    }

    public boolean checkVmRunnable(Context context, String apkPath) {
        return true;
    }

    public boolean makeAppCacheNoInstall(Context context, String apkPath, int uid) {
        return makeAppCacheNew(context, apkPath, false, uid, false);
    }

    @Override
    public Map<String, Map> getAllAppList() {
        if (downloader == null) {
            return null;
        }
        return downloader.getAllAppList();
    }

    public Map<String, Object> getAppDetails(String pkg) {
        if (downloader == null || pkg == null || pkg.length() == 0) {
            return null;
        }
        return downloader.getAppDetails(pkg);
    }

    @Override
    public Map<String, Map> getLocalAppList() {
        if (downloader == null) {
            return null;
        }
        return downloader.getLocalAppList();
    }

    @Override
    public Map<String, Map> getServerAppList() {
        if (downloader == null) {
            return null;
        }
        return downloader.getServerAppList();
    }

    public void initProcess(Application application) {
        FlagInitializer.init(true, false);
        DeviceIdUtils.enableFlag = true;
        DeviceIdUtils.legacyFlag = false;
        VersionUtil.loadBuildConfig("com.galtenor.kxqp.GameUtilBuild");
        ClassLoaderHolder.classLoader = application.getClassLoader();
        FlagInitializer.log(TAG, "initProcess");
    }

    @Override
    public boolean isVmRunnable(String pkg) {
        return checkVmRunnable(PlatformSdk.appContext, pkg);
    }

    @Override
    public boolean makeAppCache(String pkg) {
        return makeVmAppCache(PlatformSdk.appContext, pkg);
    }

    public native int iAx(String aa);
    public native void nativeInit(String path);
    public native boolean rA(String r);
    public native void sh(int mode);

    @Override
    public void removeApp(String pkg) {
        if (downloader == null) {
            return;
        }
        downloader.removeApp(pkg);
    }

    @Override
    public void restoreAppData(String apkPath, String backupPath) {
        if (!backupPath.endsWith(File.separator)) {
            backupPath += File.separator;
        }
        PackageManager pm = appContext.getPackageManager();
        String pkg = getPkgName(apkPath);

        String folderPath = "/data/data/" + appContext.getPackageName();
        File backupFolder = new File(backupPath + pkg);
        if (backupFolder.exists()) {
            copyDirTree(backupFolder, folderPath + "/gameplugins/" + pkg + "/", backupPath + pkg, null);
        }
    }

    /**
     * Case numbers are the public action codes. Cases with missing parameters return null without
     * acting.
     */
    public Object sdkAction(int index, Object... params) {
        switch (index) {
            case 0:
                if (params != null && params.length > 0) {
                    String platformUrl = params.length > 1 ? (String) params[1] : null;
                    platformInit((Context) params[0], platformUrl);
                }
                break;
            case 1:
                sdkExit();
                break;
            case 2:
                if (params != null && params.length > 0) {
                    boolean res = startApp((String) params[0]);
                    return new Boolean(res);
                }
                break;
            case 3:
                if (params != null && params.length > 0) {
                    boolean res = makeAppCache((String) params[0]);
                    return new Boolean(res);
                }
                break;
            case 4:
                if (params != null && params.length > 0) {
                    clearAppData((String) params[0]);
                }
                break;
            case 5:
                if (params != null && params.length > 1) {
                    backupAppData((String) params[0], (String) params[1]);
                }
                break;
            case 6:
                if (params != null && params.length > 1) {
                    restoreAppData((String) params[0], (String) params[1]);
                }
                break;
            case 7:
                if (params != null && params.length > 0) {
                    clearAppDataByPkgName((String) params[0]);
                }
                break;
            case 8:
                if (params != null && params.length > 0) {
                    boolean runnable = isVmRunnable((String) params[0]);
                    return new Boolean(runnable);
                }
                break;
            case 9:
                if (params != null && params.length > 0) {
                    return getAppDetails((String) params[0]);
                }
                break;
            case 10:
                return getLocalAppList();
            case 11:
                return getServerAppList();
            case 12:
                return getAllAppList();
            case 13:
                if (params != null && params.length > 0) {
                    boolean res = downloadApp((String) params[0]);
                    return new Boolean(res);
                }
                break;
            case 14:
                if (params != null && params.length > 0) {
                    stopDownloadingApp((String) params[0]);
                }
                break;
            case 15:
                if (params != null && params.length > 0) {
                    boolean res = downloadAppIcon((String) params[0]);
                    return new Boolean(res);
                }
                break;
            case 16:
                if (params != null && params.length > 0) {
                    removeApp((String) params[0]);
                }
                break;
            case 17:
                if (params != null && params.length > 0) {
                    setGameUrl((String) params[0]);
                }
                break;
            case 18:
                if (params != null && params.length > 0) {
                    setPlatformUrl((String) params[0]);
                }
                break;
            case 19:
                if (params != null && params.length > 0) {
                    useCustomizedDownloadNotify((Boolean) params[0]);
                }
                break;
            case 20:
                if (params != null && params.length > 1) {
                    handleSdkReceiver((Context) params[0], (Intent) params[1]);
                }
                break;
            case 24:
                if (params != null && params.length > 0) {
                    addWhiteListPkg((String) params[0]);
                }
                break;
            case 25:
                if (params != null && params.length > 0) {
                    String backupPath = (String) params[0];
                    if (backupPath != null) {
                        SharedPreferences sp = appContext.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                        Editor edit = sp.edit();
                        edit.putString("backup_path", backupPath);
                        edit.commit();
                    }
                }
                break;
            case 26:
                // params are pkg, a mode (0 all, 1 dex only, 2 everything but dex) and replace.
                // The backup root comes from "backup_path".
                if (params != null && params.length > 2) {
                    String pkg = (String) params[0];
                    Integer integer = (Integer) params[1];
                    Boolean bool = (Boolean) params[2];

                    int uid = integer != null ? integer.intValue() : 0;
                    boolean replace = bool != null ? bool.booleanValue() : false;
                    SharedPreferences spPath = appContext.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                    String backupPath = spPath.getString("backup_path", "");
                    if (pkg == null || pkg.length() <= 0 || backupPath == null || backupPath.length() <= 0) {
                        break;
                    }
                    File backFile = new File(backupPath);
                    if (!backFile.exists() || !backFile.isDirectory()) {
                        backFile.mkdirs();
                    }

                    String folderPath = "/data/data/" + appContext.getPackageName() + "/gameplugins/" + pkg;
                    File gamePlugins = new File(folderPath);
                    String backupDir = backupPath;
                    if (!backupDir.endsWith(File.separator)) {
                        backupDir += File.separator;
                    }
                    try {
                        if (gamePlugins.exists()) {
                            String dexSuffix = ".dex";
                            // Before API 14 compiled code is kept as ".odex", so the suffix
                            // follows the API level.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                dexSuffix = ".odex";
                            }

                            String papps = "platform_papps";
                            String bapps = "platform_bapps";
                            SharedPreferences bSp = appContext.getSharedPreferences(bapps, VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                            SharedPreferences pSp = appContext.getSharedPreferences(papps, VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                            int v = bSp.getInt(pkg, 0);
                            switch (uid) {
                                case 0:
                                    copyDirTree(gamePlugins, backupDir + pkg + "/", folderPath, null);
                                    //备份完后，删除原数据
                                    if (replace) {
                                        deleteRecursively(gamePlugins);

                                        //备份记录
                                        bSp.edit().putInt(pkg, 3).commit();
                                        pSp.edit().putString(pkg, backupPath).commit();
                                    }
                                    break;
                                case 1: {//只备份dex文件
                                    String dexPath = folderPath + "/" + pkg;
                                    File df = new File(dexPath + dexSuffix);
                                    File tdf = new File(backupDir + pkg + "/" + pkg + dexSuffix);
                                    boolean found = true;
                                    // Without "<pkg>.dex" the first file with the suffix is used
                                    // instead.
                                    if (!df.exists()) {
                                        found = false;
                                        File[] files = gamePlugins.listFiles();
                                        if (files != null) {
                                            for (File file : files) {
                                                if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                    df = file;
                                                    tdf = new File(backupDir + pkg + "/" + df.getName());
                                                    tdf.getParentFile().mkdirs();
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        tdf.getParentFile().mkdirs();
                                    }
                                    if (found) {
                                        copyFile(df, tdf);
                                    }
                                    // With replace the bit is set even when no dex was found, and
                                    // the delete is then a no-op.
                                    if (replace) {
                                        df.delete();

                                        //备份记录
                                        bSp.edit().putInt(pkg, v | 1).commit();
                                        pSp.edit().putString(pkg, backupPath).commit();
                                    }
                                    break;
                                }
                                case 2: {//除了dex文件都备份
                                    String dexPath1 = folderPath + "/" + pkg;
                                    if (!new File(dexPath1 + dexSuffix).exists()) {
                                        File[] files = gamePlugins.listFiles();
                                        if (files != null) {
                                            for (File file : files) {
                                                if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                    int dotIndex = file.getAbsolutePath().lastIndexOf(".");
                                                    if (dotIndex >= 0) {
                                                        dexPath1 = file.getAbsolutePath().substring(0, dotIndex);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    copyDirTreeExcept(gamePlugins, backupDir + pkg + "/", folderPath, dexPath1 + dexSuffix, null);
                                    if (replace) {
                                        deleteExcept(gamePlugins, dexPath1 + dexSuffix);

                                        bSp.edit().putInt(pkg, v | 2).commit();
                                        pSp.edit().putString(pkg, backupPath).commit();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 27: {
                String sp = "/data/data/" + appContext.getPackageName();
                File spFiles = new File(sp + "/gameplugins");
                if (spFiles.exists()) {
                    String dexSuffix = ".dex";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        dexSuffix = ".odex";
                    }

                    File[] sdFiles = spFiles.listFiles();
                    int len = sdFiles != null ? sdFiles.length : 0;
                    List<String> apps = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        // Lists the packages whose directory still holds "<pkg>.dex" or any file
                        // with the dex suffix. Returns null when "gameplugins" is missing.
                        if (!sdFiles[i].isDirectory()) {
                            continue;
                        }
                        String pkg = sdFiles[i].getName();
                        String dexPath1 = sdFiles[i].getAbsolutePath() + "/" + pkg + dexSuffix;
                        if (!new File(dexPath1).exists()) {
                            File[] files = sdFiles[i].listFiles();
                            boolean findDex = false;
                            if (files != null) {
                                for (File file : files) {
                                    if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                        findDex = true;
                                        break;
                                    }
                                }
                            }
                            if (!findDex) {
                                continue;
                            }
                        }
                        apps.add(pkg);
                    }
                    return apps;
                }
                break;
            }
            case 28:
                if (params != null && params.length > 1) {
                    String pkg = (String) params[0];
                    Integer integer = (Integer) params[1];
                    int uid = integer != null ? integer.intValue() : 0;

                    SharedPreferences spPath = appContext.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                    SharedPreferences pSp = appContext.getSharedPreferences("platform_papps", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);

                    String backupPath = pkg != null && pkg.length() > 0 ? pSp.getString(pkg, "") : null;
                    if (pkg == null || pkg.length() <= 0 || backupPath == null || backupPath.length() <= 0) {
                        break;
                    }
                    File backFile = new File(backupPath);
                    if (!backFile.exists() || !backFile.isDirectory()) {
                        backFile.mkdirs();
                    }

                    String folderPath = "/data/data/" + appContext.getPackageName() + "/gameplugins/" + pkg;
                    new File(folderPath);
                    if (!backupPath.endsWith(File.separator)) {
                        backupPath += File.separator;
                    }
                    backupPath += pkg + "/";
                    File gameBackup = new File(backupPath);

                    try {
                        if (gameBackup.exists()) {
                            String dexSuffix = ".dex";
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                dexSuffix = ".odex";
                            }

                            String bapps = "platform_bapps";
                            SharedPreferences bSp = appContext.getSharedPreferences(bapps, VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                            int v = bSp.getInt(pkg, 0);
                            switch (uid) {
                                case 0:
                                    // The "lib" directory is never restored, because the
                                    // destination is under the data directory.
                                    copyDirTree(gameBackup, folderPath + "/", backupPath, "lib");

                                    bSp.edit().remove(pkg).commit();
                                    pSp.edit().remove(pkg).commit();
                                    break;
                                case 1: {//恢复dex文件
                                    String dexPath = backupPath + pkg;
                                    File df = new File(dexPath + dexSuffix);
                                    File tdf = new File(folderPath + "/" + pkg + dexSuffix);

                                    // The record bit is cleared before copying, so a failed copy,
                                    // whose exception is swallowed, still leaves it cleared. The
                                    // entries are dropped when no bit remains.
                                    if ((v & 1) == 1) {
                                        v = v & ~1;
                                        if (v == 0) {
                                            bSp.edit().remove(pkg).commit();
                                            pSp.edit().remove(pkg).commit();
                                        } else {
                                            bSp.edit().putInt(pkg, v).commit();
                                        }
                                    }
                                    if (!df.exists()) {
                                        File[] files = gameBackup.listFiles();
                                        if (files != null) {
                                            for (File file : files) {
                                                if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                    File target = new File(folderPath + "/" + file.getName());
                                                    target.getParentFile().mkdirs();
                                                    copyFile(file, target);
                                                    // chmod 644 makes the restored file readable by
                                                    // other users.
                                                    Runtime.getRuntime().exec("chmod 644 " + folderPath + "/" + file.getName());
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        tdf.getParentFile().mkdirs();
                                        copyFile(df, tdf);
                                        Runtime.getRuntime().exec("chmod 644 " + folderPath + "/" + pkg + dexSuffix);
                                    }
                                    break;
                                }
                                case 2: {//恢复除dex外的文件
                                    String dexPath1 = backupPath + pkg;
                                    if ((v & 2) == 2) {
                                        v = v & ~2;
                                        if (v == 0) {
                                            bSp.edit().remove(pkg).commit();
                                            pSp.edit().remove(pkg).commit();
                                        } else {
                                            bSp.edit().putInt(pkg, v).commit();
                                        }
                                    }
                                    if (!new File(dexPath1 + dexSuffix).exists()) {
                                        File[] files = gameBackup.listFiles();
                                        if (files != null) {
                                            for (File file : files) {
                                                if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                    int dotIndex = file.getAbsolutePath().lastIndexOf(".");
                                                    if (dotIndex >= 0) {
                                                        dexPath1 = file.getAbsolutePath().substring(0, dotIndex);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    copyDirTreeExcept(gameBackup, folderPath + "/", backupPath, dexPath1 + dexSuffix, "lib");
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void sdkExit() {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("platform", VERSION.SDK_INT < VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        // "update_info" must be numeric. When bit 2 is set, it is cleared and the process is killed.
        String info = sp.getString("update_info", "0");
        int val = Integer.parseInt(info);
        if ((val & 2) != 0) {
            Editor edit = sp.edit();
            edit.putString("update_info", String.valueOf(val & ~2));
            edit.commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void sdkInit(Context context) {
        if (context == null) {
            return;
        }
        // appContext must be set before anything that uses it; handleSdkReceiver, getPkgName and
        // the sdkAction file cases all depend on it.
        PlatformSdk.appContext = context.getApplicationContext();
        if (PlatformSdk.appContext == null) {
            PlatformSdk.appContext = context;
        }
        ApkInfoHelper.getInstance().setContext(PlatformSdk.appContext);

        Class<?> vmClass;
        try {
            vmClass = Class.forName("com.mibelor.maid.VersionManager");
            // Looking up getServerAppList first ensures the class has the expected API. Any
            // failure leaves downloader null, and every download method then returns false, null
            // or nothing.
            Method appList = vmClass.getDeclaredMethod("getServerAppList");
            Method getInstance = vmClass.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            downloader = (AppListApi) getInstance.invoke(null);
            Method sc = vmClass.getDeclaredMethod("setContext", Context.class);
            sc.setAccessible(true);
            sc.invoke(downloader, PlatformSdk.appContext);
        } catch (Exception e) {
            Log.d(TAG, "No VM version");
        }

        Intent intent = new Intent(PlatformSdk.appContext.getPackageName() + ".action.downloadcomp");
        intent.setPackage(PlatformSdk.appContext.getPackageName());
        PlatformSdk.appContext.startService(intent);
    }

    @Override
    public void setGameUrl(String gameUrl) {
        if (downloader == null) {
            return;
        }
        downloader.setGameUrl(gameUrl);
    }

    @Override
    public void setPlatformUrl(String platformUrl) {
        if (downloader == null) {
            return;
        }
        downloader.setPlatformUrl(platformUrl);
    }

    @Override
    public boolean startApp(String pkg) {
        return startAppIntent(appContext, pkg, (Intent) null);
    }

    @Override
    public void stopDownloadingApp(String pkg) {
        if (downloader == null) {
            return;
        }
        downloader.stopDownloadingApp(pkg);
    }

    @Override
    public void useCustomizedDownloadNotify(boolean use) {
        if (downloader == null) {
            return;
        }
        downloader.useCustomizedDownloadNotify(use);
    }

    // After Play Store or Play Games was updated on the device: re-cache the new apk in every
    // space that has a clone of it.
    public void handleGoogleApp(Context context, String apkPath) {
        if (context == null || apkPath == null || !new File(apkPath).exists()) {
            return;
        }
        String pkg = getPkgFromApk(context, apkPath);
        if (pkg == null) {
            return;
        }
        PluginManager pm = getVmService(context);
        int max = getMaxUid(context);
        for (int uid = 0; uid <= max; uid++) {
            try {
                if (pm.getPackageInfo(uid, pkg, 0) != null) {
                    makeAppCacheNew(context, apkPath, false, uid);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleGoogleApp: " + e);
            }
        }
    }
}
