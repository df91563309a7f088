/*
 * Shows one article's video detail page and lets the user share it. initView builds a list whose
 * header holds either a web page player or a native video view, then loadDetail fetches the
 * article and fills the header, the recommended rows and an analytics event. A share button stores
 * shareType and calls GetNetIp, which looks up the device's public IP on a worker thread and
 * passes it to read. read asks the server for a link and hands the assembled URL to ShareHelper.
 * The share flow reads title, image, videoUrl and isTx, which loadDetail writes, so sharing before
 * the detail arrives uses their defaults.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.adapter.RecommendAdapter;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.bean.NyBean;
import com.bridavo.xjz.share.ShareHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Adapter for the recommended rows; the detail views live in its header, so the whole page
     * scrolls as one list.
     */
    private RecommendAdapter adapter;
    private TextView titleText, timeText, moneyText, problemText;
    private VideoView videoView;
    private ImageView closeImage;
    private StandardVideoController videoController;
    /**
     * Taken from the "id" intent extra and sent as the article id in the detail, share and
     * analytics requests.
     */
    private String articleId;
    private WebView webView;
    /**
     * Built once in initView and appended to the server URL only when the share response has check
     * equal to 1.
     */
    private String shareUrlSuffix = "";
    private String title;
    /**
     * Copied from the content's is_tx; the value 2 selects the web page player here and adds the
     * vid parameter to the shared URL.
     */
    private int isTx;
    private String image;
    private String videoUrl;
    /**
     * Set by the share buttons before GetNetIp runs: 1 for relative_wx_pyq, 2 for relative_wx_hy;
     * read switches on it and shares nothing for any other value.
     */
    private int shareType;
    /**
     * Starts at 1 so the first onResume, which follows creation, is not reported as a return to
     * the page.
     */
    private int resumeCount = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
        AppActivityManager.getInstance().addActivity(this);
        setPageName("视频详情界面");
        setTitle("转发赚钱");
        articleId = getIntent().getStringExtra("id");
        String userId = UserPrefs.getUid();
        setLeftListener(R.drawable.ic_black_arrow, this);
        setRightListener("赚钱必读", R.color.black, this);
        findViewById(R.id.relative_wx_hy).setOnClickListener(this);
        findViewById(R.id.relative_wx_pyq).setOnClickListener(this);
        problemText = findViewById(R.id.text_problem);
        problemText.setOnClickListener(this);
        closeImage = findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        videoController = new StandardVideoController(this);
        // Created without data; the header is added below and setNewData in loadDetail fills the
        // rows under it.
        adapter = new RecommendAdapter(null);
        // Inflated with no parent and attached through addHeaderView, so its views are found on
        // headerView rather than on the activity.
        View headerView = View.inflate(this, R.layout.head_video_detail, null);
        webView = headerView.findViewById(R.id.webview);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);   //将图片调整到适合webView的大小
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);   //支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        titleText = headerView.findViewById(R.id.text_title);
        timeText = headerView.findViewById(R.id.text_time);
        moneyText = headerView.findViewById(R.id.text_money);
        videoView = headerView.findViewById(R.id.video_view);
        // Logs every player state and sends a play statistic whenever the play state equals 1;
        // title is whatever loadDetail has stored by then.
        videoView.setOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int state) {
                Log.i("tag", state + "");
            }

            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 1) {

                    new Behavior_user().statistics_user("播放了：" + title, 2, articleId, 34);
                }
            }
        });
        // Paired with the isRegistered check and unregister in onDestroy.
        EventBus.getDefault().register(this);
        adapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Opens another instance of this same activity for the tapped recommendation, so pages
        // stack; each instance registers its own subscriber, so one "selector" event closes all of
        // them.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NyBean.RecommendBean recommendBean = (NyBean.RecommendBean) adapter.getData().get(position);
                startActivity(new Intent(VideoDetailActivity.this, VideoDetailActivity.class)
                        .putExtra("id", String.valueOf(recommendBean.getId())));
            }
        });
        // For example uid "7" and article "42" give "#/readnew?userid=7&newid=42". It is not
        // rebuilt if the uid changes later.
        shareUrlSuffix = "#/readnew?userid=" + userId + "&newid=" + articleId;
        loadDetail(articleId);
    }

    /**
     * Loads the article through the API's ny call, sending the article id together with the
     * current user id.
     */
    private void loadDetail(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userid", UserPrefs.getUid());
        HttpHelper.getInstance().getApi().ny(map).enqueue(new Callback<NyBean>() {
            @Override
            public void onResponse(Call<NyBean> call, Response<NyBean> response) {
                // Everything sits inside the try, so a null body, null content or a view already
                // released throws and ends in the catch instead of crashing.
                try {
                    NyBean.ContentBean contentBean = response.body().getContent();
                    isTx = contentBean.getIs_tx();
                    title = contentBean.getTitle();
                    new Behavior_user().statistics_user("查看视频：" + title, 2, String.valueOf(id), 33);
                    String time = contentBean.getAdd_time();
                    String money = contentBean.getMoney() + "";
                    image = contentBean.getImage();
                    videoUrl = contentBean.getVideo();
                    // With is_tx 2 the web view plays the video from READ_VIDEO_URL; for example
                    // video "a.mp4" and image "b.jpg" append "&vid=a.mp4&img=b.jpg". Any other
                    // value shows the native player.
                    if (isTx == 2) {
                        webView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        String url = UrlConfig.READ_VIDEO_URL() + "&vid=" + videoUrl + "&img=" + image;
                        webView.loadUrl(url);
                    } else {
                        webView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                    }
                    String videoTime = contentBean.getVideo_time();
                    List<NyBean.RecommendBean> recommendList = response.body().getRecommend();
                    // The controller, thumbnail and URL are set in both branches, even when the
                    // native player is hidden.
                    videoView.setVideoController(videoController);
                    ImageView thumb = videoController.getThumb();
                    TextView text_play_num = videoController.getText_play_num();
                    // An empty video_time hides the duration label instead of showing a blank one.
                    if (StringUtils.isEmpty(videoTime)) {
                        text_play_num.setVisibility(View.GONE);
                    } else {
                        text_play_num.setText(videoTime);
                    }
                    Glide.with(MyApplication.getContext()).load(image).into(thumb);
                    videoView.setUrl(videoUrl);
                    titleText.setText(title);
                    timeText.setText(time);
                    moneyText.setText(money + "元");
                    // Replaces the rows under the header with this response's recommended list.
                    adapter.setNewData(recommendList);
                    String userId = UserPrefs.getUid();
                    Map<String, Object> map = new HashMap<>();
                    map.put("userid", userId);
                    map.put("article_id", id);
                    map.put("article_title", title);
                    // Sent only after the page has been filled, with the same userid, article_id
                    // and article_title keys the click events use.
                    MobclickAgent.onEventObject(VideoDetailActivity.this, "video_detail_event", map);
                } catch (Exception e) {
                    // 页面已关闭时（webView 已释放）不提示
                    if (!isDestroyed()) {
                        ToastUtils.show("请稍后重试");
                    }
                }
            }

            @Override
            public void onFailure(Call<NyBean> call, Throwable t) {
                // Network failures only log and toast; the header stays empty and no retry is
                // made.
                Log.i("tag", "aa");
                ToastUtils.show("请稍后重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Built for every click, even back and close; title is still null if the detail has not
        // loaded yet.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserPrefs.getUid());
        map.put("article_id", articleId);
        map.put("article_title", title);
        switch (v.getId()) {
            // Hides the help text and its close icon together; nothing shows them again on this
            // page.
            case R.id.img_close:
                problemText.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                break;
            case R.id.ll_tbr_left:
                finish();
                break;
            case R.id.ll_tbr_right:
                new Behavior_user().statistics_user("点击赚钱必读", 29);
                MobclickAgent.onEventObject(this, "click_zqbd", map);
                startActivity(new Intent(this, BaseWebViewActivity.class)
                        .putExtra("url", UrlConfig.BIND_URL())
                        .putExtra("title", "赚钱必读")
                        .putExtra("color", 1));
                break;
            case R.id.relative_wx_hy:
                // Sharing is offered only when WeChat is installed; otherwise the user gets a
                // toast and no request is made.
                if (WechatUtils.isWechatInstalled()) {
                    shareType = 2;
                    MobclickAgent.onEventObject(this, "share_wx_haoyou", map);
                    // shareType must be set before this call, because read reads it when the
                    // server responds.
                    GetNetIp();
                } else {
                    ToastUtils.show("请先安装微信！");
                }
                break;
            case R.id.relative_wx_pyq:
                if (WechatUtils.isWechatInstalled()) {
                    shareType = 1;
                    // The same flow as the friends button, but with shareType 1; the analytics
                    // event here is sent after the IP lookup has started.
                    GetNetIp();
                    MobclickAgent.onEventObject(this, "share_wx_penyouquan", map);
                } else {
                    ToastUtils.show("请先安装微信！");
                }
                break;
            case R.id.text_problem:
                new Behavior_user().statistics_user("点击解决方案", 28);
                MobclickAgent.onEventObject(this, "click_problem", map);
                startActivity(new Intent(this, BaseWebViewActivity.class)
                        .putExtra("url", UrlConfig.COMPLAINT_URL())
                        .putExtra("title", "解决方案"));
                break;
            default:
                break;
        }
    }

    /**
     * Receives the IP from GetNetIp and asks the server for a share link. The uid is sent under
     * both user_id and userid, and start is always 2.
     */
    public void read(final String ip) {
        String userId = UserPrefs.getUid();
        Map<String, Object> map = new HashMap<>();
        map.put("ip", ip);
        map.put("type", shareType);
        map.put("start", 2);
        map.put("user_id", userId);
        map.put("id", articleId);
        map.put("userid", UserPrefs.getUid());

        HttpHelper.getInstance().getApi().read(map).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    // All response fields are read before dismissLoading, so a null body throws
                    // first and the catch still closes the loading view.
                    int addid = response.body().getAddid();
                    String ad_online = response.body().getAd_online();
                    String state = response.body().getState();
                    String url = response.body().getUrl();
                    int check = response.body().getCheck();
                    dismissLoading();
                    // Both cases follow the same pattern and differ only in the statistics text
                    // and code, the type value in the URL and ShareHelper's last argument: 1 for
                    // type 1, 0 for type 2.
                    switch (shareType) {
                        case 1:
                            new Behavior_user().statistics_user("点击分享微信朋友圈" + title, 2, String.valueOf(articleId), 25);
                            // When check is 1 the link is rebuilt. For example url "U", addid 5,
                            // ad_online "x" and state "y" give U plus the suffix plus
                            // "&type=1&addid=5&w_type=2&a=1&ad_online=x&state=y". With isTx 2,
                            // "&vid=" and the video URL come before ad_online. Otherwise the
                            // server URL is shared unchanged.
                            if (check == 1) {
                                if (isTx == 2) {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url + shareUrlSuffix + "&type=1&addid=" + addid + "&w_type=2&a=1&vid=" + videoUrl + "&ad_online=" + ad_online + "&state=" + state, 1);
                                } else {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url + shareUrlSuffix + "&type=1&addid=" + addid + "&w_type=2&a=1&ad_online=" + ad_online + "&state=" + state, 1);
                                }
                            } else {
                                if (isTx == 2) {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url, 1);
                                } else {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url, 1);
                                }
                            }
                            break;
                        case 2:
                            new Behavior_user().statistics_user("点击分享微信好友" + title, 2, String.valueOf(articleId), 26);
                            if (check == 1) {
                                if (isTx == 2) {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url + shareUrlSuffix + "&type=2&addid=" + addid + "&w_type=2&a=1&vid=" + videoUrl + "&ad_online=" + ad_online + "&state=" + state, 0);
                                } else {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url + shareUrlSuffix + "&type=2&addid=" + addid + "&w_type=2&a=1&ad_online=" + ad_online + "&state=" + state, 0);
                                }
                            } else {
                                if (isTx == 2) {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url, 0);
                                } else {
                                    new ShareHelper().share(VideoDetailActivity.this, title, title, image, url, 0);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    dismissLoading();
                    ToastUtils.show("请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                // A failed request only closes the loading view, with no message, so the share
                // button can simply be tapped again.
                try {
                    dismissLoading();
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Shows the loading view, then fetches IP_URL on a new thread, because Android forbids network
     * calls on the main thread. Only a successfully parsed answer goes on to read; every other
     * path ends in the toast at the bottom.
     */
    public void GetNetIp() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                try {
                    URL infoUrl = null;
                    InputStream inStream = null;
                    infoUrl = new URL(UrlConfig.IP_URL());
                    URLConnection connection = infoUrl.openConnection();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    int responseCode = httpConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inStream = httpConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                        StringBuilder response = new StringBuilder();
                        String line = null;
                        // Reads the whole body line by line and keeps the line breaks, so the JSON
                        // can be found anywhere in the text.
                        while ((line = reader.readLine()) != null)
                            response.append(line + "\n");
                        inStream.close();
                        // Takes the text from the first "{" to the first "}". For example 'var r =
                        // {"cip":"a"};' gives '{"cip":"a"}'. A nested object would be cut at its
                        // inner brace and fail to parse.
                        int start = response.indexOf("{"), end = response.indexOf("}");
                        String jsonString = start >= 0 && end > start ? response.substring(start, end + 1) : null;
                        if (jsonString != null) {
                            try {
                                JSONObject json = new JSONObject(jsonString);
                                // optString returns an empty string when "cip" is missing, so read
                                // is still called, with an empty ip.
                                String ip = json.optString("cip");
                                read(ip);
                                // Returning here skips the failure toast below. Only this path
                                // leaves the loading view for read to close.
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    try {
                        // This runs on the worker thread, so the call is wrapped; the
                        // runOnUiThread block below closes the loading view again in any case.
                        VideoDetailActivity.this.dismissLoading();
                    } catch (Exception e2) {

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        // The same guarded close as above, for read errors and connection errors.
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
     * Delivered on the main thread, so finish can be called directly; any event name other than
     * "selector" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean bean) {
        if (bean.getName().equals("selector")) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first, such as returning from a share screen or another page,
        // sends one statistic.
        if (resumeCount > 1) {
            new Behavior_user().statistics_user("回到：视频详情界面", 27);
            Log.i("tag", "aa");
        }
        resumeCount++;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native player, which otherwise keeps its resources after the activity is
        // gone.
        videoView.release();
        // The check keeps unregister from being called for a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The web view is cleared, destroyed and nulled last. A detail response that arrives after
        // this fails in its try block and stays silent because isDestroyed is true.
        webView.clearHistory();
        webView.destroy();
        webView = null;
    }
}
