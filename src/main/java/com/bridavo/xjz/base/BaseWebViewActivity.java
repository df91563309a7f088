/*
 * Shows one web page passed in the launching Intent and lets pages from the app's own H5 host call
 * native actions through the JsBridge object registered as "android". A share request flows from
 * JsBridge.android_func, which fills the share fields, to GetNetIp, which looks up the client IP
 * on a worker thread, and then to read, which posts the IP and share data to the server and hands
 * the returned link to ShareHelper. PageWebViewClient keeps pageUrl current for the bridge's host
 * check, shows or hides the retry view, and turns special URLs into finishing the activity. Image
 * saving may wait for the storage permission and then continue in onRequestPermissionsResult.
 */
package com.bridavo.xjz.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.bean.BaseShareBean;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.share.ShareHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.ClipboardUtils;
import com.bridavo.xjz.utils.ImageUtils;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;
import com.bridavo.xjz.wxapi.WechatUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BaseWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private View emptyView;
    private int progressShown = 0;
    private String pageTitle;
    /**
     * Counts onResume calls starting at 1, so the first resume after creation is not reported and
     * every later one is.
     */
    private int resumeCount = 1;
    /**
     * errorOccurred is set by onReceivedError and cleared by the next onPageFinished, so a failed
     * load keeps the retry view visible while a clean load hides it.
     */
    private boolean pageLoaded = false;
    private boolean errorOccurred = false;

    /**
     * Share state is written by android_func and read later in read's callback, so a second share
     * request before the first response overwrites it.
     */
    private int shareType;
    private String shareTitle;
    private String shareImg;
    private int newsId;
    private String urlSuffix;
    private String picUrl;
    /**
     * Written by onPageStarted and read by JsBridge.isAppPage, which may run on another thread;
     * volatile makes the latest URL visible to those calls.
     */
    private volatile String pageUrl;

    @Override
    public int getLayoutId() {
        return R.layout.base_webview;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void initView() {
        // 添加Activity到堆栈
        AppActivityManager.getInstance().addActivity(this);
        pageTitle = getIntent().getStringExtra("title");
        emptyView = findViewById(R.id.empty);
        // Tapping the retry view reloads the page through onClick.
        emptyView.setOnClickListener(this);
        setPageName(pageTitle);
        View topView = findViewById(R.id.top_view);
        // Only whether the extra is non-zero matters; any non-zero value gives the top view the
        // same yellow background.
        int color = getIntent().getIntExtra("color", 0);
        if (color != 0) {
            topView.setBackground(getResources().getDrawable(R.color.yellow_bg));
        }

        progressBar = findViewById(R.id.progressBar1);// 获取布局上的ProgressBar控件
        String url = getIntent().getStringExtra("url");//获取上个页面传进的URL地址
        // Set here so that isAppPage has a URL to check before the first onPageStarted.
        pageUrl = url;
        webView = findViewById(R.id.webview);//获取布局上的webView控件
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE) ;//不启用缓存模式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webSettings.setJavaScriptEnabled(true);//支持js
        webView.loadUrl(url);
        webView.setWebViewClient(new PageWebViewClient());
        //设置js调用本地方法的方式
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebChromeClient(new ProgressChromeClient());

    }
    public class JsBridge {
        Context context;
        public JsBridge(Context context) {
            this.context = context;
        }

        // 只有本应用H5域名下的页面可以调用本地方法
        private boolean isAppPage() {
            String host = Uri.parse(UrlConfig.BASE_URL()).getHost();
            // True only when the current page's host equals the host of BASE_URL, ignoring case; a
            // null pageUrl or a base URL without a host gives false, so bridge calls are ignored
            // until both are known.
            return pageUrl != null && host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
        }

        @JavascriptInterface
        public void android_func(String json_data) {
            if (!isAppPage()) {
                return;
            }
            try {
                // Parsed only so that malformed JSON throws here and is dropped by the catch
                // before Gson maps the same text to BaseShareBean.
                JSONObject jsonObject = new JSONObject(json_data);
                Gson gson = new Gson();
                BaseShareBean baseShareBean = gson.fromJson(json_data, BaseShareBean.class);
                shareType = baseShareBean.getType();
                newsId = baseShareBean.getId();
                // Built now from the current user id and appended in read to the server's URL when
                // check is 1; for example, uid 7 and id 42 give "#/readnew?userid=7&newid=42".
                urlSuffix = "#/readnew?userid=" + UserPrefs.getUid() + "&newid=" + newsId;
                shareImg = baseShareBean.getImg();
                shareTitle = baseShareBean.getTitle();
                // 页面传入的类型在请求前互换
                switch (shareType) {
                    case 1:
                        if (WechatUtils.isWechatInstalled()){
                            shareType = 2;
                            GetNetIp();
                        } else {
                            ToastUtils.showLong("请先安装微信！");
                        }
                        break;
                    case 2:
                        if (WechatUtils.isWechatInstalled()){
                            shareType = 1;
                            GetNetIp();
                        } else {
                            ToastUtils.showLong("请先安装微信！");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void android_copy(String json_data) {
            if (!isAppPage()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                // A missing "copy" key makes getString throw, so nothing is copied.
                ClipboardUtils.copy(jsonObject.getString("copy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void jump_wx(String json_data) {
            if (!isAppPage()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                // The number is copied first, so it stays on the clipboard even if the launch
                // fails; if the target package is absent, startActivity throws and the catch only
                // logs it.
                ClipboardUtils.copy(jsonObject.getString("wx_number"));
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void save_pic(String json_data) {
            if (!isAppPage()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                // Kept in a field because, when permission has to be requested, the save happens
                // later in onRequestPermissionsResult.
                picUrl = jsonObject.getString("pic");
                //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
                if (ActivityCompat.checkSelfPermission(BaseWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //尚未授权，申请权限
                    ActivityCompat.requestPermissions(BaseWebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                } else {
                    //已经拥有该权限，保存图片
                    ImageUtils.saveImageFromUrl(picUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the loader, then on a new thread fetches IP_URL and takes the "cip" field from the
     * first {...} block in the body. On success it calls read from that worker thread and returns
     * without dismissing the loader, leaving that to read's callbacks. Every other outcome (a
     * non-200 status, no braces, bad JSON or an I/O error) falls through to the UI-thread block
     * that dismisses the loader and shows a retry toast.
     */
    public void GetNetIp() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                URL infoUrl;
                String ipline;
                try {
                    infoUrl = new URL(UrlConfig.IP_URL());
                    URLConnection connection = infoUrl.openConnection();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    int responseCode = httpConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = httpConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(inStream, "utf-8"));
                        StringBuilder strber = new StringBuilder();
                        while ((ipline = reader.readLine()) != null)
                            strber.append(ipline + "\n");
                        inStream.close();
                        // Takes the text from the first '{' to the first '}' inclusive; for
                        // example, the body var x = {"cip":"a"}; yields {"cip":"a"}. With no '{',
                        // or no '}' after it, ipInfo is null.
                        int start = strber.indexOf("{"), end = strber.indexOf("}");
                        String ipInfo = start >= 0 && end > start ? strber.substring(start, end + 1) : null;
                        if (ipInfo != null) {
                            try {
                                JSONObject obj = new JSONObject(ipInfo);
                                String cip = obj.optString("cip");
                                read(cip);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    // These catches dismiss the loader from the worker thread and ignore anything
                    // that throws while doing so; control still continues to the block below,
                    // which dismisses it again and shows the toast.
                    e.printStackTrace();
                    try {
                        dismissLoading();
                    } catch (Exception e1) {

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        dismissLoading();
                    } catch (Exception e1) {

                    }
                }
                // 取不到IP时关闭加载并提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtils.show("请稍后重试");
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the IP and the stored share fields to the read endpoint, with the user id under both
     * "user_id" and "userid". shareType must already hold the swapped value from android_func,
     * because both the request and the callback branch on it.
     */
    public void read(String ip) {
        String user_id = UserPrefs.getUid();
        Map<String, Object> params = new HashMap();
        params.put("ip", ip);
        params.put("type", shareType);
        params.put("start", 1);
        params.put("user_id", user_id);
        params.put("id", newsId);
        params.put("userid", UserPrefs.getUid());
        // enqueue returns at once, and the loader stays up until onResponse or onFailure dismisses
        // it.
        HttpHelper.getInstance().getApi().read(params).enqueue(new retrofit2.Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                // Any exception here, including a null body, dismisses the loader and shows the
                // retry toast instead of sharing.
                try {
                    int addId = response.body().getAddid();
                    String adOnline = response.body().getAd_online();
                    String state = response.body().getState();
                    String url = response.body().getUrl();
                    int check = response.body().getCheck();
                    dismissLoading();
                    // When check is 1, the shared link is the returned url plus urlSuffix and
                    // tracking parameters: url U, uid 7, news 42 and addid 5 give
                    // U#/readnew?userid=7&newid=42&type=2&addid=5&w_type=1&a=1&ad_online=...&state=...;
                    // otherwise the bare url is shared. Case 1 passes 0 and case 2 passes 1 as
                    // ShareHelper's last argument, and the link's "type" is always the other value
                    // of shareType.
                    switch (shareType) {
                        case 1:
                            if (check == 1){
                                new ShareHelper().share(BaseWebViewActivity.this, shareTitle, shareTitle, shareImg, url + urlSuffix + "&type=2&addid=" + addId + "&w_type=1&a=1&ad_online=" + adOnline + "&state=" + state, 0);
                            } else {
                                new ShareHelper().share(BaseWebViewActivity.this, shareTitle, shareTitle, shareImg, url, 0);
                            }
                            break;
                        case 2:
                            if (check == 1){
                                new ShareHelper().share(BaseWebViewActivity.this, shareTitle, shareTitle, shareImg, url + urlSuffix + "&type=1&addid=" + addId + "&w_type=1&a=1&ad_online=" + adOnline + "&state=" + state, 1);
                            } else {
                                new ShareHelper().share(BaseWebViewActivity.this, shareTitle, shareTitle, shareImg, url, 1);
                            }
                            break;
                    }
                    String message = response.body().getMessage();
                    Log.i("tag", "aa");
                } catch (Exception e) {
                    dismissLoading();
                    ToastUtils.show("请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                try {
                    ToastUtils.show("请稍后重试");
                    dismissLoading();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tbr_left:
                this.finish();
                break;
            case R.id.empty:
                // Reloading runs onPageStarted and onPageFinished again, which hide the retry view
                // if the reload succeeds.
                webView.reload();
                break;
        }
    }

    /**
     * @param grantResults 拿到用户是否授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        switch (requestCode) {
            case 200:
                try {
                    // An empty grantResults array throws here, and the catch ends handling with no
                    // toast.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
                        if (ActivityCompat.checkSelfPermission(BaseWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            ImageUtils.saveImageFromUrl(picUrl);
                        } else {
                            ToastUtils.show("未开启权限,请手动到设置去开启权限");
                        }
                    } else {
                        ToastUtils.show("未开启权限,请手动到设置去开启权限");
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * 加载进度圈
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it and sets its level, so a reload
            // brings it back on the first progress event.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);// 加载完成的时候隐藏进度条
            } else {
                progressShown = 1;
                progressBar.setVisibility(View.VISIBLE);// 开始加载的时候显示进度条
                progressBar.setProgress(newProgress);// 设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Marks this load as failed so that onPageFinished keeps the retry view visible
            // instead of hiding it.
            errorOccurred = true;
            pageLoaded = false;
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Keeps pageUrl on the page now loading, so navigating to another host disables the
            // bridge from the moment that page starts.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A load that hit an error leaves the retry view shown; the flag is then cleared so
            // the next load is judged on its own.
            if (!errorOccurred) {
                pageLoaded = true;
                emptyView.setVisibility(View.GONE);
            }
            errorOccurred = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching is by substring anywhere in the URL and in this order, so a URL containing
            // both "finish" and "jump_main" only finishes. The jump cases post
            // EventBean("selector", n) before finishing. Returning true stops the WebView from
            // loading these URLs, and false lets every other URL load in place.
            if (!StringUtils.isEmpty(url)) {
                if (url.contains("finish")){
                    progressShown = 1;
                    finish();
                    return true;
                } else if (url.contains("jump_main")) {
                    EventBus.getDefault().post(new EventBean("selector", 1));
                    finish();
                    return true;
                } else if (url.contains("jump_shoutu")) {
                    EventBus.getDefault().post(new EventBean("selector", 3));
                    finish();
                    return true;
                } else {
                    Log.i("tag", "aa");
                }
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeCount is 1 on the first resume after creation, so only later resumes call
        // statistics_user with "回到：" plus the page title and code 27.
        if (resumeCount > 1) {
            Behavior_user behavior_user = new Behavior_user();
            behavior_user.statistics_user("回到：" + pageTitle, 27);
            Log.i("tag", "aa");
        }
        resumeCount++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and destroyed, and the field is then nulled, so nothing may touch
        // webView after onDestroy.
        webView.clearHistory();
        webView.destroy();
        webView = null;
    }

}
