/*
 * Shows one article, selected by the "id" intent extra, and lets the user share it to WeChat
 * friends or Moments. initView sets up the WebView and calls loadArticle, which fetches the
 * metadata, fills the header views, stores title, imageUrl and shareUrl, and then calls
 * loadContent to render the HTML body. A share tap sets shareType and calls GetNetIp, which shows
 * the loading view, finds the public IP on a worker thread and passes it to read. read posts the
 * share and builds the link that ShareHelper sends. Sharing before the article response arrives
 * uses a null title and an empty shareUrl.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.R;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.bean.W_nyBean;
import com.bridavo.xjz.share.ShareHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * shareUrl starts as "" so that read can append it before the article has loaded without
	 * adding the text "null"; title and imageUrl stay null until loadArticle succeeds.
	 */
	private String title, content, imageUrl, shareUrl = "";
	private TextView titleText, timeText, priceText, moneyText;
	/**
	 * shareType is set in onClick before GetNetIp and read back in read's callback: 1 is the
	 * Moments path (share target 1) and 2 is the friend path (share target 0). resumeCount starts
	 * at 1 so that the first onResume is not counted as a return to the page.
	 */
	private int shareType, articleId, resumeCount = 1;
	private ScrollView scrollView;
	private View placeholder;
	private WebView webView;
	private TextView problemText;
	
	private ImageView closeImage;
	
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_artical_detial;
	}
	
	@Override
	public boolean showToolBar()
	{
		return true;
	}
	
	@Override
	protected boolean isSlidingEnabled()
	{
		return true;
	}
	
	@Override
	public void initView()
	{
		AppActivityManager.getInstance().addActivity(ArticleDetailActivity.this);
		setPageName("文章详情界面");
		setTitle("转发赚钱");
		scrollView = findViewById(R.id.scrollView);
		// 页面加载完成前禁止滚动
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		placeholder = findViewById(R.id.place);
		titleText = findViewById(R.id.text_title);
		timeText = findViewById(R.id.text_time);
		priceText = findViewById(R.id.text_money1);
		moneyText = findViewById(R.id.text_money2);
		// If the extra is missing this defaults to 0, and article 0 is still requested.
		articleId = getIntent().getIntExtra("id", 0);
		setLeftListener(R.drawable.ic_black_arrow, this);
		setRightListener("赚钱必读", R.color.black, this);
		findViewById(R.id.relative_wx_hy).setOnClickListener(this);
		findViewById(R.id.relative_wx_pyq).setOnClickListener(this);
		
		problemText = findViewById(R.id.text_problem);
		problemText.setOnClickListener(this);
		closeImage = findViewById(R.id.img_close);
		closeImage.setOnClickListener(this);
		// The only subscriber method is onEvent, and onDestroy undoes this registration.
		EventBus.getDefault().register(this);
		
		webView = findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		
		
		// setMixedContentMode exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			
		}
		webSettings.setPluginState(WebSettings.PluginState.ON);
		
		
		webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存内容
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		webSettings.setJavaScriptEnabled(true);
		
		
		webView.setWebViewClient(new WebViewClient()
		{
			
			// Every link the page navigates to is loaded inside this same WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				
				// Once the body has rendered, the placeholder is hidden and the ScrollView
				// receives touches again.
				placeholder.setVisibility(View.GONE);
				scrollView.setOnTouchListener(
						new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								return false;
							}
						});
			}
			
		});
		loadArticle(articleId);
		
	}
	
	/**
	 * Requests the article by id and user id. A successful response fills the fields that onClick,
	 * read and loadContent depend on. Any exception in that handling, such as a missing body, is
	 * caught below.
	 */
	private void loadArticle(final int id)
	{
		Map<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("userid", UserPrefs.getUid());
		HttpHelper.getInstance().getApi().w_ny(map).enqueue(new Callback<W_nyBean>()
		{
			@Override
			public void onResponse(Call<W_nyBean> call, Response<W_nyBean> response)
			{
				try
				{
					// response.body() is null for a non-2xx reply; the resulting exception lands
					// in the catch below.
					W_nyBean.ContentBean bean = response.body().getContent();
					title = bean.getTitle();
					
					//记录统计文章详情行为
					new Behavior_user().statistics_user("浏览文章：" + title, 1, String.valueOf(id), 13);
					String time = bean.getAdd_time();
					content = bean.getContent();
					String money = bean.getMoney() + "";
					
					timeText.setText(time);
					titleText.setText(title);
					priceText.setText(bean.getPrice() + "元/阅读");
					moneyText.setText(money + "元");
					imageUrl = bean.getImage();
					
					String userid = UserPrefs.getUid();
					// This is a relative fragment that read appends to the server url; for
					// example, userid 42 and id 7 give "#/readnew?userid=42&newid=7".
					shareUrl = "#/readnew?userid=" + userid + "&newid=" + id;
					
					Map<String, Object> mapEvent = new HashMap<>();
					mapEvent.put("userid", userid);
					mapEvent.put("article_id", id);
					mapEvent.put("article_title", title);
					MobclickAgent.onEventObject(ArticleDetailActivity.this, "ArticleDetailEvent", mapEvent);
					// This must run after content is assigned, because loadContent reads that
					// field.
					loadContent();
				}
				catch (Exception e)
				{
					// 页面已关闭时（webView 已释放）不提示
					if (!isDestroyed())
					{
						ToastUtils.show("请稍后重试");
					}
				}
			}
			
			@Override
			public void onFailure(Call<W_nyBean> call, Throwable t)
			{
				Log.i("tag", "aa");
				ToastUtils.show("请稍后重试");
			}
		});
	}
	
	private void loadContent()
	{
		// The CSS forces images and iframes to full width and fixes the viewport scale. The entity
		// replacements run in order with &amp; last, so "&amp;lt;" becomes "&lt;" and not "<". The
		// later replacements strip the backslashes before quotes, the backslash after ".png", and
		// the space before each "img".
		String html = "<html><head><style type='text/css'>img{width:100% !important;height:auto !important}figure{-webkit-margin-before: 0;\n" +
				"    -webkit-margin-after: 0;\n" +
				"    -webkit-margin-start: 0px;\n" +
				"    -webkit-margin-end: 0;}" +
				"iframe{width:100% !important;height:auto !important}" +
				"body,div,td,th{font-size: 1em;line-height: 1.8em;}" +
				"</style>" +
				"<meta name='viewport' " +
				"content='width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no'> " +
				"</head><body style=\"padding: 10px;\" >" +
				content.replace("&quot;", "\"").replace("&apos;", "'").
						replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("\\\"http", "\"http")
						.replace(".png\\", ".png").replace(" img", "img").replace("\\\"", "\"")
				
				+ "</body></html>";
		
		
		// The page is loaded from a string with an empty base URL and utf-8 encoding.
		webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
		
	}
	
	/**
	 * The analytics map is built on every click; article_title is null if the article response has
	 * not arrived yet.
	 */
	@Override
	public void onClick(View v)
	{
		Map<String, Object> mapEvent = new HashMap<>();
		mapEvent.put("userid", UserPrefs.getUid());
		mapEvent.put("article_id", articleId);
		mapEvent.put("article_title", title);
		switch (v.getId())
		{
			case R.id.img_close:
				problemText.setVisibility(View.GONE);
				closeImage.setVisibility(View.GONE);
				break;
			case R.id.ll_tbr_left:
				finish();
				break;
			case R.id.ll_tbr_right:
				//记录统计点击赚钱必读
				new Behavior_user().statistics_user("点击赚钱必读", 29);
				MobclickAgent.onEventObject(this, "click_zqbd", mapEvent);
				startActivity(new Intent(this, BaseWebViewActivity.class).
						putExtra("url", UrlConfig.BIND_URL()).putExtra("title", "赚钱必读").putExtra("color", 1));
				
				break;
			case R.id.relative_wx_hy:
				// If the install check fails, the method returns before shareType changes and
				// before the loading view shows.
				boolean friendInstalled = WechatUtils.isWechatInstalled();
				if (!friendInstalled)
				{
					ToastUtils.show("请先安装微信！");
					return;
				}
				shareType = 2;
				// GetNetIp returns at once, so the analytics event below is logged before the
				// share has actually happened.
				GetNetIp();
				
				MobclickAgent.onEventObject(this, "share_wx_haoyou", mapEvent);
				break;
			case R.id.relative_wx_pyq:
				boolean momentsInstalled = WechatUtils.isWechatInstalled();
				if (!momentsInstalled)
				{
					ToastUtils.show("请先安装微信！");
					return;
				}
				shareType = 1;
				GetNetIp();
				MobclickAgent.onEventObject(this, "share_wx_penyouquan", mapEvent);
				break;
			case R.id.text_problem:
				//记录统计点击解决方案
				new Behavior_user().statistics_user("点击解决方案", 28);
				MobclickAgent.onEventObject(this, "click_problem", mapEvent);
				startActivity(new Intent(this, BaseWebViewActivity.class).
						putExtra("url", UrlConfig.COMPLAINT_URL()).putExtra("title", "解决方案"));
				break;
		}
	}
	
	/**
	 * 阅读
	 */
	public void read(String ip)
	{
		// Posts the IP, shareType, start=1 and the article id, with the user id sent under both
		// "user_id" and "userid". The response supplies the link parts that the switch below uses.
		String userid = UserPrefs.getUid();
		Map<String, Object> map = new HashMap<>();
		map.put("ip", ip);
		map.put("type", shareType);
		map.put("start", 1);
		map.put("user_id", userid);
		map.put("id", articleId);
		map.put("userid", UserPrefs.getUid());
		HttpHelper.getInstance().getApi().read(map).enqueue(new Callback<BaseBean>()
		{
			@Override
			public void onResponse(Call<BaseBean> call, Response<BaseBean> response)
			{
				try
				{
					int addid = response.body().getAddid();
					String ad_online = response.body().getAd_online();
					String state = response.body().getState();
					String url = response.body().getUrl();
					int check = response.body().getCheck();
					// The loading view shown in GetNetIp is closed before ShareHelper opens.
					dismissLoading();
					switch (shareType)
					{
						case 1: //点击分享微信朋友圈
							new Behavior_user().statistics_user("点击分享微信朋友圈" + title, 1, String.valueOf(articleId), 25);
							// When check is 1, the link is url + shareUrl + query. For example,
							// url U, addid 5, ad_online "1" and state "s" give
							// U#/readnew?userid=42&newid=7&type=1&addid=5&w_type=1&a=1&ad_online=1&state=s.
							// Otherwise the server url is shared as it is.
							if (check == 1)
							{
								String url1 = url + shareUrl + "&type=1&addid=" + addid + "&w_type=1&a=1&ad_online=" + ad_online + "&state=" + state;
								new ShareHelper().share(ArticleDetailActivity.this, title, title, imageUrl, url1, 1);
								
							}
							else
							{
								new ShareHelper().share(ArticleDetailActivity.this, title, title, imageUrl, url, 1);
							}
							break;
						case 2://点击分享微信好友
							new Behavior_user().statistics_user("点击分享微信好友" + title, 1, String.valueOf(articleId), 26);
							if (check == 1)
							{
								// This is the same link as the Moments case, but with type=2 and
								// share target 0.
								String url2 = url + shareUrl + "&type=2&addid=" + addid + "&w_type=1&a=1&ad_online=" + ad_online + "&state=" + state;
								new ShareHelper().share(ArticleDetailActivity.this, title, title, imageUrl, url2, 0);
							}
							else
							{
								new ShareHelper().share(ArticleDetailActivity.this, title, title, imageUrl, url, 0);
							}
							break;
						
					}
					
					Log.i("tag", "aa");
				}
				catch (Exception e)
				{
					dismissLoading();
					ToastUtils.show("请稍后重试");
				}
			}
			
			@Override
			public void onFailure(Call<BaseBean> call, Throwable t)
			{
				// Anything thrown while showing the toast or closing the loading view is swallowed
				// here.
				try
				{
					ToastUtils.show("请稍后重试");
					dismissLoading();
				}
				catch (Exception e)
				{
				
				}
			}
		});
	}
	
	
	//获取网络IP
	public void GetNetIp()
	{
		
		// The loading view is shown on the caller's (UI) thread before the worker thread starts;
		// the success path hands off to read, and the other paths end at the fallback below.
		showLoading();
		// The network read runs off the main thread because Android forbids blocking network calls
		// there.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					URL infoUrl = new URL(UrlConfig.IP_URL());
					URLConnection connection = infoUrl.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					int responseCode = httpConnection.getResponseCode();
					// Any status other than 200 skips the parsing and falls through to the
					// fallback toast.
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						InputStream inputStream = httpConnection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
						StringBuilder response = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null)
						{
							response.append(line + "\n");
						}
						inputStream.close();
						// Takes the text from the first "{" to the first "}", so only a flat
						// object survives; for example, "var r = {"cip":"X"};" yields {"cip":"X"}.
						int start = response.indexOf("{"), end = response.indexOf("}");
						String jsonString = start >= 0 && end > start ? response.substring(start, end + 1) : null;
						
						if (jsonString != null)
						{
							try
							{
								JSONObject obj = new JSONObject(jsonString);
								// optString gives "" when "cip" is absent, and read is still
								// called with that value.
								String netip = obj.optString("cip");
								read(netip);
								// Returning here is the only way to skip the fallback toast below.
								return;
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				catch (MalformedURLException e)
				{
					// After logging, both catch blocks fall through to the fallback block as well.
					e.printStackTrace();
					try
					{
						dismissLoading();
					}
					catch (Exception e1)
					{}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					try
					{
						dismissLoading();
					}
					catch (Exception e1)
					{}
				}
				// 取不到IP时关闭加载并提示
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						dismissLoading();
						ToastUtils.show("请稍后重试");
					}
				});
			}
		}.start();
	}
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBean event)
	{
		
		// Closes this page when any poster sends an EventBean named "selector".
		if (event.getName().equals("selector"))
		{
			finish();
		}
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first onResume sees 1 and logs nothing; a later onResume sees 2 or more and logs a
		// return to the page.
		if (resumeCount > 1)
		{
			//记录统计回到文章详情界面
			new Behavior_user().statistics_user("回到：文章详情界面", 27);
			Log.i("tag", "aa");
			
		}
		resumeCount++;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		webView.clearHistory();
		webView.destroy();
		webView = null;
		//记录统计离开文章详情界面
		new Behavior_user().statistics_user("离开浏览文章界面", 14);
		// Unregisters only if the subscriber is registered.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		
	}
	
}
