/*
 * Login screen that clears the stored user data when it is created, then asks the WeChat app for
 * user-info authorization when the login button is tapped. The agreement link opens the web view
 * with the agreement URL and title. The activity registers itself with AppActivityManager and
 * registers the app id with the WeChat API before any request can be sent.
 */
package com.bridavo.xjz.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.ToastUtils;
import com.bridavo.xjz.wxapi.WechatUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录界面：进入时清空已存的用户数据，点登录向微信请求授权，授权结果回到 WXEntryActivity。
 */
public class WeChatloginActivity extends AppActivity implements View.OnClickListener {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_login);
        AppActivityManager.getInstance().addActivity(this);
        setPageName("微信登录界面");
        // 从退出登录或首次进入都从清空的用户数据开始
        UserPrefs.clearUserData();
        // The API object is registered with APP_ID here in onCreate; onClick relies on this having
        // already run before it calls sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, WechatUtils.APP_ID, false);
        wxApi.registerApp(WechatUtils.APP_ID);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.text_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://微信登录
                // Without WeChat installed the request is never sent; a toast is shown instead.
                if (!WechatUtils.isWechatInstalled()) {
                    ToastUtils.show("请先安装微信！");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // state is returned with the authorization response, so the receiving side can
                // match the response to this request.
                req.state = "xjz_wechat_login";
                // Returns immediately; the authorization result is delivered outside this
                // activity.
                wxApi.sendReq(req);
                break;
            case R.id.text_agreement://用户协议
                startActivity(new Intent(this, BaseWebViewActivity.class)
                        .putExtra("url", UrlConfig.AGREEMENT_URL)
                        .putExtra("title", "用户协议"));
                break;
        }
    }
}
