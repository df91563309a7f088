/*
 * Keeps one process-wide list of activities that callers register through addActivity, so that
 * exitApp can finish each of them in registration order and then empty the list.
 */
package com.bridavo.xjz;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的 Activity，exitApp 时全部 finish，用户即离开应用
 */
public class AppActivityManager {

    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    private static AppActivityManager instance;
    private List<Activity> activities = new ArrayList<>();

    /**
     * synchronized so two threads calling at once cannot each create their own instance.
     */
    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * finish 所有记录的 Activity 并清空记录
     */
    public void exitApp(Context context) {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
