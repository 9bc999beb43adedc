package com.galtenor.kxqp.pay;

import android.content.Context;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.AdManager;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.model.PayUtil;

/**
 * Derives VIP state from a stored integer level, caching it in static fields for one second.
 * Methods compare the level with fixed values: 1-3 count for canUseVip, 5 for isPremium, 6 for
 * trial, 7 for super, and 4 is excluded from isVipValid and never saved. canUseVip combines
 * PayUtil free-pay checks with the level and may move the "vip_status" preference from 1 to 2,
 * which isFirstEnterInDueFreePay reads.
 */
public class VipManager {

    /**
     * Time of the last full read; together with cachedVipValue it forms the one-second cache.
     */
    private static volatile long lastCheckTime;
    private static int cachedVipValue;

    public static boolean isVip(Context context) {
        return isVipValid(context, false);
    }

    public static boolean isVipValid(Context context, boolean force) {
        if (context == null) {
            return false;
        }
        int value = getVipValue(context, force);
        // For example, 2 gives true, while 4, 0 and negative values give false.
        boolean result = value > 0 && value != 4;
        return result;
    }

    public static void setVipState(Context context, int state) {
        UserInfoPrefs.getInstance().setVipLevel(context, state);
    }

    public static int getCurrentVipValue(Context context) {
        return getVipValue(context, false);
    }

    public static int getVipValueOrError(Context context) {
        // Forces a fresh read. isVipWithCheck(context, false) reaches canUseVip without the
        // free-pay check, so -1 is returned only when the level is not VIP and
        // PayUtil.checkFreePay reports true.
        int value = getVipValue(context, true);
        if (!isVipWithCheck(context, false)) {
            if (PayUtil.checkFreePay(context, true)) {
                return -1;
            }
        }
        return value;
    }

    public static int getVipValue(Context context, boolean allCheck) {
        long now = System.currentTimeMillis();
        // reuse the cached value when queried again within one second
        if (!allCheck) {
            // Math.abs makes a clock that moved back by less than a second also hit the cache.
            long deltaTime = Math.abs(now - lastCheckTime);
            if (deltaTime < 1000) {
                Log.d("VipManager", "getVipValue: " + cachedVipValue);
                return cachedVipValue;
            }
        }
        boolean logged = UserInfoPrefs.getInstance().isLoggedIn(context);
        // The stored level is read when the user is logged in or ApkInfoHelper.setFfjFalse returns
        // true; otherwise the level is 0.
        if (logged || ApkInfoHelper.setFfjFalse(context)) {
            cachedVipValue = UserInfoPrefs.getInstance().getVipLevel(context);
        } else {
            cachedVipValue = 0;
        }
        lastCheckTime = now;
        Log.d("VipManager", "value = " + cachedVipValue);
        // A level of 4 is not written, so "v_p_last_type" keeps the previous value.
        if (cachedVipValue != 4) {
            saveVipType(context, cachedVipValue);
        }
        return cachedVipValue;
    }

    public static void saveVipType(Context context, int value) {
        PrefsUtil.putSpInt(context, "v_p_temp", "v_p_last_type", value);
    }

    public static boolean isVipWithCheck(Context context, boolean allCheck) {
        return isVipEnabled(context, allCheck, true);
    }


    public static boolean isVipEnabled(Context context, boolean freeCheck, boolean vipCheck) {
        // freeCheck is passed through, and refresh and switchOn are always true.
        return canUseVip(context, freeCheck, true, true);
    }

    public static boolean isFirstEnterInDueFreePay(Context context) {
        Log.d("VipManager", "checkIsFirstEnterInDueFreePay: ");
        int spStatus = PrefsUtil.getSpInt(context, "v_p_temp", "vip_status", 0);

        boolean vipForced = isVipForced(context);
        // When VIP is forced, status 1 means first entry; otherwise status 2 does, the value
        // canUseVip writes when a free-pay check fails.
        boolean result = vipForced ? (spStatus == 1) : (spStatus == 2);
        Log.d("VipManager", "checkIsFirstEnterInDueFreePay: result = " + result);
        return result;
    }

    public static boolean isVipForced(Context context) {
        return isVipWithCheck(context, true);
    }

    public static boolean isPremium(Context context) {
        // When the ad free trial is enabled, this returns true without reading the level.
        boolean adFree = AdManager.getInstance(context).isFreeTrialEnabled();
        if (adFree) {
            return true;
        }
        int vipValue = getCurrentVipValue(context);
        boolean result = vipValue == 5;
        return result;
    }

    public static boolean isTrialVip(Context context) {
        int value = VipManager.getCurrentVipValue(context);
        if (value != 6) return false;
        return true;
    }


    /**
     * @param freeCheck 是否先检查免费支付
     * @param refresh   是否也接受超级vip
     * @param switchOn  是否同步并更新sp状态
     */
    public static boolean canUseVip(Context context, boolean freeCheck, boolean refresh, boolean switchOn) {
        // The steps run in order: the free-pay check first, then levels 1-3, then trial (6), then
        // super (7) when refresh is true.
        if (freeCheck) {
            boolean freeGame = PayUtil.checkFreePayWithSync(context, false, switchOn);
            if (freeGame) {
                return true;
            }
            if (switchOn) {
                int spStatus = PrefsUtil.getSpInt(context, "v_p_temp", "vip_status", 0);
                // Moves status 1 to 2 only after the free-pay check has failed and switchOn is
                // set.
                if (spStatus == 1) {
                    PrefsUtil.putSpInt(context, "v_p_temp", "vip_status", 2);
                }
            }
        }
        // This call, isTrialVip and isSuperVip share the one-second cache, so the stored level is
        // read at most once per call here.
        int vipType = getCurrentVipValue(context);
        boolean result = vipType == 1 || vipType == 2 || vipType == 3;
        if (result) {
            return true;
        }
        boolean trialVip = isTrialVip(context);
        if (trialVip) {
            return true;
        }
        if (refresh) {
            boolean superVip = isSuperVip(context);
            return superVip;
        }
        return false;
    }

    public static boolean isSuperVip(Context context) {
        return getCurrentVipValue(context) == 7;
    }

    public static boolean canUseVipFeatures(Context context) {
        // True when any one of the three checks passes, evaluated left to right with
        // short-circuiting.
        return isVipForced(context) || PayUtil.isPaid(context) || isTrialVip(context);
    }
}
