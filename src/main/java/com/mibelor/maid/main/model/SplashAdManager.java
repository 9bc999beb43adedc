/*
 * Decides when a splash ad may be shown and drives its on-screen countdown. The constructor reads
 * per-type settings from the shared "adSwitcher" preferences and builds an ordered, de-duplicated
 * list of ad factories. The static isSplashTime combines several checks: the configured interval,
 * the last-show time, a minimum gap since the main splash, and a first-of-day rule. Along the way
 * it writes migrated keys back to preferences. The inner SplashCountDown ties caller-supplied
 * views to a main-looper Handler that runs tick, open and dismiss messages in that order, calling
 * the open callback at most once before closing the full-screen dialog.
 */
package com.mibelor.maid.main.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.main.AdTimeChecker;
import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.DateHelper;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.SettingStore;
import com.mibelor.maid.main.SettingStoreFactory;
import com.mibelor.maid.main.IconAdTimeChecker;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.FactoryData;
import com.galtenor.kxqp.ads.InitFactory;

import java.util.ArrayList;
import java.util.Date;

public class SplashAdManager {
    /**
     * Holds whatever the last getFactoryByType call in initFactories returned, which may be null.
     */
    AdsFactory currentFactory;
    /**
     * Placement type from the constructor. It picks the preference prefix in initFactories, and in
     * SplashCountDown it decides which views appear (only 2 shows the ad container).
     */
    int adType;
    private Context context;
    private String packageName;
    private Resources resources;
    private boolean isHotStart;
    private ArrayList<AdsFactory> factories = new ArrayList<>();
    /**
     * Static, so shared by every instance. It is set when the first-of-day rule suppresses an ad
     * that was otherwise due, and then blocks another show within 1.5 seconds.
     */
    private static long lastSplashTime;
    /**
     * Starting seconds used by showSplash. It is static, so a change affects every instance.
     */
    public static int defaultCountdown = 3;
    public SplashCountDown mCountDown = new SplashCountDown();
    /**
     * Static and re-fetched and re-initialised by each constructor.
     */
    private static SettingStore adManager;
    private final SharedPreferences prefs;

    public SplashAdManager(Context context, int type) {
        this.context = context;
        // Set only once, from the first context that reaches this point.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getApplicationContext().getClassLoader();
        }
        resources = context.getResources();
        packageName = context.getPackageName();
        adManager = SettingStoreFactory.getInstance();
        adManager.init(context);
        adType = type;
        // MODE_MULTI_PROCESS only exists from API 11, so older devices fall back to private mode.
        // isSplashTime makes the same choice, so both open the same file.
        prefs = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        initFactories(context);
    }

    /**
     * The order is con first, then either the configured con2 and con3 or FactoryData's order.
     * Duplicate types are skipped and types without a factory are dropped. Example: con=5, con2=7,
     * con3=5 gives [5,7,5] and factories for 5 and 7. If con is -1 nothing is built, whatever the
     * other keys hold.
     */
    private void initFactories(Context context) {
        factories.clear();
        int con = prefs.getInt(InitFactory.getPref("sl", adType) + "con", -1);
        int con2 = prefs.getInt(InitFactory.getPref("sl", adType) + "con2", -1);
        int con3 = prefs.getInt(InitFactory.getPref("sl", adType) + "con3", -1);

        Log.d("AdManagerOfApp", "initFactories: " + con + ", " + con2 + ", " + con3);

        ArrayList<Integer> added = new ArrayList<>();

        ArrayList<Integer> integers = new ArrayList<>();
        //如果没有配置con2和con3，则使用FactoryData提供的广告顺序
        if (con2 != -1 && con3 != -1) {
            // The inserts at index 0 in reverse leave the order as con2, con3.
            integers.add(0, con3);
            integers.add(0, con2);
        } else {
            integers = FactoryData.getOrderAdsFactory(false, context, 4);
            if (integers == null) {
                integers = new ArrayList<Integer>();
            }
        }
        // con always goes in front, even when it is -1; the con check below then decides whether
        // anything is built.
        integers.add(0, con);

        Log.d("AdManagerOfApp", "initFactories: integers = " + integers);

        //按顺序创建广告工厂，跳过重复的类型
        if (con != -1 && integers != null) {
            for (int i : integers) {
                if (!added.contains(i)) {
                    added.add(i);
                    // Each factory is tagged with its own type number through setAd_source.
                    currentFactory = InitFactory.getFactoryByType(context, i);
                    if (currentFactory != null) {
                        currentFactory.setAd_source(i);
                        factories.add(currentFactory);
                    }
                }
            }
        }
    }

    /** Whether the app being launched is already running (a hot start). */
    public void setHotStart(boolean hotStart) {
        isHotStart = hotStart;
    }

    /**
     * 判断是否需要显示广告
     */
    public static boolean shouldShowAd(int type, String pref, Context context) {
        // Same as isSplashTime with isForRecord false, so a missing last-show time is never stored
        // by this path.
        return shouldShowAdInitial(type, pref, context, true);
    }

    public static boolean shouldShowAdInitial(int type, String pref, Context context, boolean isFirstTime) {
        return isSplashTime(type, pref, context, false, isFirstTime);
    }

    /**
     * Returns true only when four things hold: the interval since the last show has passed, the
     * minimum gap since main_splash_lasttime has passed, and neither the daily rule nor the
     * 1.5-second rule vetoes. If no last-show time exists the result is false, and isForRecord
     * decides whether the current time is stored as the new last-show time. Type 2 counts minutes
     * and uses icon_-prefixed keys; other types count hours.
     */
    public static boolean isSplashTime(int type, String pref, Context context, boolean isForRecord, boolean isFirstTime) {
        SharedPreferences prefsHot = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        SharedPreferences prefs = context.getSharedPreferences("adSwitcherTime", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        //得到间隔时间
        int ti = prefsHot.getInt(pref + "time", -1);
        Log.d("AdManagerOfApp", "pref = " + pref);
        // For this key the interval comes from codetime, or from hottime when isFirstTime; the
        // plain time value is ignored.
        if (TextUtils.equals(pref, InitFactory.KEY_SPLASH_APP_NAME_3)) {
            ti = prefsHot.getInt(pref + "codetime", -1);
            int tiHot = prefsHot.getInt(pref + "hottime", -1);
            if (isFirstTime) {
                ti = tiHot;
            }
        }
        int minInterTime = prefsHot.getInt(pref + "minInterTime", 0);//单位分钟
        int startSplashHour = prefsHot.getInt(pref + "splashStartMinute", -2);
        int minInterTimeComm = prefsHot.getInt("minInterTime", 0);
        // Moves the shared minInterTime and splashStartMinute values into per-pref keys once, and
        // removes the shared keys so the move is not repeated.
        if (minInterTime == 0 && minInterTimeComm > 0) {
            prefsHot.edit().putInt(pref + "minInterTime", minInterTimeComm).commit();//单位分钟
            prefsHot.edit().remove("minInterTime").commit();
        }
        int startSplashMinuteComm = prefsHot.getInt("splashStartMinute", -2);
        if (startSplashHour == -2 && startSplashMinuteComm != -2) {
            prefsHot.edit().putInt(pref + "splashStartMinute", startSplashMinuteComm).commit();
            prefsHot.edit().remove("splashStartMinute").commit();
        }
        // Re-read so that values just moved above take effect in this same call.
        minInterTime = prefsHot.getInt(pref + "minInterTime", 0);//单位分钟
        startSplashHour = prefsHot.getInt(pref + "splashStartMinute", -2);
        Log.d("AdManagerOfApp", "position = " + type + ", minInterTime = " + minInterTime + ", splashStartMinute = " + startSplashHour);
        //得到上次展示时间
        long lastShowTime = prefsHot.getLong(pref + "lasttime", 0);
        // The last-show time is read from adSwitcherTime. An older value in adSwitcher is copied
        // over only while adSwitcherTime has none, after which adSwitcherTime wins.
        long lastShowTimeTemp = prefs.getLong((type == 2 ? "icon_" : "") + "lasttime", 0);
        if (lastShowTimeTemp == 0 && lastShowTime != 0) {
            prefs.edit().putLong((type == 2 ? "icon_" : "") + "lasttime", lastShowTime).commit();
            lastShowTimeTemp = lastShowTime;
        }
        lastShowTime = lastShowTimeTemp;
        Log.d("AdManagerOfApp", "ti = " + ti + " , " + pref + "lasttime :" + lastShowTime);
        long curr = System.currentTimeMillis();
        // abs turns a last-show time in the future into a positive gap, so it counts as elapsed
        // time.
        long difftime2 = Math.abs(curr - lastShowTime);
        Log.d("AdManagerOfApp", "lasttime2 = " + lastShowTime + ", difftime2 = " + (difftime2 / 1000 / 60) + ", isInitial = " + isForRecord);
        boolean timeIsOk = false;
        if (lastShowTime == 0) {//没有上次时间
            if (isForRecord) {
                prefsHot.edit().putLong(pref + "lasttime", curr).commit();//当前的时间
                prefs.edit().putLong((type == 2 ? "icon_" : "") + "lasttime", curr).commit();//当前的时间
            }
        } else {
            // When a start minute is configured (anything but -1 or -2), the decision goes to the
            // time-checker classes, after they are given that start minute.
            if (startSplashHour != -1 && startSplashHour != -2) {//如果是按照x个小时间隔时间计算，那么按照以下来
                if (type == 2) {
                    IconAdTimeChecker.setSplashStartMinute(context, startSplashHour);
                    timeIsOk = IconAdTimeChecker.isTimeOk(context, ti, lastShowTime, minInterTime);
                } else {
                    AdTimeChecker.setSplashStartMinute(context, startSplashHour);
                    timeIsOk = AdTimeChecker.isTimeOk(context, ti, lastShowTime, minInterTime);
                }
            } else {
                // Example: with type 2, ti=30 needs more than 1,800,000 ms since the last show.
                // With any other type, ti=2 needs more than 7,200,000 ms.
                if (type == 2) {
                    if (ti > 0 && difftime2 > ti * 60 * 1000L) {//ti为分钟间隔
                        timeIsOk = true;
                    }
                } else {
                    if (ti > 0 && difftime2 > ti * 60 * 60 * 1000L) {//ti为小时间隔
                        timeIsOk = true;
                    }
                }
                //间隔为零显示以处理
                if (ti == 0) {
                    // ti 0 passes only for types 2 and 3. A negative ti, meaning unset, never
                    // passes.
                    if (type == 2 || type == 3) {
                        timeIsOk = true;
                    }
                }
            }
        }
        if (timeIsOk) {
            long lastMainShowSplashTime = prefs.getLong("main_splash_lasttime", 0);
            long lastTime = System.currentTimeMillis();
            long diffMainTime = Math.abs(lastTime - lastMainShowSplashTime);
            // Example: minInterTime=10 rejects any show within 600,000 ms of main_splash_lasttime;
            // 0 never rejects.
            if (diffMainTime < minInterTime * 60 * 1000) {//不足最小间隔时间，则不显示广告
                timeIsOk = false;
            }
            Log.d("AdManagerOfApp", "diffMainTime = " + (diffMainTime / 1000 / 60) + "， timeIsOk = " + timeIsOk + ", miniTime = " + minInterTime);
        }
        Log.v("AdManagerOfApp", "curr-last:" + difftime2);
        Log.v("AdManagerOfApp", "\t pref:" + pref + " timeIsOk:" + timeIsOk);

        //当天0点3小时后，每日第一次不播放广告
        if (ApkInfoHelper.getOldVersion(context) >= 553 && GlobalConfig.isStyle44(context)) {
            DateHelper.DayTime time = new DateHelper.DayTime().setOffset(0);
            Date currTime = time.getDate();
            long timeMillis = time.getTimeMillis();
            Log.d("AdManagerOfApp", "isSplashTime onSuccess: "
                    + currTime + ", time = " + timeMillis
            );
            // Checked only from three hours after the day start given by DayTime with offset 0.
            // Before then, both the first-of-day and 1.5-second checks are skipped.
            if (System.currentTimeMillis() >= timeMillis + (3L * 60 * 60 * 1000)) {
                //根据key读取记录的日期，与当前不同则，每日第一次不播放广告
                String day_first = PrefsUtil.getSpString(context, "splash_time_day_first", "splash_time_day_first_app_" + timeMillis, "");

                // An empty entry under today's key means no call has reached this point yet today.
                // So today is recorded, the key one day earlier (timeMillis minus 86,400,000) is
                // removed, and this call returns false.
                if (TextUtils.isEmpty(day_first)//第一次或者过了0点第一次
                ) {//记录第一一次时间，并且不播放广告
                    PrefsUtil.putSpString(context, "splash_time_day_first",
                            "splash_time_day_first_app_" + timeMillis, timeMillis + "");
                    PrefsUtil.removeSp(context, "splash_time_day_first",
                            "splash_time_day_first_app_" + (timeMillis - 24 * 60 * 60 * 1000));
                    // Remembering the time here lets the 1.5-second check block a call that
                    // follows right after this suppressed one.
                    if (timeIsOk) {
                        lastSplashTime = System.currentTimeMillis();
                    }
                    timeIsOk = false;
                }

                // A due ad within 1500 ms of lastSplashTime is blocked once. Resetting
                // lastSplashTime to 0 lets the next due call through.
                if (timeIsOk && Math.abs(System.currentTimeMillis() - lastSplashTime) < 1500) {// 1.5秒内不重复播放
                    timeIsOk = false;
                    lastSplashTime = 0;
                }
            }
        }

        Log.d("AdManagerOfApp", "isSplashTime: timeIsOk = " + timeIsOk);
        return timeIsOk;
    }

    public static interface OpenCallback {
        public void onOpen();
    }

    /**
     * The caller fills the public view, dialog and callback fields before calling showSplash or
     * openAfterDelay. Handler-driven steps run on the main looper, so the views they touch are
     * updated on the UI thread.
     */
    public class SplashCountDown {
        public AppInfo adData;
        public OpenCallback openCallback;
        public Dialog fullDialog;
        public RelativeLayout skipLayout;
        public ViewGroup adContainer;
        public int type;
        public boolean isOpening;
        public TextView countDownText;
        private String jumpText;
        /**
         * Message codes handled by the handler below: tick, open and dismiss.
         */
        private final int whatCountDown = 0;
        private final int whatOpen = 1;
        private final int whatDismiss = 3;

        public int countDownSeconds = defaultCountdown;
        /**
         * When true, ticks pin countDownSeconds at 1 and hide the text, the skip area and the ad
         * container, so ticking never reaches 0.
         */
        public boolean noCountDown = false;

        /**
         * Each tick lowers the seconds by one, clamped at 0, and the handler posts open once it
         * reads 0. Example: starting from 3, ticks give 2, 1 and 0, and the third tick leads to
         * open.
         */
        public void updateCountDown() {
            if (!noCountDown) {
                countDownSeconds--;
                countDownSeconds = countDownSeconds < 0 ? 0 : countDownSeconds;
            } else {
                countDownSeconds = 1;
            }
            if (countDownText != null) {
                countDownText.setText(jumpText + "  " + countDownSeconds);
                if (noCountDown) {
                    countDownText.setVisibility(View.GONE);
                } else {
                    if (countDownText.getVisibility() == View.GONE) {
                        countDownText.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (skipLayout != null) {
                if (!noCountDown) {
                    if (skipLayout.getVisibility() != View.VISIBLE) {
                        skipLayout.setVisibility(View.VISIBLE);
                    }
                    if (adContainer != null) {
                        if (adContainer.getVisibility() != View.VISIBLE) {
                            // Only placement type 2 makes a hidden ad container visible again.
                            if (adType == 2) {
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    skipLayout.setVisibility(View.INVISIBLE);
                    if (adContainer != null) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
            Log.v("AdManagerOfApp", "mCountDown:" + countDownSeconds);
        }

        /**
         * Cancels every pending tick, open and dismiss, then posts a single open after delay ms.
         * countDownText must already be set.
         */
        public void openAfterDelay(long delay) {
            isOpening = true;
            countDownSeconds = 0;
            countDownText.setVisibility(View.GONE);
            if (skipLayout != null) {
                skipLayout.setVisibility(View.INVISIBLE);
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.INVISIBLE);
            }

            Message mMessage = new Message();
            mMessage.obj = adData;
            mMessage.what = whatOpen;
            handler.removeMessages(whatOpen);
            handler.removeMessages(whatCountDown);
            handler.removeMessages(whatDismiss);
            handler.sendMessageDelayed(mMessage, delay);
        }

        /**
         * For type 17 with placement 3 on a hot start, it only marks isOpening and returns, so no
         * tick is scheduled. Placement 2, and placement 3 on a cold start, show the skip text
         * without ticking. Every other case shows the seconds and schedules the first tick.
         */
        public void showSplash(AppInfo ad) {
            if (skipLayout != null) {
                skipLayout.setVisibility(View.VISIBLE);
            }
            if (adContainer != null) {
                if (adType == 2) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
            adData = ad;
            isOpening = true;
            if (type == 17 && adType == 3) {
                //热启动时不显示倒计时
                if (isHotStart) return;
            }
            countDownSeconds = defaultCountdown;

            // The skip label comes from a string resource named jump in the host package. If the
            // resource is missing, jumpText keeps its earlier value, which may be null.
            int id = resources.getIdentifier("jump", "string", packageName);
            if (id != 0) {
                jumpText = resources.getString(id);
            }
            if (adType == 2 || (adType == 3 && !isHotStart)) {
                countDownText.setText(jumpText);
            } else {
                countDownText.setText(jumpText + "  " + countDownSeconds);
                scheduleTick();
            }

            countDownText.setVisibility(View.VISIBLE);
        }

        /**
         * Clears pending open and dismiss messages and any tick carrying this adData, then posts a
         * tick one second out. Ticks carrying a different object stay queued.
         */
        public void scheduleTick() {
            handler.removeMessages(whatOpen);
            handler.removeMessages(whatDismiss);
            handler.removeMessages(whatCountDown, adData);
            Message mMessage = new Message();
            mMessage.obj = adData;
            mMessage.what = whatCountDown;
            handler.sendMessageDelayed(mMessage, 1000);
        }

        /**
         * Clears every pending message and posts dismiss with no delay, so the dialog closes on
         * the next pass of the main loop.
         */
        public void dismissFullDialog() {
            Message mMessage = new Message();
            mMessage.obj = adData;
            mMessage.what = whatDismiss;
            handler.removeMessages(whatOpen);
            handler.removeMessages(whatCountDown);
            handler.removeMessages(whatDismiss);
            handler.sendMessageDelayed(mMessage, 0);
        }

        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case whatCountDown:
                        updateCountDown();
                        Message mMessage = null;
                        long delay = 0;
                        // While seconds remain, a new tick with the same obj follows in 1000 ms;
                        // at 0, open is posted at once.
                        if (countDownSeconds > 0) {
                            mMessage = new Message();
                            mMessage.what = whatCountDown;
                            mMessage.obj = msg.obj;
                            removeMessages(whatCountDown);
                            delay = 1000;
                        } else {
                            mMessage = new Message();
                            mMessage.obj = msg.obj;
                            mMessage.what = whatOpen;
                            removeMessages(whatOpen);
                            delay = 0;
                        }
                        sendMessageDelayed(mMessage, delay);
                        break;
                    case whatOpen: {
                        Log.v("AdManagerOfApp", "openApp:" + isOpening);
                        // The callback is cleared after it runs, so later open messages do nothing
                        // until a new callback is set.
                        if (isOpening && openCallback != null) {
                            openCallback.onOpen();
                            openCallback = null;
                        }
                        // Dismiss follows 500 ms after every open, even when no callback ran.
                        sendEmptyMessageDelayed(whatDismiss, 500);
                    }
                    break;
                    case whatDismiss:
                        removeMessages(whatOpen);
                        removeMessages(whatCountDown);
                        removeMessages(whatDismiss);
                        // Views are hidden only if the dialog was showing. fullDialog is cleared
                        // either way, so a later dismiss leaves the views alone.
                        if (fullDialog != null && fullDialog.isShowing()) {
                            fullDialog.dismiss();
                            countDownText.setVisibility(View.GONE);
                            if (skipLayout != null) {
                                skipLayout.setVisibility(View.INVISIBLE);
                            }
                            if (adContainer != null) {
                                adContainer.setVisibility(View.INVISIBLE);
                            }
                        }
                        fullDialog = null;
                        Log.v("AdManagerOfApp", "fullDialog.dismiss()");
                        break;
                }
            }
        };

    }

}
