package com.galtenor.kxqp.pay;

import android.content.Context;

import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.model.PayUtil;

/**
 * Pay state of this device's user: 0 none, 1 active (paid or VIP), 2 restricted (VIP expired).
 * isActive/isRestricted read the state live from the pay records and the VIP level;
 * getPayStatus gives the state stored by the last updatePayStatus.
 */
public class PayStatus {
    private static final String SP_FILE = "v_p_temp";
    private static final String SP_KEY = "pay_status";
    private static PayStatus instance;

    public static synchronized PayStatus getInstance() {
        if (instance == null) {
            instance = new PayStatus();
        }
        return instance;
    }

    private static int currentStatus(Context context) {
        if (PayUtil.isPaid(context) || VipManager.isVip(context)) {
            return 1;
        }
        if (VipManager.getCurrentVipValue(context) == 4) {
            return 2;
        }
        return 0;
    }

    public static int getPayStatus(Context context) {
        return PrefsUtil.getSpInt(context, SP_FILE, SP_KEY, 0);
    }

    public static void updatePayStatus(Context context) {
        PrefsUtil.putSpInt(context, SP_FILE, SP_KEY, currentStatus(context));
    }

    public static boolean isActive(Context context) {
        return currentStatus(context) == 1;
    }

    public static boolean isRestricted(Context context) {
        return currentStatus(context) == 2;
    }
}
