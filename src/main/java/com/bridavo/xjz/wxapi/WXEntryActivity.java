/*
 * Receives WeChat's reply to a sign-in request and turns the authorisation code into an app
 * session. The SDK object built in onCreate dispatches the launching Intent, or a later one, to
 * onResp. A successful sign-in reply calls login, which posts the code to the server. Its Retrofit
 * callback then opens the ban screen, opens the main screen after saving the user, or simply
 * finishes. Every path ends in finish, so this activity never stays on screen.
 */
package com.bridavo.xjz.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.SealActivity;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.bean.LoginBean;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微信回调界面：拿到授权 code 后请求服务器登录，成功存下用户信息进入主界面，封禁账号进入封禁界面；
 * 失败或取消则关闭，回到登录界面。
 */
public class WXEntryActivity extends AppActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("微信登录回调界面");
        wxApi = WXAPIFactory.createWXAPI(this, WechatUtils.APP_ID, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so any later read sees the new reply rather than the one that
        // launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Both checks are needed: replies of other types arrive here as well, and a sign-in reply
        // with a non-zero errCode carries no usable code.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast relies on the type check above.
            login(((SendAuth.Resp) resp).code);
        } else {
            // 用户取消、拒绝或其他回调
            finish();
        }
    }

    /**
     * 用微信授权 code 登录
     */
    private void login(final String code) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        HttpHelper.getInstance().getApi().login(map).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                dismissLoading();
                // Any exception in this block ends in a silent finish with no toast. This includes
                // a null body, which Retrofit gives for a non-2xx reply, and a null content.
                try {
                    LoginBean loginBean = response.body();
                    // Only the status field inside the body decides success. For example, an HTTP
                    // 200 reply whose body has status 401 shows the server's message and closes
                    // the activity.
                    if (loginBean.getStatus() != 200) {
                        ToastUtils.show(loginBean.getMessage());
                        finish();
                        return;
                    }
                    LoginBean.ContentBean content = loginBean.getContent();
                    if (content.getIs_seal() == 1) {
                        // 封禁账号不存用户信息，只带上 userid 进入封禁界面
                        startActivity(new Intent(WXEntryActivity.this, SealActivity.class)
                                .putExtra("userid", content.getUid()));
                        finish();
                        return;
                    }
                    // User data is written only after both the status check and the ban check
                    // pass, so a failed or banned sign-in leaves whatever was stored before
                    // untouched.
                    UserPrefs.setUid(content.getUid());
                    UserPrefs.setToken(content.getToken());
                    UserPrefs.setNickname(content.getNickname());
                    UserPrefs.setAvatar(content.getAvatar());
                    UserPrefs.setWechatLoginCode(code);
                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                    // 新用户带上 is_new，主界面弹出新人红包
                    if (content.getIs_new() == 1) {
                        // The flag is sent as the string "1", so the receiver must read it with
                        // getStringExtra.
                        intent.putExtra("is_new", "1");
                    }
                    // 清掉下面的登录界面，返回键不再回到登录
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // Network and conversion failures end here. Both callbacks dismiss the loading
                // dialog before finishing, so it never outlives the activity.
                dismissLoading();
                ToastUtils.show("登录失败，请重试");
                finish();
            }
        });
    }
}
