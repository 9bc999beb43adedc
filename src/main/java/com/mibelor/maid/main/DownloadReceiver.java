package com.mibelor.maid.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;

import java.io.File;

/**
 * DownloadManager events of the self-update APK (the download whose id PrefsStore keeps as
 * "downloadId"): when it completes and its MD5 matches the stored "MD5", the installer is opened;
 * a tap on the download notification opens the downloads list.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(downloads);
            } catch (Exception e) {
                Log.e("DownloadReceiver", "view downloads: " + e);
            }
            return;
        }
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        PrefsStore store = PrefsStore.getInstance(context);
        if (id == -1L || id != store.getLong("downloadId", -1L)) {
            return;
        }
        Uri uri = ApkUpdateUtils.getDownloadedUri(context, id);
        if (uri == null || uri.getPath() == null) {
            return;
        }
        String md5 = ApkInfoHelper.getInstance().getFileMd5(uri.getPath());
        if (md5 != null && md5.equals(store.getString("MD5", "MD5"))) {
            ApkUpdateUtils.startInstall(context, new File(uri.getPath()));
        } else {
            Log.d("DownloadReceiver", "downloaded file does not match, md5 = " + md5);
        }
    }
}
