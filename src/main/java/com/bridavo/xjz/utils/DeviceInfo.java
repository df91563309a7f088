/*
 * Static helpers that read device and app details through the application context: the Android id,
 * the version name, the model, the screen size in pixels, and dp-to-pixel conversion.
 */
package com.bridavo.xjz.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bridavo.xjz.MyApplication;

/**
 * 设备与应用信息，context 取自 MyApplication
 */
public class DeviceInfo {

    /**
     * 设备标识（ANDROID_ID），不需要电话权限
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(MyApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 应用版本名，取不到时返回 ""
     */
    public static String getVersionName() {
        Context context = MyApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 屏幕宽高（像素）：[0] 宽，[1] 高
     */
    public static int[] getScreenSize() {
        DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
        // Pixel sizes come from the current display metrics, so width and height swap when the
        // orientation changes.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dp2px(float dp) {
        float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }
}
