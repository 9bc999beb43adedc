package com.mibelor.maid.main;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Self-update downloads through the system DownloadManager, saved in the public Download folder.
 */
public class DownloadHelper {
    private static DownloadHelper instance;
    private final Context context;
    private final DownloadManager downloadManager;

    private DownloadHelper(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /** Starts the download and returns its id. */
    public long enqueue(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String fileName = uri.getLastPathSegment();
        if (fileName == null || fileName.length() == 0) {
            fileName = context.getPackageName() + ".apk";
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(ResourceUtil.getString(context, "app_name"));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = downloadManager.enqueue(request);
        Log.d("DownloadHelper", "enqueue " + url + " id = " + id);
        return id;
    }

    /** A DownloadManager.STATUS_* value, or -1 when the id is unknown. */
    public int getStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        int status = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        return status;
    }
}
