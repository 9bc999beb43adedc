package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.utils.UpdateInfo;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.LazySignUtil;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.OrderItemBean;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ShareUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The app-list store: the per-space lists app_list[N].config (XML glist entries, the format
 * InitialData parses) under the res directory, the download descriptors (.cfg) beside them, the
 * records of apps kept in the external engine, and the HTTP requests whose URL the caller names.
 * Settings queries whose server address the code does not name ask ServerConfig.BASE_URL/<name>.php.
 */
public class VersionManager implements AppListApi {

    private static final String TAG = "VersionManager";

    /** Broadcast suffix of the home grid's list receiver; the refresh and game-state senders use it too. */
    public static final String ACTION_SUFFIX = ".action.dlist";
    public static final String dlistAction = ACTION_SUFFIX;
    public static final String ACTION_REFRESH_SUFFIX = ACTION_SUFFIX;
    public static final String REFRESH_ACTION = ACTION_SUFFIX;
    public static final String ACTION_GAME_STATE = ACTION_SUFFIX;

    /** "type" extras of the list broadcast: 1 reloads the grid. */
    public static final int statusDownloading = 1;
    public static final int statusInstalling = 2;
    public static final int maxRetry = 3;
    public static final int maxConnections = 4;
    public static final int TYPE_REFRESH = statusDownloading;
    public static final int REFRESH_TYPE = statusDownloading;
    public static final int TYPE_DOWNLOADED = statusDownloading;

    /** App states kept by setAppState: running and stopped. */
    public static final int batchSize = 1;
    public static final int typeGame = 0;
    /** Status reported by notifyAppStatus when an app is added. */
    public static final int defaultCount = 1;
    public static final int STATE_ADDED = 1;
    public static final String LAUNCH_TAG = "launch";

    public static boolean enabled;
    public static boolean forceUpdate2;
    public static boolean isExtracting;

    /** List keys at or above this number name the arm64 list of space (key - ARM64_LIST). */
    private static final int ARM64_LIST = 1000;

    /** Apps the app handles specially (IM apps: registration, fake-device engine). */
    private static final String[] BUILTIN_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq"};

    private static VersionManager instance;

    private final Object lock = new Object();

    private Context context;

    private AppInfo currentApp;


    private VersionManager() {
    }

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    public void init(Context context) {
        setContext(context);
    }

    public void load(Context context) {
        setContext(context);
    }

    // ---------------------------------------------------------------- static helpers

    /** Key of a feature's flag bits in the "feature_all" prefs, e.g. "illegal_flag". */
    public static String getFlagKey(String name) {
        return name + "_flag";
    }

    public static String getSystemProperty(String name) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class, String.class);
            get.setAccessible(true);
            String value = (String) get.invoke(null, name, "");
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The launchable, non-system apps of the device, comma-separated. */
    public static String getUserAppPackages(Context context) {
        StringBuilder sb = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo pi : packages) {
            if (pi.applicationInfo == null || (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || pi.packageName.equals(context.getPackageName())
                    || pm.getLaunchIntentForPackage(pi.packageName) == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(pi.packageName);
        }
        return sb.toString();
    }

    public static boolean isInBuiltinList(String pkg) {
        for (String p : BUILTIN_PACKAGES) {
            if (p.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupported(String pkg) {
        return isInBuiltinList(pkg);
    }

    /** The app ships split APKs, which have to be installed along with the base APK. */
    public static boolean shouldInstallExtras(String pkg, Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, 0);
            return ai.splitSourceDirs != null && ai.splitSourceDirs.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- paths

    private String packageName() {
        return context != null ? context.getPackageName() : "";
    }

    private String dataDir() {
        if (context == null) {
            return "";
        }
        String dir = context.getApplicationInfo().dataDir;
        if (dir == null) {
            dir = "/data/data/" + context.getPackageName();
        }
        return dir + "/";
    }

    /** Root of game_res (ends with "/"). */
    public String getBasePath() {
        return getResDirectory(false);
    }

    public String getBasePath(Context context, boolean arm64) {
        setContext(context);
        return getResDirectory(arm64);
    }

    /** Root of the normal lists, or of the arm64 lists when arm64 is set. */
    public String getResDirectory(boolean arm64) {
        return dataDir() + ".dygameres.apps/" + (arm64 ? "arm64/" : "");
    }

    public String getStoragePath() {
        return getBasePath();
    }

    public String getResPath() {
        return getBasePath();
    }

    public String getPluginPath(Context context) {
        setContext(context);
        return getBasePath();
    }

    public String getPlatformId() {
        return getBasePath();
    }

    /** Name of the app's storage folder, the one getResDirectory uses ("" before init). */
    public String getLocalPath() {
        return context != null ? "dygameres.apps" : "";
    }

    public String getBasePackage() {
        return packageName();
    }

    public String getStorageDirName() {
        return packageName();
    }

    public String getJarPath(String pkg) {
        return getBasePath() + "game_res/3rd/jar/" + pkg + ".jar";
    }

    public String getCopyPath(String pkg) {
        return getBasePath() + "game_res/3rd/copy/" + pkg + ".apk";
    }

    public String getApkOutPath(String pkg) {
        return getCopyPath(pkg);
    }

    public String getIconPath(GameInfo game) {
        return getStoragePath() + "game_res/3rd/icon/" + game.packageName + ".png";
    }

    public String getDataDir() {
        return dataDir() + "datamove/";
    }

    public String getMoveDataDir() {
        return getDataDir() + "movedata/";
    }

    /** The storage root (the folder of game_res) when it has room for size more bytes, or null. */
    public String getWorkDir(long size) {
        File dir = new File(getBasePath());
        dir.mkdirs();
        return freeSpace(dir) > size ? getBasePath() : null;
    }

    /** The storage directory when it has room for size bytes, else null. */
    public Object checkStorage(long size) {
        File dir = new File(getBasePath());
        dir.mkdirs();
        return freeSpace(dir) > size ? dir : null;
    }

    private static long freeSpace(File dir) {
        try {
            StatFs fs = new StatFs(dir.getAbsolutePath());
            return fs.getAvailableBytes();
        } catch (Exception e) {
            return dir.getUsableSpace();
        }
    }

    // ---------------------------------------------------------------- list keys

    /** Key of the normal list of space uid. */
    public int getSavePathByType(int uid) {
        return uid;
    }

    public int getListKey(int uid) {
        return uid;
    }

    public int getUserSpace(int uid) {
        return uid;
    }

    public int getUserTag(int uid) {
        return uid;
    }

    /** Key of the main list (space 0). */
    public int loadAppCache() {
        return 0;
    }

    public int getFirstRecordType() {
        return 0;
    }

    /** Key of the arm64 list of space 0. */
    public int getSecondRecordType() {
        return ARM64_LIST;
    }

    private String listPath(int uid, boolean arm64) {
        return getResDirectory(arm64) + "game_res/3rd/config/" + (uid > 0 ? "app_list" + uid : "app_list") + ".config";
    }

    private String listPath(int key) {
        return key >= ARM64_LIST ? listPath(key - ARM64_LIST, true) : listPath(key, false);
    }

    private int maxListUid() {
        return context != null ? PlatformSdk.getMaxUid(context) : 0;
    }

    /** Every list file that exists, normal and arm64. */
    private List<String> allListPaths() {
        List<String> paths = new ArrayList<>();
        int max = maxListUid();
        for (int arm = 0; arm < 2; arm++) {
            for (int uid = 0; uid <= max; uid++) {
                String path = listPath(uid, arm == 1);
                if (new File(path).exists()) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    // ---------------------------------------------------------------- list files

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "read " + file + ": " + e);
            return null;
        }
    }

    private static boolean writeText(File file, String text) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            Log.d(TAG, "write " + file + ": " + e);
            return false;
        }
    }

    /** The glist entries of an XML file, attributes in file order. */
    private static List<Map<String, String>> parseEntries(String text) {
        List<Map<String, String>> entries = new ArrayList<>();
        if (text == null || text.trim().length() == 0) {
            return entries;
        }
        // As InitialData reads it: bare "&" is escaped unless the text is already escaped.
        if (!text.contains("&amp;")) {
            text = text.replaceAll("&(?!(amp|lt|gt|quot|apos);)", "&amp;");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    Map<String, String> attrs = new LinkedHashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    entries.add(attrs);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "parse: " + e);
        }
        return entries;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String toXml(List<Map<String, String>> entries) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<gamelist>\n");
        for (Map<String, String> attrs : entries) {
            sb.append("<glist");
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                if (e.getValue() != null) {
                    sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
                }
            }
            sb.append(" />\n");
        }
        sb.append("</gamelist>\n");
        return sb.toString();
    }

    private List<Map<String, String>> readList(String path) {
        synchronized (lock) {
            return parseEntries(readText(new File(path)));
        }
    }

    private void writeList(String path, List<Map<String, String>> entries) {
        synchronized (lock) {
            writeText(new File(path), toXml(entries));
        }
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean matches(Map<String, String> attrs, String gid, String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            return pkg.equals(attrs.get("glib"));
        }
        return !TextUtils.isEmpty(gid) && gid.equals(attrs.get("gid"));
    }

    /** Applies params to the entries matching gid/pkg; returns whether one matched. */
    private boolean editEntries(String path, String gid, String pkg, Map<String, String> params) {
        synchronized (lock) {
            List<Map<String, String>> entries = readList(path);
            boolean found = false;
            for (Map<String, String> attrs : entries) {
                if (matches(attrs, gid, pkg)) {
                    attrs.putAll(params);
                    found = true;
                }
            }
            if (found) {
                writeList(path, entries);
            }
            return found;
        }
    }

    /** Drops the entries matching gid/pkg; returns whether one was dropped. */
    private boolean removeEntries(String path, String gid, String pkg) {
        synchronized (lock) {
            List<Map<String, String>> entries = readList(path);
            boolean removed = false;
            Iterator<Map<String, String>> it = entries.iterator();
            while (it.hasNext()) {
                if (matches(it.next(), gid, pkg)) {
                    it.remove();
                    removed = true;
                }
            }
            if (removed) {
                writeList(path, entries);
            }
            return removed;
        }
    }

    private void sendListChanged() {
        if (context != null) {
            Intent intent = new Intent(context.getPackageName() + dlistAction);
            intent.putExtra("type", statusDownloading);
            context.sendBroadcast(intent);
        }
    }

    // ---------------------------------------------------------------- records

    private GameInfo toGameInfo(Map<String, String> a, int uid, String listFile) {
        int gtype = toInt(a.get("gtype"), 4);
        int dstatus = toInt(a.get("dstatus"), 1);
        GameInfo gi = new GameInfo(a.get("gid"), a.get("gver"), a.get("glvl"), a.get("gname"), a.get("glib"),
                gtype, (dstatus == 1 || dstatus == 5) ? 1 : 0, toInt(a.get("state"), 0), toInt(a.get("flag"), 259));
        gi.status = dstatus;
        gi.versionCode = a.get("gver");
        gi.category = a.get("gcate");
        gi.savePath = a.get("savepath");
        gi.path = gi.savePath;
        gi.apkPath = gi.savePath;
        gi.localPath = gi.savePath;
        gi.url = a.get("gpath");
        gi.urlPath = gi.url;
        gi.downloadUrl = gi.url;
        gi.apkUrl = gi.url;
        gi.iconPath = a.get("ppath");
        gi.icon = gi.iconPath;
        gi.iconUrl = gi.iconPath;
        gi.size = toLong(a.get("gsize"), 0L);
        gi.omd5 = a.get("omd5");
        gi.nmd5 = a.get("nmd5");
        gi.dmd5 = a.get("dmd5");
        gi.md5 = gi.omd5;
        gi.patch = "1".equals(a.get("patch"));
        gi.forceUpdate = a.get("gfup");
        gi.cid = toInt(a.get("gcid"), 3);
        gi.price = toInt(a.get("gprc"), 0);
        gi.grpcFlag = gi.price;
        gi.playTime = toInt(a.get("gtime"), 0);
        gi.notifyTitle = a.get("notifytitle");
        gi.notifyMsg = a.get("notifymsg");
        gi.uid = uid;
        gi.listFile = listFile;
        return gi;
    }

    private Map<String, String> toAttrs(GameInfo gi) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("gid", gi.gameId);
        a.put("gver", gi.version != null ? gi.version : "");
        a.put("glvl", gi.level != null ? gi.level : "0");
        a.put("gname", gi.name != null ? gi.name : gi.packageName);
        a.put("glib", gi.packageName);
        a.put("savepath", gi.path != null ? gi.path : gi.apkPath);
        a.put("gpath", gi.downloadUrl != null ? gi.downloadUrl : (gi.url != null ? gi.url : ""));
        a.put("gtype", String.valueOf(gi.type));
        a.put("patch", gi.patch ? "1" : "0");
        a.put("gsize", String.valueOf(gi.size));
        a.put("omd5", gi.omd5 != null ? gi.omd5 : (gi.md5 != null ? gi.md5 : ""));
        a.put("dmd5", gi.dmd5 != null ? gi.dmd5 : "");
        a.put("dstatus", String.valueOf(gi.status > 0 ? gi.status : 1));
        a.put("flag", String.valueOf(gi.flag));
        a.put("gtime", String.valueOf(gi.playTime));
        a.put("gsid", gi.gameId);
        a.put("gfup", gi.forceUpdate != null ? gi.forceUpdate : "0");
        a.put("gcid", String.valueOf(gi.cid));
        a.put("ppath", gi.iconPath != null ? gi.iconPath : gi.icon);
        return a;
    }

    private DownloadInfo toDownloadInfo(Map<String, String> a) {
        String glib = a.get("glib");
        int gtype = toInt(a.get("gtype"), 4);
        String savePath = a.get("savepath");
        if (TextUtils.isEmpty(savePath)) {
            savePath = getBasePath() + "game_res/3rd/jar/" + glib + ".jar";
        }
        DownloadInfo info = new DownloadInfo(a.get("gid"), glib, a.get("gname"), a.get("gpath"), gtype,
                toInt(a.get("dstatus"), 1), savePath, a.get("extra"), toLong(a.get("gsize"), 0L), a.get("gver"),
                a.get("glvl"), a.get("gfup"), a.get("ppath"), toInt(a.get("dmode"), 0), "1".equals(a.get("patch")),
                a.get("omd5"), a.get("nmd5"), a.get("dmd5"), "1".equals(a.get("autodl")), toInt(a.get("flag"), 259),
                a.get("notifytitle"), a.get("notifymsg"));
        info.iconUrl1 = a.get("ppath1");
        info.adImg = a.get("proic");
        info.adt = a.get("adt");
        info.cid = toInt(a.get("gcid"), 3);
        info.belongFfhPkg = a.get("ffhpkg");
        info.priority = toInt(a.get("priority"), 0);
        info.upgradeDownload = toInt(a.get("upgrade"), 0);
        return info;
    }

    private Map<String, String> toAttrs(DownloadInfo d) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("gid", d.gameId);
        a.put("gver", d.version != null ? d.version : "");
        a.put("glvl", d.level);
        a.put("gname", d.gameName);
        a.put("glib", d.gameLib);
        a.put("savepath", d.savePath);
        a.put("gpath", d.url != null ? d.url : "");
        a.put("gtype", String.valueOf(d.gameType));
        a.put("patch", d.patch ? "1" : "0");
        a.put("gsize", String.valueOf(d.size));
        a.put("omd5", d.omd5 != null ? d.omd5 : "");
        a.put("nmd5", d.nmd5);
        a.put("dmd5", d.dmd5 != null ? d.dmd5 : "");
        a.put("dstatus", String.valueOf(d.status > 0 ? d.status : 1));
        a.put("flag", String.valueOf(d.flag));
        a.put("gtime", "0");
        a.put("gsid", d.gameId);
        a.put("gfup", d.forceUpdate != null ? d.forceUpdate : "0");
        a.put("gcid", String.valueOf(d.cid));
        a.put("ppath", d.iconUrl != null ? d.iconUrl : d.iconPath);
        a.put("ppath1", d.iconUrl1);
        a.put("proic", d.adImg);
        a.put("adt", d.adt);
        a.put("ffhpkg", d.belongFfhPkg);
        a.put("notifytitle", d.notifyTitle);
        a.put("notifymsg", d.notifyMessage);
        a.put("extra", d.extra);
        a.put("dmode", String.valueOf(d.downloadMode));
        a.put("autodl", d.autoDownload ? "1" : "0");
        a.put("priority", String.valueOf(d.priority));
        a.put("upgrade", String.valueOf(d.upgradeDownload));
        return a;
    }

    private List<GameInfo> readGames(int uid, boolean arm64) {
        String path = listPath(uid, arm64);
        List<GameInfo> games = new ArrayList<>();
        for (Map<String, String> a : readList(path)) {
            games.add(toGameInfo(a, uid, path));
        }
        return games;
    }

    /** The records of the main list. */
    public List<GameInfo> listAppInfos(boolean arm64) {
        return readGames(0, arm64);
    }

    public List<GameInfo> getAppInfoList() {
        return readGames(0, false);
    }

    public List<GameInfo> getGameList(boolean arm64) {
        return readGames(0, arm64);
    }

    public List<GameInfo> getGameList(boolean refresh, boolean arm64) {
        return readGames(0, arm64);
    }

    public List<GameInfo> getAppList(boolean refresh, int uid) {
        return readGames(uid, false);
    }

    public List<GameInfo> getAppList(boolean refresh, boolean arm64) {
        return readGames(0, arm64);
    }

    public List<GameInfo> loadAppList(boolean refresh, int uid, boolean arm64) {
        return readGames(uid, arm64);
    }

    /** The main list as download descriptors. */
    public List<DownloadInfo> loadAppList() {
        List<DownloadInfo> list = new ArrayList<>();
        for (Map<String, String> a : readList(listPath(0, false))) {
            list.add(toDownloadInfo(a));
        }
        return list;
    }

    public List<DownloadInfo> getAutoDownloadList() {
        return loadAppList();
    }

    /** The resource an entry downloads from: its URL, or null when it names none. */
    public String findResource(String resource) {
        return TextUtils.isEmpty(resource) ? null : resource;
    }

    public GameInfo findGame(String pkg, int uid, boolean arm64) {
        for (GameInfo gi : readGames(uid, arm64)) {
            if (pkg != null && pkg.equals(gi.packageName)) {
                return gi;
            }
        }
        return null;
    }

    /** A record for an app installed on the device, in space uid (not yet written). */
    public GameInfo buildAppInfo(String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            String label = pi.applicationInfo.loadLabel(pm).toString();
            // The id formula RecommAdapter and UniversalActivity use: hash of label plus package.
            GameInfo gi = new GameInfo("" + (label + pkg).hashCode(), pi.versionName, "0", label, pkg,
                    5, 1, 0, 1);
            gi.versionCode = String.valueOf(pi.versionCode);
            gi.path = pi.applicationInfo.sourceDir;
            gi.apkPath = gi.path;
            gi.savePath = gi.path;
            gi.size = gi.path != null ? new File(gi.path).length() : 0L;
            gi.status = 1;
            gi.cid = 0;
            gi.uid = uid;
            gi.iconDrawable = pi.applicationInfo.loadIcon(pm);
            gi.iconPath = getIconPath(gi);
            gi.icon = gi.iconPath;
            return gi;
        } catch (Exception e) {
            Log.d(TAG, "buildAppInfo " + pkg + ": " + e);
            return null;
        }
    }

    /** A new record for pkg in space uid, or null when it is listed already or not installed. */
    public GameInfo shouldAddGameOf(String pkg, int uid) {
        if (existsInAppList(pkg, -1, 0, uid)) {
            return null;
        }
        return buildAppInfo(pkg, uid);
    }

    /** Writes the record into its space's list, replacing one for the same package. */
    public void addGame(GameInfo gi) {
        if (gi == null || TextUtils.isEmpty(gi.packageName)) {
            return;
        }
        if (gi.iconPath == null) {
            gi.iconPath = getIconPath(gi);
        }
        if (gi.iconDrawable != null && !new File(gi.iconPath).exists()) {
            saveIcon(gi.iconDrawable, gi.iconPath);
        }
        String path = listPath(gi.uid, false);
        synchronized (lock) {
            List<Map<String, String>> entries = readList(path);
            Map<String, String> attrs = toAttrs(gi);
            boolean replaced = false;
            for (int i = 0; i < entries.size(); i++) {
                if (gi.packageName.equals(entries.get(i).get("glib"))) {
                    entries.get(i).putAll(attrs);
                    replaced = true;
                }
            }
            if (!replaced) {
                entries.add(attrs);
            }
            writeList(path, entries);
        }
    }

    public void saveGame(GameInfo gi) {
        addGame(gi);
    }

    public void enqueueGame(GameInfo gi) {
        addGame(gi);
    }

    /** The record of pkg in space uid, added from the installed app when missing. */
    public GameInfo getGameRecord(String pkg, int uid) {
        GameInfo gi = findGame(pkg, uid, false);
        if (gi == null) {
            gi = buildAppInfo(pkg, uid);
            if (gi != null) {
                addGame(gi);
                gi = findGame(pkg, uid, false);
            }
        }
        return gi;
    }

    public GameInfo findAppEntry(String pkg, int uid) {
        return getGameRecord(pkg, uid);
    }

    public GameInfo getAppConfig(String pkg) {
        return getGameRecord(pkg, 0);
    }

    private static void saveIcon(Drawable drawable, String path) {
        try {
            Bitmap bmp;
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int w = Math.max(1, drawable.getIntrinsicWidth());
                int h = Math.max(1, drawable.getIntrinsicHeight());
                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.d(TAG, "saveIcon " + path + ": " + e);
        }
    }

    /** Whether pkg is listed in space uid; type -1 is any gtype, dstatus 0 any status. */
    public boolean existsInAppList(String pkg, int type, int dstatus, int uid) {
        return existsInAppList(pkg, type, dstatus, uid, false);
    }

    public boolean existsInAppList(String pkg, int type, int dstatus, int uid, boolean arm64) {
        for (Map<String, String> a : readList(listPath(uid, arm64))) {
            if (pkg != null && pkg.equals(a.get("glib"))
                    && (type < 0 || toInt(a.get("gtype"), -1) == type)
                    && (dstatus == 0 || toInt(a.get("dstatus"), 1) == dstatus)) {
                return true;
            }
        }
        return false;
    }

    public boolean needsUpdate(String pkg, int type, int dstatus, int uid) {
        return existsInAppList(pkg, type, dstatus, uid);
    }

    public boolean hasState(String pkg, int type, int dstatus) {
        return existsInAppList(pkg, type, dstatus, 0);
    }

    /** The app-model entry of gameLib in space uid, as InitialData reads it, or null. */
    public AppInfo parseGameDetails(String gameId, String gameLib, int uid, boolean arm64) {
        if (context == null || TextUtils.isEmpty(gameLib)) {
            return null;
        }
        InitialData data = InitialData.getInstance(context);
        int[] types = {-1, 1, 3};
        for (int type : types) {
            AppInfo app = data.getAppItem(type, uid, gameLib, arm64);
            if (app != null && (TextUtils.isEmpty(gameId) || gameId.equals(app.getGameId()))) {
                return app;
            }
        }
        return null;
    }

    /** The main-list app whose game id is gameId. */
    public AppInfo getAppTask(String gameId) {
        if (context == null || gameId == null) {
            return null;
        }
        for (AppInfo app : InitialData.getInstance(context).getAppsForUid(-1, 0)) {
            if (gameId.equals(app.getGameId())) {
                return app;
            }
        }
        for (AppInfo app : InitialData.getInstance(context).getAppsOfType(1)) {
            if (gameId.equals(app.getGameId())) {
                return app;
            }
        }
        return null;
    }

    public void setCurrentApp(AppInfo app) {
        this.currentApp = app;
    }

    // ---------------------------------------------------------------- edits

    /** Sets params on pkg's entry (or gid's when pkg is empty) in the list named by key. */
    public void updateApp(String gid, String pkg, Map<String, String> params, int key) {
        editEntries(listPath(key), gid, pkg, params);
    }

    /** As updateApp; notify also tells the home grid to reload. */
    public void updateApp(String gid, String pkg, Map<String, String> params, int key, boolean notify) {
        boolean changed = editEntries(listPath(key), gid, pkg, params);
        if (changed && notify) {
            sendListChanged();
        }
    }

    public void saveAppInfo(String gid, String pkg, Map<String, String> params, int key, boolean notify) {
        updateApp(gid, pkg, params, key, notify);
    }

    public void editAppListFileDetail2(String gid, String pkg, Map<String, String> params, int key, boolean notify) {
        updateApp(gid, pkg, params, key, notify);
    }

    public void requestWithParamsFlag(String gid, String pkg, Map<String, String> params, int key, boolean notify) {
        updateApp(gid, pkg, params, key, notify);
    }

    public void editAppListFileDetail3(String gid, String pkg, Map<String, String> params, int key) {
        updateApp(gid, pkg, params, key);
    }

    public void requestWithParams(String gid, String pkg, Map<String, String> params, int key) {
        updateApp(gid, pkg, params, key);
    }

    /** Like updateApp, but creates the entry (from the installed app) when the list lacks it. */
    public void addRecord(String gid, String pkg, Map<String, String> params, int key) {
        if (editEntries(listPath(key), gid, pkg, params)) {
            return;
        }
        GameInfo gi = buildAppInfo(pkg, key % ARM64_LIST);
        Map<String, String> attrs = gi != null ? toAttrs(gi) : new LinkedHashMap<String, String>();
        attrs.put("gid", gid);
        attrs.put("gsid", gid);
        attrs.put("glib", pkg);
        if (gi == null) {
            attrs.put("gname", pkg);
            attrs.put("gpath", "");
            attrs.put("dstatus", "1");
            attrs.put("gtime", "0");
        }
        attrs.putAll(params);
        String path = listPath(key);
        synchronized (lock) {
            List<Map<String, String>> entries = readList(path);
            entries.add(attrs);
            writeList(path, entries);
        }
    }

    /** Sets the download status (and the saved file when given) of gid's entries in every list. */
    public void updateAppListFile(String gid, int status, String savePath) {
        Map<String, String> params = new HashMap<>();
        params.put("dstatus", String.valueOf(status));
        if (savePath != null) {
            if (status == 3) {
                params.put("ppath", savePath);
            } else {
                params.put("savepath", savePath);
            }
        }
        for (String path : allListPaths()) {
            editEntries(path, gid, null, params);
        }
    }

    /** Sets the status of pkg's gtype entries in listFile (every list when null). */
    public void updateAppListFile(String pkg, int gtype, int status, String listFile) {
        List<String> paths = new ArrayList<>();
        if (listFile != null) {
            paths.add(listFile);
        } else {
            paths.addAll(allListPaths());
        }
        for (String path : paths) {
            synchronized (lock) {
                List<Map<String, String>> entries = readList(path);
                boolean changed = false;
                for (Map<String, String> a : entries) {
                    if (pkg != null && pkg.equals(a.get("glib")) && toInt(a.get("gtype"), -1) == gtype) {
                        a.put("dstatus", String.valueOf(status));
                        changed = true;
                    }
                }
                if (changed) {
                    writeList(path, entries);
                }
            }
        }
    }

    /** The same for an upgrade download of pkg; status 3 records the icon, others the file. */
    public void updateUpgradeAppListFile(String pkg, int gtype, int status, String savePath) {
        Map<String, String> params = new HashMap<>();
        params.put("dstatus", String.valueOf(status));
        if (savePath != null) {
            params.put(status == 3 ? "ppath" : "savepath", savePath);
        }
        for (String path : allListPaths()) {
            editEntries(path, null, pkg, params);
        }
    }

    public void updateAppListIcons(String gid, int status, String iconPath, String iconPath1) {
        Map<String, String> params = new HashMap<>();
        params.put("dstatus", String.valueOf(status));
        params.put("ppath", iconPath);
        if (!TextUtils.isEmpty(iconPath1)) {
            params.put("ppath1", iconPath1);
        }
        for (String path : allListPaths()) {
            editEntries(path, gid, null, params);
        }
    }

    /**
     * Rewrites space uid's list in the order given; entries of the file the list does not name
     * keep their place after them.
     */
    public void writeAppList(List<DownloadInfo> list, int uid) {
        String path = listPath(uid, false);
        synchronized (lock) {
            List<Map<String, String>> old = readList(path);
            List<Map<String, String>> result = new ArrayList<>();
            for (DownloadInfo d : list) {
                Map<String, String> found = null;
                for (Map<String, String> a : old) {
                    if (TextUtils.equals(a.get("glib"), d.gameLib) && TextUtils.equals(a.get("gid"), d.gameId)) {
                        found = a;
                        break;
                    }
                }
                if (found != null) {
                    old.remove(found);
                    result.add(found);
                } else {
                    result.add(toAttrs(d));
                }
            }
            result.addAll(old);
            writeList(path, result);
        }
    }

    public void writeFile(String path, String content) {
        synchronized (lock) {
            writeText(new File(path), content);
        }
    }

    public void removeFromAppList(String gid, String pkg) {
        removeEntries(listPath(0, false), gid, pkg);
    }

    public void removeFromAppListFile2(String gid, String pkg, int uid) {
        removeEntries(listPath(uid, false), gid, pkg);
    }

    public void removeFromAppListFile3(String pkg, int uid, boolean arm64) {
        removeEntries(listPath(uid, arm64), null, pkg);
    }

    public void removeAppInfo(GameInfo gi) {
        if (gi == null) {
            return;
        }
        String path = gi.listFile != null ? gi.listFile : listPath(gi.uid, false);
        removeEntries(path, gi.gameId, gi.packageName);
    }

    public void remove(String pkg) {
        removeEntries(listPath(0, false), null, pkg);
    }

    /** Drops pkg's main-list record and its stored state. */
    public void clearState(String pkg) {
        remove(pkg);
        prefs("app_state").edit().remove("state_" + pkg).commit();
    }

    // ---------------------------------------------------------------- states and records in prefs

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    public void updateState(String pkg, int state) {
        prefs("app_state").edit().putInt("state_" + pkg, state).commit();
    }

    /** key is a game id or "pkg/version"; state is batchSize (running) or typeGame (stopped). */
    public void setAppState(String key, int state) {
        if (key != null) {
            prefs("app_state").edit().putInt("run_" + key, state).commit();
        }
    }

    public void updateAppState(String key, int state) {
        setAppState(key, state);
    }

    public boolean isGameRunning(String gameId) {
        if (context == null || gameId == null) {
            return false;
        }
        return prefs("app_state").getInt("run_" + gameId, typeGame) == batchSize
                || gameId.equals(prefs("gameInfo").getString("currentGameId", null));
    }

    /** Marks the game at path as the running one, as PlatformGameActivity reads it. */
    public void startGame(String path) {
        for (GameInfo gi : readGames(0, false)) {
            if (path != null && path.equals(gi.path)) {
                prefs("gameInfo").edit().putString("currentGameId", gi.gameId).putString("currentGamePath", path).commit();
                setAppState(gi.gameId, batchSize);
                return;
            }
        }
    }

    public void notifyAppStatus(String appSign, int status) {
        prefs("app_state").edit().putInt("status_" + appSign, status).commit();
    }

    /** Counts a launch of appSign ("pkg" or "pkg/version") under tag. */
    public void recordLaunch(String appSign, String tag) {
        SharedPreferences sp = prefs("app_launch");
        String key = tag + "_" + appSign;
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).putLong("last_" + appSign, System.currentTimeMillis()).commit();
    }

    public void onImLaunch() {
        SharedPreferences sp = prefs("app_launch");
        sp.edit().putInt("im_launch", sp.getInt("im_launch", 0) + 1).commit();
    }

    /** Adds millis of play to pkg's total. */
    public void recordPlayTime(String pkg, long millis) {
        SharedPreferences sp = prefs("play_record");
        sp.edit().putLong(pkg, sp.getLong(pkg, 0L) + millis).commit();
    }

    public void reportPlayTime(String pkg, long millis) {
        recordPlayTime(pkg, millis);
    }

    private Set<String> stringSet(String file, String key) {
        return new HashSet<>(prefs(file).getStringSet(key, new HashSet<String>()));
    }

    /** Apps of space uid that run in the main engine. */
    public void addLocalRecord(Context context, String pkg, int uid) {
        setContext(context);
        Set<String> set = stringSet("ext_app_record", "local_" + uid);
        set.add(pkg);
        prefs("ext_app_record").edit().putStringSet("local_" + uid, set).commit();
    }

    public void removeLocalRecord(Context context, String pkg, int uid) {
        setContext(context);
        Set<String> set = stringSet("ext_app_record", "local_" + uid);
        set.remove(pkg);
        prefs("ext_app_record").edit().putStringSet("local_" + uid, set).commit();
    }

    /** Apps of space uid that run in the external engine extPkg. */
    public void addExtRecord(Context context, String pkg, int uid, String extPkg) {
        setContext(context);
        Set<String> set = stringSet("ext_app_record", "ext_" + uid);
        set.add(pkg);
        prefs("ext_app_record").edit().putStringSet("ext_" + uid, set)
                .putString("engine_" + pkg + "_" + uid, extPkg).commit();
    }

    public void removeExtRecord(Context context, String pkg, int uid, String extPkg) {
        setContext(context);
        Set<String> set = stringSet("ext_app_record", "ext_" + uid);
        set.remove(pkg);
        prefs("ext_app_record").edit().putStringSet("ext_" + uid, set)
                .remove("engine_" + pkg + "_" + uid).commit();
    }

    /** Whether pkg (any app when null) of space uid runs in an external engine. */
    public boolean isExtApp(Context context, String pkg, int uid) {
        setContext(context);
        Set<String> set = stringSet("ext_app_record", "ext_" + uid);
        return pkg == null ? !set.isEmpty() : set.contains(pkg);
    }

    public boolean isInMainEngine(Context context, String pkg, int uid) {
        setContext(context);
        return stringSet("ext_app_record", "local_" + uid).contains(pkg);
    }

    public boolean isCustomMulti(Context context, String pkg, int uid) {
        return isExtApp(context, pkg, uid);
    }

    /** Whether pkg runs in the external (fake-device) engine in any space. */
    public boolean isFakeDeviceApp(Context context, String pkg) {
        setContext(context);
        int max = maxListUid();
        for (int uid = 0; uid <= max; uid++) {
            if (isExtApp(context, pkg, uid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCompatible(Context context, String pkg) {
        return isInBuiltinList(pkg);
    }

    /** Version code of the installed external engine (ext_app_info "pkg"), 0 when none. */
    public int getFakeDeviceVersionCode(Context context) {
        setContext(context);
        String extPkg = prefs("ext_app_info").getString("pkg", "");
        if (TextUtils.isEmpty(extPkg)) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(extPkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Refreshes the stored version of the external engine ("vcode"). */
    public void checkExt(Context context, int readTimeout, int connectTimeout) {
        setContext(context);
        int vc = getFakeDeviceVersionCode(context);
        prefs("ext_app_info").edit().putString("vcode", vc > 0 ? String.valueOf(vc) : "").commit();
    }

    /** Whether the external engine's download address is known (ext_app_info "path"). */
    public boolean checkCompatible(int readTimeout, int connectTimeout) {
        return context != null && !TextUtils.isEmpty(prefs("ext_app_info").getString("path", ""));
    }

    /** The app declares Google Play services in its manifest. */
    public boolean needsGms(Context context, String pkg) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            return ai.metaData != null && ai.metaData.containsKey("com.google.android.gms.version");
        } catch (Exception e) {
            return false;
        }
    }

    /** No app is known to need the capability fix. */
    public boolean needsCapFix(String pkg) {
        return false;
    }

    public void disablePlugin(Context context, String pkg, String pluginPkg) {
        setContext(context);
        prefs("plugin_state").edit().putInt(pkg + "_" + pluginPkg, 0).commit();
    }

    public boolean isJarApp(Context context, String pkg) {
        setContext(context);
        return new File(getJarPath(pkg)).exists();
    }

    public boolean isSpecialApp(Context context, String pkg) {
        return isJarApp(context, pkg);
    }

    public boolean isCopied(Context context, String pkg) {
        setContext(context);
        return new File(getCopyPath(pkg)).exists();
    }

    /** Apps on the stored black list ("appsConfig" "black_list") are not allowed. */
    public boolean isAppAllowedForUser(Context context, String pkg, int uid) {
        setContext(context);
        String black = prefs("appsConfig").getString("black_list", null);
        if (TextUtils.isEmpty(black) || pkg == null) {
            return true;
        }
        for (String p : black.split("[;,]")) {
            if (pkg.equals(p.trim())) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- pay records

    public void addToPayListFile(String gameId, String orderNo) {
        if (gameId != null) {
            prefs("pay_list").edit().putString(gameId, orderNo).commit();
        }
    }

    public boolean isPaid(String gameId) {
        return gameId != null && !TextUtils.isEmpty(prefs("pay_list").getString(gameId, null));
    }

    /** The price of gameLib's main-list entry, 0 when it is free or unlisted. */
    public int getPayStatus(String gameLib) {
        GameInfo gi = findGame(gameLib, 0, false);
        return gi != null ? gi.price : 0;
    }

    /** Minutes of play allowed before paying (the entry's gtime). */
    public int getPayDelay(String gameLib) {
        GameInfo gi = findGame(gameLib, 0, false);
        return gi != null ? gi.playTime : 0;
    }

    /** Records pkg as ordered (launchable but not yet cloned). */
    public void submitOrder(String pkg) {
        if (context == null || pkg == null) {
            return;
        }
        Set<String> set = stringSet("app_order", "orders");
        set.add(pkg);
        prefs("app_order").edit().putStringSet("orders", set).commit();
    }

    /** The activity orders of the given type as the pay server sends them (encoded), or null. */
    public String requestOrderInfo(int type) {
        return requestUrl("http://pay.example/v3/orderinfo.php?type=" + type + "&uid=" + getUid(), false, 15000, 15000);
    }

    public void queryMultiPayOrder(boolean force) {
    }

    /** The VIP prices of the server's offers (orderType 103 a year, 102 a month) become the ones the pay screens charge. */
    public void queryVipPrice(int type) {
        String answer = requestOrderInfo(type);
        List<OrderItemBean> offers = TextUtils.isEmpty(answer) ? null
                : PayUtil.parseOrderList(PayUtil.xorBase64Decode(answer, UserPrefKeys.CRYPT_KEY, "utf-8"), "activityOrder");
        if (offers == null) {
            return;
        }
        for (OrderItemBean offer : offers) {
            try {
                String price = String.format(Locale.US, "%.2f", Float.parseFloat(offer.getCurrentPrice()));
                if ("103".equals(offer.getType())) {
                    PayUtil.yearPrice = price;
                } else if ("102".equals(offer.getType())) {
                    PayUtil.monthPrice = price;
                }
            } catch (Exception e) {
                Log.d(TAG, "queryVipPrice: " + e);
            }
        }
    }

    public void fetchCoupon(Context context, int type, HttpRequester.ResultCallback callback) {
        callback.onError("no coupon service");
    }

    // ---------------------------------------------------------------- identity

    public String getUid() {
        return context != null ? UserInfoPrefs.getInstance().getUserId(context) : null;
    }

    public String getUserId() {
        return getUid();
    }

    public String getRid() {
        return getUid();
    }

    public String getCompVersion() {
        return context != null ? String.valueOf(VersionUtil.getCompVer(context)) : "0";
    }

    public String getChannel(Context context) {
        setContext(context);
        return getCompVersion();
    }

    // ---------------------------------------------------------------- cfg files

    /** Writes the download descriptor at path (a single glist entry). */
    public void writeCfg(String path, DownloadInfo info) {
        writeCfgFile(path, info, false);
    }

    /** keepExisting leaves an existing file as it is. */
    public void writeCfgFile(String path, DownloadInfo info, boolean keepExisting) {
        if (path == null || info == null || (keepExisting && new File(path).exists())) {
            return;
        }
        List<Map<String, String>> entries = new ArrayList<>();
        entries.add(toAttrs(info));
        writeText(new File(path), toXml(entries));
    }

    public void saveDownloadConfig(String path, DownloadInfo info) {
        writeCfgFile(path, info, false);
    }

    public void writeGameInfoFile(String path, GameInfo gi) {
        if (path == null || gi == null) {
            return;
        }
        Map<String, String> attrs = toAttrs(gi);
        attrs.put("savepath", gi.savePath);
        attrs.put("gpath", gi.urlPath != null ? gi.urlPath : gi.url);
        attrs.put("glvl", gi.level);
        attrs.put("nmd5", gi.nmd5);
        attrs.put("notifytitle", gi.notifyTitle);
        attrs.put("notifymsg", gi.notifyMsg);
        List<Map<String, String>> entries = new ArrayList<>();
        entries.add(attrs);
        writeText(new File(path), toXml(entries));
    }

    public DownloadInfo readCfgFile(String path) {
        List<Map<String, String>> entries = parseEntries(readText(new File(path)));
        return entries.isEmpty() ? null : toDownloadInfo(entries.get(0));
    }

    /** Moves files parked under 3rd/ready/ (while their game ran) to their places. */
    public void moveReadyConfigs() {
        File ready = new File(getBasePath() + "game_res/3rd/ready/");
        moveTree(ready, new File(getBasePath() + "game_res/3rd/"));
    }

    private void moveTree(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                moveTree(f, target);
                f.delete();
            } else {
                String gameId = cfgGameId(f);
                if (gameId != null && isGameRunning(gameId)) {
                    continue;
                }
                target.getParentFile().mkdirs();
                target.delete();
                f.renameTo(target);
            }
        }
    }

    private String cfgGameId(File f) {
        if (!f.getName().endsWith(".cfg")) {
            return null;
        }
        DownloadInfo info = readCfgFile(f.getPath());
        return info != null ? info.gameId : null;
    }

    // ---------------------------------------------------------------- downloads

    private Map<String, String> findEntry(String idOrPkg) {
        for (Map<String, String> a : readList(listPath(0, false))) {
            if (idOrPkg != null && (idOrPkg.equals(a.get("gid")) || idOrPkg.equals(a.get("glib")))) {
                return a;
            }
        }
        return null;
    }

    /** Starts the download of a main-list entry, named by game id or package. */
    public boolean downloadApp(String idOrPkg) {
        Map<String, String> a = findEntry(idOrPkg);
        if (a == null || context == null) {
            return false;
        }
        DownloadInfo item = toDownloadInfo(a);
        String cfgPath = item.gameType == 0
                ? item.savePath.substring(0, item.savePath.lastIndexOf("/") + 1) + item.gameLib + ".cfg"
                : (item.savePath.contains("jar/")
                ? item.savePath.substring(0, item.savePath.indexOf("jar/")) + "downloading/" + item.gameLib + ".cfg"
                : null);
        if (cfgPath != null && !new File(cfgPath).exists()) {
            writeCfg(cfgPath, item);
        }
        Intent intent = new Intent(context, DownloadTaskService.class);
        intent.setAction(context.getPackageName() + ".action.downloadcomp");
        intent.putExtra("gameid", item.gameId);
        intent.putExtra("version", item.version);
        intent.putExtra("level", item.level);
        intent.putExtra("forceUpdate", item.forceUpdate);
        intent.putExtra("gamename", item.gameName);
        intent.putExtra("gamelib", item.gameLib);
        intent.putExtra("urlpath", item.url);
        intent.putExtra("gametype", item.gameType);
        intent.putExtra("savePath", item.savePath);
        intent.putExtra("patch", item.patch);
        intent.putExtra("omd5", item.omd5);
        intent.putExtra("nmd5", item.nmd5);
        intent.putExtra("dmd5", item.dmd5);
        intent.putExtra("autodl", false);
        intent.putExtra("flag", item.flag | 4);
        intent.putExtra("notifytitle", item.notifyTitle);
        intent.putExtra("notifymsg", item.notifyMessage);
        try {
            context.startService(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "downloadApp: " + e);
            return false;
        }
    }

    /** Restarts the downloads the main list shows as running, stopped or failed (2, 4, 6). */
    public void resumeDownloads(int networkType, int readTimeout, int connectTimeout) {
        for (Map<String, String> a : readList(listPath(0, false))) {
            int status = toInt(a.get("dstatus"), 1);
            if ((status == 2 || status == 4 || status == 6) && !TextUtils.isEmpty(a.get("gpath"))) {
                downloadApp(a.get("gid"));
            }
        }
    }

    /**
     * Adds the server's download list (ServerConfig.BASE_URL/dlist.php, glist entries) to the main list, then answers
     * the entries of the main list that still have to be downloaded; a part file left by a stopped download is
     * resumed from its length by the download itself.
     */
    public List<DownloadInfo> queryDownloadList(int networkType, int readTimeout, int connectTimeout, boolean checkPeriod) {
        List<Map<String, String>> served = parseEntries(requestUrl(ServerConfig.BASE_URL + "/dlist.php?net=" + networkType
                + "&uid=" + getUid(), false, readTimeout, connectTimeout));
        if (!served.isEmpty()) {
            synchronized (lock) {
                List<Map<String, String>> entries = readList(listPath(0, false));
                // as findEntry matches: a game id or package already in the list
                Set<String> known = new HashSet<>();
                for (Map<String, String> a : entries) {
                    known.add(a.get("gid"));
                    known.add(a.get("glib"));
                }
                for (Map<String, String> a : served) {
                    if ((a.get("gid") == null || !known.contains(a.get("gid")))
                            && (a.get("glib") == null || !known.contains(a.get("glib")))) {
                        entries.add(a);
                    }
                }
                writeList(listPath(0, false), entries);
            }
        }
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo d : loadAppList()) {
            if (d.url != null && d.url.toLowerCase().startsWith("http") && d.status != 1 && d.status != 5) {
                list.add(d);
            }
        }
        return list;
    }

    public List<DownloadInfo> getAppListPage(int type, int readTimeout, int connectTimeout) {
        return queryDownloadList(type, readTimeout, connectTimeout, false);
    }

    /** Puts every app back in the stopped state. */
    public void resetState() {
        SharedPreferences sp = prefs("app_state");
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith("run_")) {
                editor.putInt(key, typeGame);
            }
        }
        editor.commit();
    }

    public void resetUpdateFlag(boolean flag) {
        prefs("platform").edit().putBoolean("update_checked", flag).commit();
    }

    public void refreshAll() {
        sendListChanged();
    }

    // ---------------------------------------------------------------- server queries

    /** GET (or POST with an empty body) of url; the body on 200, else null. */
    public String requestUrl(String url, boolean post, int readTimeout, int connectTimeout) {
        if (url == null || !url.toLowerCase().startsWith("http")) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(getSslSocketFactory());
            }
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "requestUrl " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String fetchConfig(String url, boolean post, int readTimeout, int connectTimeout) {
        return requestUrl(url, post, readTimeout, connectTimeout);
    }

    /** The activity-icon config; no address for it is named in the code. */
    public void fetchConfig(HttpRequester.ResultCallback callback) {
        callback.onError("no activity icon config service");
    }

    /** The download address to use for the external engine: the cached one. */
    public String fetchAppVersion(String downloadUrl) {
        return downloadUrl;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /** The installed-app cache entry line goes into cache_list.config (replacing one for its package). */
    public void addCacheAppInfo(String xml) {
        List<Map<String, String>> add = parseEntries(xml);
        if (add.isEmpty()) {
            return;
        }
        String path = getBasePath() + "game_res/3rd/config/cache_list.config";
        synchronized (lock) {
            List<Map<String, String>> entries = readList(path);
            for (Map<String, String> a : add) {
                Iterator<Map<String, String>> it = entries.iterator();
                while (it.hasNext()) {
                    if (TextUtils.equals(it.next().get("glib"), a.get("glib"))) {
                        it.remove();
                    }
                }
                entries.add(a);
            }
            writeList(path, entries);
        }
    }

    /**
     * Sends the feedback text, its type and the contact numbers to the app's server
     * (ServerConfig.BASE_URL/feedback.php) on a worker thread; the picked pictures stay local.
     */
    public void submitFeedback(final FeedbackRequestInfo info) {
        new Thread() {
            @Override
            public void run() {
                requestUrl(ServerConfig.BASE_URL + "/feedback.php?content=" + android.net.Uri.encode(info.getContent())
                        + "&type=" + info.getType() + "&phoneNum=" + android.net.Uri.encode(info.getPhoneNum())
                        + "&qqNum=" + android.net.Uri.encode(info.getQqNum()), true, 15000, 15000);
            }
        }.start();
    }

    /** The JSON object the server answers at ServerConfig.BASE_URL/<name>.php, or null. */
    private JSONObject querySettingsFile(String name, int timeout) {
        String answer = requestUrl(ServerConfig.BASE_URL + "/" + name + ".php?uid=" + getUid() + "&compver="
                + getCompVersion(), false, timeout, timeout);
        try {
            return TextUtils.isEmpty(answer) ? null : new JSONObject(answer);
        } catch (Exception e) {
            Log.d(TAG, name + ": " + e);
            return null;
        }
    }

    /** Stores the server's settings under their own names in the prefs file. */
    private void storeSettings(JSONObject settings, String file) {
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(file).edit();
        for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = settings.opt(key);
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.commit();
    }

    // The settings queries of the periodic sync; those left empty store nothing that a reader uses.

    /** The download address of the customized engine ("firstStart" "customized_apk_url") for "customized_pkg". */
    public void checkCustomizedApk() {
        storeSettings(querySettingsFile("customapk", 15000), "firstStart");
    }

    /** Asks whether the user is offered the multi-space trial (is_show, stored as "have_multi_free_trial"). */
    public void scheduleTrialDialog(int readTimeout, int connectTimeout) {
        ShareUtil.getInstance().queryMultiFreeTrial(context, true);
    }

    /** The ad settings again (after the account changed). */
    public void reloadSettings() {
        fetchSwitchConfig(context);
    }

    /** The server's app lists (appsConfig "app_list", "black_list", "rminfo"; ';' between packages). */
    public void queryAppList() {
        storeSettings(querySettingsFile("applist", 15000), "appsConfig");
    }

    public void reportAppList(String pkg) {
    }

    public void queryVirtualPackages() {
    }

    public void clearVirtualPackages() {
        prefs("appsConfig").edit().remove("vt_pkg").commit();
    }

    /** The share text and address ShareActivity sends (appsConfig "addr"). */
    public void queryShareAddress() {
        storeSettings(querySettingsFile("shareaddr", 15000), "appsConfig");
    }

    /** The news channels the home's news strip shows: {"channels":[{category, id, plat, name, orderId, con, ch, link}]}. */
    public void queryJrttChannels() {
        JSONObject answer = querySettingsFile("channels", 15000);
        JSONArray channels = answer != null ? answer.optJSONArray("channels") : null;
        if (channels == null) {
            return;
        }
        List<ChannelInfo> list = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            list.add(new ChannelInfo(c.optString("category"), c.optInt("id"), c.optInt("plat"), c.optString("name"),
                    c.optInt("orderId"), c.optInt("con"), c.optInt("ch"), c.optString("link", null)));
        }
        MainFragment.gameList.clear();
        MainFragment.gameList.addAll(list);
        MainFragment.isUserChannelListChanged = true;
    }

    public void queryCompetingList() {
    }

    /** The statistics upload interval ("statistics" "interval_minute"). */
    public void queryStatisticsInterval() {
        storeSettings(querySettingsFile("statinterval", 15000), "statistics");
    }

    /** The Alipay config (aliaid.php, Base64 of {"ali": ...}) the pay screens read as "alipay" "paycfg". */
    public void queryAliAppConfig() {
        String cfg = requestUrl("http://pay.example/v4/aliaid.php", true, 15000, 15000);
        if (!TextUtils.isEmpty(cfg)) {
            prefs("alipay").edit().putString("paycfg", cfg.trim()).commit();
        }
    }

    /** The lazy sign-in switches ("lazy_sign" "6": "1" on), then the alarm of its notice. */
    public void queryLazySignInfo() {
        JSONObject answer = querySettingsFile("lazysign", 15000);
        if (answer == null) {
            return;
        }
        for (Iterator<String> it = answer.keys(); it.hasNext(); ) {
            String key = it.next();
            PrefsUtil.putSpString(context, "lazy_sign", key, answer.optString(key));
        }
        LazySignUtil.resetAlarm(context);
    }

    public void sendOneKeyLoginConfig() {
    }

    public void reportDeviceInfo() {
    }

    /** The ad slots' settings ("adSwitcher": b_total, sl/bl/cl slot keys, icon ...). */
    public void fetchSwitchConfig(Context context) {
        setContext(context);
        storeSettings(querySettingsFile("adswitch", 15000), "adSwitcher");
    }

    public void fetchPersonalCenterSwitch(Context context) {
    }

    public void querySearchWords(Context context) {
    }

    public void queryExtraConfig() {
    }

    public void updatePnConfig() {
    }

    public void updatePnZip() {
    }

    public void queryGameConfig(int readTimeout, int connectTimeout, boolean force) {
    }

    public void queryServerInfo(int readTimeout, int connectTimeout) {
    }

    public void querySettings(boolean force) {
    }

    public void queryConfigs(int type, String key, Context context) {
    }

    public void fetchCommonConfig(Context context) {
    }

    public void fetchRemoteConfig(Context context) {
    }

    /** The component update query (chksdkupdate.php) of the kxqp VersionManager. */
    public List<UpdateInfo> queryComponentUpdates(int readTimeout, int connectTimeout, boolean isMain) {
        com.galtenor.kxqp.utils.VersionManager query = com.galtenor.kxqp.utils.VersionManager.getInstance();
        query.setContext(context);
        return query.queryUpdateInfo(readTimeout, connectTimeout, isMain);
    }

    public List<UpdateInfo> queryGameUpdates(int readTimeout, int connectTimeout, boolean isMain) {
        return new ArrayList<>();
    }

    public List<UpdateInfo> queryPluginUpdates(int readTimeout, int connectTimeout) {
        return new ArrayList<>();
    }

    public List<UpdateInfo> queryResourceUpdates(int readTimeout, int connectTimeout) {
        return new ArrayList<>();
    }

    public List<UpdateInfo> queryWebkitUpdates(boolean isMain) {
        return new ArrayList<>();
    }

    public List<UpdateInfo> queryThirdPartyUpdates() {
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- AppListApi

    private static Map<String, Map> byPackage(List<Map<String, String>> entries) {
        Map<String, Map> map = new LinkedHashMap<>();
        for (Map<String, String> a : entries) {
            if (a.get("glib") != null) {
                map.put(a.get("glib"), a);
            }
        }
        return map;
    }

    /** Every entry of every list, by package. */
    @Override
    public Map<String, Map> getAllAppList() {
        List<Map<String, String>> all = new ArrayList<>();
        for (String path : allListPaths()) {
            all.addAll(readList(path));
        }
        return byPackage(all);
    }

    @Override
    public Map<String, Object> getAppDetails(String pkg) {
        Map<String, String> a = findEntry(pkg);
        return a != null ? new HashMap<String, Object>(a) : null;
    }

    /** The main-list entries that are on the device (downloaded or installed). */
    @Override
    public Map<String, Map> getLocalAppList() {
        List<Map<String, String>> local = new ArrayList<>();
        for (Map<String, String> a : readList(listPath(0, false))) {
            int status = toInt(a.get("dstatus"), 1);
            if (status == 1 || status == 5) {
                local.add(a);
            }
        }
        return byPackage(local);
    }

    /** The main-list entries that come from the server (have a download address). */
    @Override
    public Map<String, Map> getServerAppList() {
        List<Map<String, String>> server = new ArrayList<>();
        for (Map<String, String> a : readList(listPath(0, false))) {
            if (!TextUtils.isEmpty(a.get("gpath"))) {
                server.add(a);
            }
        }
        return byPackage(server);
    }

    @Override
    public boolean downloadAppIcon(String pkg) {
        Map<String, String> a = findEntry(pkg);
        String icon = a != null ? a.get("ppath") : null;
        if (icon == null || !icon.toLowerCase().startsWith("http") || context == null) {
            return false;
        }
        DownloadInfo item = toDownloadInfo(a);
        Intent intent = new Intent(context, DownloadTaskService.class);
        intent.setAction(context.getPackageName() + ".action.downloadcomp");
        intent.putExtra("gameid", item.gameId);
        intent.putExtra("gamelib", item.gameLib);
        intent.putExtra("gametype", item.gameType);
        intent.putExtra("savePath", item.savePath);
        intent.putExtra("iconurl", icon);
        try {
            context.startService(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void removeApp(String pkg) {
        remove(pkg);
    }

    @Override
    public void setGameUrl(String gameUrl) {
        prefs("platform").edit().putString("game_url", gameUrl).commit();
    }

    @Override
    public void setPlatformUrl(String platformUrl) {
        prefs("platform").edit().putString("platform_url", platformUrl).commit();
    }

    @Override
    public void stopDownloadingApp(String pkg) {
        Map<String, String> a = findEntry(pkg);
        if (a == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadTaskService.class);
        intent.setAction(context.getPackageName() + ".action.downloadcomp");
        intent.putExtra("gameid", a.get("gid"));
        intent.putExtra("canceldownloading", true);
        context.startService(intent);
    }

    @Override
    public void useCustomizedDownloadNotify(boolean use) {
        prefs("platform").edit().putBoolean("custom_download_notify", use).commit();
    }
}
