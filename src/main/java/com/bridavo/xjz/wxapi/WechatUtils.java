/*
 * Holds the WeChat app id passed to the SDK. It checks for WeChat by asking the package manager
 * for WeChat's package, and treats NameNotFoundException as not installed.
 */
package com.bridavo.xjz.wxapi;

import android.content.pm.PackageManager;

import com.bridavo.xjz.MyApplication;

public class WechatUtils {

    /**
     * 微信开放平台的 AppID（占位，发布前替换）
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 手机上是否装了微信（包名 com.tencent.mm）
     */
    public static boolean isWechatInstalled() {
        try {
            MyApplication.getContext().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
