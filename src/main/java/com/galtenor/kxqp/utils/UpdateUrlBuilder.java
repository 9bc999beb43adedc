/*
 * Builds the GET URL for the version check and supplies the app and device values it carries. A
 * lazily created singleton holds the application context. buildCheckUrl reads the app list and VIP
 * type from the "hello" preferences, then adds manifest channel ids, package name, version code,
 * signing certificate, device ids, user ids, build details and several version values as query
 * parameters. If anything throws, it returns null instead of a partial URL.
 */
package com.galtenor.kxqp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.UserInfoPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateUrlBuilder {

    /**
     * Static, so the value is shared by all instances for the life of the process. It stays null
     * until the preferences give a value, so getUid reads the preferences again on every call
     * until then.
     */
    private static String cachedUid;
    /*
     * 检查版本更新URL
     */
    public static String CHECK_VERSION_URL = "https://update.example/chkversion.php";
    public static int TYPE_NOTIFY = 1;
    public static int TYPE_FORCE = 2;

    private Context context;
    private static UpdateUrlBuilder instance;

    private int lastVersionCode = -1;


    @SuppressLint("NewApi")
    private UpdateUrlBuilder(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static UpdateUrlBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateUrlBuilder(context);
        }
        return instance;
    }

    /**
     * Returns -1 if the package lookup fails.
     */
    public int getVersionCode() {
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Strictly greater: (10, 11) gives true and (11, 11) gives false.
     */
    public Boolean isNewerVersion(int oldVersionCode, int newVersionCode) {
        return newVersionCode > oldVersionCode;
    }

    @SuppressLint("NewApi")
    public String buildCheckUrl(int ent) {
        String versionCheckUrl = CHECK_VERSION_URL;
        int vipFlag = 0;
        String packageListStr = null;
        // On API 11 and later MODE_MULTI_PROCESS is used, so values written by another process are
        // reloaded; older versions open the file as private.
        SharedPreferences ksp = context.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        packageListStr = ksp.getString("multiAppList", "");
        vipFlag = ksp.getInt("vipType", 0);
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(versionCheckUrl);
            builder.append("?chid=");
            builder.append(getMainChannelId());
            builder.append("&subchid=");
            builder.append(getSubChannelId());
            builder.append("&pkg=");
            builder.append(getPackageName());
            builder.append("&vc=");
            builder.append(getVersionCode());
            builder.append("&ent=");
            builder.append(ent);
            builder.append("&sn=");
            builder.append(getSignature());
            builder.append("&imei=");
            builder.append(DeviceIdUtils.getImei(this.context));
            builder.append("&aid=");
            builder.append(DeviceIdUtils.getAndroidId(this.context));

            builder.append("&uid=");
            builder.append(getUid());

            builder.append("&rid=");
            builder.append(UserInfoPrefs.getInstance().getUserId(context));


            builder.append("&issl=1");
            builder.append("&vipType=");
            builder.append(vipFlag);
            // The app list is appended unencoded and only when it is non-empty.
            if (!TextUtils.isEmpty(packageListStr)) {
                builder.append("&appArray=");
                builder.append(packageListStr);
            }
            builder.append("&api=");
            builder.append(Build.VERSION.SDK_INT);

            builder.append("&release=");
            builder.append(Build.VERSION.RELEASE);

            builder.append("&model=");
            // Model and brand are URL-encoded as UTF-8 and '+' is replaced with "%20", so "Pixel
            // 7" becomes "Pixel%207".
            builder.append(URLEncoder.encode(DeviceIdUtils.getModel(), "UTF-8").replaceAll("\\+", "%20"));

            builder.append("&brand=");
            builder.append(URLEncoder.encode(DeviceIdUtils.getBrand(), "UTF-8").replaceAll("\\+", "%20"));

            builder.append("&abTest=");
            builder.append(GlobalConfig.getGroupForDisplayStyle(context));

            builder.append("&firstApkVer=")
                    .append(VersionUtil.getFirstApkVersion(context));

            builder.append("&lastApkVer=")
                    .append(VersionUtil.getLastApkVersion(context));

            builder.append("&mainver=")
                    .append(VersionUtil.getMainVersion(context));

            builder.append("&firstMainVer=")
                    .append(VersionUtil.getFirstMainVersion(context));

            builder.append("&apkMainVer=")
                    .append(VersionUtil.getApkMainVersion(context));

            builder.append("&compver=")
                    .append(VersionManager.getInstance().getCompVersion(context));

            builder.append("&firstCompVer=")
                    .append(VersionUtil.getFirstCompVersion(context));

            builder.append("&apkCompVer=")
                    .append(VersionUtil.getApkCompVersion(context));

            builder.append("&targetSdkVer=")
                    .append(VersionUtil.getTargetSdkVersion(context));

            builder.append("&needInfo=1");

            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Bundle.getInt gives 0 when the key is absent. Missing application info or meta-data makes
     * this throw, which buildCheckUrl catches.
     */
    public int getMainChannelId() {
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * Returns the first signing certificate as a character string, or null if any exception
     * occurs.
     */
    public String getSignature() {
        String signature = null;
        try {
            Context context = this.context;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                signature = packageInfo.signatures[0].toCharsString();
            }
        } catch (Exception err) {
        }
        return signature;
    }

    /**
     * Reads "uid" from the "userInfo" preferences and stores it in the static cache. If the key is
     * absent or the read fails, the method returns null and the next call tries again.
     */
    public String getUid() {
        if (cachedUid != null) {
            return cachedUid;
        }
        if (context == null) {
            return cachedUid;
        }
        SharedPreferences mSharedPreferences = null;
        try {
            mSharedPreferences = context.getSharedPreferences("userInfo",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            cachedUid = mSharedPreferences.getString("uid", null);
        } catch (Exception e) {

        }
        if (cachedUid != null) {
            return cachedUid;
        }
        return cachedUid;
    }

}
