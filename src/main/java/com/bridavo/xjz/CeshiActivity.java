/*
 * Shows one remote page in a Tencent X5 WebView: onCreate inflates the layout, hides both scroll
 * bars, configures the settings, starts loading the page and then attaches a WebViewClient whose
 * two callbacks only pass each event on to the base class.
 */
package com.bridavo.xjz;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CeshiActivity extends AppCompatActivity {

    private WebView webView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaaaaa);

        webView  = findViewById(R.id.webview);
        webView.setHorizontalScrollBarEnabled(false); //滚动条水平不显示
        webView.setVerticalScrollBarEnabled(false); //滚动条垂直不显示


        // The settings are applied before loadUrl so the first load already runs with JavaScript
        // on and file access allowed, and LOAD_NO_CACHE makes every visit fetch the page from the
        // network rather than from cache.
        WebSettings webSettings= webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF -8");  // 设置编码格式
        webSettings.setJavaScriptEnabled(true);//是否支持JavaScript执行
        webView.loadUrl("http://www.app-server.example/shengji.html");
        webView.setWebViewClient(new WebClient());
    }

    /**
     * Both overrides only call the base WebViewClient, so errors and finished loads are handled
     * exactly as by the default client.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(view, webResourceRequest, webResourceError);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

    }
}
