/*
 * Keeps user account values in SharedPreferences, mostly as strings encrypted through AesCrypto,
 * and reads them back with fallback defaults. The typed put methods turn the value into text and
 * encrypt it. The get methods decrypt and parse, returning 0, false or an empty string when the
 * preferences object or key is missing or decryption fails. Account helpers build on these for the
 * USERINFO file, next to a few plain unencrypted flags kept in other files.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * 用户信息存储工具类 作用 ： 加密后进行存储 SharedPreference
 *
 */

public class UserInfoPrefs {
    /**
     * Deprecated; the shared instance comes from getInstance.
     */
    @Deprecated
    public UserInfoPrefs() {
    }

    /**
     * Filled lazily by getInstance with double-checked locking.
     */
    public static UserInfoPrefs instance;
    /**
     * 获取单例
     *
     * @return
     */
    public static UserInfoPrefs getInstance() {
        if (null == instance) {
            synchronized (UserInfoPrefs.class) {
                if (null == instance) {
                    instance = new UserInfoPrefs();
                }
            }
        }
        return instance;
    }

    public String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int id = getEncryptedInt(sp, "USER_ID");
        String uidStr;
        // Both branches give the decimal text of id: a stored 1234 returns "1234", and a missing
        // or unreadable value returns "0".
        if (id != 0) {
            uidStr = String.valueOf(id);
        } else {
            uidStr = "0";
        }
        return uidStr;
    }

    /**
     * 获取解密后的String
     * <p>
     * 获取不到就返回“”
     *
     * @param sp
     * @param key
     * @return
     */
    public String getDecryptedString(SharedPreferences sp, String key) {

        String plainText = "";
        // Every early exit, a missing value, a null decryption and an exception all return the
        // empty string, because plainText starts as "" and is replaced only when decryption
        // succeeds.
        if (sp == null || TextUtils.isEmpty(key)) {
            return plainText;
        }
        try {
            // 获取到加密后的数据
            String cipherText = sp.getString(key, "");
            // 判断是否为空
            if (TextUtils.isEmpty(cipherText)) {
                return "";
            }
            // 解密
            plainText = AesCrypto.decrypt(cipherText, UserPrefKeys.AES_KEY);

            if (plainText == null) {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }

    /**
     * 设置v_p_v(VIP等级)
     *
     * @param context
     * @param v_p_v
     */
    public void setVipLevel(Context context, int v_p_v) {
        // A negative level is ignored and leaves the stored level unchanged; 0 is stored.
        if (v_p_v < 0) {
            return;
        }
        SharedPreferences userInfoSP = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        putEncryptedInt(userInfoSP, "USER_V001", v_p_v);
    }


    public void setSwitchAccount(Context context, boolean flag) {
        SharedPreferences userInfoSP = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        UserInfoPrefs.getInstance().putEncryptedBoolean(userInfoSP, "SWITCH_ACCOUNT", flag);
    }

    /**
     * 加密存储int
     * 数据被加密存储
     */
    public void putEncryptedInt(SharedPreferences sp, String key, int value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        String cipherText = AesCrypto.encryptWithDefaultKey(String.valueOf(value));
        // commit writes synchronously, and its result is discarded here.
        sp.edit().putString(key, cipherText).commit();
    }

    /**
     * 加密存储String
     * 数据被加密存储
     *
     * @param sp
     * @param key
     * @param value
     */
    public void putEncryptedString(SharedPreferences sp, String key, String value) {
        if (sp == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        String cipherText;
        // An empty value is written as an empty string without encryption, which
        // getDecryptedString reads back as ""; a null value writes nothing.
        if (value.equals("")) {
            cipherText = "";
            sp.edit().putString(key, cipherText).commit();
            return;
        }
        cipherText = AesCrypto.encryptWithDefaultKey(value);
        sp.edit().putString(key, cipherText).commit();
    }

    /**
     * 加密存储boolean
     * 数据被加密存储
     *
     * @param sp
     * @param key
     * @param value
     */
    public void putEncryptedBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        String cipherText = AesCrypto.encryptWithDefaultKey(String.valueOf(value));
        sp.edit().putString(key, cipherText).commit();
    }


    /**
     * 取出加密存储过的int类型数据
     * 解密异常返回0
     */
    public int getEncryptedInt(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        // A missing key defaults to the encrypted form of "0", so it decrypts and parses to 0, the
        // same as a stored zero.
        String cipherText = sp.getString(key, AesCrypto.encryptWithDefaultKey("0"));
        int result;
        try {
            // Text that fails to decrypt, or decrypts to something that is not a number, lands in
            // the catch and gives 0.
            result = Integer.valueOf(AesCrypto.decrypt(cipherText, UserPrefKeys.AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    public void setPrivateToggle(Context context, int on) {
        SharedPreferences sp = context.getSharedPreferences("private_toggle",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.edit().putInt("is_on", on).commit();
    }

    /**
     * 保存lastShowMinify标记
     */
    public void setLastShowMinify(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        sp.edit().putBoolean("lastShowMinify", show).commit();
    }

    /**
     * 获取加密存储过的Boolean类型数据
     * <p>
     * 解密异常返回false
     *
     * @param sp
     * @param key
     * @return
     */
    public boolean getEncryptedBoolean(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return false;
        }
        // A missing key defaults to an encrypted "false". Boolean.valueOf returns true only for
        // text equal to "true", ignoring case, so any other decrypted text reads as false.
        String cipherText = sp.getString(key, AesCrypto.encryptWithDefaultKey(String.valueOf(false)));
        boolean result;
        try {
            result = Boolean.valueOf(AesCrypto.decrypt(cipherText, UserPrefKeys.AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * 获得是否登录(boolean)
     *
     * @param context
     * @return
     */
    public boolean isLoggedIn(Context context) {
        SharedPreferences userInfoSP = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // A missing or unreadable login flag reads as logged out.
        return getEncryptedBoolean(userInfoSP, UserPrefKeys.KEY_LOGIN_FLAG);
    }

    /**
     * 加密存储boolean
     * 数据被加密存储
     *
     * @param sp
     * @param key
     * @param value
     */
    public boolean saveEncryptedBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return false;
        }
        String cipherText = AesCrypto.encryptWithDefaultKey(String.valueOf(value));
        // Works like putEncryptedBoolean but returns commit's result, and returns false when sp or
        // key is missing.
        return sp.edit().putString(key, cipherText).commit();
    }

    /**
     * 是否是VIP
     *
     * @param context
     * @return
     */
    public boolean isVip(Context context) {
        SharedPreferences userInfoSP = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int v_p_v = getEncryptedInt(userInfoSP, "USER_V001");
        // Level 4 and any non-positive level count as non-VIP: 2 gives true, 4 gives false, and a
        // missing value reads as 0 and gives false.
        if (v_p_v > 0 && v_p_v != 4) {
            Log.d("SPAESUtil", "v_p_is");
            return true;
        } else {
            Log.d("SPAESUtil", "v_p_no");
            return false;
        }
    }

    public int getVipLevel(Context context) {
        SharedPreferences userInfoSP = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int v_p_v = getEncryptedInt(userInfoSP, "USER_V001");
        return v_p_v;
    }

    public int getPrivateToggle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("private_toggle",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // -1 means the toggle was never stored.
        return sp.getInt("is_on", -1);
    }

    public boolean isAppAdded(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // A plain, unencrypted flag in the hello file; it stays false until markAppAdded runs.
        return sp.getBoolean("app_added", false);
    }

    public void markAppAdded(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("app_added", true).commit();
    }

    // The user's id, login state and stored values as the account callers ask for them.
    public String getRid(Context context) {
        // getRid and getUid both return getUserId, so they give "0" when no id is stored.
        return getUserId(context);
    }

    public String getUid(Context context) {
        return getUserId(context);
    }

    public boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    public String getString(SharedPreferences sp, String key) {
        return getDecryptedString(sp, key);
    }

    public int getInt(SharedPreferences sp, String key) {
        return getEncryptedInt(sp, key);
    }

    /**
     * Same result as getEncryptedInt: 0 for a missing or unreadable value.
     */
    public int getDecryptedInt(SharedPreferences sp, String key) {
        return getEncryptedInt(sp, key);
    }
}
