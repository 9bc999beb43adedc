/*
 * Collects version, channel and device identifiers and sends them as query strings to the
 * free-trial and payment-registration endpoints through VersionManager.fetchConfig. What the
 * server answers is stored, mostly in the "alipay" SharedPreferences. Each query method builds its
 * URL with the appendIfValid helpers, parses a nested JSON object from the response and writes
 * flags that read methods such as isFreeTrialHidden and getMultiFreeTrialStatus later return.
 * ApkInfoHelper and VersionManager get the context before any of their values are read.
 * shouldShowInstallDialog keeps a timestamp in the "hello" prefs to delay a dialog for new users.
 */
package com.mibelor.maid.main.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.VipManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {

    /**
     * Created lazily by getInstance, and one object serves every caller.
     */
    private static ShareUtil instance;
    /**
     * Cached on the first shouldShowInstallDialog call and reused afterwards, so later context
     * arguments do not change which file is read.
     */
    private SharedPreferences prefs;

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * objects.
     */
    public static ShareUtil getInstance() {
        if (instance == null)
            synchronized (ShareUtil.class) {
                if (instance == null) {
                    instance = new ShareUtil();
                }
            }
        return instance;
    }

    private ShareUtil() {
    }

    /**
     * String.valueOf turns a null value into "null", which the case-insensitive check then
     * rejects. Null values, empty strings and the text "null" are therefore skipped, while numbers
     * such as 0 pass as "0". The key must be non-empty as well. The builder is changed in place
     * and returned either way, so callers may ignore the result.
     */
    private StringBuilder appendIfValidObject(StringBuilder builder, String key, Object value) {
        if (builder != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value)) && !String.valueOf(value).equalsIgnoreCase("null"))
            return builder.append(key + value);
        else
            return builder;
    }

    /**
     * Follows the same rule for a String value: null, empty, or "null" in any case adds nothing.
     */
    private StringBuilder appendIfValidString(StringBuilder builder, String key, String value) {
        if (builder != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null"))
            return builder.append(key + value);
        else
            return builder;
    }

    /**
     * Copies version, channel, uid, user id, fallback id, IMEI and the stored share code into a
     * new ShareParams. Both init calls run first so VersionManager and ApkInfoHelper read from
     * this context. Nothing is sent over the network.
     */
    public ShareParams buildShareParams(Context context) {
        ShareParams params = new ShareParams();
        ApkInfoHelper instance=ApkInfoHelper.getInstance();
        instance.setContext(context);
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        params.setSdkVer(String.valueOf(VersionUtil.getSdkVer(context)));
        params.setSdkSubVer(String.valueOf(VersionUtil.getSdkSubVer(context)));
        params.setSubChannel(VersionUtil.getSubChannel(context));
        params.setCompVer(versionManager.getCompVersion());
        params.setMainVer(String.valueOf(VersionUtil.getMainVerString(context)));
        params.setVersionCode(String.valueOf(VersionUtil.getChidValue(context)));
        params.setVersionName(String.valueOf(VersionUtil.getSubChidValue(context)));
        params.setUid(versionManager.getUid());
        params.setUserId(UserInfoPrefs.getInstance().getUserId(context));
        params.setFallbackId(PayUtil.getFallbackId(context));
        params.setImei(PayUtil.getImeiIfPermitted(context));
        params.setShareCode(ShareUtil.getInstance().getShareCode(context));
        return params;
    }

    /**
     * Builds the same snapshot with only the value field set. buildShareParamsWithExtras below
     * sets both key and value.
     */
    public ShareParams buildShareParamsWithCode(Context context, String code) {
        ShareParams shareParams = buildShareParams(context);
        shareParams.setValue(code);
        return shareParams;
    }

    public ShareParams buildShareParamsWithExtras(Context context, String key, String value) {
        ShareParams shareParams = buildShareParams(context);
        shareParams.setKey(key);
        shareParams.setValue(value);
        return shareParams;
    }

    /**
     * Applies the same shift as ReportUtil's decoder: each comma-separated integer minus ff
     * becomes one char, so "98,99" with ff 1 gives "ab".
     */
    public String decodeCodes(String str, int ff) {
        StringBuffer sb = new StringBuffer();
        String[] arr = str.split(",");
        for (int i = 0; i < arr.length; i++) {
            sb.append((char) (Integer.parseInt(arr[i]) - ff));
        }
        return sb.toString();
    }

    /**
     * Only configures the connection. HttpURLConnection does not connect until the caller writes
     * the body or reads the response. Both timeouts are 30 seconds. Any exception, such as a
     * malformed URL, yields null instead of a half-built connection.
     */
    public HttpURLConnection openPostConnection(String strUrl){
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }catch(Exception ex){
            return null;
        }

        return urlConnection;
    }

    /**
     * Returns [status, time, flag] in that order when the response holds a non-empty "free" entry,
     * and an empty list otherwise. Callers must check the size before reading index 0. Malformed
     * JSON throws out of this method.
     */
    public List<Integer> queryFreeTrial(Context context, boolean checkOnly) throws Exception {
        List<Integer> filterList = new ArrayList<Integer>();

        ApkInfoHelper instance=ApkInfoHelper.getInstance();
        instance.setContext(context);
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);

        StringBuilder sb = new StringBuilder("http://api.example/apliaytrial.php");
        appendIfValidObject(sb, "?sdkver=", VersionUtil.getSdkVer(context));
        appendIfValidObject(sb, "", VersionUtil.getSdkSubVer(context));
        appendIfValidObject(sb, "", VersionUtil.getSubChannel(context));
        appendIfValidString(sb, "&compver=", versionManager.getCompVersion());
        appendIfValidString(sb, "&mainver=", VersionUtil.getMainVerString(context));
        appendIfValidObject(sb, "&chid=", VersionUtil.getChidValue(context));
        appendIfValidObject(sb, "&subchid=", VersionUtil.getSubChidValue(context));
        appendIfValidString(sb, "&uid=", versionManager.getUid());
        appendIfValidString(sb, "", PayUtil.getFallbackId(context));
        appendIfValidString(sb, "", PayUtil.getImeiIfPermitted(context));
        appendIfValidString(sb, "", UserInfoPrefs.getInstance().getUserId(context));
        appendIfValidString(sb, "&issl=", "0");
        String level = GlobalConfig.getGroupForDisplayStyle(context);
        appendIfValidString(sb, "&level=", level);
        appendIfValidString(sb, "&pkgName=", context.getPackageName());
        // checkOnly only adds &is_show=1. The response is parsed and stored the same way in both
        // modes.
        if (checkOnly)
            appendIfValidObject(sb, "&is_show=", 1);

        Log.d("ShareUtil", "" + sb.toString());
        // Both timeout arguments are 15 * 1000, which is 15000.
        String result = versionManager.fetchConfig(sb.toString(), false, 15 * 1000, 15 * 1000);
        Log.d("ShareUtil", "result:_" + result);
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.length() > 0) {
                // optString returns "" when the key is missing. When it is present it returns the
                // nested object's JSON text, which the next line parses again.
                String temp = jsonObject.optString("free");
                if (!TextUtils.isEmpty(temp)) {
                    JSONObject jb = new JSONObject(temp);
                    int status = jb.optInt("status");
                    int flag = jb.optInt("flag");
                    // Prefs are written only for status 2. Flag 2 or 3 also sets hide_free_trial,
                    // and the flag itself goes to free_trial_status. For example,
                    // {"free":{"status":2,"flag":3,"time":7}} hides the trial, stores 3 and
                    // returns [2, 7, 3]. Status 1 stores nothing but still returns its values.
                    if (status == 2) {
                        if (flag == 2 || flag == 3) {
                            saveHideFreeTrial(context, true);
                        }
                        saveFreeTrialStatus(context, flag);
                    }
                    // optInt yields 0 for missing keys, so a "free" object without time reports 0.
                    int time = jb.optInt("time");
                    filterList.add(status);
                    filterList.add(time);
                    filterList.add(flag);
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return filterList;
    }

    /**
     * Stored through PrefsUtil in the "alipay" file under free_trial_status.
     */
    public void saveFreeTrialStatus(Context context, int flag) {
        PrefsUtil.putSpInt(context, "alipay", "free_trial_status", flag);
    }

    /**
     * The returned PayResult2 keeps its defaults unless the processed response has an "alipay"
     * entry with a non-zero status; in that case type and status are copied from it. Invalid JSON
     * throws.
     */
    public PayResult2 queryAlipayRegister(Context context) throws Exception {
        PayResult2 payResult=new PayResult2();

        ApkInfoHelper instance=ApkInfoHelper.getInstance();
        instance.setContext(context);
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);

        StringBuilder sb = new StringBuilder("http://api.example/alipayregrequest.php");
        appendIfValidObject(sb, "?sdkver=", VersionUtil.getSdkVer(context));
        appendIfValidObject(sb, "", VersionUtil.getSdkSubVer(context));
        appendIfValidObject(sb, "", VersionUtil.getSubChannel(context));
        appendIfValidString(sb, "&compver=", versionManager.getCompVersion());
        appendIfValidString(sb, "&mainver=", VersionUtil.getMainVerString(context));
        appendIfValidObject(sb, "&chid=", VersionUtil.getChidValue(context));
        appendIfValidObject(sb, "&subchid=", VersionUtil.getSubChidValue(context));
        appendIfValidString(sb, "&uid=", versionManager.getUid());
        appendIfValidString(sb, "", PayUtil.getFallbackId(context));
        appendIfValidString(sb, "", PayUtil.getImeiIfPermitted(context));

        // The request always sends new=1.
        String newUser = "1";
        appendIfValidString(sb, "&new=", newUser);
        appendIfValidString(sb, "", UserInfoPrefs.getInstance().getUserId(context));
        appendIfValidString(sb, "&issl=", "0");
        Log.d("ShareUtil", "" + sb.toString());
        String result = versionManager.fetchConfig(sb.toString(), false, 15 * 1000, 15 * 1000);
        Log.d("ShareUtil", "result:_" + result);
        if (!TextUtils.isEmpty(result)) {
            // The raw response passes through PayUtil.encryptLylptpay with utf-8 before parsing,
            // so the JSON parser sees that output, not the server text.
            result = PayUtil.encryptLylptpay(result, "utf-8");
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.length() > 0) {
                String color = jsonObject.optString("alipay");
                if (!TextUtils.isEmpty(color)) {
                    JSONObject jb = new JSONObject(color);
                    int status = jb.optInt("status");
                    // Status 0, or a missing status since optInt defaults to 0, also leaves type
                    // unset.
                    if (status != 0) {
                        payResult.setType(jb.optInt("type"));
                        payResult.setStatus(status);
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return payResult;
    }

    public String getShareKey() {
        return decodeCodes("", 1);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     * getMultiFreeTrialStatus reads it back.
     */
    public void saveMultiFreeTrial(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        sp.edit().putInt("have_multi_free_trial", flag).commit();
    }

    /**
     * Does nothing unless the display style is 125, 143, 144 or 147; the two named booleans only
     * widen that check. Unlike queryFreeTrial, JSON errors are caught and printed, so nothing is
     * thrown or returned.
     */
    public void queryMultiFreeTrial(Context context, boolean checkOnly) {
        final int style = GlobalConfig.getDisplayStyle(context);
        final boolean notUseLockAppFreeTrial = (style == 143);
        final boolean useLockAppMultiFreeTrial = (style == 147);
        boolean checkStyleSection = (style == 125 || style == 144);
        checkStyleSection |= notUseLockAppFreeTrial;
        checkStyleSection |= useLockAppMultiFreeTrial;
        if (!checkStyleSection)
            return;

        ApkInfoHelper instance=ApkInfoHelper.getInstance();
        instance.setContext(context);
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);

        StringBuilder sb = new StringBuilder("http://api.example/alipaymultitrial.php");
        appendIfValidObject(sb, "?sdkver=", VersionUtil.getSdkVer(context));
        appendIfValidObject(sb, "", VersionUtil.getSdkSubVer(context));
        appendIfValidObject(sb, "", VersionUtil.getSubChannel(context));
        appendIfValidString(sb, "&compver=", versionManager.getCompVersion());
        appendIfValidString(sb, "&mainver=", VersionUtil.getMainVerString(context));
        appendIfValidObject(sb, "&chid=", VersionUtil.getChidValue(context));
        appendIfValidObject(sb, "&subchid=", VersionUtil.getSubChidValue(context));
        appendIfValidString(sb, "&uid=", versionManager.getUid());
        appendIfValidString(sb, "", PayUtil.getFallbackId(context));
        appendIfValidString(sb, "", PayUtil.getImeiIfPermitted(context));
        appendIfValidString(sb, "", UserInfoPrefs.getInstance().getUserId(context));
        appendIfValidString(sb, "&issl=", "0");
        String level = GlobalConfig.getGroupForDisplayStyle(context);
        appendIfValidString(sb, "&level=", level);
        appendIfValidString(sb, "&pkgName=", context.getPackageName());
        if (checkOnly)
            appendIfValidObject(sb, "&is_show=", 1);

        Log.d("ShareUtil", "" + sb.toString());
        String result = versionManager.fetchConfig(sb.toString(), false, 15 * 1000, 15 * 1000);
        Log.d("ShareUtil", "queryMultiFreeForServer onlyCheck=" + checkOnly + ", result:_" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.length() > 0) {
                    String temp = jsonObject.optString("freeMulti");
                    if (!TextUtils.isEmpty(temp)) {
                        JSONObject jb = new JSONObject(temp);

                        // A missing status defaults to -1, which fails the status > 0 test below.
                        // Flag and time default to 0.
                        int status = jb.optInt("status", -1);
                        int flag = jb.optInt("flag");
                        int time = jb.optInt("time");
                        // In check mode the flag is stored whatever the status, so a flag of 0
                        // overwrites an earlier 2.
                        if (checkOnly) {
                            saveMultiFreeTrial(context, flag);
                        } else {
                            if (status > 0) {
                                // isMultiFreeTrial is read and saved under last_back_multi_fre_pay
                                // before PayUtil.saveMultiFreeTrialFlag stores the new flag.
                                boolean multiFreePay = PayUtil.isMultiFreeTrial(context);
                                Log.d("ShareUtil", "queryMultiFreeForServer:multiFreePay="+multiFreePay);
                                PrefsUtil.putSpBoolean(context, "has_free_tip", "last_back_multi_fre_pay", multiFreePay);
                                PayUtil.saveMultiFreeTrialFlag(context, flag);
                                // Flag 1 turns off the shrink-folder icon setting. Flag 2 is also
                                // written to have_multi_free_trial, and other flags leave that key
                                // unchanged.
                                if (flag == 1) {
                                    PrefsUtil.putSpBoolean(context, "sundry_config", "show_shrink_folder_icon", false);
                                }

                                if (flag == 2) {
                                    saveMultiFreeTrial(context, flag);
                                }
                            }
                        }
                    }
                } else {
                    Log.d("ShareUtil", "jsonObject is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the full query with checkOnly false, so no is_show parameter is sent.
     */
    public List<Integer> queryFreeTrialDefault(Context context) throws Exception {
        return queryFreeTrial(context, false);
    }

    /**
     * Writes with a synchronous commit. isFreeTrialHidden reads the same key.
     */
    public void saveHideFreeTrial(Context context, boolean isHide) {
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        sp.edit().putBoolean("hide_free_trial", isHide).commit();
    }

    /**
     * The key is share_code followed by the user id. A user id equal to the text "null" is
     * dropped, which gives plain share_code. Returns null when nothing was stored. On API 11 and
     * later, MODE_MULTI_PROCESS makes the file reload so values written by other processes are
     * seen.
     */
    public String getShareCode(Context context) {
        String userId = UserInfoPrefs.getInstance().getUserId(context);
        if(!TextUtils.isEmpty(userId) && TextUtils.equals(userId, "null"))
            userId = "";

        int mode;
        if (Build.VERSION.SDK_INT < 11)
            mode = Context.MODE_PRIVATE;
        else
            mode = Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("alipay", mode);
        return sp.getString("share_code" + userId, null);
    }

    /**
     * Reads share_other_code with no user id suffix, and returns null when it is unset.
     */
    public String getOtherShareCode(Context context) {
        int mode;
        if (Build.VERSION.SDK_INT < 11)
            mode = Context.MODE_PRIVATE;
        else
            mode = Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("alipay", mode);
        return sp.getString("share_other_code", null);
    }

    /**
     * Stays false until delete_baidu_ad has been stored as true.
     */
    public boolean isBaiduAdDeleted(Context context) {
        int mode;
        if (Build.VERSION.SDK_INT < 11)
            mode = Context.MODE_PRIVATE;
        else
            mode = Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("alipay", mode);
        return sp.getBoolean("delete_baidu_ad", false);
    }

    /**
     * Returns the check result at once. The dialog is only shown, and the method does not wait for
     * the user.
     */
    public boolean checkImeiOrPrompt(Context context) {
        String imei = PayUtil.getImeiIfPermitted(context);
        Log.d("ShareUtil", "imei:" + imei);
        // An IMEI counts as present when it is non-empty and does not parse to zero. So
        // "000000000000000" fails, while "35x" passes because its parse error is ignored.
        boolean checked = !TextUtils.isEmpty(imei);
        if (checked) {
            try {
                long imeiLong = Long.parseLong(imei);
                if (imeiLong == 0L) {
                    checked = false;
                }
            } catch (Exception e) {
                // a non-numeric IMEI still counts as valid
            }
        }

        if (!checked) {
            Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context,
                    String.format(ResourceUtil.getStringByName(context, "open_imei_dialog"),
                            ResourceUtil.getStringByName(context, "app_name")), true, null,
                    ResourceUtil.getStringByName(context, "share_register_but"),
                    new ConfirmDialogHelper.ClickListener() {

                        // The left button does nothing; only the right button dismisses the
                        // dialog.
                        @Override
                        public void onClickLeft(Dialog dialog) {
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null) {
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        return checked;
    }

    /**
     * Returns false whenever pay is disabled. Otherwise show_private_time goes through three
     * states: 0 before the first check, then the time of the first check, then -1 once the wait
     * has passed. Once it is -1, every later call returns true. Users who are not new get true
     * without the timestamp being touched.
     */
    public boolean shouldShowInstallDialog(Context context) {
        if (!PayUtil.isPayEnabled(context))
            return false;

        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS);
        }

        boolean newUser = VersionUtil.isNewUser(context);
        long saveTimeStamp = prefs.getLong("show_private_time", 0);
        Log.d("ShareUtil", "showDialogForInstallApp checkOldMan: new_usr = " + newUser + ", show_private_time = " + saveTimeStamp);

        if (saveTimeStamp == -1) {
            return true;
        }

        if (newUser) {
            final boolean notBlendStyle = GlobalConfig.isNotBannerStyle(context);
            // The wait is 2 days (172,800,000 ms) when isNotBannerStyle is true, else 3 days
            // (259,200,000 ms). Both fit in an int.
            int timeInterval = (notBlendStyle ? 2 : 3) * 86400000; // unit: ms

            long timeStamp = System.currentTimeMillis();
            if (saveTimeStamp != 0) {
                // Math.abs makes a clock set backwards count the same as one set forwards. For
                // example, with 3 days: the first call at T stores T and returns false, a call at
                // T+1 day returns false, and a call at T+3.5 days writes -1 and returns true.
                if (Math.abs(timeStamp - saveTimeStamp) > timeInterval) {
                    prefs.edit().putLong("show_private_time", -1).apply();
                } else {
                    return false;
                }
            } else {
                // apply writes in the background, unlike the commit calls in saveMultiFreeTrial
                // and saveHideFreeTrial.
                prefs.edit().putLong("show_private_time", timeStamp).apply();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when none of the four checks holds: no forced VIP, not paid, no trial VIP,
     * and isNotStyle9 false.
     */
    public boolean canShowFreeTrial(Context context) {
        return !VipManager.isVipForced(context) &&
                !PayUtil.isPaid(context) &&
                !VipManager.isTrialVip(context) &&
                !GlobalConfig.isNotStyle9(context);
    }

    /**
     * Opens the file with MODE_PRIVATE on every API level, unlike the share readers above.
     */
    public boolean isFreeTrialHidden(Context context) {
        int mode = Context.MODE_PRIVATE;
        SharedPreferences sp = context.getSharedPreferences("alipay", mode);
        return sp.getBoolean("hide_free_trial", false);
    }

    /**
     * Returns -1 when saveMultiFreeTrial has never run; otherwise it returns the stored server
     * flag.
     */
    public int getMultiFreeTrialStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        return sp.getInt("have_multi_free_trial", -1);
    }

    /**
     * The user has had a free trial: its start was recorded ("free_pay_is_vip_time" in
     * "open_freePay", written when free pay began).
     */
    public boolean hasTrialed(Context context) {
        return PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_time", 0L) != 0;
    }

    /** The server's share switch ("share_enable" in the "alipay" prefs); off until it is sent. */
    public boolean isEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("share_enable", false);
    }
}
