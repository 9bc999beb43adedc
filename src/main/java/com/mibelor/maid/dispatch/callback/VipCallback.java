/*
 * Dispatches VipBean pushes to a subclass. onVip drops a null bean, an empty list or a nonzero
 * status. It then checks that the first item's period covers the current time and calls onVipItem.
 * Afterwards it records a show under PushItem.vipType unless showEnabled is false. The flow
 * matches NewsCallback and MessageCallback, differing only in bean type and logging.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.VipBean;

import java.util.List;

public abstract class VipCallback implements Callback {
    /**
     * Turning this off keeps onVipItem running but skips the show record.
     */
    public boolean showEnabled = true;
    protected Context context;

    public VipCallback(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.vipType;
    }

    public void onVip(VipBean vipBean) {
        Log.d(TAG, "...vipBean = " + vipBean);
        if (null == vipBean) {
            return;
        }
        Log.d(TAG, "....vipBean = " + vipBean.toString());
        List<VipBean.DataBean> list = vipBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }

        try {
            if (0 == vipBean.getStatus()) {
                VipBean.DataBean dataBean = list.get(0);
                String strPeriod = dataBean.getPeriod();
                boolean result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);
                // The logged show value is the bean's status, read again after it passed the zero
                // check above.
                Log.d(TAG, "vip result = " + result + ", show = " + vipBean.getStatus());
                if (result) {
                    onVipItem(vipBean, dataBean);

                    // show
                    if (showEnabled) {
                        // Keyed by the bean id, and written only after onVipItem returns without
                        // throwing.
                        PushDbHelper.getInstance(context).updateShowOrRead(PushItem.vipType,
                                vipBean.getId(), "show", 1);
                    }
                }
            }
        } catch (Exception e) {
            // Errors from the period check, the subclass or the database end here and are not
            // passed on.
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    public abstract void onVipItem(VipBean vipBeans, VipBean.DataBean dataBean);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    private static final String TAG = "VipCallBack";

}
