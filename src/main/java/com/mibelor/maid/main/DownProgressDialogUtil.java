/*
 * Shows a download progress dialog for an APK and watches it for stalls. The public entry point
 * checks storage permission, then uses the static mode flags to pick one of three paths: plain,
 * multi-pay or customized. Each path either starts the download for a known URL, or first resolves
 * a URL on an IO thread and posts the result back to the handler. Downloads run through one
 * AdTracker per URL, and setDialogProgress, called with each percent update, moves the bar and
 * rearms a stall timer. A 15 s no-progress timer or a 6 s stall timer swaps the progress dialog
 * for a retry dialog that reruns the same path.
 */
package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.pay.info.PayInfoHelper;
import com.galtenor.kxqp.pay.info.PayResultInfo;
import com.galtenor.kxqp.ui.DownProgress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.galtenor.kxqp.ui.MainActivity;

/**
 * @description: (下载进度弹框处理)
 **/

public class DownProgressDialogUtil {
    /**
     * Rebuilt by initDialog on each attempt; the timeout runnables read this field when they fire,
     * so they act on the newest dialog.
     */
    private Dialog progressDialog;

    private DownProgress progressView;

    private TextView sizeText;

    /**
     * Trackers keyed by download URL, so a repeat request for the same URL reuses its AdTracker;
     * cleared when progress reaches 100 while the dialog is showing.
     */
    public Map<String, AdTracker> downloadTasks = new HashMap<>();
    /**
     * Last tracker created by downloadApk, whose URL showBadNetworkDialog uses to delete the
     * partial file; it is not updated when an existing tracker is reused.
     */
    public AdTracker currentTask = new AdTracker();

    /**
     * URL of the current attempt, written by each path, by the background lookups and by
     * showDownloadProgressBar before a permission request; the retry button passes its value as it
     * is at click time.
     */
    private String downloadUrl;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object; every post-lookup UI step and every timeout runs there.
     */
    Handler handler = new Handler();
    private Runnable timeoutRunnable;

    /**
     * Percent from the previous positive setDialogProgress call, compared by the 6 s stall check
     * with the percent it was armed with.
     */
    private int lastProgress;
    /**
     * Reset to 0 by startTimeout; the 15 s check fires only if every update since then was 0.
     */
    private int currentProcess;//当前进度
    /**
     * Told whether a background lookup produced a download URL, before the download starts.
     */
    OnResultListener resultListener;
    private TextView bottomHint;
    private TextView messageText;
    /**
     * Created on first need and then reused, so its click handlers keep the Context from that
     * first call.
     */
    private Dialog badNetDialog;

    /**
     * Static mode flags shared by all instances; they choose the path in showDownloadProgressBar
     * and in the retry button, and resetFlags clears them when the user declines a retry or
     * progress reaches 100.
     */
    public static boolean isMultiPayMode;
    public static boolean isPayBackend;
    public static boolean isCustomized;

    private void resetFlags() {
        isCustomized = false;
        isMultiPayMode = false;
        isPayBackend = false;
    }

    /**
     * Arms a 15 s check that treats a still-zero currentProcess as a start that never began,
     * dismissing the progress dialog and showing the retry dialog; any earlier pending check is
     * removed first so only one runs.
     */
    private void startTimeout(final Context context) {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        currentProcess = 0;
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "run: currentProcess = " + currentProcess);
                if (currentProcess == 0 && progressDialog != null) {
                    //progress值没有改变,判定为下载卡顿
                    progressDialog.dismiss();
                    showBadNetworkDialog(context);
                }
            }
        };
        handler.postDelayed(timeoutRunnable, 15000);
    }

    FinishCallback finishCallback = null;


    /**
     * Plain path: the given URL is used only when the stored ext_app_info enabled value is 1, so
     * with enabled 0 even a non-empty URL takes the lookup branch.
     */
    private void toDownload(final Context context, String downloadUrlCache) {

        Log.d("DownProgressDialogUtil", "toDownload: " + downloadUrlCache);
        initDialog(context);

        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        boolean enabled = PrefsUtil.getSpInt(context, "ext_app_info", "enabled", -1) == 1;
        this.downloadUrl = enabled ? downloadUrlCache : null;

        // Showing the dialog and arming the timeout before the lookup means a lookup that hangs
        // still ends in the retry dialog.
        if (TextUtils.isEmpty(downloadUrl)) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTimeout(context);

            ThreadPoolUtil.executeIo(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");
                    // Runs on an IO thread; the result is handed to the handler thread before any
                    // dialog or listener is touched.
                    final boolean result = VersionManager.getInstance().checkCompatible(6000, 6000);
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: result = " + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultListener != null) {
                                resultListener.onResult(result);
                            }
                            if (result) {
                                // On success the URL is read from the ext_app_info path
                                // preference, and any tracker for it is removed so downloadApk
                                // starts a fresh one.
                                String downloadUrl = PrefsUtil.getSpString(context, "ext_app_info", "path", "");
                                DownProgressDialogUtil.this.downloadUrl = downloadUrl;
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    if (downloadTasks != null && downloadTasks.containsKey(downloadUrl)) {
                                        downloadTasks.remove(downloadUrl);
                                    }
                                    downloadApk(context, downloadUrl);
                                    return;
                                }
                            }
                            // Lookup failed or gave an empty path, so the progress dialog is
                            // swapped for the retry dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showBadNetworkDialog(context);
                        }
                    });
                }
            });

        } else {
            // A true result from downloadApk is taken as the APK already being present, so the
            // dialog is shown and the timer armed only on false.
            boolean apkExits = downloadApk(context, this.downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimeout(context);
            }

        }
    }

    /**
     * Inflates download_dialog in the pop_custom_dialog_theme style and binds the bar, size text,
     * hint and message views by resource name; every path calls it first, so each attempt gets a
     * new dialog.
     */
    private void initDialog(Context context) {
        int themeId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        progressDialog = new Dialog(context, themeId);
        View layout = ResourceUtil.inflateLayout(context, "download_dialog");
        progressDialog.setContentView(layout);

        progressView = (DownProgress) layout.findViewById(context.getResources().getIdentifier("downPrg", "id", context.getPackageName()));
        progressView.init();
        progressView.setBgBlueDrawable(context);
        sizeText = (TextView) layout.findViewById(context.getResources().getIdentifier("down_text", "id", context.getPackageName()));
        bottomHint = layout.findViewById(ResourceUtil.getViewId(context, "bottom_hint"));
        messageText = layout.findViewById(ResourceUtil.getViewId(context, "tv_message"));
    }

    /**
     * Multi-pay path: a background lookup runs when the URL is empty or isPayBackend is set, even
     * if a URL was given.
     */
    private void toDownloadMultiPay(final Context context, final String downloadUrlCache) {
        Log.d("DownProgressDialogUtil", "toDownloadMultiPay: " + downloadUrlCache);
        initDialog(context);

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        this.downloadUrl = downloadUrlCache;

        if (TextUtils.isEmpty(downloadUrl) || isPayBackend) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTimeout(context);

            ThreadPoolUtil.executeIo(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");
                    VersionManager versionManager = VersionManager.getInstance();
                    versionManager.init(context);
                    String durlTmp = null;
                    // With isPayBackend, VersionManager turns the given URL into a download URL;
                    // otherwise the URL comes from the pay result read after querying the
                    // multi-pay order, and stays null if that result or its URL is missing.
                    if (isPayBackend) {
                        durlTmp = versionManager.fetchAppVersion(downloadUrlCache);
                    } else {
                        versionManager.queryMultiPayOrder(true);
                        PayResultInfo payResultInfo = PayInfoHelper.getPayResultInfo(context);
                        if (payResultInfo != null && !TextUtils.isEmpty(payResultInfo.getDownloadUrl())) {
                            durlTmp = payResultInfo.getDownloadUrl();
                        }
                        Log.d("DownProgressDialogUtil", "toDownloadMultiPay run: durlTmp=" + durlTmp);
                    }

                    // Written on the IO thread and read by the posted Runnable on the handler
                    // thread.
                    DownProgressDialogUtil.this.downloadUrl = durlTmp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The resolved URL is used only while isMultiPayMode is still set;
                            // otherwise, or with no URL, the retry dialog appears. Both multi-pay
                            // flags are cleared once the download starts, so a later request takes
                            // the plain path.
                            if (isMultiPayMode) {
                                if (resultListener != null) {
                                    resultListener.onResult(!TextUtils.isEmpty(downloadUrl));
                                }
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    if (downloadTasks != null) {
                                        downloadTasks.remove(downloadUrl);
                                    }
                                    downloadApk(context, downloadUrl);
                                    isMultiPayMode = false;
                                    isPayBackend = false;
                                    return;
                                }
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showBadNetworkDialog(context);
                        }
                    });
                }
            });

        } else {
            boolean apkExits = downloadApk(context, this.downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimeout(context);
            }

        }
    }

    /**
     * Checks for a customized APK in the background, then reads its URL from the firstStart
     * customized_apk_url preference on the handler thread; an empty value leads to the retry
     * dialog, and a URL clears isCustomized after starting.
     */
    private void downloadCustomizedApk(final Context context) {
        ThreadPoolUtil.executeIo(new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(context);
                versionManager.checkCustomizedApk();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String durl = PrefsUtil.getSpString(context, "firstStart", "customized_apk_url", "");
                        if (resultListener != null) {
                            resultListener.onResult(!TextUtils.isEmpty(durl));
                        }
                        Log.d("DownProgressDialogUtil", "toDownloadMultiPay run: durl=" + durl);
                        DownProgressDialogUtil.this.downloadUrl = durl;
                        if (!TextUtils.isEmpty(durl)) {
                            if (downloadTasks != null && downloadTasks.containsKey(durl)) {
                                downloadTasks.remove(durl);
                            }
                            downloadApk(context, durl);
                            isCustomized = false;
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showBadNetworkDialog(context);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts or resumes the download through an AdTracker and returns checkAndDownload's result,
     * or false if anything throws; a new tracker becomes currentTask and, when it reports finish,
     * rearms the 15 s timeout.
     */
    private boolean downloadApk(final Context context, String url) {
        try {
            if (downloadTasks.containsKey(url)) {
                return downloadTasks.get(url).checkAndDownload(false);
            } else {
                currentTask = new AdTracker(context);
                currentTask.setUrl(url);
                downloadTasks.put(url, currentTask);
                currentTask.finishListener = new AdTracker.OnFinishListener() {

                    @Override
                    public void onFinish() {
                        Log.d("DownProgressDialogUtil", "finish: ");
                        startTimeout(context);
                    }
                };
                return currentTask.checkAndDownload(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 自定义下载
     *
     * @param context
     * @param downloadUrlCache
     */
    private void toDownloadCustomized(final Context context, String downloadUrlCache) {
        // Customized path: with no URL the lookup is left to downloadCustomizedApk; with a URL it
        // behaves like the other paths.
        Log.d("DownProgressDialogUtil", "toDownloadMultiPay: " + downloadUrlCache);
        initDialog(context);

        //区别与普通下载,没有大小信息
        sizeText.setVisibility(View.GONE);
        bottomHint.setVisibility(View.GONE);
        messageText.setText(ResourceUtil.getString(context, "downloading"));

        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        this.downloadUrl = downloadUrlCache;
        if (TextUtils.isEmpty(downloadUrl)) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTimeout(context);
            downloadCustomizedApk(context);

        } else {
            boolean apkExits = downloadApk(context, this.downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimeout(context);
            }

        }
    }

    /**
     * Receives true when a background lookup produced a download URL and false when it did not.
     */
    public interface OnResultListener {
        void onResult(boolean result);
    }

    /**
     * Deletes the partial file of currentTask, then shows the retry dialog and removes the pending
     * timeout so it cannot fire while the dialog is up.
     */
    public void showBadNetworkDialog(final Context context) {

        Log.d("DownProgressDialogUtil", "showDialogForTryInBadNetWork: ");

        //delete the bad file
        try {
            currentTask.canceled = false;
            String downloadUrl = currentTask.getDownloadUrl();
            // The file name is the URL text after the last slash, for example a/b/app.apk gives
            // app.apk under AdTracker.getSavePath; errors such as a null URL are caught so the
            // dialog still appears.
            String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            String targetPath = AdTracker.getSavePath(context) + File.separator + apkName;

            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String content = ResourceUtil.getString(context, "network_bad");
        String cancel = ResourceUtil.getString(context, "exit_dialog_no");
        String confirm = ResourceUtil.getString(context, "retry_download");

        if (badNetDialog == null) {
            badNetDialog = ConfirmDialogHelper.createNoticeDialogWithCheck(context, "", true, true, content, false, cancel, confirm,
                    new ConfirmDialogHelper.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Declining the retry sends later requests down the plain path.
                            resetFlags();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (isMultiPayMode) {
                                toDownloadMultiPay(context, downloadUrl);
                            } else if (isCustomized) {
                                toDownloadCustomized(context, downloadUrl);
                            } else {
                                toDownload(context, downloadUrl);
                            }
                        }
                    }, false, null);
        }
        if (badNetDialog != null && !badNetDialog.isShowing()) {
            badNetDialog.setCanceledOnTouchOutside(false);
            badNetDialog.show();
            if (timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    }

    /**
     * Shows bytes done over total, moves the bar and replaces any pending timeout with a 6 s stall
     * check; the total is the ext_app_info size preference in bytes and must parse as a float.
     */
    public void setDialogProgress(final Context context, final int progressPercent) {
        Log.d("DownProgressDialogUtil", "setDialogProgress--progressPercent=" + progressPercent);
        String size = PrefsUtil.getSpString(context, "ext_app_info", "size", "0");
        float sizef = Float.parseFloat(size);
        Log.d("DownProgressDialogUtil", "size=" + size);

        String precessri;
        // Example: size 20971520 at 50 gives 10485760, at least 1024*1024, so it prints 10.0MB and
        // the label reads 10.0MB/20.0MB; 500 bytes print 500B and 2048 print 2KB.
        float processI = (progressPercent * sizef) / 100f;
        String sizeText = String.format("%.1f", sizef / (1024f * 1024)) + "MB";
        if (processI < 1024) {
            precessri = String.format("%.0f", processI) + "B";
        } else if (processI >= 1024 && processI < 1024 * 1024) {
            processI = processI / 1024;
            precessri = String.format("%.0f", processI) + "KB";
        } else {
            processI = processI / (1024 * 1024);
            precessri = String.format("%.1f", processI) + "MB";
        }

        progressView.setProgress(100, progressPercent);
        currentProcess = progressPercent;

        // Only a positive percent rearms the stall check, so a zero update leaves the 15 s check
        // in place.
        if (progressPercent > 0) {
            if (timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // The captured percent equals lastProgress only if no later update arrived.
                    // Example: an update at 40 sets lastProgress to 40, and with no update in 6 s
                    // both are 40, so the retry dialog appears; at 100 it does nothing.
                    if (lastProgress > 0 && lastProgress != 100 && progressPercent == lastProgress && progressDialog != null) {
                        //progress值没有改变,判定为下载卡顿
                        progressDialog.dismiss();
                        showBadNetworkDialog(context);
                    }
                }
            };
            Log.d("DownProgressDialogUtil", "setDialogProgress: postDelay 6000");
            handler.postDelayed(timeoutRunnable, 6000);
            lastProgress = progressPercent;
        }

        // this.sizeText is the TextView; the local sizeText holds the formatted total.
        this.sizeText.setText(precessri + "/" + sizeText);
        // Flags reset and firstRun is set even if the dialog is gone; the callback, timer removal,
        // dismissal and clearing of trackers run only while it is showing.
        if (progressPercent >= 100) {
            MainActivity.firstRun = true;
            resetFlags();
            if (progressDialog != null && progressDialog.isShowing()) {
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
                if (timeoutRunnable != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }
                progressDialog.dismiss();
                downloadTasks.clear();
            }
        }

    }

    /**
     * On API 23 and above with a target of 23 or more, a missing storage permission is requested
     * through the Context, which must be an Activity, and the URL is kept in downloadUrl instead
     * of starting.
     */
    public void showDownloadProgressBar(final Context context, String url) {

        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
            boolean hasPermission = GlobalConfig.hasStoragePermission(context);
            Log.d("DownProgressDialogUtil", "showDownloadProgressBar: sdPermission=" + hasPermission);
            if (!hasPermission) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions((Activity) context, permissions, PermissionRequester.requestCode);
                downloadUrl = url;
                return;
            }
        }

        // With both flags set, the multi-pay path runs.
        if (isMultiPayMode) {
            toDownloadMultiPay(context, url);
        } else if (isCustomized) {
            toDownloadCustomized(context, url);
        } else {
            toDownload(context, url);
        }
    }

    /**
     * Called once progress reaches 100 while the progress dialog is showing, before it is
     * dismissed.
     */
    public interface FinishCallback {
        void onFinish();
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }
}
