/*
 * Turns a ThirdAppBean into a view intent and lets the subclass decide whether to act on it.
 * onThirdApp applies the usual null, empty-list, status 0 and current-period checks to the first
 * item. It then builds an ACTION_VIEW intent from the item's deep link. The subclass's canHandle
 * can reject that intent. If it does not, the intent goes to onThirdAppItem. Unlike most sibling
 * callbacks, this class has no showEnabled switch, so every item that is handed on gets a show
 * record under PushItem.thirdAppType.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.ThirdAppBean;

import java.util.List;

public abstract class ThirdAppCallback implements Callback {
    protected Context context;

    public ThirdAppCallback(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.thirdAppType;
    }

    public void onThirdApp(ThirdAppBean messageBean) {
        Log.d(TAG, "messageBean = " + messageBean);
        if (null == messageBean) {
            return;
        }
        List<ThirdAppBean.DataBean> list = messageBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }

        try {
            if (0 == messageBean.getStatus()) {
                ThirdAppBean.DataBean dataBean = list.get(0);
                String strPeriod = dataBean.getPeriod();
                boolean result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);
                Log.d(TAG, "message result = " + result);
                if (result) {
                    String deepLink = dataBean.getDeepLink();
                    Log.d(TAG, "deepLink = " + deepLink);
                    // A missing or empty deep link ends the call before any intent is built.
                    if (TextUtils.isEmpty(deepLink)) {
                        return;
                    }

                    // The intent carries only the action and the parsed link, with no package or
                    // component. Which app can resolve it is left for canHandle to judge.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    // canHandle is the subclass's veto. Returning false stops processing with no
                    // callback and no show record.
                    if (!canHandle(messageBean, intent)) {
                        return;
                    }
                    // The same intent that canHandle approved is passed on. The show write that
                    // follows happens only if this call returns normally.
                    onThirdAppItem(messageBean, dataBean, intent);

                    // show
                    PushDbHelper.getInstance(context).updateShowOrRead(PushItem.thirdAppType,
                            messageBean.getId(), "show", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    public abstract void onThirdAppItem(ThirdAppBean messageBean, ThirdAppBean.DataBean dataBean, Intent intent);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);

    }

    /**
     * Called before onThirdAppItem with the intent built from the deep link. Return true to let
     * the item through.
     */
    public abstract boolean canHandle(ThirdAppBean thirdAppBean, Intent intent);

    private static final String TAG = "ThirdAppCallBack";

}
