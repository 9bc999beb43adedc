/*
 * Starts the host service with one of three actions prefixed by the package name. Each intent
 * targets the class name stored by setServiceClassName, which PushService sets in its constructor.
 * Each method prints any exception from startService and returns normally, so a failed start goes
 * unnoticed by the caller.
 */
package com.android.airpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushUtils {
    private static String serviceClassName = "";

    public static String getServiceClassName() {
        return serviceClassName;
    }

    /**
     *  启动服务，通知数据库保存完成
     * @param context
     */
    public static void startSaveDbService(Context context) {
        Log.d("AirPushUtils", "startDbOver");
        // Action is the package name plus ".action.SAVE_DB_OVER_ALARM". PushService.saveItemsToDb
        // sends it after writing the parsed items.
        Intent intent = new Intent(context.getPackageName() + ".action.SAVE_DB_OVER_ALARM");
        intent.setClassName(context, getServiceClassName());
        try {
            context.startService(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setServiceClassName(String serviceClassName) {
        PushUtils.serviceClassName = serviceClassName;
    }

    /**
     *  开始请求推送信息
     * @param context
     */
    public static void startPushInfoService(Context context) {
        Log.d("AirPushUtils", "startPushInfo");
        // Same pattern as startSaveDbService, with the PULL_INFO_ALARM action.
        Intent intent = new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM");
        intent.setClassName(context, getServiceClassName());
        try {
            context.startService(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  开始重设信息推送定时器
     * @param context
     */
    public static void startResetAlarmService(Context context) {
        Log.d("AirPushUtils", "startResetAlarm");
        // Builds the same action and target as the alarm intent in PushService.resetAlarm, but
        // delivers it at once instead of after an hour.
        Intent intent = new Intent(context.getPackageName() + ".action.RESET_TIME_ALARM");
        intent.setClassName(context, getServiceClassName());
        try {
            context.startService(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
