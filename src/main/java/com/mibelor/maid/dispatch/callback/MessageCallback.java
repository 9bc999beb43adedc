/*
 * Base for callbacks that receive a MessageBean. onMessage drops a null bean, an empty item list
 * or a nonzero status. It then asks whether the first item's period covers the current time. Only
 * then does it hand the item to the subclass through onMessageItem and record a show in
 * PushDbHelper under the callback's type. Subclasses supply onMessageItem, and setting showEnabled
 * to false skips the record.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.MessageBean;

import java.util.List;

public abstract class MessageCallback implements Callback {
    public Context context;
    public boolean showEnabled = true;
    /**
     * Set once by the constructor. It is returned by getType and also used as the key for the show
     * record, so the two always match.
     */
    protected String type;

    public MessageCallback(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public void onMessage(MessageBean messageBean) {
        Log.d(TAG, "messageBean = " + messageBean);
        if (null == messageBean) {
            return;
        }
        List<MessageBean.DataBean> list = messageBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }

        try {
            if (0 == messageBean.getStatus()) {
                // Only the first item is read, and its period alone decides whether the whole bean
                // is acted on.
                MessageBean.DataBean dataBean = list.get(0);
                String strPeriod = dataBean.getPeriod();
                boolean result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);

                Log.d(TAG, "message result = " + result);
                if (result) {
                    onMessageItem(messageBean, dataBean);

                    // show
                    if (showEnabled) {
                        // Reached only after onMessageItem returns normally. If the subclass
                        // throws, the catch below skips this write.
                        reportShow(messageBean);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from parsing the period, from the subclass or from the database is
            // logged and swallowed, so the caller never sees it.
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }

    }

    public abstract void onMessageItem(MessageBean messageBean, MessageBean.DataBean dataBean);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    private void reportShow(MessageBean messageBean) {
        PushDbHelper.getInstance(context).updateShowOrRead(type,
                messageBean.getId(), "show", 1);
    }

    private static final String TAG = "MessageCallBack";
}
