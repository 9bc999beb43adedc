/*
 * Builds and posts a push notification. The push type picks an icon resource name and, for some
 * types, a parent activity stack for back navigation. The target intent is then wrapped in a
 * PendingIntent and handed to NotificationParams with the title, text and id. With outShow, a tap
 * goes as a broadcast through PushNotificationReceiver; otherwise it launches the task stack
 * directly. openSettings opens the app's notification settings screen that fits the running
 * Android version.
 */
package com.android.airpush;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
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
        // Defaults outShow to false, so a tap opens the task stack directly.
        createNotification(context, type, title, content, intent, integer, intentShow, false);
    }

    public static void createNotification(Context context, String type, String title, String content, Intent intent,
                                          int integer, boolean intentShow, boolean outShow) {
        Log.d("NotificationManagerUtil", "createNotification");
        TaskStackBuilder taskStackBuilder;
        NotificationBuilder.NotificationParams notificationBuilder;
        String push_icon;
        PendingIntent pendingIntent;
        taskStackBuilder = TaskStackBuilder.create(context);
        // The type picks the icon name and any parent stack; a type that matches no branch gets
        // "icon" and no parent stack.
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
            // Uses the target intent's own component as the parent, so here the intent must be
            // non-null and carry a component.
            taskStackBuilder.addParentStack(intent.getComponent());
        } else if (TextUtils.equals(type, PushItem.thirdAppType)) {
            push_icon = "icon_message";
        } else {
            push_icon = "icon";
        }
        // The real intent travels as the "realIntent" extra for the receiver to start later;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code.
        if (outShow) {
            Intent intent2 = new Intent(context, PushNotificationReceiver.class);
            intent2.putExtra("realIntent", intent);
            pendingIntent = PendingIntent.getBroadcast(context, integer, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // The target intent goes on top of any parent stack added above; FLAG_ONE_SHOT lets
            // the PendingIntent fire only once. integer serves as both request code and notify id.
            taskStackBuilder.addNextIntent(intent);
            pendingIntent = taskStackBuilder.getPendingIntent(integer, PendingIntent.FLAG_ONE_SHOT);
        }
        notificationBuilder = new NotificationBuilder.NotificationParams();
        // posted in every case, as the builder's show(context) did; intentShow has no counterpart in NotificationParams
        notificationBuilder.setIconName(push_icon).setTitle(title).setText(content).setNotifyId(integer).setImportance(4)
                .setShouldNotify(true).setIntent(pendingIntent).build(context);
    }

    /** Opens this app's notification settings (the app details page before Android 8). */
    public static void openSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no activity handles the intent, the exception is only printed and the method returns
        // normally.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
