/*
 * Shows one web page inside the com.tencent.smtt WebView. onCreateView inflates the layout, then
 * onViewCreated, which runs after it, finds the WebView, turns on JavaScript, keeps link
 * navigation inside the view and loads the address from UrlConfig.SHOUTU_URL(). The setup sits in
 * onViewCreated because the WebView can only be found once the inflated view exists.
 */
package com.bridavo.xjz.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavo.xjz.R;
import com.bridavo.xjz.base.UrlConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 赚钱技巧：收徒页面 SHOUTU_URL 显示在网页里
 */
public class MakemoneytipsFragment extends Fragment {

    private WebView webView;

    public static MakemoneytipsFragment newInstance() {
        // An empty Bundle; the fragment reads no arguments.
        Bundle args = new Bundle();
        MakemoneytipsFragment fragment = new MakemoneytipsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_makemoneytips, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        // 页面里的链接仍在本网页里打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps every followed link in this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(UrlConfig.SHOUTU_URL());
    }
}
