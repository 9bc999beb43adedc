/*
 * Gate for ActivityBean pushes. onOfficial checks for a non-null bean, a non-empty list and status
 * 0. It then checks that the first item's period includes the current time. On a match it passes
 * bean and item to onOfficialItem, then records a show under PushItem.officialActivityType unless
 * showEnabled is false. Every failure path returns quietly or is logged, and none is reported to
 * the caller.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.ActivityBean;

import java.util.List;

public abstract class OfficialActivityCallback implements Callback {

    /**
     * Public so a holder can turn off the show record, while onOfficialItem still runs.
     */
    public boolean showEnabled = true;
    protected Context context;

    public OfficialActivityCallback(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.officialActivityType;
    }

    public void onOfficial(ActivityBean officalBean) {
        Log.d(TAG, "officalBean = " + officalBean);

        if (null == officalBean) {
            return;
        }
        List<ActivityBean.ActivityItem> list = officalBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }

        try {
            // A status other than 0 drops the bean silently, with no subclass call and no database
            // write.
            if (0 == officalBean.getStatus()) {

                // Later items in the list are never looked at. Only the first one's period counts.
                ActivityBean.ActivityItem item = list.get(0);
                String strPeriod = item.getPeriod();
                boolean result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);
                Log.d(TAG, "offical result = " + result);
                if (result) {
                    onOfficialItem(officalBean, item);

                    // show
                    if (showEnabled) {
                        PushDbHelper.getInstance(context).updateShowOrRead(PushItem.officialActivityType,
                                officalBean.getId(), "show", 1);
                    }
                }
            }

        } catch (Exception e) {
            // An exception thrown inside onOfficialItem also lands here, after any work the
            // subclass had already done.
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }

    }

    public abstract void onOfficialItem(ActivityBean officalBean, ActivityBean.ActivityItem item);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    private static final String TAG = "OfficalActivityCallBack";

}
