/*
 * Runs an APK download through a background service, shows its progress dialog and watches for
 * stalls. startDownload stores the URL and calls checkAndDownload, which either finds a complete
 * archive already in the download directory (and broadcasts 100% progress) or starts the download
 * service with an action intent; in each branch the finish listener arms a 15-second watchdog.
 * updateProgress receives percentages, redraws the bar and size text, and re-arms a 6-second stall
 * timer. When a timer fires with no progress, the progress dialog is replaced by a retry/cancel
 * dialog whose retry calls startDownload again. setTotalSize must be called before updateProgress.
 */
package com.galtenor.kxqp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.ui.DownProgress;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkDownloadManager {
    /**
     * Replaced on every tryStartDownload call; checkAndDownload calls it in each of its branches,
     * so each attempt ends by arming the 15 s watchdog.
     */
    public FinishListener finishListener;
    /**
     * Latest percentage passed to updateProgress. startTimeoutCheck resets it to 0, and the 15 s
     * task only acts if it is still 0 when it runs.
     */
    private int currentProgress;
    /**
     * The single pending timer task, either the 15 s watchdog or the 6 s stall check. Every place
     * that posts or cancels one first removes the previous task, so at most one is queued on the
     * handler.
     */
    private Runnable timeoutTask;
    private Dialog confirmDialog;
    private Dialog progressDialog;
    private TextView progressText;
    private DownProgress progressBar;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the timers and
     * the dialog calls they make run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Progress recorded when the 6 s stall task was posted. Any later positive update removes that
     * task, so when it does run, the captured progress normally still equals this value.
     */
    private int lastProgress;
    /**
     * Kept so the retry button of the confirm dialog can restart the same download.
     */
    private String downloadUrl;

    /**
     * Raw size string given to setTotalSize; updateProgress parses it as a byte count.
     */
    private String getTotalSize() {
        return totalSize;
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * 下载dialog取消的监听
     */
    CancelListener cancelListener = null;
    /**
     * Total APK size in bytes as a decimal string, for example "10485760". It stays null until
     * setTotalSize is called, and parsing null or non-numeric text in updateProgress throws.
     */
    private String totalSize;

    /**
     * Uses the public Download folder when external storage is mounted, otherwise the app's
     * private data folder, and adds "apk" with no trailing separator, for example
     * ".../Download/apk". isApkDownloaded therefore adds File.separator before the file name.
     */
    public static String getDownloadDir(Context context) {
        String path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? (android.os.Environment.getExternalStorageDirectory().getPath() + "/"
                + Environment.DIRECTORY_DOWNLOADS + "/") : "/data/data/" + context.getPackageName() + "/";
        path = path + "apk";
        Log.v("path", "path:" + path + "");

        // The result of mkdirs is not checked, so the path is returned even if the directory could
        // not be created.
        if (!new File(path).exists()) {
            File apkDir = new File(path);
            apkDir.mkdirs();
        }
        return path;
    }

    /**
     * Arms the 15 s watchdog. It fires only if no positive progress arrives in that time, because
     * updateProgress removes this task as soon as it gets a value above 0.
     */
    private void startTimeoutCheck(Context context) {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        currentProgress = 0;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "run: currentProcess = " + currentProgress);
                if (currentProgress == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        // 点击重新下载 回开始下载
                        showConfirmDialog(context);
                    }
                }
            }
        };
        //超过15s中没进度说明下载有问题，需要重新下载
        handler.postDelayed(timeoutTask, 15000);
    }

    /**
     * Returns true only when the APK is already on disk. If checkAndDownload throws, the result is
     * false and startDownload shows the progress dialog anyway.
     */
    private boolean tryStartDownload(final Context context, String url) {
        try {
            finishListener = new FinishListener() {
                @Override
                public void onFinish() {
                    Log.d("DownProgressDialogUtil", "finish: ");
                    // startDownload also calls startTimeoutCheck when this returns false. The
                    // second call removes the task from the first, so only one watchdog stays
                    // queued.
                    startTimeoutCheck(context);
                }
            };
            return checkAndDownload(false, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a fresh dialog on every call, so each retry gets new views. Views are found by
     * resource name at runtime, so the layout must define "downPrg" and "down_text".
     */
    private void initProgressDialog(Context context) {
        int pop_custom_dialog_theme = ResourceUtil.getStyle(context, "pop_custom_dialog_theme");
        progressDialog = new Dialog(context, pop_custom_dialog_theme);
        View progressView = ResourceUtil.getLayout(context, "apk_download_dialog");
        progressDialog.setContentView(progressView);
        progressBar = (DownProgress) progressView.findViewById(context.getResources().getIdentifier("downPrg", "id"
                , context.getPackageName()));
        progressBar.hideLabel();
        progressBar.setBgBlueDrawable(context);
        progressText = (TextView) progressView.findViewById(context.getResources()
                .getIdentifier("down_text", "id", context.getPackageName()));
    }

    /**
     * Set when the service is started. It is cleared by showConfirmDialog and by isApkDownloaded
     * when it finds a valid file. While it is set, checkAndDownload only shows a toast and does
     * not start the service again.
     */
    private boolean isDownloading;

    public interface FinishListener {
        void onFinish();
    }

    public String getUrlPath() {
        return urlPath;
    }

    private String urlPath;

    /**
     * The confirm dialog is built once and then reused, so its button listeners keep the context
     * from the first call. Clearing isDownloading lets the retry start the service again.
     */
    public void showConfirmDialog(final Context context) {
        isDownloading = false;
        String content = ResourceUtil.getString(context, "network_bad");
        String leftText = ResourceUtil.getString(context, "exit_dialog_no");
        String rightText = ResourceUtil.getString(context, "retry_download");
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialogHelper.createNoticeDialogWithCheck(context,
                    "",
                    true, true, content, false, leftText, rightText,
                    new ConfirmDialogHelper.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                                if (cancelListener != null) {
                                    cancelListener.onCancel();
                                }
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            startDownload(context, downloadUrl);
                        }
                    }, false, null);
        }

        // Showing the dialog cancels any pending timer, so a stall already reported cannot trigger
        // the dialog a second time.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Worked example: size "10485760" at 25% gives 2621440 bytes downloaded, which is at least 1
     * MB, so the text reads "2.5MB/10.0MB". At 0% the downloaded part reads "0B".
     */
    public void updateProgress(final Context context, final int progress) {
        Log.d("DownProgressDialogUtil", "setDialogProgress--progressPercent=" + progress);
        String sizeStr = getTotalSize();
        final float size = Float.parseFloat(sizeStr);
        Log.d("DownProgressDialogUtil", "size=" + sizeStr);
        float downloadSize = progress * size / 100;
        float totalSize = size / (1024 * 1024);
        String finalSize = String.format("%.1f", totalSize) + "MB";

        String downloadSizeStr = "";
        // Below 1024 bytes the value is shown in whole bytes, below 1 MiB in whole KB, and above
        // that in MB with one decimal.
        if (downloadSize < 1024) {
            downloadSizeStr = String.format("%.0f", downloadSize) + "B";
        } else if (downloadSize >= 1024 && downloadSize < (1024 * 1024)) {
            downloadSizeStr = String.format("%.0f", downloadSize / 1024) + "KB";
        } else {
            downloadSizeStr = String.format("%.1f", downloadSize / (1024 * 1024)) + "MB";
        }

        progressBar.setProgress(100, progress);
        currentProgress = progress;
        // A report of 0 does not cancel anything, so a pending 15 s watchdog still fires if no
        // positive progress follows.
        if (progress > 0) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // 如果上次和这次进度一致，前者大于0且不等于100,显示确认dialog
                    if (lastProgress > 0 && lastProgress != 100) {
                        if (progress == lastProgress) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                // 点击重新下载 回开始下载
                                showConfirmDialog(context);
                            }
                        }
                    }
                }
            };

            Log.d("DownProgressDialogUtil", "setDialogProgress: postDelay 6000");
            //超过6s中没更新进度，认为下载卡死，自动弹出重新下载
            handler.postDelayed(timeoutTask, 6000);
            lastProgress = progress;
        }
        progressText.setText(downloadSizeStr + "/" + finalSize);
        // Completion is handled only while the dialog is showing. The cancel listener is notified
        // and the timer is removed before dismissal, so no stall check fires after the download
        // finishes.
        if (progress >= 100 && progressDialog != null && progressDialog.isShowing()) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            progressDialog.dismiss();
        }

    }

    /**
     * The progress dialog is built before the Activity check. If the context is not an Activity,
     * or the Activity is finishing, the method returns without starting anything.
     */
    public void startDownload(Context context, String url) {
        Log.d("DownProgressDialogUtil", "toDownload: " + url);
        initProgressDialog(context);
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) return;
        setUrlPath(url);
        downloadUrl = url;
        boolean result = tryStartDownload(context, url);
        // A false result means a download was started or is already running, so the dialog is
        // shown as non-cancelable and the 15 s watchdog is armed.
        if (!result) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTimeoutCheck(context);
        }
    }


    /**
     * 设置取消的监听
     *
     * @param cancelListener
     */
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Expects the byte count as a decimal string, because updateProgress parses it with
     * Float.parseFloat.
     */
    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Sends an action intent named after the package and restricted to this package with
     * setPackage. The file name is the last URL segment, passed through shortName, so
     * "…/files/game.apk" becomes "game.apk". It goes in the extras with the directory from
     * getDownloadDir and the full URL.
     */
    public void startDownloadService(String urlPath, Context context) {
        isDownloading = true;
        Intent i = new Intent(context.getPackageName() + ".action.dcomp");
        String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);// 获取的文件名字带后缀
        fileName = shortName(fileName);
        Log.d("DownProgressDialogUtil", "apkName = " + fileName);
        i.putExtra("filename", fileName);/*设置apk的名字*/
        i.putExtra("isShowUpatePrompt", false);
        i.putExtra("filepath", getDownloadDir(context));/*设置apk的存储路径*/
        i.putExtra("urlpath", urlPath);/*设置下载的路径*/
        i.putExtra("type", "apk");
        i.setPackage(context.getPackageName());
        context.startService(i);

        // The toast uses the "downloading" string resource for a long toast if it exists,
        // otherwise a built-in text for a short toast.
        int downloading = context.getResources().getIdentifier("downloading", "string",
                context.getPackageName());
        Toast downloadTip;
        if (downloading != 0) {
            downloadTip = Toast.makeText(context, downloading, Toast.LENGTH_LONG);
        } else {
            downloadTip = Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT);
        }
        downloadTip.show();
    }

    /**
     * Has three outcomes: an already downloaded APK returns true; a running download shows a toast
     * and returns false; otherwise the service is started and false is returned. Either value of
     * showWifiDownDialog leads to the same service start and listener call.
     */
    public boolean checkAndDownload(boolean showWifiDownDialog, Context context) {
        if (isApkDownloaded(getUrlPath(), context)) {
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return true;
        } else if (isDownloading) {
            int downloading = context.getResources().getIdentifier("downloading", "string", context.getPackageName());
            if (downloading != 0) {
                Toast.makeText(context, downloading, Toast.LENGTH_SHORT).show();
            }
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!showWifiDownDialog) {
                startDownloadService(getUrlPath(), context);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return false;
            } else {
                Log.d("DownProgressDialogUtil", "showDownDialog: isWifi");
                startDownloadService(getUrlPath(), context);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return false;
            }
        }
    }

    // Names over 50 characters are cut to 50, keeping the ".apk" ending that the progress receiver needs.
    private static String shortName(String fileName) {
        // Keeps 46 characters and adds the 4-character ".apk", giving 50. The same shortened name
        // is used by startDownloadService and isApkDownloaded, so both refer to the same file.
        if (fileName != null && fileName.length() > 50) {
            fileName = fileName.substring(0, 46) + ".apk";
        }
        return fileName;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public boolean installApk(Context context, String urlPath) {
        Log.d("DownProgressDialogUtil", "installApk: " + urlPath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(urlPath);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(installIntent);
            // After the installer opens, a broadcast carries the path without its last four
            // characters, so "/x/game.apk" becomes "/x/game". If startActivity throws, the method
            // returns false and no broadcast is sent.
            Intent silentInstall = new Intent(context.getPackageName() + ".iconPackage.requestInstall");
            silentInstall.putExtra("packageName", urlPath.substring(0, urlPath.length() - 4));
            context.sendBroadcast(silentInstall);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The file counts as downloaded only if it exists and opens as a zip archive, so a partly
     * written file fails the ZipFile check and returns false.
     */
    public boolean isApkDownloaded(String url, Context context) {
        String loadPoth = shortName(url.substring(url.lastIndexOf("/") + 1));
        String path = getDownloadDir(context) + File.separator + loadPoth;
        File file = new File(path);
        Log.v("DownProgressDialogUtil", path);
        if (file.exists()) {
            try {
                ZipFile zipFile = new ZipFile(path);
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // On success the method broadcasts a 100% progress event. The urlpath extra comes from
            // the urlPath field rather than the url argument; checkAndDownload passes
            // getUrlPath(), so the two match there.
            isDownloading = false;
            Intent intent = new Intent(context.getPackageName() + ".download.progress");
            intent.putExtra("progress", 100);
            intent.putExtra("urlpath", urlPath);
            intent.putExtra("filename", loadPoth);
            Log.e("DownProgressDialogUtil", "sendBroadcast(intent)--url="
                    + urlPath + ",  filename=" + loadPoth);
            context.sendBroadcast(intent);
            return true;
        } else {
            return false;
        }

    }
}
