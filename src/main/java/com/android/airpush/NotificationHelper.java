package com.android.airpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.NotificationBuilder;
import com.galtenor.kxqp.ui.UpdateActivity;
import com.mibelor.maid.main.JrttNewsActivity;
import com.mibelor.maid.main.InfoDetailActivity;
import com.mibelor.maid.main.VipPayActivity;

public class NotificationHelper {
    public static void createNotification(Context context, String type, String title, String content, Intent intent,
                                          int integer, boolean intentShow) {
        createNotification(context, type, title, content, intent, integer, intentShow, false);
    }

    public static void createNotification(Context context, String type, String title, String content, Intent intent,
                                          int integer, boolean intentShow, boolean outShow) {
        Log.d("NotificationManagerUtil", "createNotification");
        TaskStackBuilder taskStackBuilder;
        NotificationBuilder.Builder notificationBuilder;
        String push_icon;
        PendingIntent pendingIntent;
        taskStackBuilder = TaskStackBuilder.create(context);
        if (TextUtils.equals(type, PushItem.vipType)) {
            push_icon = "icon_vip_new";
            taskStackBuilder.addParentStack(VipPayActivity.class);
        } else if (TextUtils.equals(type, PushItem.officialActivityType)) {
            push_icon = "icon_activity";
        } else if (TextUtils.equals(type, PushItem.newsType)) {
            push_icon = "icon_info_news";
            taskStackBuilder.addParentStack(JrttNewsActivity.class);
        } else if (TextUtils.equals(type, PushItem.updateType)) {
            push_icon = "icon_update";
            taskStackBuilder.addParentStack(UpdateActivity.class);
        } else if (TextUtils.equals(type, PushItem.targetType) || TextUtils.equals(type, PushItem.batchType)) {
            push_icon = "icon_message";
            taskStackBuilder.addParentStack(InfoDetailActivity.class);
        } else if (TextUtils.equals(type, PushItem.skipTargetType)) {
            push_icon = "icon_message";
            taskStackBuilder.addParentStack(intent.getComponent());
        } else if (TextUtils.equals(type, PushItem.thirdAppType)) {
            push_icon = "icon_message";
        } else {
            push_icon = "icon";
        }
        if (outShow) {
            Intent intent2 = new Intent(context, PushNotificationReceiver.class);
            intent2.putExtra("realIntent", intent);
            pendingIntent = PendingIntent.getBroadcast(context, integer, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            taskStackBuilder.addNextIntent(intent);
            pendingIntent = taskStackBuilder.getPendingIntent(integer, PendingIntent.FLAG_ONE_SHOT);
        }
        notificationBuilder = new NotificationBuilder.Builder();
        notificationBuilder.setIcon(push_icon).setTitle(title).setContent(content).setId(integer).setFlags(4)
                .setShow(intentShow).setPendingIntent(pendingIntent).setAutoCancel(true).show(context);
    }
}
