package com.mibelor.maid.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.airpush.NotificationHelper;
import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.mibelor.maid.dispatch.callback.MessageCallback;
import com.mibelor.maid.dispatch.callback.NewsCallback;
import com.mibelor.maid.dispatch.callback.OfficialActivityCallback;
import com.mibelor.maid.dispatch.callback.SkipTicketCallback;
import com.mibelor.maid.dispatch.callback.ThirdAppCallback;
import com.mibelor.maid.dispatch.callback.UpdateCallback;
import com.mibelor.maid.dispatch.callback.VipCallback;
import com.mibelor.maid.main.ActivityBean;
import com.mibelor.maid.main.ActivityDataUtil;
import com.mibelor.maid.main.BaseBean;
import com.mibelor.maid.main.InfoDetailActivity;
import com.mibelor.maid.main.MessageBean;
import com.mibelor.maid.main.NewsBean;
import com.mibelor.maid.main.SkipTicketBean;
import com.mibelor.maid.main.ThirdAppBean;
import com.mibelor.maid.main.UpdateBean;
import com.mibelor.maid.main.VipBean;
import com.mibelor.maid.main.VipPayActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's answer to <pkg>.action.SAVE_DB_OVER_ALARM: the newest stored push of each type goes to the
 * callback of its type, which posts it as a notification once (a row already shown stays quiet). A tap opens
 * the screen the message centre opens for that type, with the extras notification (type) and index, from which
 * the screen marks the message read; targets that read no such extras go through PushNotificationReceiver.
 */
public class PushNotifier {

    public static void notifyNew(final Context context) {
        ActivityDataUtil.loadActivityBeans(context, new OfficialActivityCallback(context) {
            @Override
            public void onOfficialItem(ActivityBean bean, ActivityBean.ActivityItem item) {
                Intent intent = new Intent(context, "3".equals(item.getTargetActivity())
                        ? AdAwardActivity.class : PayWebViewActivity.class).putExtra("click_url", item.getUrl());
                post(context, bean, item.getMsg().getTitle(), item.getMsg().getContent(), intent, false);
            }
        });

        VipBean vip = new VipBean();
        final JSONObject vipData = load(context, PushItem.vipType, vip);
        if (vipData != null) {
            VipBean.DataBean item = new VipBean.DataBean();
            item.setPeriod(vipData.optString("period"));
            vip.setDataList(Collections.singletonList(item));
        }
        new VipCallback(context) {
            @Override
            public void onVipItem(VipBean bean, VipBean.DataBean item) {
                post(context, bean, vipData, new Intent(context, VipPayActivity.class), false);
            }
        }.onVip(vipData == null ? null : vip);

        NewsBean news = new NewsBean();
        final JSONObject newsData = load(context, PushItem.newsType, news);
        if (newsData != null) {
            NewsBean.DataBean item = new NewsBean.DataBean();
            item.setPeriod(newsData.optString("period"));
            news.setDataList(Collections.singletonList(item));
        }
        new NewsCallback(context) {
            @Override
            public void onNewsItem(NewsBean bean, NewsBean.DataBean item) {
                post(context, bean, newsData, new Intent(context, PayWebViewActivity.class)
                        .putExtra("click_url", newsData.optString("url")), false);
            }
        }.onNews(newsData == null ? null : news);

        UpdateBean update = new UpdateBean();
        final JSONObject updateData = load(context, PushItem.updateType, update);
        if (updateData != null) {
            UpdateBean.DataBean item = new UpdateBean.DataBean();
            item.setPeriod(updateData.optString("period"));
            update.setDataList(Collections.singletonList(item));
        }
        new UpdateCallback(context, null) {
            @Override
            public void onUpdateItem(UpdateBean bean, UpdateBean.DataBean item) {
                post(context, bean, updateData, new Intent(context, PayWebViewActivity.class)
                        .putExtra("click_url", "https://cdn.vendor.example/daversionv2/index.html")
                        .putExtra("check_version", true).putExtra("from", "new_version"), false);
                // UpdateCallback records no show: recorded here, or the update would be posted on every pull
                PushDbHelper.getInstance(context).updateShowOrRead(PushItem.updateType, bean.getId(), "show", 1);
            }
        }.onUpdate(updateData == null ? null : update);

        for (String type : new String[]{PushItem.targetType, PushItem.batchType}) {
            MessageBean message = new MessageBean();
            final JSONObject messageData = load(context, type, message);
            if (messageData != null) {
                MessageBean.DataBean item = new MessageBean.DataBean();
                item.setPeriod(messageData.optString("period"));
                message.setDataList(Collections.singletonList(item));
            }
            new MessageCallback(context, type) {
                @Override
                public void onMessageItem(MessageBean bean, MessageBean.DataBean item) {
                    JSONObject msg = messageData.optJSONObject("msg");
                    post(context, bean, messageData, new Intent(context, InfoDetailActivity.class)
                            .putExtra("message_title", msg.optString("title"))
                            .putExtra("message_content", msg.optString("content"))
                            .putExtra("message_tail", msg.optString("tail")), false);
                }
            }.onMessage(messageData == null ? null : message);
        }

        SkipTicketBean skip = new SkipTicketBean();
        final JSONObject skipData = load(context, PushItem.skipTargetType, skip);
        if (skipData != null) {
            SkipTicketBean.DataBean item = new SkipTicketBean.DataBean();
            item.setPeriod(skipData.optString("period"));
            item.setTargetActivity(skipData.optString("targetActivity"));
            skip.setDataList(Collections.singletonList(item));
        }
        new SkipTicketCallback(context) {
            @Override
            public void onSkipTicketItem(SkipTicketBean bean, SkipTicketBean.DataBean item) {
                post(context, bean, skipData, new Intent().setComponent(
                        new ComponentName(context.getPackageName(), item.getTargetActivity())), true);
            }
        }.onSkipTicket(skipData == null ? null : skip);

        ThirdAppBean thirdApp = new ThirdAppBean();
        final JSONObject thirdAppData = load(context, PushItem.thirdAppType, thirdApp);
        if (thirdAppData != null) {
            ThirdAppBean.DataBean item = new ThirdAppBean.DataBean();
            item.setPeriod(thirdAppData.optString("period"));
            item.setDeepLink(thirdAppData.optString("deepLink"));
            thirdApp.setDataList(Collections.singletonList(item));
        }
        new ThirdAppCallback(context) {
            @Override
            public boolean canHandle(ThirdAppBean bean, Intent intent) {
                return intent.resolveActivity(context.getPackageManager()) != null;
            }

            @Override
            public void onThirdAppItem(ThirdAppBean bean, ThirdAppBean.DataBean item, Intent intent) {
                post(context, bean, thirdAppData, intent, true);
            }
        }.onThirdApp(thirdAppData == null ? null : thirdApp);
    }

    // The newest row of a type, read into the bean; returns element 0 of its data, or null when there is none.
    private static JSONObject load(Context context, String type, BaseBean bean) {
        Cursor cursor = PushDbHelper.getInstance(context).queryLatestByType(type);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            bean.setType(type);
            bean.setIndex(cursor.getInt(cursor.getColumnIndex("index_")));
            bean.setShow(cursor.getInt(cursor.getColumnIndex("show")));
            bean.setRead(cursor.getInt(cursor.getColumnIndex("read")));
            bean.setData(cursor.getString(cursor.getColumnIndex("data")));
            return new JSONArray(bean.getData()).optJSONObject(0);
        } catch (JSONException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void post(Context context, BaseBean bean, JSONObject data, Intent target, boolean viaReceiver) {
        JSONObject msg = data.optJSONObject("msg");
        post(context, bean, msg.optString("title"), msg.optString("content"), target, viaReceiver);
    }

    private static void post(Context context, BaseBean bean, String title, String content, Intent target,
                             boolean viaReceiver) {
        if (bean.getShow() != 0) {
            return;
        }
        target.putExtra("notification", bean.getType()).putExtra("index", bean.getId());
        NotificationHelper.createNotification(context, bean.getType(), title, content, target, bean.getId(), true,
                viaReceiver);
    }
}
