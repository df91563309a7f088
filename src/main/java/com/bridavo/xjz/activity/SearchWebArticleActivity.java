/*
 * In-app browser that opens a fixed search home page with JavaScript enabled and lets the user
 * upload the page being shown. The chrome client records the URL each time a page reaches full
 * progress and shows the upload bar only when that URL contains a fixed article-path pattern. The
 * upload sends that recorded URL, URL-encoded, together with the stored user id. The view client
 * shows or hides an error view using the loadFailed flag, and tapping that view reloads the page.
 * Back, from the hardware key or the toolbar arrow, steps through the web history before closing
 * the screen.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchWebArticleActivity extends AppActivity implements View.OnClickListener {

    private WebView webView;
    private String homeUrl = "https://weixin.sogou.com/";
    private View emptyView;
    private RelativeLayout bottomLayout;
    private boolean pageLoaded = false;
    /**
     * Carries an error from onReceivedError to the next onPageFinished, which reads it and then
     * resets it.
     */
    private boolean loadFailed = false;
    /**
     * Set only when a page reaches 100% progress, so it is null until the first page finishes.
     */
    private String currentUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_webarticle);
        emptyView = findViewById(R.id.empty);

        emptyView.setOnClickListener(this);
        findViewById(R.id.upload_button).setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_relative);
        findViewById(R.id.iv_left).setOnClickListener(this);
        webView = findViewById(R.id.webview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        // Pages are always fetched from the network, never from the web cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(homeUrl);
        webView.setWebViewClient(new ArticleWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty:
                webView.reload();
                break;

            case R.id.iv_left:
                // Same rule as the Back key: step back in web history if possible, otherwise close
                // the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;

            case R.id.upload_button:
                upload_article();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Back key-down so it steps back through web history; returning true stops
        // the default finish while history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void upload_article() {
        showLoading("正在上传...");
        Map<String, String> map = new HashMap<>();
        // Encodes the recorded page URL so it can be sent as a single "url" field.
        String encode = URLEncoder.encode(currentUrl);
        // The same uid is sent under two keys.
        map.put("user_id", UserPrefs.getUid());
        map.put("userid", UserPrefs.getUid());
        map.put("url", encode);
        HttpHelper.getInstance().getApi().upload_article(map).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    // Dismissed first so the loading dialog closes even if reading the body
                    // throws.
                    dismissLoading();
                    BaseBean bean = response.body();
                    int status = bean.getStatus();
                    ToastUtils.show(bean.getMessage());
                    // Every reply toasts the server message; only status 200 also opens the upload
                    // history screen.
                    switch (status) {
                        case 200:
                            startActivity(new Intent(SearchWebArticleActivity.this, HistroyUploadActivity.class));
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.show("请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                try {
                    // A failed request only closes the loading dialog and shows no message.
                    dismissLoading();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is cleared and the web view destroyed before the field is dropped.
        webView.clearHistory();
        webView.destroy();
        webView = null;
    }

    public class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Acting only at 100 means the URL is the finished page's, and the bar is re-evaluated
            // after every full load, including back navigation.
            if (newProgress == 100) {
                currentUrl = view.getUrl();
                if (currentUrl.contains("mp.weixin.qq.com/s?")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 文章搜索页面的WebViewClient
     */
    private class ArticleWebViewClient extends WebViewClient {
        //WebView加载失败,此方法未执行说明加载成功
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Marks the failure so the following onPageFinished leaves the error view visible.
            loadFailed = true;
            pageLoaded = false;
            emptyView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadFailed) {           //如果加载成功,隐藏错误页面
                // Reached only when no error was recorded since the last finished page.
                pageLoaded = true;
                emptyView.setVisibility(View.GONE);
            }
            loadFailed = false;    //为下次请求重新赋值为false
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this web view load every link itself instead of handing it to
            // another app.
            return false;
        }

        //https证书错误时不做处理
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        }
    }
}
