/*
 * Presents a bottom sheet of share actions: a share-image page, send to a friend, post to moments,
 * and copy a link. onClick logs each tap and, for the first three entries, notifies the optional
 * OnShareListener with a code. It then performs the action and dismisses in every case. Friend,
 * moments and copy go through shareByType, which fetches a base URL, a check mode and an optional
 * domain from the server. The link is built in the callback, after the sheet is gone, and shares
 * go through the activity passed to the constructor.
 */
package com.bridavo.xjz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bridavo.xjz.R;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.share.ShareHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.ClipboardUtils;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;
import com.bridavo.xjz.wxapi.WechatUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private OnShareListener listener;

    /**
     * Codes passed to shareByType and compared in its callback to pick the target.
     */
    private final int typeWechat = 1;

    private final int typeMoments = 2;

    private final int typeCopyLink = 3;

    private String logoUrl = "http://assets.example/logo.png";

    private String shareTitle = "我玩瓜子转3天赚了100元，邀您一起来赚钱";
    private String shareDesc = "好消息！告诉你一个简单赚钱的app";

    /**
     * Computed once, when the dialog is constructed. In check mode 1 it is appended right after
     * the server URL.
     */
    private String shareParams = UrlConfig.DOWNLOAD_URL();

    private Activity activity;

    public ShareDialog(@NonNull Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_link);
        // After setContentView, the window is made full width and content height and anchored to
        // the bottom of the screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        findViewById(R.id.ll_share_circle).setOnClickListener(this);
        findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        findViewById(R.id.ll_share_qq).setOnClickListener(this);
        findViewById(R.id.ll_copy_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This button shares nothing directly; it opens UrlConfig.STYLE_URL() in the web
            // view activity.
            case R.id.ll_share_circle:
                if (listener != null) {
                    listener.onShare(1);
                }
                new Behavior_user().statistics_user("晒图分享",134);
                activity.startActivity(new Intent(activity, BaseWebViewActivity.class)
                        .putExtra("url", UrlConfig.STYLE_URL()).putExtra("title", "嗮图邀请"));
                break;
            case R.id.ll_share_wechat:
                new Behavior_user().statistics_user("好友分享按钮",128);
                // The listener is told before the install check, so it hears of the tap even when
                // the share is skipped with a toast.
                if (listener != null) {
                    listener.onShare(2);
                }
                if (WechatUtils.isWechatInstalled()) {
                    shareByType(typeWechat);
                } else {
                    ToastUtils.show("请先安装微信！");
                }
                break;
            // This ll_share_qq entry posts with typeMoments and reports code 3 to the listener.
            case R.id.ll_share_qq:
                new Behavior_user().statistics_user("朋友圈分享按钮",129);
                if (listener != null) {
                    listener.onShare(3);
                }
                if (WechatUtils.isWechatInstalled()) {
                    shareByType(typeMoments);
                } else {
                    ToastUtils.show("请先安装微信！");
                }
                break;
            case R.id.tv_cancel:
                // Cancel only logs. The dismiss after the switch closes the sheet.
                new Behavior_user().statistics_user("点击取消",132);
                break;
            case R.id.ll_copy_link:
                new Behavior_user().statistics_user("复制链接分享按钮",127);
                shareByType(typeCopyLink);
                break;
        }
        // Runs for every case, so the sheet is gone before any share request returns. The
        // callbacks therefore use the activity field, not the dialog.
        dismiss();
    }

    /**
     * 分享
     *
     * @param type 1:发送给好友   2：分享到朋友圈   3：复制链接
     */
    private void shareByType(final int type) {

        HttpHelper.getInstance().getApi().Urlback().enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    BaseBean baseBean = response.body();
                    String url = baseBean.getUrl();
                    String domain = baseBean.getDomain();
                    // Mode 1 builds links from shareParams. Mode 2 uses the server URL unchanged.
                    // Any other value does nothing and shows no message.
                    switch (baseBean.getCheck()) {
                        case 1:
                            // In mode 1, friend shares add "&type=2" and use scene 0, while
                            // moments add "&type=1" and use scene 1. "&domain=" plus the domain is
                            // added only when it is non-empty. For server URL U and domain D, a
                            // friend share gets U + shareParams + "&type=2&domain=D".
                            if (type == typeWechat) {
                                if (StringUtils.isEmpty(domain)) {
                                    new ShareHelper().share(activity, shareTitle, shareDesc, logoUrl, url + shareParams + "&type=2", 0);
                                } else {
                                    new ShareHelper().share(activity, shareTitle, shareDesc, logoUrl, url + shareParams + "&type=2"+"&domain=" + domain, 0);
                                }
                            } else if (type == typeMoments) {
                                if (StringUtils.isEmpty(domain)) {
                                    new ShareHelper().share(activity, shareTitle, shareDesc, logoUrl, url + shareParams + "&type=1", 1);
                                } else {
                                    new ShareHelper().share(activity, shareTitle, shareDesc, logoUrl, url + shareParams + "&type=1"+"&domain=" + domain, 1);
                                }
                            } else if (type == typeCopyLink) {
                                // Copy builds a different link: U + "#/xiazai2?userid=" + the
                                // stored uid, plus "&domain=D" when set. shareParams is not used
                                // here.
                                if (StringUtils.isEmpty(domain)) {
                                    ClipboardUtils.copy(url +"#/xiazai2?userid="+UserPrefs.getUid());
                                } else {
                                    ClipboardUtils.copy(url +"#/xiazai2?userid="+UserPrefs.getUid()+ "&domain=" + domain);
                                }
                            }
                            break;
                        case 2:
                            if(type == typeWechat){
                                new ShareHelper().share(activity, shareTitle, shareDesc, logoUrl, url, 0);
                            }else if(type == typeMoments){
                                new ShareHelper().share(activity, shareTitle, shareDesc, logoUrl, url, 1);
                            }else if(type == typeCopyLink){
                                ClipboardUtils.copy(url);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Any exception, such as a null body, ends in this retry toast.
                    ToastUtils.show("请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                ToastUtils.show("连接失败");
                Log.i("tag", "aaa");
            }
        });
    }

    public interface OnShareListener {
        /**
         * Receives 1 for the share-image entry, 2 for friend and 3 for the ll_share_qq entry.
         * Cancel and copy link send nothing.
         */
        void onShare(int shareMethod);
    }

}
