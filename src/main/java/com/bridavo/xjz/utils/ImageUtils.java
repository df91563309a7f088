/*
 * Downloads an image URL into the public Pictures directory on a new background thread, then asks
 * the media scanner to index the file so gallery apps can list it.
 */
package com.bridavo.xjz.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.bridavo.xjz.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    /**
     * 在子线程下载图片到系统相册目录（Pictures），完成后通知媒体库扫描。
     * 调用前须已获得 WRITE_EXTERNAL_STORAGE 权限。
     */
    public static void saveImageFromUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // The return value is ignored; if the directory cannot be made, opening the
                    // output stream throws and the catch logs it.
                    dir.mkdirs();
                    // A millisecond timestamp keeps successive saves from overwriting each other;
                    // the .jpg extension is used whatever the image format.
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{file.getAbsolutePath()}, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
