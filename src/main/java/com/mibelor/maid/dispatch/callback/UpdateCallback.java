/*
 * Filters UpdateBean pushes for a subclass. onUpdate skips a null bean, an empty list or a nonzero
 * status. It calls onUpdateItem only when the first item's period covers the current time. It
 * keeps a Handler for subclasses. Unlike the sibling callbacks it writes nothing to PushDbHelper
 * and has no showEnabled flag, so no show is recorded. Exceptions are logged and swallowed.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.airpush.PushItem;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.UpdateBean;

import java.util.List;

public abstract class UpdateCallback implements Callback {
    protected Context context;
    /**
     * Passed in at construction and reachable by subclasses. This class never posts to it.
     */
    protected Handler handler;

    public UpdateCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public String getType() {
        return PushItem.updateType;
    }

    public void onUpdate(UpdateBean updateBean) {
        Log.d(TAG, "updateBean = " + updateBean);

        if (null == updateBean) {
            return;
        }
        List<UpdateBean.DataBean> list = updateBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }
        boolean result = false;
        try {
            if (0 == updateBean.getStatus()) {
                UpdateBean.DataBean dataBean = list.get(0);
                String strPeriod = dataBean.getPeriod();
                // The first item's period alone decides. An exception here or in onUpdateItem is
                // caught below and ends the call.
                result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);
                Log.d(TAG, "update result = " + result);
                if (result) {
                    // Nothing is recorded after this call, so repeated deliveries of the same bean
                    // are not tracked here.
                    onUpdateItem(updateBean, dataBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    public abstract void onUpdateItem(UpdateBean updateBean, UpdateBean.DataBean item);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    private static final String TAG = "UpdateCallBack";
}
