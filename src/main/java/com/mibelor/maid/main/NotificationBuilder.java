/*
 * Builds Android notifications and posts them when asked, with NotificationParams as a chainable
 * holder that forwards to createNotification. On API 26 and above, with targetSdkVersion 26 and
 * above, a channel named after the last package segment is created and the platform builder is
 * used; otherwise NotificationCompat is used. The built notification then gets its flags reset and
 * is passed to NotificationManager.notify when shouldNotify is true. Errors are caught and logged
 * rather than thrown, and the return is null if the failure came before the build.
 */
package com.mibelor.maid.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * 创建通知栏的构造类
 */

public class NotificationBuilder {
    private static final String TAG = "NotificationUtil";

    /**
     * 把每个参数作为属性设置进去 用builder设置
     * @param shouldNotify 是否notify
     */
    public static Notification createNotification(Context context, String iconName, String title, String text, PendingIntent intent, int importance, int notifyId, boolean noClear, boolean shouldNotify) {
        Notification notification =null;
        try{
            // Always passes null id and name, so every notification uses the default channel named
            // after the package. Below API 26 this returns null.
            NotificationChannel channel = createNotificationChannel2(context, null, null, importance);
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The device level and the app's target must both be 26 or higher. Otherwise the
            // compat path runs, even on newer devices.
            if (Build.VERSION.SDK_INT >= 26&&context.getApplicationInfo().targetSdkVersion >=26 && channel!=null){
                Notification.Builder builder = new Notification.Builder(context,channel.getId()).setContentTitle(title).setContentText(text).setSmallIcon(ResourceUtil.getDrawableId(context,iconName));
                // Ticker, timestamp, large icon (the drawable named "icon") and tap intent are set
                // only when an intent is given. Without one, tapping opens nothing.
                if (intent!=null){
                    builder.setTicker(ResourceUtil.getString(context,"app_name"))
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),ResourceUtil.getDrawableId(context,"icon")))
                            .setContentIntent(intent);
                }
                notification = builder.build();
            }else {
                // This path also sets default sound, vibration and lights, alert-once, big text
                // and a priority when an intent is given. The channel path sets none of these.
                NotificationCompat.Builder builder =new NotificationCompat.Builder(context);
                builder.setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(ResourceUtil.getDrawableId(context,iconName));
                if (intent!=null){
                    builder.setTicker(ResourceUtil.getString(context,"app_name"))
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),ResourceUtil.getDrawableId(context,"icon")))
                            .setContentIntent(intent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setOnlyAlertOnce(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                }
                notification = builder.build();
            }
            if (notification!=null){
                // The assignment replaces any flags the builder set except FLAG_ONLY_ALERT_ONCE, so
                // every notification auto-cancels on tap. FLAG_NO_CLEAR is added only when noClear is true.
                notification.flags = Notification.FLAG_AUTO_CANCEL | (notification.flags & Notification.FLAG_ONLY_ALERT_ONCE);
                if (noClear){
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                }
                // manager was fetched above whether or not the channel path was taken.
                if (shouldNotify){
                    manager.notify(notifyId,notification);
                    Log.d(TAG, "notify");
                }
            }
            Log.d(TAG, "createNotification: "+notification.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * id and name default to the last segment of the package name; for example, "com.mibelor.maid"
     * gives "maid". Importance -1 becomes IMPORTANCE_LOW. Returns null below API 26 or when
     * targetSdkVersion is below 26.
     */
    public static NotificationChannel createNotificationChannel2(Context context,String id,String name,int importance){
        NotificationChannel channel=null;
        if (Build.VERSION.SDK_INT >= 26 &&context.getApplicationInfo().targetSdkVersion >=26){
            String packName = context.getPackageName();
            // split takes a regex, so the dot is escaped. A package with no dots yields the whole
            // name as the one segment.
            String[] pns = packName.split("\\.");
            Log.d(TAG, "createNotificationChannel: "+packName+", "+pns.length);

            if (TextUtils.isEmpty(id)){
                id = pns[pns.length-1];
            }
            if (TextUtils.isEmpty(name)){
                name = pns[pns.length-1];
            }
            // -1 is the default held by NotificationParams.importance.
            if (importance ==-1){
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            channel = new NotificationChannel(id,name,importance);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        return channel;
    }

    /**
     * Unset fields keep Java defaults: null strings and intent, false flags, id 0 and importance
     * -1. Each setter returns this for chaining.
     */
    public static class NotificationParams{
        private String iconName;
        private String title;
        private String text;
        private PendingIntent intent;
        private boolean noClear;
        private int notifyId;
        private boolean shouldNotify;
        /**
         * Only affects the channel. On the compat path the importance is not used.
         */
        private int importance = -1;

        /**
         * For example, new
         * NotificationParams().setTitle(t).setText(s).setIconName(n).setShouldNotify(true).build(ctx)
         * posts a notification with id 0.
         */
        public Notification build(Context context){
            return createNotification( context,iconName,title,text,intent
            ,importance,notifyId,noClear,shouldNotify);
        }

        public NotificationParams setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public NotificationParams setIntent(PendingIntent intent) {
            this.intent = intent;
            return this;
        }

        public NotificationParams setIconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public NotificationParams setShouldNotify(boolean shouldNotify) {
            this.shouldNotify = shouldNotify;
            return this;
        }

        public NotificationParams setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public NotificationParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationParams setNoClear(boolean noClear) {
            this.noClear = noClear;
            return this;
        }

        public NotificationParams setText(String text) {
            this.text = text;
            return this;
        }
    }
}
