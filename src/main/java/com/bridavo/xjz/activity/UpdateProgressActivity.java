/*
 * Runs an app-update download and shows its progress. The intent extra "address" goes to
 * AppDownloadManager together with notification texts. A progress listener then turns byte counts
 * into a percentage and a megabyte total for the labels. Back presses are swallowed so the screen
 * stays up, and the downloader's observers are registered in onResume and removed in onPause.
 */
package com.bridavo.xjz.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.utils.AppDownloadManager;
import com.bridavo.xjz.utils.NumberUtils;

public class UpdateProgressActivity extends AppActivity {

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView totalText;
    /**
     * progress and totalSize are written by the listener and read by the Runnable it posts to the
     * UI thread.
     */
    private int progress;

    private AppDownloadManager downloader;
    private double totalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_progress2);
        String address = getIntent().getStringExtra("address");
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.tv_progress);
        totalText = findViewById(R.id.tv_total);
        downloader = new AppDownloadManager(this);
        startDownload(address);
        //添加activity管理类
        AppActivityManager.getInstance().addActivity(this);
        //设置友盟页面统计
        setPageName("下载更新");
    }

    private void startDownload(String address) {
        String tickerText = "瓜子转";
        String notificationTitle = "正在下载";
        downloader.startDownload(address, tickerText, notificationTitle);
        downloader.setProgressListener(new AppDownloadManager.ProgressListener() {
            @Override
            public void onProgress(int current, int total) {

                // The float cast avoids integer division, which would give 0 until the download is
                // done. For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25.
                progress = (int) ((float) current / total * 100);
                progressBar.setProgress(progress);
                // The labels are updated only when the total is known and positive.
                if (total > 0) {

                    // Divides by 1,000,000, so 12,345,678 bytes becomes 12.345678 before
                    // roundDouble with one decimal.
                    totalSize = NumberUtils.roundDouble(((double)total/1000000),1);

                    // The text views are set through runOnUiThread, so the listener may be called
                    // off the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            totalText.setText(totalSize + "M");
                            progressText.setText(progress+"%");
                        }
                    });
                }
            }
        });
    }

    /**
     * The empty body consumes the back key so the download screen cannot be left that way.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers follow the foreground: they are registered here and removed in onPause.
        if (downloader != null) {
            downloader.registerObservers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (downloader != null) {
            downloader.unregisterObservers();
        }
    }
}
