/*
 * Splash screen that runs a three-second countdown, shows the remaining seconds on a skip label,
 * and then opens either the login screen or the main screen depending on whether a user id is
 * stored. Tapping the label ends the countdown early by going through the same onFinish path as a
 * natural finish. When a user id is stored, onCreate also sends a startup statistics record built
 * from the device model, version name and device id. onDestroy cancels the timer so its callbacks
 * stop once the activity is torn down.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.login.WeChatloginActivity;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.DeviceInfo;
import com.bridavo.xjz.utils.StringUtils;

public class OpenActivity extends AppActivity implements View.OnClickListener {
    private TextView skipText;
    private SplashCountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open);
        skipText = findViewById(R.id.text_run);
        skipText.setOnClickListener(this);
        // 3000 ms in total, ticking every 10 ms so the label keeps up with the remaining time.
        countDownTimer = new SplashCountDownTimer(3000, 10);
        countDownTimer.start();
        String deviceId = DeviceInfo.getDeviceId();
        String versionName = DeviceInfo.getVersionName();
        if (!StringUtils.isEmpty(UserPrefs.getUid())) {
            Behavior_user user = new Behavior_user();
            // Sent only for a logged-in user; the model, version name and device id are joined
            // into one message string.
            user.statistics_user("app启动" +DeviceInfo.getDeviceModel()+"Android版本号：" + versionName + deviceId + "登录", 58);
        }


        setPageName("启动界面");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_run:
                // Skipping cancels the timer and navigates at once; a tap on a finishing splash
                // (a second tap, or one after the countdown) does not navigate a second time.
                if (!isFinishing()) {
                    countDownTimer.cancel();
                    // cancel does not invoke onFinish, so it is called directly here to navigate
                    // at once.
                    countDownTimer.onFinish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //启动倒计时时间
    class SplashCountDownTimer extends CountDownTimer {

        /**
         * @param millisUntilFinished 倒数的时间长
         * @param countDownInterval   向下倒计的时间间隔
         */
        public SplashCountDownTimer(long millisUntilFinished, long countDownInterval) {
            super(millisUntilFinished, countDownInterval);
        }

        //在倒数的时候
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 2450 ms left this gives 2, and the +1 below shows
            // 3, so the label counts 3, 2, 1 rather than 2, 1, 0.
            long auto_jump = millisUntilFinished / 1000L;
            skipText.setText("跳过" + (auto_jump + 1));
            Log.i("tag", "aa");
        }

        //倒数结束
        @Override
        public void onFinish() {
            // Reached both when the countdown runs out and from the skip tap in onClick.
            navigateNext();
        }
    }

    /**
     * 判断是否进入登陆界面或者主界面
     */
    private void navigateNext() {
        // An empty stored uid means no logged-in user, so the login screen opens instead of the
        // main screen.
        if (StringUtils.isEmpty(UserPrefs.getUid())) {
            Intent intent = new Intent(this, WeChatloginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // Removes the splash from the back stack, so Back on the next screen does not return here.
        finish();
    }
}
