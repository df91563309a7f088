/*
 * Shows the settings screen with a back arrow, the installed app version, a link that opens the
 * user agreement in a web view, and a sign-out action. Clicks from all three go to the one onClick
 * switch, keyed on view id. Sign-out reports the event to analytics and the behaviour tracker,
 * opens the WeChat login screen, posts a "finish" EventBean on the default EventBus, and then
 * closes this screen.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.login.WeChatloginActivity;
import com.bridavo.xjz.prefs.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
       //添加activity管理类
        AppActivityManager.getInstance().addActivity(this);
        //设置友盟页面统计
        setPageName("应用设置界面");
        setTitle("应用设置");
        // onClick handles the back arrow under the id ll_tbr_left, the same id its switch checks.
        setLeftListener(R.drawable.ic_black_arrow, this);
        findViewById(R.id.text_out).setOnClickListener(this);
        TextView text_version_name = findViewById(R.id.text_version_name);
        // getAppVersionName returns an empty string when the package lookup fails, so the label
        // then shows only the prefix.
        text_version_name.setText("版本："+ getAppVersionName());
        findViewById(R.id.relative1).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tbr_left://返回
                finish();
                break;
            case R.id.relative1://用户协议
                startActivity(
                        new Intent(SettingActivity.this, BaseWebViewActivity.class)
                                .putExtra("url",
                                        "http://agreement.example/yisi/APPxieyi.htm")
                                .putExtra("title", "用户协议"));
                break;
            case R.id.text_out://退出
                // The current uid goes along as an attribute of the click_out_login analytics
                // event.
                Map<String, Object> map = new HashMap<>();
                map.put("userid", UserPrefs.getUid());
                MobclickAgent.onEventObject(SettingActivity.this, "click_out_login", map);
                new Behavior_user().statistics_user("退出登录", 57);
                MobclickAgent.onProfileSignOff();
                // The login screen starts before the finish event is posted and this activity
                // closes, so a screen stays on top after the logout broadcast.
                startActivity(new Intent(this, WeChatloginActivity.class));
                EventBean eventBean=new EventBean("finish");
                EventBus.getDefault().post(eventBean);
                finish();
                break;
        }
    }
    /**
     * Reads versionName for the app's own package through the application context, so no activity
     * instance is needed. On NameNotFoundException the stack trace is printed and "" is returned.
     */
    public static String getAppVersionName(){

        PackageManager manager = MyApplication.getContext().getPackageManager();

        String name="";

        try {

            PackageInfo info = manager.getPackageInfo(MyApplication.getContext().getPackageName(), 0);

            name =   info.versionName;

            // versionCode is only printed to stdout next to the name. It is not returned.
            int versionCode=   info.versionCode;
            System.out.println(versionCode+" "+name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return  name;

    }
}
