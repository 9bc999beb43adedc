/*
 * Tracks, in the "background_resident" preferences, whether a watched app (the list holds only
 * com.tencent.mm) was started and later found not running, and treats that as the app having been
 * killed. recordStartDelayed writes a start mark three seconds later on a new thread. isKilled
 * reads those marks, asks PlatformSdk whether the app still runs, and caches a positive result in
 * the static killedFlag. isKilled does nothing until recordFirstInstall has set first_install. The
 * rest manages the resident flags written after a launch guideline and one-time first-start flags,
 * each in an engine and a non-engine variant.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.mibelor.maid.PlatformSdk;
import com.galtenor.kxqp.util.DeviceIdUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 检查被杀的微信
 *
 *
 * 开启的app就是 background 的一个子路径
 */
public class KilledAppChecker {

        /**
         * Only packages in this array are recorded by recordStartDelayed and checked by isKilled.
         */
        static final String[] WATCHED_PACKAGES = {
                "com.tencent.mm",
        };

        /**
         * Built on the first recordStartDelayed call. isKilled walks the array directly instead.
         */
        private static List<String> watchedPackages;

        /**
         * Once isKilled sets this, it stays true for the life of the process, and later isKilled
         * calls return at once.
         */
        public static boolean killedFlag = false;

        public static void recordStart(Context context, String packageName) {
                recordStartDelayed(context, packageName, 0);
        }

        /**
         * Index 0 writes the key packageName, and other indexes write packageName_index. For
         * example, index 2 gives "com.tencent.mm_2". isKilled only reads the unsuffixed key.
         */
        public static void recordStartDelayed(final Context context, final String packageName, final int index) {
                Log.v("Judge", "recordStart");
                if (watchedPackages == null) {
                        watchedPackages = Arrays.asList(WATCHED_PACKAGES);
                }
                if (watchedPackages == null || !watchedPackages.contains(packageName)) {
                        return;
                }
                Thread t = new Thread() {
                        @Override
                        public void run() {
                                try {
                                        // An interrupted sleep is only logged, and the mark is
                                        // still written.
                                        sleep(3000);
                                } catch (InterruptedException e) {
                                        e.printStackTrace();
                                }
                                SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
                                if (index == 0) {
                                        // commit blocks, but only this worker thread, not the
                                        // caller.
                                        sp.edit().putBoolean(packageName, true).commit();
                                } else {
                                        sp.edit().putBoolean(packageName + "_" + index, true).commit();
                                }
                        }
                };
                t.start();
        }

        public static void recordOnceKilled(FragmentActivity activity) {
                recordOnceKilledFor(activity, false);
        }

        /**
         * highVersionUi chooses both the guideline variant and the key:
         * "background_resident_engine" or "background_resident". Nothing is written when the
         * guideline reports too little access.
         */
        public static void recordOnceKilledFor(FragmentActivity activity, boolean highVersionUi ) {
                Log.v("Judge", "recordOnceKilled :");
                SharedPreferences sp = activity.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
                if (highVersionUi) {
                        boolean enoughAccess = GuidelineHelper.showLaunchGuideline(activity,true);
                        if (!enoughAccess) {
                                return;
                        }
                        sp.edit().putBoolean("background_resident_engine", true).commit();
                } else {
                        boolean enoughAccess = GuidelineHelper.showLaunchGuideline(activity,false);
                        if (!enoughAccess) {
                                return;
                        }
                        sp.edit().putBoolean("background_resident", true).commit();

                }
        }

        public static boolean isKilled(Context context) {
                if (killedFlag) {
                        return true;
                }
                // Without the first_install mark written by recordFirstInstall, this never reports
                // a kill.
                if (!isFirstInstall(context)) {
                        return false;
                }
                SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);

                // A recorded non-engine resident flag on its own counts as killed. The engine flag
                // is not consulted here.
                if(isResidentRecorded(context)){
                        return true;
                }

                // A watched app that was marked as started but is not running now counts as
                // killed, and the result is cached in killedFlag.
                for (String pkg : WATCHED_PACKAGES) {
                        boolean isStart = sp.getBoolean(pkg, false);
                        if (isStart) {
                                Log.v("Judge", "isKilled :" + pkg);
                                boolean started = PlatformSdk.getInstance().isAppRunning(context, pkg, 0);
                                if (!started) {
                                        killedFlag = true;
                                        return true;
                                }
                        }
                }
                return false;
        }

        /**
         * Only the key for the chosen variant is read, and the other variant's record is ignored.
         */
        public static boolean hasResidentRecord(Context context, boolean withEngine) {
                SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
                if (withEngine) {
                        boolean engineRecord = sp.getBoolean("background_resident_engine", false);
                        if (engineRecord) {
                                return true;
                        }
                } else {
                        boolean noEngineRecord = sp.getBoolean("background_resident", false);
                        if (noEngineRecord) {
                                return true;
                        }
                }

                return false;
        }

        /**
         * Exact, case-sensitive match against lowercase names, so "OPPO R9" would not match "oppo
         * r9".
         */
        public static boolean isExcludedModel(String model) {
                String[] blackModels = {"oppo r9", "oppo r7", "vtr-al00", "gionee s10c", "vivo x21a", "pacm00"};
                List<String> bms = Arrays.asList(blackModels);
                if (bms.contains(model)) {
                        return true;
                }
                return false;
        }

        public static boolean isResidentRecorded(Context context) {
                return hasResidentRecord(context, false);
        }

        public static boolean isFirstStart(Context context, boolean withEngine) {
                SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
                boolean firstStartApp;

                // Both keys default to true, so a flag that was never written means this is still
                // the first start.
                if (withEngine) {
                        firstStartApp = sp.getBoolean("first_start_app_engine", true);
                } else {
                        firstStartApp = sp.getBoolean("first_start_app", true);
                }

                boolean hasNotificationRes = GuidelineHelper.hasNotificationResource(context);
                boolean isModelExcluded = isModelExcluded(context);
                boolean isFirstInstall = isFirstInstall(context);
                Log.d("Judge", "isFirtStartApp: "+firstStartApp+", "+hasNotificationRes+", "+isModelExcluded+", "+isFirstInstall);

                // The flag is cleared and false is returned when this is not a first install, or
                // when it is a first start and either the notification resource is missing or the
                // model is not excluded. For example, first install, flag unset, resource present
                // and excluded model make both halves false, so true is returned and the flag is
                // kept.
                if ((firstStartApp && (!hasNotificationRes || !isModelExcluded)) ||
                        !isFirstInstall) {
                        Log.d("Judge", "isFirtStartApp: recordHaveStartAppTag");
                        recordNotFirstStart(context,withEngine);
                        return false;
                }

                // Reached only on a first install whose first-start flag is false, or is true with
                // resource present and model excluded. The flag is returned as read.
                return firstStartApp;
        }

        public static void recordNotFirstStart(Context context, boolean withEngine) {
                SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);

                // Writes only while the flag is still true, so repeated calls do not commit again.
                if (withEngine) {
                        boolean firstStartApp = sp.getBoolean("first_start_app_engine", true);
                        if (!firstStartApp) {
                                return;
                        }
                        sp.edit().putBoolean("first_start_app_engine", false).commit();
                } else {
                        boolean firstStartApp = sp.getBoolean("first_start_app", true);
                        if (!firstStartApp) {
                                return;
                        }
                        sp.edit().putBoolean("first_start_app", false).commit();
                }
        }

        public static boolean isFirstStartApp(Context context) {
                return isFirstStart(context, false);
        }

        public static boolean isModelExcluded(Context context) {
                String model = DeviceIdUtils.getModel(context);
                return isExcludedModel(model);
        }

        /**
         * Must run before isKilled can report anything. No code here ever resets this mark.
         */
        public static void recordFirstInstall(Context context) {
                context.getSharedPreferences("background_resident", Context.MODE_PRIVATE).edit().putBoolean("first_install", true).commit();
        }

        public static boolean isFirstInstall(Context context) {
                return context.getSharedPreferences("background_resident", Context.MODE_PRIVATE).getBoolean("first_install", false);
        }
}
