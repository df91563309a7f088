/*
 * Application subclass that records itself in a static field, keeps the application context only
 * when running in the package's own process, and then starts xUtils, a LocationHelper, Bugly crash
 * reporting, the X5 WebView core, Umeng analytics and DefenseCrash, in that order. It also holds
 * process-wide state: an int flag and an in-memory string map. As the IExceptionHandler handed to
 * DefenseCrash it receives caught exceptions and prints their stack traces, while the safe-mode
 * and black-screen callbacks do nothing.
 */
package com.bridavo.xjz;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.tony.defenselib.DefenseCrash;
import com.android.tony.defenselib.handler.IExceptionHandler;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.bridavo.xjz.location.LocationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends MultiDexApplication implements IExceptionHandler {

    private static MyApplication instance;
    private static Context context;
    public LocationHelper locationService;

    /**
     * Starts at 1 and only changes through setTuoluoyi; it is not stored anywhere, so every new
     * process starts from 1 again.
     */
    private int flag = 1;
    public int getTuoluoyi() {
        return flag;
    }

    public void setTuoluoyi(int flag) {
        this.flag = flag;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A secondary process, whose name is the package name plus a suffix, fails this check, so
        // in that process getContext() keeps returning null.
        if (isOwnProcess()){
            setmContext(getApplicationContext());
        }
        x.Ext.init(this);
        locationService = new LocationHelper(getApplicationContext());

        // 初始化腾讯Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //webview配置
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

        //友盟初始化操作
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        //1. 通用页面设置
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        DefenseCrash.initialize();
        // install receives this instance as its IExceptionHandler, which is why the three
        // callbacks at the end of the class get DefenseCrash's events.
        DefenseCrash.install(MyApplication.this);
    }

    // 获取MyApplication实例，为空时新建
    public static MyApplication getInstance() {
        if (instance == null)
            instance = new MyApplication();
        return instance;
    }

    /**
     * Plain HashMap with no synchronisation; putData returns the value it replaced, or null for a
     * new key, and everything is lost when the process ends.
     */
    private Map<String, String> dataMap = new HashMap<>();
    public String putData(String key, String data) {
        return dataMap.put(key, data);
    }

    public String getData(String key) {
        return dataMap.get(key);
    }

    public static void setmContext(Context mContext) {
        MyApplication.context = mContext;
    }

    public static Context getContext(){
        return MyApplication.context;
    }

    /**
     * Returns true only when a running process has both this pid and a name equal to the package
     * name; a missing ActivityManager or process list gives false.
     */
    private boolean isOwnProcess() {
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            processes = am.getRunningAppProcesses();
        }
        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == myPid && packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first entry with the current pid and answers by that entry's name, so a pid
     * with no matching entry gives false.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return getApplicationInfo().packageName.equals(process.processName);
            }
        }
        return false;
    }

    @Override
    public void onEnterSafeMode() {

    }

    @Override
    public void onMayBeBlackScreen(Throwable e) {

    }

    @Override
    public void onCaughtException(Thread t, Throwable e, boolean debug) {
        e.printStackTrace();
    }
}
