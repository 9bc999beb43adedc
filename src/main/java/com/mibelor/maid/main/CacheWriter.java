package com.mibelor.maid.main;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers of the local installed-app cache (cache_list.config and its icons). A cache pass runs
 * between prepareCache/begin and finishCache/end; inside it the list of installed apps is read
 * once and reused.
 */
public class CacheWriter {

    // Apps listed first in the app picker (package name contains one of these).
    public static final String[] keywords = {"com.tencent.mm", "com.tencent.mobileqq", "com.whatsapp",
            "com.facebook", "jp.naver.line", "org.telegram"};

    // Apps that are offered even when they came with the system.
    public static final String[] packages = {"com.tencent.mm", "com.tencent.mobileqq", "com.whatsapp",
            "com.facebook.katana", "com.facebook.orca", "jp.naver.line.android", "org.telegram.messenger",
            "com.viber.voip"};

    // System packages kept out of the cache: the platform and vendor system apps.
    private static final String[] systemPrefixes = {"android", "com.android.", "com.google.android.",
            "com.qualcomm.", "com.mediatek.", "com.miui.", "com.xiaomi.", "com.huawei.", "com.hihonor.",
            "com.oppo.", "com.coloros.", "com.vivo.", "com.bbk.", "com.samsung.", "com.sec.", "com.meizu."};

    private static int depth = 0;
    private static List<ApplicationInfo> snapshot;

    public static synchronized void prepareCache(Context context) {
        depth++;
    }

    public static void begin(Context context) {
        prepareCache(context);
    }

    public static synchronized void finishCache() {
        if (depth > 0) {
            depth--;
        }
        if (depth == 0) {
            snapshot = null;
        }
    }

    public static void end() {
        finishCache();
    }

    public static synchronized List<ApplicationInfo> getInstalledApps(Context context) {
        if (depth > 0 && snapshot != null) {
            return new ArrayList<ApplicationInfo>(snapshot);
        }
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        if (apps == null) {
            apps = new ArrayList<ApplicationInfo>();
        }
        if (depth > 0) {
            snapshot = apps;
        }
        return new ArrayList<ApplicationInfo>(apps);
    }

    // True for system packages that the cache leaves out.
    public static boolean isWhitelisted(String packageName) {
        if (packageName == null) {
            return true;
        }
        for (String prefix : systemPrefixes) {
            if (packageName.equals(prefix) || packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcluded(String packageName) {
        return isWhitelisted(packageName);
    }

    public static boolean isIgnoredPackage(String packageName) {
        return isWhitelisted(packageName);
    }

    // Drops the app itself, the excluded packages and repeats; sorts by sort letter ('#' last), then name.
    public static ArrayList<CachedAppInfo> filterCachedApps(Context context, ArrayList<CachedAppInfo> apps) {
        ArrayList<CachedAppInfo> result = new ArrayList<CachedAppInfo>();
        Set<String> seen = new HashSet<String>();
        seen.add(context.getPackageName());
        for (String pkg : HelloActivity.excludedPackages) {
            seen.add(pkg);
        }
        for (CachedAppInfo info : apps) {
            if (info != null && info.gameLib != null && seen.add(info.gameLib)) {
                result.add(info);
            }
        }
        Collections.sort(result, new Comparator<CachedAppInfo>() {
            @Override
            public int compare(CachedAppInfo a, CachedAppInfo b) {
                boolean aOther = "#".equals(a.getSortLetters());
                boolean bOther = "#".equals(b.getSortLetters());
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                int c = String.valueOf(a.getSortLetters()).compareTo(String.valueOf(b.getSortLetters()));
                return c != 0 ? c : String.valueOf(a.gameName).compareTo(String.valueOf(b.gameName));
            }
        });
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // Lower-case maker name, e.g. "huawei".
    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    // Whether the app holds the permission; with none named, usage access. With request set, the
    // app's settings page is opened when it does not.
    public static boolean checkPermission(Context context, boolean request, String permission) {
        boolean granted;
        if (permission != null) {
            granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            granted = appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        if (!granted && request) {
            openSettings(context);
        }
        return granted;
    }

    // Opens the system page of this app's settings.
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .edit().putBoolean(key, value).apply();
    }
}
