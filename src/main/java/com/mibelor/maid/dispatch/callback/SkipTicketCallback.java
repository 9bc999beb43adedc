/*
 * Filters SkipTicketBean pushes before giving them to a subclass. Like the other callbacks, it
 * needs a non-null bean, a non-empty list, status 0 and a first item whose period covers the
 * current time. It adds one more rule: that item must name a non-empty target activity. Only then
 * are onSkipTicketItem and the optional show record under PushItem.skipTargetType reached.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.SkipTicketBean;

import java.util.List;

public abstract class SkipTicketCallback implements Callback {
    /**
     * When false, onSkipTicketItem still runs but no show is written for the bean id.
     */
    public boolean showEnabled = true;
    protected Context context;

    public SkipTicketCallback(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.skipTargetType;
    }

    public void onSkipTicket(SkipTicketBean messageBean) {
        Log.d(TAG, "messageBean = " + messageBean);
        if (null == messageBean) {
            return;
        }
        List<SkipTicketBean.DataBean> list = messageBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }

        try {
            if (0 == messageBean.getStatus()) {
                SkipTicketBean.DataBean dataBean = list.get(0);
                String strPeriod = dataBean.getPeriod();
                // The period is checked before the target activity, so an item outside its period
                // is dropped even if its target is set.
                boolean result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);
                Log.d(TAG, "message result = " + result);
                if (result) {
                    String targetActivity = dataBean.getTargetActivity();
                    Log.d(TAG, "targetActivity = " + targetActivity);
                    // A null or empty target ends the call here. The subclass is not called and no
                    // show is recorded, even though the period matched.
                    if (TextUtils.isEmpty(targetActivity)) {
                        return;
                    }

                    // Subclasses can rely on dataBean.getTargetActivity() being non-empty when
                    // this is called.
                    onSkipTicketItem(messageBean, dataBean);

                    // show
                    if (showEnabled) {
                        // Runs only after the subclass returns without throwing.
                        PushDbHelper.getInstance(context).updateShowOrRead(PushItem.skipTargetType,
                                messageBean.getId(), "show", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    public abstract void onSkipTicketItem(SkipTicketBean messageBean, SkipTicketBean.DataBean dataBean);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    private static final String TAG = "SkipTicketCallBack";

}
