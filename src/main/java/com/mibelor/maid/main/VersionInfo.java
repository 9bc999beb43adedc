/*
 * Checks the server for a newer build of this app and, when there is one, offers it to the user.
 * The flow starts with requestServerInfo, which does blocking network I/O on the calling thread.
 * It builds the check URL from channel, signature, device, version and installed-app details, then
 * parses the reply into serverInfo. applyServerConfig copies that reply into preferences and into
 * a Bundle, then posts processServerBundle to the main thread. That method compares version codes,
 * may call showUpdateDialog and broadcasts "HaveNewVersion". The dialog buttons then route to
 * installApk, the event reports and the one-shot UpdateListener.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.util.FileUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息获取类
 */
public class VersionInfo {
    /**
     * Public and non-final, so it can be changed at runtime; buildCheckUrl, buildPlaceholderUrl
     * and buildReportUrl all read it when they are called.
     */
    public static String CHECK_URL = "https://update.example/chkversion.php";
    //引擎版本检测地址
    public static String ENGINE_CHECK_URL =  "https://update.example/engine/chkver.php";

    //请求参数 ent 的取值
    public static int ENTRY_TYPE=1;
    private int lastVersionCode = -1;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to the
     * Activity that first asked for it.
     */
    private VersionInfo(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Created lazily on the first call; later calls ignore their argument and return the same
     * instance.
     */
    public static VersionInfo getInstance(Context appCtx) {
        if (instance == null) {
            instance = new VersionInfo(appCtx);
        }
        return instance;
    }
    /**
     * The update dialog currently on screen, if any. The button handlers clear it only when it
     * still refers to the dialog they belong to.
     */
    private Dialog dialog;

    /**
     * Both are copied from serverInfo in applyServerConfig; verName is later compared with the
     * stored "isCheckVn" value to decide whether a showDialog "2" prompt appears again.
     */
    private String downloadUrl;
    private String verName;

    /**
     * One-shot callback: each dialog button calls it at most once and then sets it to null, so a
     * second dialog needs a new setUpdateListener call.
     */
    private UpdateListener listener;



    /**
     * Assigned only when ResponseParser returns, so a failed request keeps the previous value. A
     * left-button click sets it to null unless skipCallback is set.
     */
    private ServerResponse serverInfo;
    /**
     * When true, the next left-button click keeps serverInfo. That click then resets the flag to
     * false, so it applies to a single click.
     */
    private boolean skipCallback;
    /**
     * Runs on the main thread through mainHandler. A missing or empty "serverVersionCode" clears
     * the "isNewVersion" flag and does nothing else.
     */
    private void processServerBundle(Context result, final Bundle resultData) {
        if (resultData == null) {
            return;
        }
        String serverVersionCode = (String) resultData.get("serverVersionCode");
        Log.d("ApkVersionInfo", "serverVersionCode = " + serverVersionCode);

        String showDialog = (String) resultData.get("showDialog");

        if (!TextUtils.isEmpty(serverVersionCode)) {
            // For example, installed versionCode 120 and server "125" give true, while "120" or
            // "abc" give false.
            Boolean isNewVersion = isServerVersionNewer(serverVersionCode);
            PrefsStore.getInstance(result).putBoolean("isNewVersion", isNewVersion);
            boolean checked = isVersionChecked(result, verName);
            if (isNewVersion) {
                float fsize = resultData.getFloat("size", 0);
                Log.d("ApkVersionInfo", "showDialog = " + showDialog);
                //已经检测过了
                boolean isShow;
                // showDialog "2" prompts only while verName is not recorded as checked; "3" always
                // prompts; any other value, or none, never prompts.
                if (TextUtils.equals(showDialog, "2")) {
                    isShow = !checked;
                } else if (TextUtils.equals(showDialog, "3")) {
                    isShow = true;
                } else {
                    isShow = false;
                }

                if (isShow) {
                    showUpdateDialog(result, resultData);
                }
                // Sent whenever the server version is newer, even when no dialog is shown, so
                // listeners learn of the update either way.
                Intent intent = new Intent();
                intent.setAction("HaveNewVersion");
                intent.putExtra("msg", "msg");
                intent.putExtra("showDialog", showDialog);
                intent.putExtra("from", "main");
                appContext.sendBroadcast(intent);
            }
        } else {
            PrefsStore.getInstance(appContext).remove("isNewVersion");
        }
    }

    /**
     * Reads the Bundle built by applyServerConfig. Missing "targetUpdate" and "targetId" default
     * to 0, which turns off the 85000 event reports.
     */
    private void showUpdateDialog(Context result, final Bundle resultData) {
        final String url = (String) resultData.get("url");
        final float fsize = resultData.getFloat("size", 0);

        String showDialog = (String) resultData.get("showDialog");
        final int targetUpdate = resultData.getInt("targetUpdate", 0);
        final int targetId = resultData.getInt("targetId", 0);
        Log.d("ApkVersionInfo", "showDialogUpdate: targetUpdate = " + targetUpdate+ ", " + targetId);

        // With showDialog "3" the left button leaves the dialog open, making the update impossible
        // to dismiss. With any other value the left button closes it.
        final int dismissOnClick;
        if (TextUtils.equals(showDialog, "2")) {
            dismissOnClick = 0;
        } else if (TextUtils.equals(showDialog, "3")) {
            dismissOnClick = 1;
        } else {
            dismissOnClick = 0;
        }

        // Closes any earlier dialog before the field is overwritten, so an older one is not left
        // on screen with no reference to it.
        dismissDialog();
        dialog = ApkUpdateUtils.getNoticeDialog(result, resultData, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog d) {
                if (dismissOnClick == 1) {
                } else if (dismissOnClick == 0) {
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                    // Clears the field only if it still points at this dialog, so a newer dialog
                    // created in the meantime stays tracked.
                    if (VersionInfo.this.dialog == d) {
                        VersionInfo.this.dialog = null;
                    }
                }

                if (targetUpdate == 1) {
                    EventTracker.getInstance().newEvent().setDescription("拒绝").setEventId(85000).setAction(2).setTargetId(targetId).build().report(result);
                }
                // Clearing serverInfo makes shouldShowDialog return false until the next request.
                // setSkipCallback(true) keeps it for this one click.
                if (!skipCallback) {
                    setServerInfo(null);
                }

                skipCallback = false;
                if (listener != null) {
                    listener.onCancel();
                    listener = null;
                }
            }

            @Override
            public void onClickRight(Dialog d) {
                // Unlike the left button, the right button always closes the dialog, whatever the
                // showDialog value.
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                if (VersionInfo.this.dialog == d) {
                    VersionInfo.this.dialog = null;
                }

                //安装APK
                installApk(url);

                if (targetUpdate == 1) {
                    EventTracker.getInstance().newEvent().setDescription("升级").setEventId(85000).setAction(3).setTargetId(targetId).build().report(result);
                }

                if (listener != null) {
                    listener.onConfirm();
                    listener = null;
                }
            }
        });

        // The dialog is shown only for a live, non-finishing Activity; for any other context it is
        // built but never shown. setCancelable(false) leaves the two buttons as the only way out.
        if (dialog != null && result instanceof Activity && !((Activity)result).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();

            if (targetUpdate == 1) {
                EventTracker.getInstance().newEvent().setDescription("定向更新弹窗展示").setEventId(85000).setAction(1).setTargetId(targetId).build().report(result);
            }
        }
    }

    /**
     * Extra package names to add to the next app list; buildAppListJson empties it, so each name
     * is sent once.
     */
    private List<String> extraPackages = new ArrayList<>();
    /**
     * Collects package names for user ids 0 through PlatformSdk.getMaxUid, inclusive, and keeps
     * first-seen order without duplicates. For example, user 0 with [a, b] and user 1 with [b, c]
     * yield a, b, c. It then appends extraPackages and emits one {pkg, ver, abi} object per name,
     * with abi 64 or 32.
     */
    private String buildAppListJson(){
        final int userManager = PlatformSdk.getMaxUid(appContext);
        List<String> installApkList = new ArrayList<>();
        Log.d("ApkVersionInfo", "getUrlPath: start app list");
        JSONArray appListArray = new JSONArray();
        final int minUserId = 0;
        for (int i = minUserId; i <= userManager; ++i) {
            ArrayList<AppInfo> myGames = InitialData.getInstance(appContext).getAppsForUid(-1, i);
            for (int j = 0; j < myGames.size(); ++j) {
                String pkg = myGames.get(j).getAppPackageName();
                if (!installApkList.contains(pkg)) {
                    installApkList.add(pkg);
                }
            }
        }
        if (extraPackages.size() > 0) {
            for(int i = 0; i < extraPackages.size(); i++) {
                String pkg = extraPackages.get(i);
                if (!installApkList.contains(pkg)) {
                    installApkList.add(pkg);
                }
            }
            extraPackages.clear();
        }
        for (int i = 0; i < installApkList.size(); ++i) {
            JSONObject app = new JSONObject();
            String name = installApkList.get(i);
            // Empty names are skipped, and an exception for one app drops only that app's entry.
            if (!TextUtils.isEmpty(name)) {
                try {
                    app.put("pkg", name);
                    app.put("ver", ApkInfoHelper.getInstalledVersionCode(appContext, name));
                    app.put("abi", ArmAppManager.isArmAppInstalled(appContext, name) ? 64 : 32);
                    appListArray.put(app);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("ApkVersionInfo", "getUrlPath: end app list " + appListArray.toString());
        // Returns "" rather than "[]" when no app was added, so callers can leave out the appArray
        // parameter entirely.
        String appArray = "";
        if (appListArray.length() != 0) {
            appArray = appListArray.toString();
        }
        return appArray;
    }

    /**
     * The app list is Base64-encoded and then URL-encoded. Base64.DEFAULT inserts line breaks,
     * which URLEncoder turns into %0A. Each parameter starts with "&", so the caller must put the
     * base URL and a first "?" parameter in front.
     */
    private String buildQueryString(){
        String appArray = buildAppListJson();
        if (!TextUtils.isEmpty(appArray)) {
            String appArrayStrTmp = Base64.encodeToString(appArray.getBytes(), Base64.DEFAULT);
            try {
                appArray = URLEncoder.encode(appArrayStrTmp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The encoded form is stored, not the raw JSON.
            VersionUtil.saveAppArray(appContext, appArray);
        }

        boolean arm64 = ArmAppManager.isWxArm64(appContext);
        // Stores the VIP value and then fetches it a second time for the vipType parameter,
        // calling VipManager twice.
        VersionUtil.saveVipType(appContext, VipManager.getVipValueOrError(appContext));

        StringBuilder query = new StringBuilder();
        query.append("&issl=1")
                .append("&chid=").append(getMainChannelId())
                .append("&subchid=").append(getSubChannelId())
                .append("&pkg=").append(getPackageName())
                .append("&sn=").append(getSignatureString())
                .append("&imei=").append(DeviceIdUtils.getImei(appContext))
                .append("&aid=").append(DeviceIdUtils.getAndroidId(appContext))
                .append("&uid=").append(getUid())
                .append("&rid=").append(UserInfoPrefs.getInstance().getRid(appContext))
                .append("&vipType=").append(VipManager.getVipValueOrError(appContext))
                .append("&api=").append(Build.VERSION.SDK_INT)
                .append("&release=").append(Build.VERSION.RELEASE)
                .append("&model=").append(FileUtil.encodeParam(com.galtenor.kxqp.util.DeviceIdUtils.getModel()))
                .append("&brand=").append(FileUtil.encodeParam(com.galtenor.kxqp.util.DeviceIdUtils.getBrand()))
                .append("&abTest=").append(GlobalConfig.getAbTest(appContext))
                .append(TextUtils.isEmpty(appArray) ? "" : ("&appArray=" + appArray))
                .append("&vc=").append(VersionUtil.getVc(appContext))
                .append("&firstApkVer=").append(VersionUtil.getFirstApkVer(appContext))
                .append("&lastApkVer=").append(VersionUtil.getLastApkVer(appContext))
                .append("&mainver=").append(VersionUtil.getMainVer(appContext))
                .append("&firstMainVer=").append(VersionUtil.getFirstMainVer(appContext))
                .append("&apkMainVer=").append(VersionUtil.getApkMainVer(appContext))
                .append("&compver=").append(VersionManager.getInstance().getChannel(appContext))
                .append("&firstCompVer=").append(VersionUtil.getFirstCompVer(appContext))
                .append("&apkCompVer=").append(VersionUtil.getApkCompVer(appContext))
                .append("&wxAbi=").append(arm64 ? "64" : "32")
                .append("&targetSdkVer=").append(VersionUtil.getTargetSdkVer(appContext))
                .append("&lang=").append(Locale.getDefault().getLanguage());

        return query.toString();
    }

    /**
     * With ENTRY_TYPE 1 this yields CHECK_URL followed by "?ent=1&needInfo=1&issl=1&chid=…", then
     * the rest of the query.
     */
    public String buildCheckUrl(int entrancetype){
        String path = CHECK_URL + "?ent=" + entrancetype + "&needInfo=1" + buildQueryString();
        return path;
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread, where Android rejects
     * network access. Every exception is logged and swallowed. applyServerConfig runs only when
     * callOnActive is true, and it then gets isActivity true.
     */
    public void requestServerInfo(Context result, boolean callOnActive){
        HttpURLConnection conn = null;
        HttpsURLConnection https_conn = null;
        InputStream in = null;
        String path = buildCheckUrl(ENTRY_TYPE);
        Log.d("ApkVersionInfo", "path = " + path);
        try{
            // The scheme prefix picks the connection type; only the HTTPS branch uses
            // VersionManager's SSL socket factory.
            boolean need_https = path != null && path.startsWith("https");
            URL url = new URL(path);
            if (need_https) {
                https_conn = (HttpsURLConnection)url.openConnection();
                https_conn.setSSLSocketFactory(VersionManager.getInstance().getSslSocketFactory());
                // Only the connect timeout is set to 5000 ms; no read timeout is set in either
                // branch.
                https_conn.setConnectTimeout(5000);
                https_conn.setRequestMethod("GET");
                in = https_conn.getInputStream();
            }else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                in = conn.getInputStream();
            }
            Log.d("ApkVersionInfo", "checkIsNewVersion: readXML = " + in);
            serverInfo = ResponseParser.getInstance().parse(in);
            if (callOnActive) {
                applyServerConfig(result, callOnActive);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Closes the stream and disconnects whichever connection was opened, whether parsing
            // succeeded or threw.
            if(in != null){
                try{
                    in.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(conn != null){
                conn.disconnect();
            }
            if(https_conn != null){
                https_conn.disconnect();
            }
        }
    }

    public ServerResponse getServerInfo(){
        return serverInfo;
    }

    public void setServerInfo(ServerResponse info){
        serverInfo = info;
    }

    /**
     * The listener fires from the dialog buttons only, and is cleared after its first call.
     */
    public void setUpdateListener(UpdateListener callback){
        listener = callback;
    }

    // ShortcutActivity names the same two events onRefuse (upgrade chosen) and onAccept (dialog closed).
    public interface UpdateListener {
        /**
         * The defaults forward each event to the other name, so an implementation can override
         * either pair and still be called.
         */
        default void onConfirm() {
            onRefuse();
        }

        default void onCancel() {
            onAccept();
        }

        default void onRefuse() {
        }

        default void onAccept() {
        }
    }

    /**
     * See skipCallback: this affects only the next left-button click.
     */
    public void setSkipCallback(boolean skip){
        skipCallback = skip;
    }

    // 该版本名是否已记录为检测过
    public boolean isVersionChecked(Context context, String verName) {
        // A null or empty verName always counts as not checked, so showDialog "2" then prompts.
        if (!TextUtils.isEmpty(verName)) {
            final String cacheCheckVn = PrefsStore.getInstance(context).getString("isCheckVn", "");
            return TextUtils.equals(cacheCheckVn, verName);
        }
        return false;
    }
    /**
     * Strictly greater: (120, 125) gives true, while (120, 120) or (125, 120) give false.
     */
    public Boolean compareVersionCodes(int versionCode1, int versionCode2) {
        //若服务器版本号versionCode2高于当前版本代码versionCode1 则为true
        return versionCode2 > versionCode1;
    }

    /**
     * A server code that is not a plain integer is never newer.
     */
    public Boolean isServerVersionNewer(String serverVC) {
        // If the installed version lookup fails, getVersionCode returns -1, so any server code of
        // 0 or more counts as newer.
        int serverVersionCode;
        try {
            serverVersionCode = Integer.parseInt(serverVC);
        } catch (NumberFormatException e) {
            return false;
        }
        return compareVersionCodes(getVersionCode(), serverVersionCode);
    }

    public int getVersionCode(){
        // Stays -1 when the package manager cannot find this app.
        int verCode = -1;
        try{
            verCode = appContext
                    .getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0)
                    .versionCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return verCode;
    }

    public int getHelperVersionCode(){
        int verCode = -1;
        try{
            // Looks up a separate package whose name is this app's package plus ".b64"; returns -1
            // when it is not installed.
            String helperPackageName = appContext.getPackageName() + ".b64";
            verCode = appContext
                    .getPackageManager()
                    .getPackageInfo(helperPackageName, 0)
                    .versionCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return verCode;
    }

    public String getPackageName() {
        return appContext.getPackageName();
    }

    public ApplicationInfo getAppInfo() {
        // Returns null when the lookup fails; the channel getters below dereference the result
        // directly.
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public int getMainChannelId() {
        // Reads manifest meta-data; Bundle.getInt gives 0 when the key is absent.
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * Returns the first signer's signature as a character string, or null when anything throws
     * along the way.
     */
    public String getSignatureString() {
        try {
            final PackageInfo pack = appContext
                    .getPackageManager()
                    .getPackageInfo(
                            appContext.getPackageName(),
                            PackageManager.GET_SIGNATURES
                    );
            if (pack != null) {
                final Signature[] signatures = pack.signatures;
                return signatures[0].toCharsString();
            }
        } catch (final Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Static, so the value is shared by every instance for the life of the process. A null read is
     * not cached, so the preference is read again on the next call.
     */
    private static String cachedUid;
    public String getUid() {
        if (cachedUid != null) {
            return cachedUid;
        }
        if (appContext == null) {
            return cachedUid;
        }
        try {
            // On API 11 and above an extra mode flag is combined with MODE_PRIVATE.
            final SharedPreferences sp = appContext.getSharedPreferences(
                                        "userInfo",
                                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : (Context.MODE_PRIVATE | 0x0004));
            cachedUid = sp.getString("uid", null);
        } catch (Exception e) {
        }
        if (cachedUid != null) {
            return cachedUid;
        }
        return cachedUid;
    }

    /**
     * Same query as buildCheckUrl, but "placeholder=1" replaces the "ent" and "needInfo"
     * parameters.
     */
    public String buildPlaceholderUrl() {
        String path = CHECK_URL + "?placeholder=1" + buildQueryString();
        return path;
    }

    /**
     * Builds the same fields as buildQueryString, but as a JSON object with numeric values kept as
     * numbers. Returns null if any put throws. It also empties extraPackages, so whichever builder
     * runs first takes the extras.
     */
    public String buildPostBody() {
        String appArray = buildAppListJson();
        if (!TextUtils.isEmpty(appArray)) {
            String appArrayStrTmp = Base64.encodeToString(appArray.getBytes(), Base64.DEFAULT);
            try {
                appArray = URLEncoder.encode(appArrayStrTmp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VersionUtil.saveAppArray(appContext, appArray);
        }
        boolean arm64 = ArmAppManager.isWxArm64(appContext);
        JSONObject json = new JSONObject();
        try {
            json.put("issl", 1);
            json.put("chid", getMainChannelId());
            json.put("subchid", getSubChannelId());
            json.put("pkg", getPackageName());
            json.put("sn", getSignatureString());
            json.put("imei", DeviceIdUtils.getImei(appContext));
            json.put("aid", DeviceIdUtils.getAndroidId(appContext));
            json.put("uid", getUid());
            json.put("rid", UserInfoPrefs.getInstance().getRid(appContext));
            json.put("vipType", VipManager.getVipValueOrError(appContext));
            json.put("api", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("model", FileUtil.encodeParam(com.galtenor.kxqp.util.DeviceIdUtils.getModel()));
            json.put("brand", FileUtil.encodeParam(com.galtenor.kxqp.util.DeviceIdUtils.getBrand()));
            json.put("abTest", GlobalConfig.getAbTest(appContext));
            if (!TextUtils.isEmpty(appArray)) {
                json.put("appArray", appArray);
            }
            json.put("vc", VersionUtil.getVc(appContext));
            json.put("firstApkVer", VersionUtil.getFirstApkVer(appContext));
            json.put("lastApkVer", VersionUtil.getLastApkVer(appContext));
            json.put("mainver", VersionUtil.getMainVer(appContext));
            json.put("firstMainVer", VersionUtil.getFirstMainVer(appContext));
            json.put("apkMainVer", VersionUtil.getApkMainVer(appContext));
            json.put("compver", VersionManager.getInstance().getChannel(appContext));
            json.put("firstCompVer", VersionUtil.getFirstCompVer(appContext));
            json.put("apkCompVer", VersionUtil.getApkCompVer(appContext));
            json.put("wxAbi", arm64 ? "64" : "32");
            json.put("targetSdkVer", VersionUtil.getTargetSdkVer(appContext));
            json.put("lang", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String postString = json.toString();
        return postString;
    }

    /**
     * An empty or null URL returns false and starts nothing; otherwise the download and install
     * are handed to ApkUpdateUtils.
     */
    protected boolean installApk(String url) {
        if (TextUtils.isEmpty(url) || url == null) {
            return false;
        } else {
            ApkUpdateUtils.checkAndInstallDownload(appContext, url);
            return true;
        }
    }

    /**
     * Unlike buildQueryString, this sends a fixed package name and vc=1 instead of this app's
     * values. It leaves out the app list, VIP and version-history fields.
     */
    public String buildReportUrl() {
        StringBuilder query = new StringBuilder();
        query.append(CHECK_URL)
                .append("?chid=").append(getMainChannelId())
                .append("&subchid=").append(getSubChannelId())
                .append("&pkg=").append("com.galtenor.dualaid")
                .append("&vc=").append(1)
                .append("&sn=").append(getSignatureString())
                .append("&imei=").append(DeviceIdUtils.getImei(appContext))
                .append("&aid=").append(DeviceIdUtils.getAndroidId(appContext))
                .append("&uid=").append(getUid())
                .append("&rid=").append(UserInfoPrefs.getInstance().getRid(appContext))
                .append("&api=").append(Build.VERSION.SDK_INT)
                .append("&release=").append(Build.VERSION.RELEASE)
                .append("&model=").append(FileUtil.encodeParam(com.galtenor.kxqp.util.DeviceIdUtils.getModel()))
                .append("&brand=").append(FileUtil.encodeParam(com.galtenor.kxqp.util.DeviceIdUtils.getBrand()))
                .append("&abTest=").append(GlobalConfig.getAbTest(appContext))
                .append("&targetSdkVer=").append(VersionUtil.getTargetSdkVer(appContext))
                .append("&issl=").append(1);

        return query.toString();
    }

    public void dismissDialog(){
        Log.d("ApkVersionInfo", "disMissDialog: ");

        // The field is cleared only when the dialog was showing. Exceptions from dismiss are
        // swallowed so the caller can continue.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    private Context appContext;
    /**
     * Bound to the main looper so processServerBundle, and any dialog it opens, runs on the UI
     * thread even when applyServerConfig is called from a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static VersionInfo instance;

    /**
     * Looks only at the showDialog code ("2" or "3"). Unlike processServerBundle, it ignores the
     * version comparison and the checked state.
     */
    public boolean shouldShowDialog(Context activity){
        boolean result = false;
        if(serverInfo != null){
            String showDialog = serverInfo.getShowDialog();
            if (TextUtils.equals(showDialog, "2") || TextUtils.equals(showDialog, "3")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only when no server reply is held, and false in every other case. The MD5,
     * version name and version code are written to preferences before the isActivity check, so
     * they are saved even when nothing is shown.
     */
    public boolean applyServerConfig(Context result, final boolean isActivity){
        Log.d("ApkVersionInfo", "parseServerConfigForUpdateApk: " + serverInfo + ", " + isActivity);
        if (serverInfo == null) {
            return true;
        }
        final String serverVersionCode = serverInfo.getVersionCode();
        downloadUrl = serverInfo.getUrl();
        final String md5 = serverInfo.getMd5();
        PrefsStore.getInstance(result).putString("MD5", md5);
        verName = serverInfo.getVersionName();
        final String showDialogCode = serverInfo.getShowDialog();
        final String descripe = serverInfo.getContent();
        final int targetUpdateCode = serverInfo.getTargetUpdate();
        final int targetIdCode = serverInfo.getTargetId();
        final Bundle resultData = new Bundle();
        resultData.putString("serverVersionCode", serverVersionCode);

        // Keys are added only for non-empty values, so readers of the Bundle get null for a
        // missing string and 0 for a missing "size".
        if (!TextUtils.isEmpty(showDialogCode)) {
            resultData.putString("showDialog", showDialogCode);
        }

        final String size = serverInfo.getSize();
        if (size != null && size.length() > 0) {
            try {
                // The size is parsed as an integer and stored as a float: "2048" becomes 2048.0f.
                // A decimal such as "12.5" fails to parse, so "size" is left out.
                float fsize = Integer.parseInt(size);
                resultData.putFloat("size", fsize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            resultData.putString("url", downloadUrl);
        }
        if (!TextUtils.isEmpty(verName)) {
            resultData.putString("verName", verName);
        }
        if (!TextUtils.isEmpty(descripe)) {
            resultData.putString("content", descripe);
        }

        resultData.putInt("targetUpdate", targetUpdateCode);
        resultData.putInt("targetId", targetIdCode);

        Log.d("ApkVersionInfo", "verName = " + verName);
        PrefsStore.getInstance(result).putString("mVerName", verName);
        PrefsStore.getInstance(result).putString("mVerCose", serverVersionCode);

        // processServerBundle is posted to the main thread only when isActivity is true; otherwise
        // no version check, dialog or broadcast happens.
        if (isActivity) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processServerBundle(result, resultData);
                }
            });
        } else {
            return false;
        }
        return false;
    }

}
