/*
 * Builds a single Retrofit client for the Api interface, with Gson parsing, and runs every
 * callback on the main thread by posting it to a main-looper Handler. The base URL is read only
 * once, when the first getInstance call creates the client, so a base url saved afterwards does
 * not change this instance.
 */
package com.bridavo.xjz.http;

import android.os.Handler;
import android.os.Looper;

import com.bridavo.xjz.prefs.UserPrefs;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：Retrofit + Gson，回调在主线程执行
 */
public class HttpHelper {

    /**
     * 服务器默认地址，未保存 base url 设置时使用
     */
    private static final String DEFAULT_BASE_URL = "http://www.app-server.example/";

    private static HttpHelper instance;

    private Api api;

    private HttpHelper() {
        // Bound to the main looper, so posted callbacks reach UI code whichever thread the
        // response arrived on.
        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBase_web_url())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
        api = retrofit.create(Api.class);
    }

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }

    /**
     * 接口与 H5 页面共用的地址：保存了 base url 设置时用它，否则用服务器默认地址
     */
    public static String getBase_web_url() {
        String baseUrl = UserPrefs.getBaseUrl();
        // A null or empty saved value falls back to the default address.
        if (baseUrl == null || baseUrl.length() == 0) {
            return DEFAULT_BASE_URL;
        }
        return baseUrl;
    }
}
