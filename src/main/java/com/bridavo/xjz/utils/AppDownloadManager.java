/*
 * Downloads an APK with the system DownloadManager and installs it when the download finishes.
 * startDownload enqueues the request and stores the returned id. registerObservers then watches
 * that one download's row, passing progress to the listener through updateProgress. It also
 * listens for the completion broadcast, which calls installApk only when the id matches. Because
 * the observer URI is built from downloadId, registerObservers must be called after startDownload.
 */
package com.bridavo.xjz.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

/**
 * 用系统 DownloadManager 下载安装包：ContentObserver 监听该下载记录的进度，
 * 下载完成的广播到达后安装。registerObservers / unregisterObservers 须成对调用。
 */
public class AppDownloadManager {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private Activity activity;
    private DownloadManager downloadManager;
    /**
     * Set by startDownload and zero until then; both the observer URI and the completion check use
     * it.
     */
    private long downloadId;
    private ProgressListener progressListener;
    /**
     * Created once in the constructor, so unregisterObservers removes the same instances that were
     * registered.
     */
    private DownloadChangeObserver downloadObserver;
    private DownloadReceiver downloadReceiver;

    public AppDownloadManager(Activity activity) {
        this.activity = activity;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // new Handler() binds to the constructing thread's looper, so that thread needs a looper;
        // onChange is delivered on that thread.
        downloadObserver = new DownloadChangeObserver(new Handler());
        downloadReceiver = new DownloadReceiver();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 开始下载，通知栏显示 title 和 description，文件存到应用外部存储的 Download 目录
     */
    public void startDownload(String url, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Always the same file name, xjz.apk, under the app's external Downloads directory.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "xjz.apk");
        downloadId = downloadManager.enqueue(request);
    }

    public void registerObservers() {
        activity.getContentResolver().registerContentObserver(
                ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), downloadId),
                false, downloadObserver);
        // Receives every download-complete broadcast; DownloadReceiver filters them by id.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterObservers() {
        activity.getContentResolver().unregisterContentObserver(downloadObserver);
        activity.unregisterReceiver(downloadReceiver);
    }

    private void updateProgress() {
        // A null cursor, a missing row or no listener means no progress is reported.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst() && progressListener != null) {
                int current = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Example: after 5242880 of 10485760 bytes, the listener gets onProgress(5242880,
                // 10485760), which is half of the file.
                progressListener.onProgress(current, total);
            }
            cursor.close();
        }
    }

    /**
     * 7.0 起用 DownloadManager 给出的 content 地址，之前用下载文件的 file 地址
     */
    private void installApk() {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // DownloadManager returns null for a download that did not succeed, which the check
            // below turns into no install.
            uri = downloadManager.getUriForDownloadedFile(downloadId);
        } else {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (localUri != null) uri = Uri.parse(localUri);
                }
                cursor.close();
            }
        }
        // 下载失败时没有文件，不安装
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK starts the installer in its own task; GRANT_READ_URI_PERMISSION lets the
        // installer open the content URI used on 7.0 and later.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private class DownloadChangeObserver extends ContentObserver {

        DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change to the watched row re-queries it and reports the latest byte counts.
            updateProgress();
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With -1 as the default, an intent that has no id extra never matches a download
            // started here.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                installApk();
            }
        }
    }

    public interface ProgressListener {
        /**
         * @param current 已下载字节数
         * @param total   总字节数，未知时为 -1
         */
        void onProgress(int current, int total);
    }
}
