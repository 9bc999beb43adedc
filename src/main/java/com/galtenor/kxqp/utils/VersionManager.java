/*
 * Decides whether the current user counts as paid or VIP, and reports device and app details to an
 * update service. Paid status comes from three sources: a time-limited free period kept in the
 * "alipay" preferences, a device id matched against a stored id, and a VIP level from user prefs.
 * Several static checks cache their answer for about one second, so repeated calls inside that
 * window reuse it. queryUpdateInfo builds a long GET query from build, device, user and app-list
 * data, parses the XML reply into UpdateInfo entries and stores the last one in preferences. The
 * instance methods read appContext directly, so setContext must run on the singleton before any of
 * them.
 */
package com.galtenor.kxqp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.NetUtils;
import com.mibelor.maid.main.UserInfoPrefs;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import com.mibelor.maid.main.ParamBuilder;
import com.mibelor.maid.main.PrefsUtil;

public class VersionManager {
    public static boolean flagDelta;
    public static boolean flagAlpha;
    public static boolean flagGamma;
    public static boolean flagBeta;

    /**
     * Time in milliseconds of the last isPaid run made by checkIsPay for a non-main caller; zero
     * means none yet, which forces a fresh check.
     */
    private static long lastPayCheckTime;
    private static boolean cachedPayFlag;
    /**
     * Throttle state for checkFreePay; a non-forced call within 1000 ms of this time returns
     * cachedFreeResult unchanged.
     */
    private static long lastFreeCheckTime;
    private static boolean cachedFreeResult;
    /**
     * Throttle state for getStateValue; it starts at zero, so the first call always computes
     * because the current time is far from zero.
     */
    private static long lastDisplayCheckTime;
    private static int cachedDisplayValue;
    /**
     * Minus one means not yet known; getUserMax fills it from preferences or a directory scan and
     * then keeps it, and readMaxAppListIndex also overwrites it on each scan.
     */
    private static int cachedUserMax = -1;
    private static boolean initFlagA;
    private static boolean initFlagB;
    private static boolean initFlagC;
    private static VersionManager instance;
    /**
     * User id for the activity free-time lookup, fetched only while null, so once set it stays for
     * the life of the process.
     */
    public static String sessionRid;
    public final boolean enabled = false;
    public static boolean cachedFreeFlag;
    public static int modeTwo = 2;
    public static int modeOne = 1;
    public static int unusedCounter;
    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static int stateThree = 3;
    public static int stateFour = 4;
    public static int stateFive = 5;
    public static int stateSix = 6;
    public static int unusedTally;
    public static String dlistActionSuffix = ".action.dlist";
    Pattern numberPattern = Pattern.compile("^[-\\+]?[\\d]*$");
    public static boolean enabledByDefault = true;
    /**
     * Set by setContext; every instance method that uses it needs that call first.
     */
    private Context appContext = null;
    /**
     * Cached uid from the "userInfo" preferences, filled lazily by getUid.
     */
    private String userId = null;
    private String cachedAid = null;
    private String cachedLabel = null;
    private Object cacheLock = new Object();
    private boolean initialized = false;
    private boolean loaded = false;
    private Object writeLock = new Object();
    private boolean dirty = false;
    private static String pendingInfo = "";

    private VersionManager() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * Looks up a public method taking one int, the slot index, on the runtime class of the
     * TelephonyManager and calls it. A missing method throws, and the callers use that to fall
     * back; a null result comes back as null.
     */
    private static String invokeTelephonyMethod(Context context, String methodName, int param) throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> tmClass = Class.forName(telephonyManager.getClass().getName());
        Method method = tmClass.getMethod(methodName, int.class);
        Object result = method.invoke(telephonyManager, param);
        if (result != null) {
            return result.toString();
        }
        return null;
    }

    /**
     * Reads a property through the hidden SystemProperties.get(key, default) by reflection. It
     * returns an empty string when the property is unset or on any failure, so callers never get
     * null.
     */
    public static String getSystemProperty(String propName) {
        String val = "";
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
            getMethod.setAccessible(true);
            val = (String) getMethod.invoke(null, new Object[]{propName, ""});
            if (val != null) {
                return val;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveLastType(Context context, int type) {
        PrefsUtil.putInt(context, "v_p_temp", "v_p_last_type", type);
    }

    /**
     * Lets a caller outside the main process hand a write to a service in the same package, with
     * an action of the package name plus ".action.write.info" and type 2. Empty info is skipped,
     * and a failed startService is logged, not thrown.
     */
    private static void sendWriteInfo(Context context, String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                Intent intent = new Intent(context.getPackageName() + ".action.write.info");
                ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService");
                intent.setComponent(componentName);
                intent.putExtra("type", 2);
                intent.putExtra("info", info);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether the free period still applies. A first start under the style accepted by
     * checkIsUserC returns true at once. Otherwise a one-second cache applies unless forced, and
     * then the elapsed time is compared with the allowed days. Expiry falls back to the activity
     * grant, and the result is stored directly when isMain and passed through the service
     * otherwise.
     */
    public static boolean checkFreePay(Context context, boolean force, boolean isMain) {
        boolean result = true;
        // Mode 4 is MODE_MULTI_PROCESS on API 11 and later, so writes made by other processes are
        // reread; older releases use private mode 0.
        SharedPreferences alipaySp = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        boolean defStyleBUser = GameUtilBuild.checkIsUserC(context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? 0 : 4).getInt("defDisplayStyle", -1));
        if (defStyleBUser) {
            Boolean isFirstStart = PrefsUtil.getBoolean(context, "firstStart", "isFirstStart", true);
            Log.d("VersionManagerExt", "checkFreePay: firstStart = " + isFirstStart);
            // On a first start it records the VIP start time, clears any due time and resets
            // free_time_change to 0. It returns without touching lastFreeCheckTime, so the next
            // non-first-start call computes afresh.
            if (isFirstStart) {
                PrefsUtil.putLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
                PrefsUtil.remove(context, "open_freePay", "free_pay_is_vip_due_time");
                if (isMain) {
                    SharedPreferences.Editor editor = alipaySp.edit();
                    editor.putInt("free_time_change", 0);
                    editor.commit();
                } else {
                    sendWriteInfo(context, ParamBuilder.getInstance().newParams().put("free_time_change", "0").build());
                }
                cachedFreeResult = true;
                return true;
            }
        }
        // A forced call skips the cache; the abs guards against the clock being set back.
        if (!force) {
            long interval = System.currentTimeMillis() - lastFreeCheckTime;
            if (lastFreeCheckTime > 0 && Math.abs(interval) < 1000) {
                return cachedFreeResult;
            }
        }
        boolean switchOn = hasActivityFreeTime(context);
        // The allowed period in seconds, for example the default 3 days gives 3 * 86400 = 259200.
        int outTime = getOutDays(context) * 86400;
        int freeTime = alipaySp.getInt("free_time", 0);
        int freeTimeChange = alipaySp.getInt("free_time_change", 0);
        int freePayFlag = alipaySp.getInt("free_pay_flag", 0);
        // Without a recorded free_time, an activity grant cannot keep the result free.
        if (freeTime == 0) {
            switchOn = false;
        }
        // Seconds since the epoch, in the same unit as the stored free_time values.
        int current = (int) (System.currentTimeMillis() / 1000);
        Log.d("VersionManagerExt", "current:" + current + "  free_time_change:" + freeTimeChange + ", free_time = " + freeTime + ", outTime = " + outTime + ", free_pay_flag = " + freePayFlag);
        boolean expired;
        // When free_time_change is in the past, elapsed time runs from free_time to now. For
        // example, free_time 1000000 and now 1300000 give 300000, which is at least 259200, so it
        // expires unless free_pay_flag is 1. A future free_time_change replaces now in the
        // difference and ignores the flag.
        if (freeTimeChange < current) {
            expired = Math.abs(current - freeTime) >= outTime && freePayFlag != 1;
        } else {
            expired = Math.abs(freeTimeChange - freeTime) >= outTime;
        }
        // once the free period is over, only an activity grant keeps it free
        if (expired) {
            result = switchOn;
        }
        // Cache the outcome for the one-second window checked above.
        lastFreeCheckTime = System.currentTimeMillis();
        cachedFreeResult = result;
        Log.d("VersionManagerExt", "checkFreePay: result = " + result);
        if (isMain) {
            updateFreePayState(context, result);
        } else {
            sendWriteInfo(context, ParamBuilder.getInstance().newParams().put("result", "" + result).build());
        }
        return result;
    }

    /**
     * Returns true at the first source that grants access. Those are free pay when allowed, a
     * display state of 1, 2 or 3, then state 6, and state 7 only when isForce. Each state lookup
     * goes through getStateValue, whose one-second cache means the repeated calls here compute the
     * level once.
     */
    public static boolean checkVipStatus(Context context, boolean allowFreeCheck, boolean isForce, boolean isMainProcess) {
        if (allowFreeCheck && checkFreePay(context, false, isMainProcess)) {
            return true;
        }
        int displayState = getDisplayState(context);
        if (displayState == 1 || displayState == 2 || displayState == 3) {
            return true;
        }
        if (isStateSix(context)) {
            return true;
        }
        return isForce && isStateSeven(context);
    }

    /**
     * While VIP it records the first VIP time once and clears the due time. When no longer VIP it
     * stamps the due time once, and only if a VIP time exists. Example: time T and due 0 give due
     * = now, and later calls keep that value.
     */
    public static void updateFreePayState(Context context, boolean isVip) {
        if (isVip) {
            long due = PrefsUtil.getLong(context, "open_freePay", "free_pay_is_vip_time", 0);
            if (due == 0) {
                PrefsUtil.putLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
            }
            PrefsUtil.remove(context, "open_freePay", "free_pay_is_vip_due_time");
            return;
        }
        long dueTime = PrefsUtil.getLong(context, "open_freePay", "free_pay_is_vip_due_time", 0);
        long time = PrefsUtil.getLong(context, "open_freePay", "free_pay_is_vip_time", 0);
        Log.d("VersionManagerExt", "checkFreePay: due = " + dueTime + ", time = " + time);
        // This is the same as due time unset and VIP time set.
        if (!(dueTime != 0 || time == 0)) {
            PrefsUtil.putLong(context, "open_freePay", "free_pay_is_vip_due_time", System.currentTimeMillis());
        }
    }

    /**
     * Matches expected against the encrypted, trimmed IMEI, then the encrypted aid, then each id
     * from getAllDeviceIds. An empty IMEI returns false before the other ids are tried.
     * getDeviceImei falls back to the aid, so this only happens when that is empty as well.
     */
    private static boolean isCidMatched(Context context, String expected) {
        String aid;
        String imei = getDeviceImei(context);
        if (!TextUtils.isEmpty(imei)) {
            if (!TextUtils.equals(GameUtilBuild.encrypt(imei.trim()), expected)) {
                aid = GameUtilBuild.encrypt(DeviceIdUtils.getAid(context));
                // A null encrypted aid makes equals false, so the search moves on to the per-slot
                // ids.
                if (!expected.equals(aid != null ? aid.trim() : aid)) {
                    for (String id : getAllDeviceIds(context)) {
                        aid = GameUtilBuild.encrypt(id);
                        if (aid != null) {
                            if (expected.equals(aid.trim())) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Passes isForce true and isMainProcess false. When the free check is allowed, it therefore
     * reports through sendWriteInfo instead of writing preferences directly.
     */
    public static boolean checkVipWithDefaults(Context context, boolean allowFreeCheck, boolean isMainProcess) {
        return checkVipStatus(context, allowFreeCheck, true, false);
    }

    /**
     * The first non-negative value is kept for the process. The value comes from "user_max" in the
     * "platform" preferences, or from the app_list scan of both resource roots when that key is
     * missing.
     */
    public static int getUserMax(Context context) {
        SharedPreferences platSp = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        if (cachedUserMax < 0) {
            cachedUserMax = platSp.getInt("user_max", -1);
            if (cachedUserMax < 0) {
                cachedUserMax = getMaxFromDirs(context);
            }
        }
        return cachedUserMax;
    }

    /**
     * The main process always runs isPaid and does not stamp lastPayCheckTime. Other callers reuse
     * cachedPayFlag for 1000 ms after their last real check.
     */
    public static boolean checkIsPay(Context context, boolean isMain) {
        boolean result = false;
        if (isMain) {
            result = isPaid(context);
            cachedPayFlag = result;
            Log.d("VersionManagerExt", "isPay = " + cachedPayFlag);
        } else {
            long cur = System.currentTimeMillis();
            if (lastPayCheckTime == 0 || Math.abs(cur - lastPayCheckTime) >= 1000) {
                result = isPaid(context);
                cachedPayFlag = result;
                lastPayCheckTime = cur;
            } else {
                result = cachedPayFlag;
            }
            Log.d("VersionManagerExt", "isPay flag = " + result);
        }
        return result;
    }

    /**
     * Gives the VIP level when the user is logged in or the display style passes checkIsUserM, and
     * 0 otherwise. The value is cached for one second, and it is saved as the last type unless it
     * is 4.
     */
    public static int getStateValue(Context context, boolean isMain) {
        long current = System.currentTimeMillis();
        if (Math.abs(current - lastDisplayCheckTime) < 1000) {
            return cachedDisplayValue;
        }
        lastDisplayCheckTime = current;
        if (UserInfoPrefs.getInstance().isLoggedIn(context) || GameUtilBuild.checkIsUserM(context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? 0 : 4).getInt("defDisplayStyle", -1))) {
            cachedDisplayValue = UserInfoPrefs.getInstance().getVipLevel(context);
        } else {
            cachedDisplayValue = 0;
        }
        Log.d("VersionManagerExt", "value = " + cachedDisplayValue);
        if (cachedDisplayValue != 4) {
            saveLastType(context, cachedDisplayValue);
        }
        return cachedDisplayValue;
    }

    public static boolean checkFreePayDefault(Context context) {
        return checkFreePay(context, false, true);
    }

    /**
     * Maps the stored display style to free days: 39 gives 1, 40 gives 5, 41 gives 7, and anything
     * else gives 3, including -1 when unset.
     */
    public static int getOutDays(Context context) {
        int style = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? 0 : 4).getInt("defDisplayStyle", -1);
        if (style == 39) {
            return 1;
        }
        if (style == 40) {
            return 5;
        }
        if (style == 41) {
            return 7;
        }
        return 3;
    }

    /**
     * Strips every non-digit, for example "2.config" becomes "2"; a null input throws inside the
     * try and yields "0".
     */
    private static String digitsOnly(String input) {
        try {
            return Pattern.compile("[^0-9]").matcher(input).replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Passes isMain as allowFreeCheck, so only main-process callers include the free-period check.
     */
    public static boolean isVipByUser(Context context, boolean isMain) {
        return checkVipWithDefaults(context, isMain, true);
    }

    /**
     * Builds a query fragment where every field starts with "&", ready to append to a URL. rid is
     * the user id when paid or VIP. It becomes -1 when the user is VIP but that id is empty or
     * "0", or when the user is not VIP but free pay holds. Otherwise it is 0, so a non-VIP user on
     * free pay sends rid=-1. On an exception it returns whatever was appended so far.
     */
    private String buildUserDevInfo(Context context, boolean isMain) {
        Exception e;
        StringBuilder builder = new StringBuilder();
        boolean z = false;
        boolean vipFreePay = false;
        String vipType = "0";
        try {
            builder.append("&imei=").append(DeviceIdUtils.getImei(context));
            builder.append("&aid=").append(DeviceIdUtils.getAid(context));
            if (context != null) {
                // Paid through the special cid counts as VIP without the further checks.
                z = !checkIsPay(context, false) ? isVipByUser(context, false) : true;
                vipFreePay = checkFreePayDefault(context);
            }
            builder.append("&uid=").append(getUid());
            vipType = z ? UserInfoPrefs.getInstance().getUserId(context) : "0";
            if (z) {
                if ((TextUtils.isEmpty(vipType) || TextUtils.equals(vipType, "0")) && (z || vipFreePay)) {
                    vipType = "-1";
                }
            } else if (vipFreePay) {
                vipType = "-1";
            }

            builder.append("&rid=").append(vipType);
            String mainPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
            // The main package and its version code are added only when a package is recorded and
            // its version code is positive.
            if (!TextUtils.isEmpty(mainPkg)) {
                int vc = GameUtilBuild.getApkVersion(context, mainPkg);
                if (vc > 0) {
                    builder.append("&mpkg=").append(mainPkg);
                    builder.append("&mvc=").append(vc);
                }
            }
            // The mode expression selects MODE_MULTI_PROCESS on API 11+, so values written by
            // another process are read back here.
            builder.append("&vipType=").append(context.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? 0 : 4).getInt("vipType", 0));
            builder.append("&abTest=").append(GlobalConfig.getGroupForDisplayStyle(context));

        } catch (Exception e1) {
            e = e1;
            Log.e("VersionManagerExt", "getUserDevInfo: has exception = " + e.getMessage());
            return builder.toString();
        }
        return builder.toString();
    }

    /**
     * An activity grant is the int stored in the "alipay" preferences under the user id; a
     * positive value grants it, and an empty id or no entry gives false.
     */
    public static boolean hasActivityFreeTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        if (sessionRid == null) {
            sessionRid = UserInfoPrefs.getInstance().getUserId(context);
        }
        Log.d("VersionManagerExt", "sRid = " + sessionRid);
        if (TextUtils.isEmpty(sessionRid)) {
            return false;
        }
        int activityTime = sp.getInt(sessionRid, 0);
        Log.d("VersionManagerExt", "activity_free_time = " + activityTime);
        if (activityTime > 0) {
            return true;
        }
        return false;
    }

    /**
     * Scans game_res/3rd/config under the chosen root for names containing "app_list" and returns
     * the largest number that follows. For ".../app_list3.config" the text after "app_list" is
     * "3.config", so the number is 3. A plain "app_list.config" leaves an empty string, whose
     * parse fails and is ignored, so the maximum stays 0.
     */
    private static int readMaxAppListIndex(Context context, boolean isMain) {
        int max = 0;
        // isMain selects the external root in getGameResPath and false selects the internal one.
        String path = getInstance().getGameResPath(context, isMain) + "game_res" + File.separator + "3rd" + File.separator + "config";
        File dir = new File(path);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int index = 0; index < files.length; index++) {
                    String name = files[index].getAbsolutePath();
                    if (name != null) {
                        int pos = name.lastIndexOf("app_list");
                        // This requires at least ten characters from the match onward, enough for
                        // "app_list" plus a suffix, and pos > 0 rules out a match at the very
                        // start.
                        if (pos > 0 && pos < name.length() - 9) {
                            try {
                                int num = Integer.parseInt(digitsOnly(name.substring(pos + 8, name.length())));
                                if (num > max) {
                                    max = num;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        Log.d("VersionManagerExt", "max:" + max);
        cachedUserMax = max;
        return max;
    }

    /**
     * Paid status rests only on the special id check.
     */
    public static boolean isPaid(Context context) {
        if (checkSpecialCid(context)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the id saved as "cid" in the "special" preferences first, then the result file. A
     * match from the file is saved to the preferences so later calls stop at the first branch. Any
     * read failure returns false.
     */
    public static boolean checkSpecialCid(Context context) {
        String id;
        SharedPreferences sp = context.getSharedPreferences("special", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        String cid = sp.getString("cid", null);

        if (!TextUtils.isEmpty(cid)) {
            if (isCidMatched(context, cid)) {
                return true;
            }
            id = "sp is not multi";
        } else {
            id = "sp is empty";
        }
        Log.d("VersionManagerExt", id);
        String path = getResultFilePath(context);
        File file = new File(path);
        id = "本地不存在文件";
        if (file.exists()) {
            boolean z = false;
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(reader);
                id = "";
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined with no separator, so a multi-line file becomes one id.
                    id = id + line;
                }
                reader.close();
                if (!TextUtils.isEmpty(id)) {
                    if (isCidMatched(context, id.trim())) {
                        z = true;
                    } else {
                        z = false;
                    }
                }
                if (z) {
                    sp.edit().putString("cid", id.trim()).apply();
                    return z;
                }
                return z;
            } catch (Exception e) {
                e.printStackTrace();
                id = "检查文件时异常";
                Log.d("VersionManagerExt", id);
                return false;
            }
        }
        Log.d("VersionManagerExt", id);
        return false;
    }

    /**
     * Uses getDeviceId below API 26, and getImei then getMeid from API 26. It falls back to the
     * aid when these give nothing or throw, for example a SecurityException without phone-state
     * permission.
     */
    public static String getDeviceImei(Context mContext) {
        String deviceId = null;
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                deviceId = TelephonyMgr.getDeviceId();
            } else {
                deviceId = TelephonyMgr.getImei();
                if (deviceId == null || deviceId.length() == 0) {
                    deviceId = TelephonyMgr.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (deviceId == null || deviceId.length() == 0) ? DeviceIdUtils.getAid(mContext) : deviceId;
    }

    /**
     * Gathers every device id it can reach, without duplicates. On API 23+ with target 23+ and no
     * READ_PHONE_STATE, it returns an empty list. It starts with the primary id, then adds
     * per-slot ids: getDeviceId(int) above API 20, otherwise the two getDeviceIdGemini slots with
     * getDeviceId(int) as fallback. A reflection failure returns the ids found so far.
     */
    public static List<String> getAllDeviceIds(Context mContext) {
        int phoneCount = getPhoneCount(mContext);
        List<String> imeis = new ArrayList<>();
        if (!(mContext == null || Build.VERSION.SDK_INT < 23 || mContext.getApplicationInfo().targetSdkVersion < 23)) {
            // Zero is PackageManager.PERMISSION_GRANTED, so any other value means the permission
            // is missing.
            if (mContext.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                return imeis;
            }
        }
        TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = TelephonyMgr.getDeviceId();
        if (Build.VERSION.SDK_INT < 26) {
            imei = TelephonyMgr.getDeviceId();
        } else {
            imei = TelephonyMgr.getImei();
            if (imei == null || imei.length() == 0) {
                imei = TelephonyMgr.getMeid();
            }
        }
        if (!TextUtils.isEmpty(imei)) {
            imeis.add(imei);
        }
        if (Build.VERSION.SDK_INT > 20) {
            for (int i = 0; i < phoneCount; i++) {
                try {
                    imeis = addIfAbsent(invokeTelephonyMethod(mContext, "getDeviceId", i), imeis);
                } catch (Exception e) {
                    return imeis;
                }
            }
        } else {
            try {
                imeis = addIfAbsent(invokeTelephonyMethod(mContext, "getDeviceIdGemini", 0), imeis);
                imeis = addIfAbsent(invokeTelephonyMethod(mContext, "getDeviceIdGemini", 1), imeis);
            } catch (Exception e2) {
                for (int i2 = 0; i2 < phoneCount; i2++) {
                    try {
                        imeis = addIfAbsent(invokeTelephonyMethod(mContext, "getDeviceId", i2), imeis);
                    } catch (Exception e3) {
                        return imeis;
                    }
                }
            }
        }
        return imeis;

    }

    /**
     * Compares trimmed values but stores the id as given. It adds to the same list it receives and
     * returns it, so the reassignments at the call sites keep the same list.
     */
    private static List<String> addIfAbsent(String deviceId, List<String> imeis) {
        if (!TextUtils.isEmpty(deviceId)) {
            boolean exist = false;
            for (String value : imeis) {
                if (deviceId.trim().equals(value.trim())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                imeis.add(deviceId);
            }
        }
        return imeis;
    }

    /**
     * Uses a hidden path on external storage when it is mounted, otherwise a file in the app's
     * data directory. checkSpecialCid reads the same location.
     */
    public static String getResultFilePath(Context context) {
        String packageName = context.getPackageName();
        String path = "/data/data/" + packageName + "/";
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory().toString() + "/.android/.system/" + ".pay_special_result";
        }
        return path + ".pay_special_result";
    }

    /**
     * Always passes isMain false, which getStateValue does not read.
     */
    public static int getDisplayState(Context context) {
        return getStateValue(context, false);
    }

    public static boolean isStateSeven(Context context) {
        return getDisplayState(context) == 7;
    }

    public static boolean isStateSix(Context context) {
        return getDisplayState(context) == 6;
    }

    /**
     * Gives the larger index from the two roots; equal values return extMax, which is the same
     * number.
     */
    private static int getMaxFromDirs(Context context) {
        int mainMax = readMaxAppListIndex(context, false);
        int extMax = readMaxAppListIndex(context, true);
        if (mainMax <= extMax) {
            return extMax;
        }
        return mainMax;
    }

    /**
     * Defaults to 2 slots when the reflective getPhoneCount call fails, and caps the result at 4,
     * because it bounds the per-slot loops in getAllDeviceIds.
     */
    private static int getPhoneCount(Context context) {
        int phoneCount = 2;
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = Class.forName(TelephonyMgr.getClass().getName());
            Method m = c.getMethod("getPhoneCount");
            phoneCount = Integer.parseInt(m.invoke(TelephonyMgr).toString());
            if (phoneCount > 4) {
                phoneCount = 4;
            }
        } catch (Exception e) {
        }
        return phoneCount;
    }

    /**
     * Index 0 or below gives "app_list.config" and 3 gives "app_list3.config"; readMaxAppListIndex
     * finds the same numbers in these names.
     */
    public String getAppListFileName(int accountIdx) {
        String name = "app_list";
        if (accountIdx > 0) {
            name = name + accountIdx;
        }
        return name + ".config";
    }

    /**
     * Uses "/.<package>/" on external storage when present with more than minSize free. Failing
     * that it uses the data directory when more than 20 MiB (20971520 bytes) plus minSize is free,
     * and otherwise returns null.
     */
    public String getSavePath(long minSize) {
        String path = null;
        String pkgName = this.appContext.getPackageName();
        if (GameUtilBuild.getIntance().hasExternalStorage() && GameUtilBuild.getFreeSpace(Environment.getExternalStorageDirectory()) > minSize) {
            path = Environment.getExternalStorageDirectory().toString() + "/." + pkgName + "/";
        }
        if (path == null && GameUtilBuild.getFreeSpace(new File("/data/data/")) > 20971520 + minSize) {
            return "/data/data/" + pkgName + "/";
        }
        return path;
    }

    /**
     * With checkExternal true, the result is the external root, or null without external storage.
     * With false, it is always the internal root under the package data directory.
     */
    public String getGameResPath(Context context, boolean checkExternal) {
        String pkgName = context.getPackageName();
        String path = null;
        if (checkExternal) {
            if (GameUtilBuild.getIntance().hasExternalStorage()) {
                path = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
            } else {
                return null;
            }
        }
        if (path == null) {
            return "/data/data/" + pkgName + "/.dygameres.apps/";
        }
        return path;
    }

    /**
     * Only URLs starting with "http" in any case are fetched, which also covers https. POST sends
     * an empty body; note NetUtils takes the connect timeout before the read timeout, the reverse
     * of this method's parameters. Other URLs give null.
     */
    public String fetchUrl(String url, boolean isPost, int readTimeout, int connectTimeout) {
        String result = null;
        if (url != null && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
            if (isPost) {
                return NetUtils.postWithTimeout(url, "", connectTimeout, readTimeout);
            }
            return NetUtils.get(url, connectTimeout, readTimeout);
        }
        return result;
    }

    /**
     * Same choice as getGameResPath but using appContext, so it needs setContext first.
     */
    public String getResDirPath(boolean checkExternal) {
        String pkgName = this.appContext.getPackageName();
        String path = null;
        if (checkExternal) {
            if (GameUtilBuild.getIntance().hasExternalStorage()) {
                path = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
            } else {
                return null;
            }
        }
        if (path == null) {
            return "/data/data/" + pkgName + "/.dygameres.apps/";
        }
        return path;
    }

    public List<UpdateInfo> queryUpdateInfo(int readTimeout, int connectTimeout, boolean isMain) {
        Log.d("VersionManagerExt", "xui entered");
        List<UpdateInfo> updateInfos = new ArrayList<>();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String productName = Build.PRODUCT;
        GameUtilBuild util = GameUtilBuild.getIntance();
        StringBuilder getURL = new StringBuilder();
        getURL.append("https://sdk-update.example/chksdkupdate.php");
        getURL.append("?sdkver=" + GameUtilBuild.getOTAVersion(this.appContext));
        getURL.append("&vn=" + GameUtilBuild.getApkVersionName(this.appContext, this.appContext.getPackageName()));
        getURL.append("&compver=" + getCompVersionInfo());
        getURL.append("&apkver=653");
        getURL.append("&mainver=" + 249900);
        getURL.append("&current_apkver=" + VersionUtil.getCurrentApkVersion(this.appContext));
        getURL.append("&current_mainver=" + VersionUtil.getCurrentMainVersion(this.appContext));
        getURL.append("&chid=" + GameUtilBuild.getApkMainCh(this.appContext));
        getURL.append("&subchid=" + GameUtilBuild.getApkSubCh(this.appContext));
        getURL.append("&type=" + GameUtilBuild.getPlatformType());
        getURL.append("&uflag=" + (GameUtilBuild.checkWifiState(this.appContext) ? 2 : 0));
        getURL.append("&pkg=" + this.appContext.getPackageName());
        getURL.append("&targetSdkVer=" + VersionUtil.getTargetSdkVersion(this.appContext));
        // Adds the device, user and paid-status fields built from appContext.
        getURL.append(buildUserDevInfo(this.appContext, isMain));
        // Collects entries from app_list.config and app_list1 to app_listN under the internal
        // root, where N is getUserMax. The false flag makes every entry with a gid count; for
        // example, a user max of 2 adds indexes 1 and 2.
        List<ExtAppInfo> appList = getProviderApps(false);
        int userMax = getUserMax(this.appContext);
        for (int accountIdx = 1; accountIdx < userMax + 1; accountIdx++) {
            appList.addAll(getAppsByType(false, accountIdx));
        }
        StringBuilder queryApps = new StringBuilder();
        Map<String, String> cache = new HashMap<>();
        if (appList != null) {
            try {
                // App keys are joined by ";" with duplicates removed, so keys A, B, A give "A;B".
                for (int i = 0; i < appList.size(); i++) {
                    ExtAppInfo app = appList.get(i);
                    if (!cache.containsKey(app.appKey)) {
                        cache.put(app.appKey, app.appKey);
                        if (i != 0) {
                            queryApps.append(";");
                        }
                        queryApps.append(app.appKey);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getURL.append("&api=" + Build.VERSION.SDK_INT);
        getURL.append("&release=" + Build.VERSION.RELEASE);
        try {
            String cpuAbi = Build.CPU_ABI;
            String cpuAbi2 = Build.CPU_ABI2;
            // Spaces are sent as %20 instead of "+"; an exception anywhere here drops the
            // remaining fields of this block without stopping the request.
            getURL.append("&abi=" + URLEncoder.encode(cpuAbi, "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&abi2=" + URLEncoder.encode(cpuAbi2, "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&brand=" + URLEncoder.encode(brand, "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&model=" + URLEncoder.encode(model, "UTF-8").replaceAll("\\+", "%20"));
            getURL.append("&product=" + URLEncoder.encode(productName, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e2) {
        }
        getURL.append("&issl=1");
        getURL.append("&ent=2");
        try {
            // Base64 flag 0 is DEFAULT, whose line breaks are then percent-escaped by URLEncoder
            // along with "+", "/" and "=".
            getURL.append("&opl=" + URLEncoder.encode(Base64.encodeToString(queryApps.toString().getBytes(), 0), "UTF-8"));
        } catch (Exception e3) {
            e3.printStackTrace();
            Log.e("VersionManagerExt", "UnsupportedEncodingException");
        }
        getURL.append("&sign=" + util.getSignature(this.appContext));
        UpdateInfo updateInfo = null;
        try {
            Log.d("VersionManagerExt", "export xui getURL:" + getURL.toString());
            // Sent as GET; a null or empty reply counts as an error and leaves updateInfo null.
            String queryResult = fetchUrl(getURL.toString(), false, readTimeout, connectTimeout);
            if (queryResult == null || queryResult.length() <= 0) {
                Log.d("VersionManagerExt", "queryUpdateInfo error");
                updateInfo = null;
            } else {
                Log.d("VersionManagerExt", "xui result:" + queryResult);
                if (queryResult == null) {
                    queryResult = "";
                }
                if (queryResult == null || queryResult.length() == 0) {
                    SharedPreferences.Editor editor = this.appContext.getSharedPreferences("updateInfo", 0).edit();
                    editor.putString("updateInfo", "");
                    editor.commit();
                    return updateInfos;
                }
                ByteArrayInputStream inputStream = null;
                if (queryResult != null && !queryResult.trim().equals("")) {
                    inputStream = new ByteArrayInputStream(queryResult.getBytes());
                }
                XmlPullParser serializer = Xml.newPullParser();
                serializer.setInput(inputStream, "UTF-8");
                updateInfo = null;
                // Each <info> tag carrying all six attributes, tp, flag, source, vcode, vsize and
                // vmd5, becomes one UpdateInfo, forced when flag is "1". Tags missing any of them
                // are skipped, and updateInfo ends as the last entry added.
                for (int eventType = serializer.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = serializer.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (serializer.getName().equalsIgnoreCase("info")) {
                                String type = serializer.getAttributeValue(null, "tp");
                                String inflag = serializer.getAttributeValue(null, "flag");
                                String url = serializer.getAttributeValue(null, "source");
                                String vcode = serializer.getAttributeValue(null, "vcode");
                                String vsize = serializer.getAttributeValue(null, "vsize");
                                String md5 = serializer.getAttributeValue(null, "vmd5");
                                if (type != null && inflag != null && url != null && vcode != null && vsize != null && md5 != null) {
                                    boolean isForce = inflag.equals("1");
                                    Log.d("VersionManagerExt", "queryUpdateInfo flag=" + inflag + ", source=" + url + ", vcode=" + vcode + ", vsize=" + vsize + ", vmd5=" + md5 + ", type=" + type);
                                    updateInfo = new UpdateInfo(type, isForce, url, vcode, vsize, md5);
                                    updateInfos.add(updateInfo);
                                    // The continue still runs serializer.next() from the loop
                                    // header.
                                    continue;
                                }
                            }
                        default:
                    }
                }
                inputStream.close();
            }
        } catch (Exception exception) {
            Log.d("VersionManagerExt", "queryUpdateInfo e=" + exception);
            exception.printStackTrace();
        }
        // Only the last parsed entry is stored. An "apk" entry is written as a semicolon-separated
        // string. A new apk version also updates lastSdkVersion in the "prompt" preferences and
        // resets sdkUpdate to false.
        if (updateInfo != null) {
            if (updateInfo.type.equals("apk")) {
                String saveInfo = "type=" + updateInfo.type + ";" + "force=" + updateInfo.force + ";" + "url=" + updateInfo.url + ";" + "version=" + updateInfo.version + ";" + "size=" + updateInfo.size + ";" + "md5=" + updateInfo.md5 + ";";
                SharedPreferences.Editor der = this.appContext.getSharedPreferences("updateInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit();
                der.putString("updateInfo", saveInfo);
                der.commit();
            }
            String lastVersion = this.appContext.getSharedPreferences("prompt", Build.VERSION.SDK_INT < 11 ? 0 : 4).getString("lastSdkVersion", "");
            Log.d("VersionManagerExt", "queryUpdateInfo lastVersion:" + lastVersion);
            if (!lastVersion.equals(updateInfo.version) && updateInfo.type.equals("apk")) {
                Log.d("VersionManagerExt", "queryUpdateInfo lastVersion:" + lastVersion + " updateInfo.version:" + updateInfo.version);
                SharedPreferences.Editor promptEditor = this.appContext.getSharedPreferences("prompt", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit();
                promptEditor.putString("lastSdkVersion", updateInfo.version);
                promptEditor.commit();
                promptEditor = this.appContext.getSharedPreferences("prompt", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit();
                promptEditor.putBoolean("sdkUpdate", false);
                promptEditor.commit();
            }
        } else {
            // No valid entry clears the stored update string.
            SharedPreferences.Editor pe = this.appContext.getSharedPreferences("updateInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit();
            pe.putString("updateInfo", "");
            pe.commit();
        }
        // With no updates and bit value 4 set in the stored update_info, a process is killed while
        // this app is not on top. That process is the one remoteRunningPid reports, and a pid of 0
        // skips it. The bit is cleared first with info & -5, the same as info & ~4, so 6 becomes 2
        // and the kill happens once per set bit.
        if (updateInfos.size() == 0) {
            SharedPreferences sp = this.appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
            int info = Integer.parseInt(sp.getString("update_info", "0"));
            if ((info & 4) != 0 && !GameUtilBuild.getIntance().isTop(this.appContext)) {
                int pid = GameUtilBuild.getIntance().remoteRunningPid(this.appContext);
                if (pid != 0) {
                    SharedPreferences.Editor e = sp.edit();
                    e.putString("update_info", String.valueOf(info & -5));
                    e.commit();
                    android.os.Process.killProcess(pid);
                }
            }
        }
        return updateInfos;
    }

    /**
     * Always reads from the internal resource root, because isMain is fixed to false.
     */
    public List<ExtAppInfo> getAppsByType(boolean isProvider, int idx) {
        return parseAppList(isProvider, idx, false);
    }

    /**
     * Parses the glist entries of one app_list file into ExtAppInfo objects. A missing, empty or
     * blank file gives an empty list. The non-provider branch keeps every entry with a gid. The
     * provider branch keeps an entry with dstatus 5 and gtype 2 or 4, or one with gcid not "0", a
     * save path and a numeric gid of at least 100000.
     */
    public List<ExtAppInfo> parseAppList(boolean isProvider, int idx, boolean isMain) {
        List<ExtAppInfo> appList = new ArrayList<>();
        String fileName = getAppListFileName(idx);
        String result = readFileContent(getResDirPath(isMain) + "game_res/3rd/config/" + fileName);
        if (result == null || result.length() == 0) {
            return appList;
        }
        this.appContext.getPackageManager();
        ByteArrayInputStream inStream;
        try {
            if (result.trim().equals("")) {
                return appList;
            }
            // Bare ampersands are escaped only when the file has no "&amp;" at all, for example
            // "a&b" becomes "a&amp;b". A file already holding one "&amp;" is parsed as it stands.
            if (!result.contains("&amp;")) {
                result = result.replaceAll("&(?!(amp|lt|gt|quot|apos);)", "&amp;");
            }
            inStream = new ByteArrayInputStream(result.getBytes());
        } catch (Exception e) {
            Log.d("VersionManagerExt", "getAllProviderApps e" + e);
            e.printStackTrace();
            return appList;
        }
        XmlPullParser serializer = Xml.newPullParser();
        try {
            serializer.setInput(inStream, "UTF-8");
            int eventType = serializer.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && serializer.getName().equalsIgnoreCase("glist")) {
                    String gid = serializer.getAttributeValue(null, "gid");
                    String gver = serializer.getAttributeValue(null, "gver");
                    String glvl = serializer.getAttributeValue(null, "glvl");
                    String gname = serializer.getAttributeValue(null, "gname");
                    if (gname != null) {
                        // Turns a remaining escaped ampersand back into "&" for display names.
                        gname = gname.replaceAll("&amp;", "&");
                    }
                    String glib = serializer.getAttributeValue(null, "glib");
                    String savepath = serializer.getAttributeValue(null, "savepath");
                    String ppath = serializer.getAttributeValue(null, "ppath");
                    String gtype = serializer.getAttributeValue(null, "gtype");
                    String ispatch = serializer.getAttributeValue(null, "patch");
                    String gsize = serializer.getAttributeValue(null, "gsize");
                    String md5 = serializer.getAttributeValue(null, "omd5");
                    String dmd5 = serializer.getAttributeValue(null, "dmd5");
                    String dstatus = serializer.getAttributeValue(null, "dstatus");
                    String flag = serializer.getAttributeValue(null, "flag");
                    String gtime = serializer.getAttributeValue(null, "gtime");
                    String gsid = serializer.getAttributeValue(null, "gsid");
                    String gfup = serializer.getAttributeValue(null, "gfup");
                    String gvername = serializer.getAttributeValue(null, "gvername");
                    String gcate = serializer.getAttributeValue(null, "gcate");
                    String tm = serializer.getAttributeValue(null, "tm");
                    String gcid = serializer.getAttributeValue(null, "gcid");
                    // A missing gcid defaults to "3" and a missing gprc to "0", so both always
                    // parse.
                    if (TextUtils.isEmpty(gcid)) {
                        gcid = "3";
                    }
                    String gprc = serializer.getAttributeValue(null, "gprc");
                    if (TextUtils.isEmpty(gprc)) {
                        gprc = "0";
                    }
                    String adt = serializer.getAttributeValue(null, "adt");
                    String adp = serializer.getAttributeValue(null, "adp");
                    String time = serializer.getAttributeValue(null, "getime");
                    String promsg = serializer.getAttributeValue(null, "promsg");
                    String proic = serializer.getAttributeValue(null, "proic");
                    if (gid != null && gid.length() > 0) {
                        // a malformed entry is skipped, the rest of the list is still read
                        try {
                            ExtAppInfo extAppInfo;
                            if (!isProvider) {
                                extAppInfo = new ExtAppInfo(gid, gver, glvl, gname, glib, 0, 0, 0, 0);
                                extAppInfo.savePath = savepath;
                                if (dstatus != null && dstatus.length() > 0) {
                                    extAppInfo.downloadStatus = Integer.parseInt(dstatus);
                                }
                                extAppInfo.ppath = ppath;
                                extAppInfo.tm = tm;
                                if (gtype != null && gtype.length() > 0) {
                                    extAppInfo.gameType = Integer.parseInt(gtype);
                                }
                                if (flag != null && flag.length() > 0) {
                                    extAppInfo.flag = Integer.parseInt(flag);
                                }
                                extAppInfo.gcid = Integer.parseInt(gcid);
                                extAppInfo.gprc = Integer.parseInt(gprc);
                                // gtime has no default, so an entry without it fails parseInt and
                                // is dropped by the catch below.
                                extAppInfo.gtime = Integer.parseInt(gtime);
                                extAppInfo.adt = adt;
                                extAppInfo.getime = time;
                                extAppInfo.listIndex = idx;
                                appList.add(extAppInfo);
                            } else if ((dstatus != null && dstatus.equals(String.valueOf(5))
                                    && gtype != null && (gtype.equals(String.valueOf(2)) || gtype.equals(String.valueOf(4))))
                                    || (gcid != null && !String.valueOf(0).equals(gcid)
                                    && savepath != null && savepath.length() > 0
                                    && Integer.parseInt(gid) >= 100000)) {
                                extAppInfo = new ExtAppInfo(gid, gver, glvl, gname, glib, 0, 0, 0, 0);
                                extAppInfo.savePath = savepath;
                                if (dstatus != null && dstatus.length() > 0) {
                                    extAppInfo.downloadStatus = Integer.parseInt(dstatus);
                                }
                                extAppInfo.ppath = ppath;
                                extAppInfo.tm = tm;
                                if (gtype != null && gtype.length() > 0) {
                                    extAppInfo.gameType = Integer.parseInt(gtype);
                                }
                                if (flag != null && flag.length() > 0) {
                                    extAppInfo.flag = Integer.parseInt(flag);
                                }
                                extAppInfo.gcid = Integer.parseInt(gcid);
                                extAppInfo.gprc = Integer.parseInt(gprc);
                                extAppInfo.gtime = Integer.parseInt(gtime);
                                extAppInfo.adt = adt;
                                extAppInfo.getime = time;
                                extAppInfo.listIndex = idx;
                                appList.add(extAppInfo);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                eventType = serializer.next();
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VersionManagerExt", "getAllProviderApps appList.size = " + appList.size());
        return appList;
    }

    /**
     * Stores the application context when there is one, falling back to the given context; a null
     * argument leaves the current value.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
            if (this.appContext == null) {
                this.appContext = context;
            }
        }
    }

    public void saveVersionByKey(String input, String key) {
        GameUtilBuild.saveVersionToFileByKey(this.appContext, input, key);
    }

    /**
     * Reads "uid" from the "userInfo" preferences and caches it once found. Without a context or a
     * stored uid it returns null and tries again on the next call.
     */
    public String getUid() {
        if (this.userId != null) {
            return this.userId;
        }
        if (this.appContext == null) {
            return this.userId;
        }
        this.userId = this.appContext.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4).getString("uid", null);
        if (this.userId != null) {
            return this.userId;
        }
        return this.userId;
    }

    /**
     * Takes "current_version" from preferences, or the first line of the compVersion file when
     * that is not a positive integer. When the value is empty or lower than
     * GameUtilBuild.getCompVersion, it is replaced by that value and saved. Example: preferences
     * "0", file "120", built-in 130 gives "130". An exception returns the value as it stood.
     */
    public String getCompVersion(Context context) {
        String filePath;
        File file;
        String compVer = "";
        try {
            filePath = getSavePath(0) + "game_res/compVersion";
            file = new File(filePath);
            compVer = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4).getString("current_version", "0");
            int version = 0;
            try {
                version = Integer.parseInt(compVer);
            } catch (Exception e) {
                Log.e("VersionManagerExt", "getCompVersion: has exception = " + e.getMessage());
            }
            if (version <= 0 && file.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                compVer = new BufferedReader(inputStreamReader).readLine();
                inputStreamReader.close();
            }
            version = GameUtilBuild.getCompVersion(context);
            if (compVer == null || compVer.length() <= 0 || Integer.parseInt(compVer) < version) {
                compVer = String.valueOf(GameUtilBuild.getCompVersion(context));
                saveCompVersion(compVer);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return compVer;
    }

    /**
     * Synchronized on the singleton, so concurrent reads of app list files run one at a time.
     * Lines are joined without separators. A missing or empty file gives null, and a read error
     * keeps whatever was read before it.
     */
    public synchronized String readFileContent(String path) {
        String content;
        content = "";
        File file = new File(path);
        if (file.exists()) {
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(reader);
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    } else {
                        content = content + line;
                    }
                }
                reader.close();
            } catch (Exception e) {
                Log.d("VersionManagerExt", "getAppListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }
        if (content.length() == 0) {
            content = null;
        }
        return content;
    }

    /**
     * The argument goes to getAppsByType as isProvider for index 0, so true applies the provider
     * filter.
     */
    public List<ExtAppInfo> getProviderApps(boolean isMain) {
        return getAppsByType(isMain, 0);
    }

    @Deprecated
    public String getCompVersionInfo() {
        return getCompVersion(this.appContext);
    }

    /**
     * Blank input is ignored. The file is replaced first, and the "current_version" preference is
     * written only if the file write succeeds, so getCompVersion then finds the same value in both
     * places.
     */
    public void saveCompVersion(String compVersion) {
        if (compVersion != null && compVersion.trim().length() > 0) {
            File file = new File(getSavePath(0) + "game_res/compVersion");
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.getParentFile().mkdirs();
                OutputStream outStream = new FileOutputStream(file);
                outStream.write(compVersion.getBytes());
                outStream.flush();
                outStream.close();
                this.appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit().putString("current_version", compVersion).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the first version attribute after "<main" in verinfo.cfg. For '<main version="5"
     * />' with input "7", the text between the two quotes is replaced, giving '<main version="7"
     * />'. A missing or empty file gets a minimal document with this main tag. Content without a
     * <main tag is written back unchanged.
     */
    public void saveMainVersion(String compVersion) {
        if (compVersion != null && compVersion.trim().length() > 0) {
            String content = "";
            String title = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n";
            String end = "</verinfo>";
            String mainTag = "<main version=\"" + compVersion + "\" />\n";
            File file = new File(getSavePath(0) + "game_res/verinfo.cfg");
            try {
                if (file.exists()) {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        content = content + line;
                    }
                    inputStreamReader.close();
                    if (content.length() > 0) {
                        StringBuilder sb = new StringBuilder(content);
                        int mainPos = sb.indexOf("<main");
                        if (mainPos >= 0) {
                            int verPos = sb.indexOf("version=", mainPos + 5);
                            if (verPos >= 0) {
                                int start = sb.indexOf("\"", verPos);
                                mainPos = sb.indexOf("\"", start + 1);
                                if (start >= 0 && mainPos >= 0) {
                                    sb.delete(start + 1, mainPos);
                                    sb.insert(start + 1, compVersion);
                                    content = sb.toString();
                                }
                            }
                        }
                    }
                }
                if (content.length() == 0) {
                    content = title + mainTag + end;
                }
                // An existing file is deleted and recreated by the stream below; a new one gets
                // its parent directories first.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(content);
                bw.close();
                // The preference is set only after the file is written, so a failed write leaves
                // "current_main_version" unchanged.
                this.appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit().putString("current_main_version", compVersion).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
