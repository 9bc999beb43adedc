/*
 * Shows device-specific guide dialogs for launching a game and for the notification center, keyed
 * by the device model or by a caller-supplied name. A directory name is built from that name, then
 * looked up under the plugin's resource root, or for the notification guide first in the app's
 * assets. If it is found, the per-device GuidelineConfig item supplies the package, activity and
 * message for a ShowDialogFragment tagged with the device name. Both guides are only attempted
 * when the notification_main resource can be found.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.mibelor.maid.VersionManager;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.main.model.GuidelineConfig;
import com.mibelor.maid.main.model.GuidelineItem;
import com.mibelor.maid.main.model.ResourceUtil;

import java.io.File;
import java.io.IOException;

public class GuidelineHelper {

    public static String getResourceRoot(Context context) {
        // The root is the plugin path plus a fixed subfolder, so the plugin path is expected to
        // end with a separator.
        return VersionManager.getInstance().getPluginPath(context) + "game_res/3rd/res/";
    }

    public static String buildResourceName(Context context, String nameSuffix) {
        return buildResourceName(context, nameSuffix, false);
    }

    /**
     * Resolves the device model from the context and delegates to the String overload.
     */
    public static String buildResourceName(Context context, String nameSuffix, boolean highVersion) {
        return buildResourceName(DeviceIdUtils.getModel(context), nameSuffix, highVersion);
    }

    /** 按机型名 deviceName 拼出引导资源目录名 */
    public static String buildResourceName(String deviceName, String nameSuffix, boolean highVersion) {
        // A null model produces a name made of the suffix alone.
        if(deviceName == null) {
            deviceName = "";
        }
        String tail = nameSuffix;
        // Spaces become underscores after lowercasing (default locale), and the high-version form
        // appends "_engine". For example, model "Mi 8" with "_launch" gives "mi_8_launch", or
        // "mi_8_launch_engine" when highVersion is true.
        if(highVersion) {
            deviceName = deviceName.toLowerCase().replace(" ", "_");
            deviceName += nameSuffix;
            tail = "_engine";
        } else {
            deviceName = deviceName.toLowerCase().replace(" ", "_");
        }
        return deviceName + tail;
    }

    public static boolean showNotificationGuideline(FragmentActivity activity) {
        return showNotificationGuideline(activity, false);
    }

    /**
     * 显示游戏启动引导框
     *
     * @param highVersionUi 是否为高级界面
     */
    public static boolean showLaunchGuideline(FragmentActivity activity, boolean highVersionUi) {
        return showLaunchGuideline(activity, highVersionUi, true, null);
    }

    /**
     * 显示游戏启动引导框
     *
     * @param interceptBackKey 是否拦截返回键
     * @param realm 机型名，为 null 时使用当前设备型号
     */
    public static boolean showLaunchGuideline(FragmentActivity activity, boolean interceptBackKey, String realm) {
        return showLaunchGuideline(activity, false, interceptBackKey, realm);
    }

    /**
     * 显示游戏启动引导框
     *
     * @param highVersionUi 是否为高级界面
     * @param interceptBackKey 是否拦截返回键
     * @param realm 机型名，为 null 时使用当前设备型号
     * @return 是否显示成功
     */
    public static boolean showLaunchGuideline(
            FragmentActivity activity, boolean highVersionUi, boolean interceptBackKey, String realm) {
        // The resolved name serves three purposes: it is the folder prefix, the GuidelineConfig
        // lookup key and the dialog's fragment tag.
        String deviceName = realm == null ? DeviceIdUtils.getModel(activity) : realm;
        String launchGirName = buildResourceName(deviceName, "_launch", highVersionUi);
        File launchGirFile = new File(getResourceRoot(activity) + launchGirName);

        // The guide images must be in an existing directory on disk; assets are not searched for
        // the launch guide.
        if(!launchGirFile.exists() || !launchGirFile.isDirectory()) {
            Log.e("ShowGuideline", launchGirFile.getAbsolutePath() + " is not exists");
            return false;
        }

        // The launch guide is also gated on the notification_main resource.
        boolean bNotificationResExist = hasNotificationResource(activity);
        if(!bNotificationResExist) {
            return false;
        }
        GuidelineConfig guidelineConfig = GuidelineConfig.getConfig(deviceName);

        boolean success = false;
        if(guidelineConfig != null) {
            // The launch guide reads config item 2, while the notification guide reads item 1.
            GuidelineItem item = guidelineConfig.getItem(2);
            if(item != null) {
                // Uses layout 0, disk images (isAsset false) and no prop key; it reports success
                // only if the config and item exist and the dialog call returns true.
                success = showGuidelineDialog(deviceName, launchGirFile.getAbsolutePath(),
                        item.getPackageName(), item.getActivityName(), activity, 0, false, item.getMessage(activity), null, interceptBackKey);
            }
        }
        return success;
    }

    /**
     * This overload and the one below fill in prop as null and interceptBackKey as true.
     */
    public static boolean showGuidelineDialog(String dialogId, String girParentPath, String packageName,
            String activityName, FragmentActivity activity, int layoutName, boolean isAsset, String texts) {
        return showGuidelineDialog(dialogId, girParentPath, packageName,
                activityName, activity, layoutName, isAsset, texts, null);
    }

    public static boolean showGuidelineDialog(String dialogId, String girParentPath, String packageName,
            String activityName, FragmentActivity activity, int layoutName, boolean isAsset, String texts, String prop) {
        return showGuidelineDialog(dialogId, girParentPath, packageName,
                activityName, activity, layoutName, isAsset, texts, prop, true);
    }

    /**
     * 显示指引框
     *
     * @param dialogId 唯一标识出此对话框的标识符
     * @param girParentPath 引导图片父路径
     * @param packageName 包名
     * @param activityName Activity名
     * @param layoutName 布局文件
     * @param isAsset 引导图片是否位于assets中
     * @param texts 对话框消息文本
     * @param prop 界面提示字段
     * @param interceptBackKey 是否拦截返回键
     * @return 未发生异常时返回 true
     */
    public static boolean showGuidelineDialog(String dialogId, String girParentPath, String packageName,
            String activityName, FragmentActivity activity, int layoutName, boolean isAsset, String texts, String prop, boolean interceptBackKey) {
        // All dialog inputs travel to the fragment through its arguments Bundle under these fixed
        // keys, so keys renamed here must also change where the fragment reads them.
        ShowDialogFragment guidelineDialog = new ShowDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutName", layoutName);
        bundle.putString("packageName", packageName);
        bundle.putString("activityName", activityName);
        bundle.putString("jumpAction", "");
        bundle.putString("girParentPath", girParentPath);
        bundle.putBoolean("is_asset", isAsset);
        // Two ideographic spaces indent the message's first line; a null text would appear as the
        // word "null".
        bundle.putString("tx_message", "　　"+texts);
        bundle.putString("keyOfProp", prop);
        bundle.putBoolean("interceptBackKey", interceptBackKey);
        Log.d("ShowGuideline", "interceptBackKey = " + interceptBackKey);
        guidelineDialog.setArguments(bundle);

        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // A fragment already registered under the same tag suppresses a second dialog, yet the
            // call still returns true.
            if(fm.findFragmentByTag(dialogId) == null) {
                guidelineDialog.show(fm, dialogId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShowGuideline", ""+e.getLocalizedMessage());
            return false;
        }
    }

    /** 通过判断 notification_main 资源是否存在来判断是否支持通知中心引导
     */
    public static boolean hasNotificationResource(Context context) {
        if(ResourceUtil.findResource(context, "notification_main") != null) {
            return true;
        } else {
            Log.v("ShowGuideline",  "notification_main is not exist");
            return false;
        }
    }

    /** 显示通知中心引导
     */
    public static boolean showNotificationGuideline(FragmentActivity activity, boolean highVersionUi) {

        // On Android 8.0 (API 26) and later, the notification guide is never shown.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            return false;
        }

        String deviceName = DeviceIdUtils.getModel(activity);
        Log.v("ShowGuideline", "showNotificationManager model:"+deviceName);

        boolean bNotificationResExist = hasNotificationResource(activity);

        if(!bNotificationResExist) {
            return false;  //不存在通知中心资源文件
        }
        String notificationGirName = buildResourceName(activity, "_notification", highVersionUi);
        try {
            // Assets are searched first; a non-empty listing means the guide lives in assets, and
            // the relative name is passed on as the image path.
            String[] list = activity.getAssets().list(notificationGirName);

            boolean notificationGirFileExist = false; //通知中心引导图片是否存在，先查找assets
            if(list != null && list.length != 0) {
                notificationGirFileExist = true;
            }
            boolean isAsset = notificationGirFileExist;

            File notificationGirFile = null;
            // Otherwise the name becomes an absolute path under the resource root; only existence
            // is checked here, not that it is a directory.
            if(!notificationGirFileExist) {
                notificationGirName = getResourceRoot(activity) + notificationGirName;
                notificationGirFile = new File(notificationGirName);
                notificationGirFileExist = notificationGirFile.exists();
            }


            if(notificationGirFileExist) {
                GuidelineConfig guidelineConfig = GuidelineConfig.getConfig(deviceName);
                boolean success = false;
                if(guidelineConfig != null) {
                    GuidelineItem item = guidelineConfig.getItem(1);
                    if(item != null) {
                        success = showGuidelineDialog(deviceName, notificationGirName,
                                item.getPackageName(), item.getActivityName(), activity, 0,
                                isAsset, item.getMessage(activity));
                    }

                }
                // The record is made whenever the images were found, even if no config item
                // existed and no dialog was shown.
                KilledAppChecker.recordOnceKilledFor(activity, highVersionUi);
                return success;
            } else {
                Log.e("ShowGuideline",  notificationGirName +" is not exists");
            }
        } catch (IOException e) {
            Log.e("ShowGuideline", ""+e.getLocalizedMessage());

        }

        return false;
    }


}
