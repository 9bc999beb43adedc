/*
 * Schedules and posts a one-time reminder notification once the user is back on the home screen,
 * pointing at the most relevant app entry. State lives in the "HomeOrBackNotificationOpertor"
 * preferences: the last launched, last install-started and last installed app (as {pkg, uid}
 * JSON), an already_back_home flag, an already_send_notification flag and a pending duration_time.
 * showLauncherNotification chooses a delay and starts SmtServService with the show action.
 * handleActionShowLauncherNotification, given that intent, posts showNotification on the supplied
 * handler after the delay. showNotification resolves an app entry through the same fallback order,
 * marks the reminder as sent and builds a notification whose tap opens ShortcutActivity.
 */
package com.mibelor.maid.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.PlatformSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeOrBackNotification {

    /**
     * Reads "pkg" and "uid" from the JSON, where missing keys give "" and 0, and looks the entry
     * up through InitialData. Empty input or any exception, such as malformed JSON, returns null.
     */
    private static AppInfo parseInstallInfo(Context context, String info){
        if(!TextUtils.isEmpty(info)){
            try {
                JSONObject json = new JSONObject(info);
                String pkg = json.optString("pkg");
                int uid = json.optInt("uid");
                AppInfo appItem = InitialData.getInstance(context).getAppItem(-1, uid, pkg);
                return appItem;
            } catch (Exception e) {
                Log.e("HomeOrBackNotificationO", "getClickGaltenorAppInfo: "+e );
            }
        }
        return null;
    }

    /**
     * For example, package "a.b" gives "a.b.action_show_lancher_notification". The sender and
     * handleActionShowLauncherNotification build it the same way, so the two match.
     */
    public static String getShowNotificationAction(String packageName){
        return packageName+".action_show_lancher_notification";
    }

    /**
     * Does nothing unless the sent flag is stored as false (a missing flag counts as sent) and the
     * back-home flag is true.
     */
    public static void showLauncherNotification(Context context){
        boolean alreadySendNotification = isAlreadySendNotification(context);
        Log.d("HomeOrBackNotificationO", "showLancherNotification: "+ alreadySendNotification);
        if(!alreadySendNotification){
            boolean alreadyBackHome = isAlreadyBackHome(context);
            if(alreadyBackHome){
                AppInfo appItem = null;
                String lastLaunchAppInfo = getLastLaunchAppInfo(context);
                appItem = parseInstallInfo(context, lastLaunchAppInfo);
                // With a last-launched app, the delay is 10000 ms, or 5000 ms if that app is
                // running, minus LaunchTimer.getElapsedTime(). Otherwise the fallback entries give
                // 10000 ms, or 2000 ms when their download status is 1, and elapsed time is not
                // subtracted.
                long duration = 10000;
                if (appItem == null) {
                    String lastInstallInfo = getLastInstallInfo(context);
                    appItem = parseInstallInfo(context,lastInstallInfo);
                    if(appItem == null){
                        String lastInstalledInfo = getLastInstalledInfo(context);
                        if(!TextUtils.equals(lastInstalledInfo,lastInstallInfo)){
                            appItem = parseInstallInfo(context,lastInstalledInfo);
                        }
                    }
                    if(appItem!= null &&appItem.getDownloadStatus() == 1){
                        duration = 2000;
                    }
                }else{
                    boolean isAppRunning = PlatformSdk.getInstance().isAppRunning(context, appItem.getAppPackageName(), appItem.getUid());
                    if(isAppRunning){
                        duration = 5000;
                    }
                    duration -= LaunchTimer.getElapsedTime();
                }
                // A positive delay below 2000 ms is raised to 2000. Example: 5000 minus 4000
                // elapsed gives 1000, which becomes 2000. A delay of 5000 minus 6000, which is
                // -1000, goes to the else branch instead.
                if(duration>0){
                    if(duration<2000){
                        duration = 2000;
                    }
                    // The delay is stored so restoreNotification can schedule the same delay
                    // again.
                    PrefsUtil.putSpLong(context,"HomeOrBackNotificationOpertor","duration_time",duration);
                    scheduleShowNotification(context,duration);
                }else{
                    Log.d("HomeOrBackNotificationO", "showLancherNotification: "+duration);
                    // A non-positive delay means the reminder is given up and marked as sent, so
                    // later calls return early.
                    setAlreadySendNotification(context,true);
                }
            }

        }
    }

    /**
     * Non-positive delays are ignored, which makes a stored 0 a no-op. Any exception from
     * startService is logged and the schedule is dropped.
     */
    private static void scheduleShowNotification(Context context, long duration) {
        if(duration>0){
            try{
                Intent intent = new Intent(context,SmtServService.class);
                intent.setAction(getShowNotificationAction(context.getPackageName()));
                intent.putExtra("duration",duration);
                context.startService(intent);
            }catch (Exception e){
                Log.e("HomeOrBackNotificationO", "handle: "+e );
            }
        }
    }

    public static void setLastInstallInfo(Context context,String pkg,int uid){
        JSONObject json = new JSONObject();
        try {
            Log.d("HomeOrBackNotificationO", "setLastInstallInfo: "+pkg);
            json.put("pkg",pkg);
            json.put("uid",uid);
            PrefsUtil.putSpString(context,"HomeOrBackNotificationOpertor","app_last_install_info",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // an add starts inside the app: the user is not back home until the home key (CloseSystemDialogsReceiver)
        PrefsUtil.putSpBoolean(context,"HomeOrBackNotificationOpertor","already_back_home",false);
    }

    public static void showNotification(Context context, boolean alreadySendNotification) {
        if(!alreadySendNotification){
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                AppInfo appItem1 = null;
                String lastLaunchAppInfo = getLastLaunchAppInfo(context);
                appItem1 = parseInstallInfo(context,lastLaunchAppInfo);
                String backHomeNotificationTitle = ResourceUtil.getString(context, "back_home_notification_title");
                // The format is chosen before the fallbacks run. Only a resolved last-launched app
                // gets "content2", and every fallback entry is shown with "content1".
                String notifyContentFormat = ResourceUtil.getString(context, appItem1 == null ? "back_home_notification_content1" : "back_home_notification_content2");
                if (appItem1==null){
                    String lastInstallInfo = getLastInstallInfo(context);
                    appItem1 = parseInstallInfo(context, lastInstallInfo);
                    if(appItem1 == null){
                        String lastInstalledInfo = getLastInstalledInfo(context);
                        if(!TextUtils.equals(lastInstalledInfo,lastInstallInfo)){
                            appItem1 = parseInstallInfo(context,lastInstalledInfo);
                        }
                        if(appItem1 == null){
                            // Last resort: the last element of InitialData's full app list.
                            ArrayList<AppInfo> allApps = InitialData.getInstance(context).getAllApps();
                            if(allApps!=null&&allApps.size()>0){
                                appItem1 = allApps.get(allApps.size() - 1);
                            }
                        }
                    }
                }
                final AppInfo appItem = appItem1;
                if(appItem == null){
                    Log.d("HomeOrBackNotificationO", "showLancherNotification: null");
                    return;
                }
                // The flag is set before the notification is built. An exception during building
                // is caught below, so the reminder still counts as sent.
                setAlreadySendNotification(context,true);
                Log.d("HomeOrBackNotificationO", "showLancherNotification: "+ appItem);
                final String notifyContent = String.format(notifyContentFormat, appItem.getAppName());
                Intent intent1 = new Intent(context,ShortcutActivity.class);
                intent1.putExtra("gameid",appItem.getGameId());
                intent1.putExtra("savePath",appItem.getPath());
                intent1.putExtra("gamelib",appItem.getAppPackageName());
                intent1.putExtra("user",appItem.getUid());
                // Request code 0 with FLAG_UPDATE_CURRENT makes each new reminder replace the
                // extras of the earlier pending intent. Notify id 0 likewise replaces an earlier
                // notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationBuilder.NotificationParams params = (new NotificationBuilder.NotificationParams()).setIconName("icon").setTitle(backHomeNotificationTitle).setText(notifyContent)
                        .setNotifyId(0).setImportance(4).setNoClear(false).setIntent(pendingIntent).setShouldNotify(true);
                params.build(context);
            } catch (Exception e) {
                Log.e("HomeOrBackNotificationO", "showLauncherNotification: "+e );
            }
        }
    }


    /**
     * Returns true only when the intent carries this app's show action. A missing "duration" extra
     * is 0, so the notification is posted right away.
     */
    public static boolean handleActionShowLauncherNotification(final Context context, Intent intent,Handler asyncHandler) {
        String action = intent.getAction();
        if(TextUtils.equals(action, getShowNotificationAction(context.getPackageName()))){
            long otherDuration = intent.getLongExtra("duration", 0L);
            Log.d("HomeOrBackNotificationO", "handleActionShowLancherNotification: "+otherDuration);
            asyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The sent flag is read again when the delay ends, so a reminder sent
                        // during the wait is not repeated.
                        showNotification(context,isAlreadySendNotification(context));
                    }catch (Exception e){
                        Log.e("HomeOrBackNotificationO", "run: "+e );
                    }
                }
            }, otherDuration);
            return true;
        }
        return false;
    }

    /**
     * Schedules the stored delay again while back home. After a send, the stored delay is 0, so
     * nothing is scheduled.
     */
    public static void restoreNotification(Context context) {
        boolean alreadyBackHome = isAlreadyBackHome(context);
        if(alreadyBackHome){
            long duration = PrefsUtil.getSpLong(context, "HomeOrBackNotificationOpertor", "duration_time", 0L);
            scheduleShowNotification(context,duration);
        }
    }

    public static void setLastInstalledInfo(Context context,String pkg,int uid){
        JSONObject json = new JSONObject();
        try {
            Log.d("HomeOrBackNotificationO", "setLastInstalledInfo: "+pkg);
            json.put("pkg",pkg);
            json.put("uid",uid);
            PrefsUtil.putSpString(context,"HomeOrBackNotificationOpertor","app_last_installed_info",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the user is already home when an install completes, the scheduling decision is made
        // again right away.
        boolean alreadyBackHome = isAlreadyBackHome(context);
        if(alreadyBackHome){
            showLauncherNotification(context);
        }
    }

    public static void setAlreadySendNotification(Context context,boolean alreadySend){
        if(alreadySend){
            // Sending clears the stored delay, so restoreNotification schedules nothing
            // afterwards.
            PrefsUtil.putSpLong(context,"HomeOrBackNotificationOpertor","duration_time",0L);
        }
        PrefsUtil.putSpBoolean(context,"HomeOrBackNotificationOpertor","already_send_notification",alreadySend);
    }
    public static boolean isAlreadyBackHome(Context context){
        return PrefsUtil.getSpBoolean(context,"HomeOrBackNotificationOpertor","already_back_home",false);
    }
    /**
     * A missing value counts as already sent, so nothing is scheduled until the flag is stored as
     * false.
     */
    public static boolean isAlreadySendNotification(Context context){
        return PrefsUtil.getSpBoolean(context,"HomeOrBackNotificationOpertor","already_send_notification",true);
    }

    private static String getLastLaunchAppInfo(Context context){
        String str = PrefsUtil.getSpString(context, "HomeOrBackNotificationOpertor", "app_last_launch_app", null);
        Log.d("HomeOrBackNotificationO", "getLauncherInfo: "+str);
        return str;
    }
    private static String getLastInstallInfo(Context context){
        String str = PrefsUtil.getSpString(context, "HomeOrBackNotificationOpertor", "app_last_install_info", null);
        Log.d("HomeOrBackNotificationO", "getLastInstallInfo: "+str);
        return str;
    }
    private static String getLastInstalledInfo(Context context){
        // The two literals join into the same preferences name used by the other accessors.
        String str = PrefsUtil.getSpString(context, "HomeOrBackNotification" +
                "Opertor", "app_last_installed_info", null);
        Log.d("HomeOrBackNotificationO", "getLastInstalledInfo: "+str);
        return str;
    }
}
