// Stand-in for the app-virtualisation engine (the in-process "plugin" engine that runs a clone in its
// own user space). Plain, not a sandbox: users and the packages installed in them are kept in memory
// (plus the engine's PluginInfo marker file) so the code reads back what it wrote, createUser hands out
// the lowest free id, and startActivity launches the real app's launch intent on the device. It answers
// -100 (reinstall needed) only when the package was never installed in that user.
package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.mibelor.maid.ApkInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";
    // installApp flag: the path argument is a package name installed on the device
    private static final int FLAG_BY_PACKAGE = 0x80000000;

    private static PluginManager instance;

    private Context context;
    private boolean loaded;
    private boolean ready;
    private final List<Integer> users = new ArrayList<Integer>();
    private final Map<Integer, Integer> userFlags = new HashMap<Integer, Integer>();
    private final Map<Integer, Map<String, String>> userProps = new HashMap<Integer, Map<String, String>>();
    // uid -> package -> info
    private final Map<Integer, Map<String, PackageInfo>> packages = new HashMap<Integer, Map<String, PackageInfo>>();
    // "uid_pkg" -> plugin package -> enabled
    private final Map<String, Map<String, Boolean>> plugins = new HashMap<String, Map<String, Boolean>>();
    private final Map<String, Long> capFlags = new HashMap<String, Long>();
    private final Map<String, String[]> filters = new HashMap<String, String[]>();
    private final Map<String, double[]> locations = new HashMap<String, double[]>();
    // uid -> running packages, most recently started last
    private final Map<Integer, List<String>> running = new HashMap<Integer, List<String>>();
    private final List<Integer> lastLogins = new ArrayList<Integer>();

    private PluginManager() {
        users.add(0);
    }

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    // ---- life cycle ----

    public void init(Context context, Application application) {
        attach(context, application);
    }

    public void init(Context context) {
        attach(context);
    }

    public void attach(Context context, Application application) {
        attach(application != null ? application : context);
    }

    public synchronized void attach(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            loaded = true;
        }
    }

    public void attachApplication(Context context) {
        attach(context);
    }

    public void load(Context context) {
        attach(context);
    }

    public void start(Context context) {
        attach(context);
        start();
    }

    public synchronized void start() {
        ready = getContext() != null;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void ensureBound() {
        if (getContext() != null) {
            loaded = true;
            ready = true;
        }
    }

    public void bind(ServiceConnection connection) {
        ensureBound();
    }

    private Context getContext() {
        if (context == null) {
            // the engine may be used before anyone attached it; the app's own context serves
            Context appContext = ApkInfoHelper.getInstance().getContext();
            if (appContext != null) {
                context = appContext;
            }
        }
        return context;
    }

    // ---- users ----

    public synchronized int createUser() {
        int id = 1;
        while (users.contains(id)) {
            id++;
        }
        users.add(id);
        return id;
    }

    public synchronized int setUserFlag(int uid, int flag) {
        if (!users.contains(uid)) {
            return -1;
        }
        userFlags.put(uid, flag);
        return 0;
    }

    public synchronized void setUserProps(int uid, Map<String, String> props) {
        Map<String, String> map = userProps.get(uid);
        if (map == null) {
            map = new HashMap<String, String>();
            userProps.put(uid, map);
        }
        if (props != null) {
            map.putAll(props);
        }
    }

    public synchronized List<Integer> getUsers() {
        return new ArrayList<Integer>(users);
    }

    public List<Integer> getUserIds() {
        return getUsers();
    }

    public List<Integer> getUids() {
        return getUsers();
    }

    public List<Integer> getPluginIds() {
        return getUsers();
    }

    // users in which an app has been started, oldest first
    public synchronized List<Integer> getLastLogins() {
        return new ArrayList<Integer>(lastLogins);
    }

    public synchronized void removeUser(int uid) {
        if (uid <= 0) {
            return;
        }
        Map<String, PackageInfo> map = packages.remove(uid);
        if (map != null) {
            for (String pkg : map.keySet()) {
                deleteMarker(uid, pkg);
            }
        }
        users.remove(Integer.valueOf(uid));
        userFlags.remove(uid);
        userProps.remove(uid);
        running.remove(uid);
        lastLogins.remove(Integer.valueOf(uid));
    }

    public void removeUid(int uid) {
        removeUser(uid);
    }

    // ---- packages ----

    /**
     * Installs an apk (or, with FLAG_BY_PACKAGE, a package installed on the device) into a user.
     * Returns 1 on success, a negative code otherwise.
     */
    public synchronized int installApp(int uid, String pathOrPkg, int flags) {
        Context ctx = getContext();
        if (ctx == null || TextUtils.isEmpty(pathOrPkg) || !users.contains(uid)) {
            return -1;
        }
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            if ((flags & FLAG_BY_PACKAGE) != 0 && !pathOrPkg.contains("/")) {
                info = pm.getPackageInfo(pathOrPkg, 0);
            } else if (new File(pathOrPkg).exists()) {
                info = pm.getPackageArchiveInfo(pathOrPkg, 0);
                if (info != null && info.applicationInfo != null) {
                    info.applicationInfo.sourceDir = pathOrPkg;
                    info.applicationInfo.publicSourceDir = pathOrPkg;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "installApp: " + e);
        }
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return -2;
        }
        Map<String, PackageInfo> map = packages.get(uid);
        if (map == null) {
            map = new LinkedHashMap<String, PackageInfo>();
            packages.put(uid, map);
        }
        map.put(info.packageName, info);
        writeMarker(uid, info.packageName);
        Log.d(TAG, "installApp " + info.packageName + " in " + uid);
        return 1;
    }

    public synchronized void uninstall(int uid, String pkg, int flags) {
        Map<String, PackageInfo> map = packages.get(uid);
        if (map != null && pkg != null) {
            map.remove(pkg);
        }
        plugins.remove(uid + "_" + pkg);
        forceStop(uid, pkg);
        deleteMarker(uid, pkg);
    }

    public void removePackage(int uid, String pkg) {
        uninstall(uid, pkg, 0);
    }

    public synchronized PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        Map<String, PackageInfo> map = packages.get(uid);
        return map == null || pkg == null ? null : map.get(pkg);
    }

    // index -> {"pkg": package name}
    public synchronized SparseArray<HashMap> getPackagesOfUid(int uid) {
        SparseArray<HashMap> array = new SparseArray<HashMap>();
        Map<String, PackageInfo> map = packages.get(uid);
        if (map != null) {
            int index = 0;
            for (String pkg : map.keySet()) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("pkg", pkg);
                array.put(index++, item);
            }
        }
        return array;
    }

    // The engine's per-app data folder, which the app checks for "PluginInfo".
    private File getMarker(int uid, String pkg) {
        Context ctx = getContext();
        if (ctx == null || pkg == null) {
            return null;
        }
        return new File("/data/data/" + ctx.getPackageName() + "/gameplugins/" + (uid > 0 ? uid + "/" : "") + pkg + "/PluginInfo");
    }

    private void writeMarker(int uid, String pkg) {
        File marker = getMarker(uid, pkg);
        if (marker == null) {
            return;
        }
        try {
            marker.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(marker);
            out.write(pkg.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.d(TAG, "writeMarker: " + e);
        }
    }

    private void deleteMarker(int uid, String pkg) {
        File marker = getMarker(uid, pkg);
        if (marker != null && marker.exists()) {
            marker.delete();
            marker.getParentFile().delete();
        }
    }

    // ---- plugins (jars loaded into a clone) ----

    public synchronized int installPlugin(int uid, String pkg, String pluginPath, int flags) {
        if (getPackageInfo(uid, pkg, 0) == null || pluginPath == null || !new File(pluginPath).exists()) {
            return -1;
        }
        String pluginPkg = null;
        try {
            PackageInfo info = getContext().getPackageManager().getPackageArchiveInfo(pluginPath, 0);
            if (info != null) {
                pluginPkg = info.packageName;
            }
        } catch (Exception e) {
            Log.d(TAG, "installPlugin: " + e);
        }
        if (TextUtils.isEmpty(pluginPkg)) {
            pluginPkg = new File(pluginPath).getName();
        }
        pluginMap(uid, pkg).put(pluginPkg, true);
        return 1;
    }

    // A jar loaded by file; it is recorded under its file name.
    public synchronized int loadVmJar(int uid, String pkg, String jarPath, int verify) {
        if (getPackageInfo(uid, pkg, 0) == null || jarPath == null || !new File(jarPath).exists()) {
            return -1;
        }
        pluginMap(uid, pkg).put(new File(jarPath).getName(), true);
        return 1;
    }

    private Map<String, Boolean> pluginMap(int uid, String pkg) {
        Map<String, Boolean> map = plugins.get(uid + "_" + pkg);
        if (map == null) {
            map = new HashMap<String, Boolean>();
            plugins.put(uid + "_" + pkg, map);
        }
        return map;
    }

    public synchronized Map<String, Boolean> getPlugins(int uid, String pkg) {
        Map<String, Boolean> map = plugins.get(uid + "_" + pkg);
        return map == null ? null : new HashMap<String, Boolean>(map);
    }

    public Map<String, Boolean> getPluginEnableMap(int uid, String pkg) {
        return getPlugins(uid, pkg);
    }

    // 1 enabled, 0 disabled, -1 not loaded
    public synchronized int getPluginStatus(int uid, String pkg, String plugin) {
        Map<String, Boolean> map = plugins.get(uid + "_" + pkg);
        if (map == null || !map.containsKey(plugin)) {
            return -1;
        }
        return map.get(plugin) ? 1 : 0;
    }

    public synchronized void setPluginState(int uid, String pkg, String plugin, int state) {
        Map<String, Boolean> map = plugins.get(uid + "_" + pkg);
        if (map != null && map.containsKey(plugin)) {
            map.put(plugin, state != 0);
        }
    }

    // ---- per-app settings ----

    public synchronized boolean updatePackageCapFlag(int uid, String pkg, long flag, boolean clear) {
        if (getPackageInfo(uid, pkg, 0) == null) {
            return false;
        }
        String key = uid + "_" + pkg;
        Long old = capFlags.get(key);
        long value = old == null ? 0L : old;
        capFlags.put(key, clear ? value & ~flag : value | flag);
        return true;
    }

    public synchronized void setFilter(int uid, String pkg, String[] filter) {
        filters.put(uid + "_" + pkg, filter);
    }

    public synchronized void setLocation(int uid, String pkg, boolean enable, double latitude, double longitude) {
        if (enable) {
            locations.put(uid + "_" + pkg, new double[]{latitude, longitude});
        } else {
            locations.remove(uid + "_" + pkg);
        }
    }

    // The engine's config parcel; this engine has none.
    public byte[] getConfigData() {
        return null;
    }

    // ---- running apps ----

    /**
     * Launches the app's launch activity. 0 when started, -100 when the package is not installed in
     * this user (the caller reinstalls), -1 when the device cannot start it.
     */
    public int startActivity(int uid, Intent intent) {
        String pkg = packageOf(intent);
        if (pkg == null) {
            return -1;
        }
        synchronized (this) {
            if (getPackageInfo(uid, pkg, 0) == null) {
                return -100;
            }
        }
        Context ctx = getContext();
        Intent launch = null;
        try {
            launch = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            Log.d(TAG, "startActivity: " + e);
        }
        if (launch == null) {
            launch = new Intent(intent);
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(launch);
        } catch (Exception e) {
            Log.d(TAG, "startActivity: " + e);
            return -1;
        }
        markRunning(uid, pkg);
        return 0;
    }

    // Starts the given intent (a share or other explicit intent) for a clone user.
    public int startActivityAsUid(int uid, Intent intent) {
        Context ctx = getContext();
        if (ctx == null || intent == null) {
            return -1;
        }
        try {
            Intent copy = new Intent(intent);
            copy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(copy);
        } catch (Exception e) {
            Log.d(TAG, "startActivityAsUid: " + e);
            return -1;
        }
        String pkg = packageOf(intent);
        if (pkg != null) {
            markRunning(uid, pkg);
        }
        return 0;
    }

    public ComponentName startService(int uid, Intent intent) {
        String pkg = packageOf(intent);
        synchronized (this) {
            if (pkg == null || getPackageInfo(uid, pkg, 0) == null) {
                return null;
            }
        }
        try {
            ComponentName name = getContext().startService(intent);
            markRunning(uid, pkg);
            return name;
        } catch (Exception e) {
            Log.d(TAG, "startService: " + e);
            return null;
        }
    }

    // Starts the app's process without showing it.
    public synchronized void preStart(int uid, String pkg, int flags, Intent intent) {
        if (getPackageInfo(uid, pkg, 0) != null) {
            markRunning(uid, pkg);
        }
    }

    public void broadcastIntent(int uid, Intent intent, ArrayList<String> pkgs) {
        Context ctx = getContext();
        if (ctx == null || intent == null || pkgs == null) {
            return;
        }
        for (String pkg : pkgs) {
            if (getPackageInfo(uid, pkg, 0) == null) {
                continue;
            }
            try {
                Intent copy = new Intent(intent);
                copy.setPackage(pkg);
                ctx.sendBroadcast(copy);
            } catch (Exception e) {
                Log.d(TAG, "broadcastIntent: " + e);
            }
        }
    }

    private String packageOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage();
    }

    private synchronized void markRunning(int uid, String pkg) {
        List<String> list = running.get(uid);
        if (list == null) {
            list = new ArrayList<String>();
            running.put(uid, list);
        }
        list.remove(pkg);
        list.add(pkg);
        lastLogins.remove(Integer.valueOf(uid));
        lastLogins.add(uid);
    }

    public synchronized void forceStop(int uid, String pkg) {
        List<String> list = running.get(uid);
        if (list != null) {
            list.remove(pkg);
        }
    }

    public synchronized List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(int uid) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        List<String> list = running.get(uid);
        if (list != null) {
            for (String pkg : list) {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                info.processName = pkg;
                info.pkgList = new String[]{pkg};
                result.add(info);
            }
        }
        return result;
    }

    // The most recently started app comes first.
    public synchronized List<ActivityManager.RunningTaskInfo> getRunningTasks(int uid, int max) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<ActivityManager.RunningTaskInfo>();
        List<String> list = running.get(uid);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0 && result.size() < max; i--) {
                ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                info.topActivity = new ComponentName(list.get(i), list.get(i));
                info.baseActivity = info.topActivity;
                result.add(info);
            }
        }
        return result;
    }

    // index -> {"pkg", "pss" (KB)}; this engine measures no memory, so pss is 0.
    public synchronized SparseArray<HashMap> getProcessMemory(int uid) {
        SparseArray<HashMap> array = new SparseArray<HashMap>();
        List<String> list = running.get(uid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("pkg", list.get(i));
                item.put("pss", "0");
                array.put(i, item);
            }
        }
        return array;
    }

    // ---- queries ----

    // Activities of the user's installed packages that answer the intent.
    public List<ResolveInfo> queryIntentActivities(Context context, int uid, Intent intent) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        if (context == null || intent == null) {
            return result;
        }
        List<String> pkgs;
        synchronized (this) {
            Map<String, PackageInfo> map = packages.get(uid);
            pkgs = map == null ? new ArrayList<String>() : new ArrayList<String>(map.keySet());
        }
        PackageManager pm = context.getPackageManager();
        for (String pkg : pkgs) {
            Intent query = new Intent(intent);
            query.setPackage(pkg);
            List<ResolveInfo> list = pm.queryIntentActivities(query, 0);
            if (list == null) {
                continue;
            }
            for (ResolveInfo info : list) {
                if (info.resolvePackageName == null) {
                    info.resolvePackageName = pkg;
                }
                result.add(info);
            }
        }
        return result;
    }

    public CharSequence loadLabel(int uid, ResolveInfo info) {
        Context ctx = getContext();
        return info == null || ctx == null ? "" : info.loadLabel(ctx.getPackageManager());
    }

    public Drawable loadIcon(int uid, ResolveInfo info) {
        Context ctx = getContext();
        return info == null || ctx == null ? null : info.loadIcon(ctx.getPackageManager());
    }
}
