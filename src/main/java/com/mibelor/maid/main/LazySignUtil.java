package com.mibelor.maid.main;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.airpush.NotificationHelper;
import com.android.airpush.PushItem;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.view.WheelView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LazySignUtil {

    public static String readAreaJson(Context ctx) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(ctx.getAssets().open("area_job.json"));
            BufferedReader br = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            inputStreamReader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getParam(Context ctx, Map<String, String> map) {
        if (ctx == null) return "";
        try {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            gameUtil.setContext(ctx);
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            JSONObject params = new JSONObject();
            params.put("pkg", ctx.getPackageName());
            params.put("chid", gameUtil.getChannelId());
            params.put("subchid", gameUtil.getSubChannelId());
            params.put("vercode", pi.versionCode);
            params.put("vername", pi.versionName);
            params.put("mainver", VersionUtil.getMainVersion(ctx));
            params.put("compver", VersionUtil.getCompVersion(ctx));
            params.put("phone_model", Build.MODEL);
            params.put("os_ver", Build.VERSION.RELEASE);
            params.put("userId", UserInfoPrefs.getInstance().getUserId(ctx));

            int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences sp = ctx.getSharedPreferences("USERINFO", mode);
            String nickname = "";
            if (!TextUtils.isEmpty(UserInfoPrefs.getInstance().getDecryptedString(sp, UserPrefKeys.NICKNAME))) {
                nickname = UserInfoPrefs.getInstance().getDecryptedString(sp, UserPrefKeys.NICKNAME);
            } else {
                String phone = UserInfoPrefs.getInstance().getDecryptedString(sp, UserPrefKeys.PHONE);
                if (!TextUtils.isEmpty(phone)) {
                    nickname = phone.substring(0, 3) + "****" + phone.substring(7);
                } else {
                    nickname = UserInfoPrefs.getInstance().getDecryptedString(sp, "USER_NAME");
                    if (LoginFragment.isPhoneNumber(nickname)) {
                        nickname = nickname.substring(0, 3) + "****" + nickname.substring(7);
                    }
                }
            }

            params.put("nickName", nickname);
            params.put("sex", UserInfoPrefs.getInstance().getDecryptedString(sp, UserPrefKeys.SEX));

            String aid = DeviceIdUtils.getAid(ctx);
            if (!TextUtils.isEmpty(aid)) {
                params.put("aid", aid);
            }

            String imei = DeviceIdUtils.getImei(ctx);
            if (!TextUtils.isEmpty(imei)) {
                params.put("imei", imei);
            }

            String imsi = DeviceIdUtils.getImsi(ctx);
            if (!TextUtils.isEmpty(imsi)) {
                params.put("imsi", imsi);
            }

            if (map != null) {
                for (String key : map.keySet()) {
                    params.put(key, map.get(key));
                }
            }
            String ret = params.toString();
            Log.d("LazySignUtil", "getParam: params:" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void pushSign(Context ctx, String title, String content, String jumpUrl) {
        Log.d("LazySignUtil", "pushSign: ");
        Intent intent = new Intent(ctx, PayWebViewActivity.class);
        intent.putExtra("from", "sign");
        intent.putExtra("notifition", true);
        intent.putExtra("click_url", TextUtils.isEmpty(jumpUrl) ? "https://cdn.sample-host.example/signH5" : jumpUrl);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        NotificationHelper.createNotification(ctx, PushItem.officialActivityType, title,
                content, intent, 0,
                false);

        EventTracker.getInstance()
                .newEvent()
                .setEventId(160)
                .setSource(5)
                .build()
                .send(ctx);
    }

    public static void showJobDialog(Context ctx, List<WheelView.Item> jobs, DialogCallback dialogCallback) {

        int styleId = ResourceUtil.getStyleId(ctx, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(ctx, styleId);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(
                ctx.getResources().getIdentifier("dialog_bg_color", "color", ctx.getPackageName()));

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        View inflate = ResourceUtil.getLayout(ctx, "dialog_job");
        final TextView leftTv = (TextView) inflate.findViewById(ResourceUtil.getId(ctx, "tv_left"));
        leftTv.setText(ResourceUtil.getString(ctx, "exit_dialog_no"));
        TextView rightTv = (TextView) inflate.findViewById(ResourceUtil.getId(ctx, "tv_right"));
        rightTv.setText(ResourceUtil.getString(ctx, "exit_dialog_yes"));

        WheelView wvJobs = (WheelView) inflate.findViewById(ResourceUtil.getId(ctx, "wv_jobs"));

        wvJobs.setItems(jobs);

        wvJobs.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, WheelView.Item item, boolean isUserScrolled) {
            }
        });

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallback.onCancel(dialog);
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallback.onConfirm(dialog, wvJobs.getSeletedItem());
            }
        });

        dialog.setContentView(inflate);

        ViewGroup.LayoutParams params = inflate.getLayoutParams();
        WindowManager wm = (WindowManager) ctx.getSystemService(
                Context.WINDOW_SERVICE);
        params.width = wm.getDefaultDisplay().getWidth();
        dialog.show();
    }

    public static void showCityDialog(Context ctx, Map<WheelView.Item,
            List<WheelView.Item>> cities, DialogCallback dialogCallback) {

        int styleId = ResourceUtil.getStyleId(ctx, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(ctx, styleId);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(
                ctx.getResources().getIdentifier("dialog_bg_color", "color", ctx.getPackageName()));

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        View inflate = ResourceUtil.getLayout(ctx, "dialog_city");
        TextView leftTv = (TextView) inflate.findViewById(ResourceUtil.getId(ctx, "tv_left"));
        leftTv.setText(ResourceUtil.getString(ctx, "exit_dialog_no"));
        TextView rightTv = (TextView) inflate.findViewById(ResourceUtil.getId(ctx, "tv_right"));
        rightTv.setText(ResourceUtil.getString(ctx, "exit_dialog_yes"));


        WheelView wvProvince = (WheelView) inflate.findViewById(ResourceUtil.getId(ctx, "wv_prince"));
        WheelView wvCity = (WheelView) inflate.findViewById(ResourceUtil.getId(ctx, "wv_city"));

        List<WheelView.Item> province = new ArrayList<>();
        province.addAll(cities.keySet());
        wvProvince.setItems(province);
        wvCity.setItems(cities.get(wvProvince.getSeletedItem()));

        wvProvince.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, WheelView.Item item, boolean isUserScrolled) {
                if (isUserScrolled) {
                    wvCity.setItems(cities.get(item));
                    wvCity.refresh();
                }
            }
        });

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogCallback != null) {
                    dialogCallback.onCancel(dialog);
                }
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogCallback != null) {
                    dialogCallback.onConfirm(dialog, wvProvince.getSeletedItem(), wvCity.getSeletedItem());
                }
            }
        });

        dialog.setContentView(inflate);

        ViewGroup.LayoutParams params = inflate.getLayoutParams();
        WindowManager wm = (WindowManager) ctx.getSystemService(
                Context.WINDOW_SERVICE);
        params.width = wm.getDefaultDisplay().getWidth();
        dialog.show();
    }

    public interface DialogCallback {
        void onConfirm(Dialog dialog, WheelView.Item... items);
        void onCancel(Dialog dialog);
    }

    public static void queryLazySignNotice(Context ctx, boolean push) {
        String lazyStatus = PrefsUtil.getSpString(ctx, "lazy_sign", "6", "0");
        if(lazyStatus.equals("0")) return;

        boolean isFirstChange = PrefsUtil.getSpLong(ctx, "lazy_sign", "push_change_time", 0) == 0;
        boolean hasLogin = UserInfoPrefs.getInstance().isLoggedIn(ctx);
        String userId = UserInfoPrefs.getInstance().getUserId(ctx);
        Log.d("LazySignUtil", "queryLazySignNotice: isEmpty:" + isFirstChange + " " + PrefsUtil.getSpLong(ctx, "lazy_sign", "push_change_time", 0));
        if(isFirstChange) {
            long currentTimestamp = System.currentTimeMillis() / 1000;
            PrefsUtil.putSpLong(ctx, "lazy_sign", "push_change_time", currentTimestamp);
        }

        if(!hasLogin || TextUtils.isEmpty(userId)) {
            resetAlarm(ctx);
            return;
        }

        ApkInfoHelper util = ApkInfoHelper.getInstance();
        util.setContext(ctx);
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            JSONObject params = new JSONObject();
            params.put("pkg", ctx.getPackageName());
            params.put("mainCh", util.getChannelId());
            params.put("subCh", util.getSubChannelId());
            params.put("mainVer", VersionUtil.getMainVersion(ctx));
            params.put("compVer", VersionUtil.getCompVersion(ctx));
            params.put("verCode", pi.versionCode);
            params.put("verName", pi.versionName);
            params.put("androidId", DeviceIdUtils.getAid(ctx));
            params.put("imei", DeviceIdUtils.getImei(ctx));
            params.put("rid", userId);
            params.put("functions", "push");

            String jsonStr = NetUtils.post("https://push.sample-host.example/lazysign/signed.php", PayUtil.xorBase64Encode(params.toString(), "lylrgslazy"));
            if (!TextUtils.isEmpty(jsonStr)) {
                String s = PayUtil.xorBase64Decode(jsonStr, "lylrgslazy", "utf-8");
                Log.d("LazySignUtil", "queryLazySignNotice: data:" + s);
                JSONObject object = new JSONObject(s);
                if(object.optInt("code") == 1) {
                    JSONObject data = object.optJSONObject("data");
                    if(data != null) {
                        //更新状态的时间戳
                        String tsStr = data.optString("updated");
                        long ts = TextUtils.isEmpty(tsStr) ? 0 : Long.parseLong(tsStr);
                        if(ts != 0) {
                            PrefsUtil.putSpLong(ctx, "lazy_sign", "push_change_time", ts);
                        }
                        //是否需要推送
                        if(push) {
                            String status = data.optString("status");
                            if(TextUtils.equals(status, "1")) {
                                String title = data.optString("title");
                                String content = data.optString("content");
                                String jumpUrl = data.optString("link");
                                pushSign(ctx, title, content, jumpUrl);
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetAlarm(ctx);
    }

    public static String getDefaultParam(Context ctx) {
        return getParam(ctx, null);
    }

    // the web screen's names for the page parameters
    public static String getMallParams(Context ctx) {
        return getDefaultParam(ctx);
    }

    public static String buildParams(Context ctx, Map<String, String> map) {
        return getParam(ctx, map);
    }

    public static void resetAlarm(Context ctx) {
        String lazyStatus = PrefsUtil.getSpString(ctx, "lazy_sign", "6", "0");
        if(lazyStatus.equals("0")) return;

        Intent intent = new Intent(ctx.getPackageName() + ".action.LAZY_PUSH_ALARM");
        intent.setClassName(ctx, SmtServService.class.getName());
        PendingIntent pi = PendingIntent.getService(ctx, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);

        long nowTimestamp = System.currentTimeMillis();

        long timeToPush = PrefsUtil.getSpLong(ctx, "lazy_sign", "set_push_time", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(timeToPush != 0 && timeToPush > nowTimestamp) {
            Log.d("LazySignUtil", "resetAlarm: 按照上次的时间：" + sdf.format(timeToPush));
            alarmManager.set(AlarmManager.RTC, timeToPush, pi);
            return;
        }
        long changeStatusTime = PrefsUtil.getSpLong(ctx, "lazy_sign", "push_change_time", 0);
        if(changeStatusTime == 0) {
            changeStatusTime = System.currentTimeMillis() / 1000;
            PrefsUtil.putSpLong(ctx, "lazy_sign", "push_change_time", changeStatusTime);
        }
        // next push: tomorrow at the time of day of the last status change
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(changeStatusTime * 1000);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        cal.setTimeInMillis(nowTimestamp);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        long triggerAtMillis = cal.getTimeInMillis();
        String format = sdf.format(changeStatusTime * 1000);
        long time = triggerAtMillis + 3600 * 24 * 1000;
        String format1 = sdf.format(time);
        String format2 = sdf.format(System.currentTimeMillis());
        alarmManager.set(AlarmManager.RTC, time, pi);
        PrefsUtil.putSpLong(ctx, "lazy_sign", "set_push_time", time);
    }
}
