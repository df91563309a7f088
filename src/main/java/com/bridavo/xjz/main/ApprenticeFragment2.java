/*
 * Shows the invite screen: the user's earnings figures fetched from the server, a pager with a
 * tips tab and a friends tab, and buttons that share or copy an invite link. onViewCreated keeps
 * the host activity, binds views and listeners in initViews, then calls loadIncome, whose callback
 * writes into those views. Pulling to refresh reloads the figures and also reloads the friends tab
 * starting from page 1. Each click first records a statistics event through Behavior_user, then
 * opens a dialog or web page, or calls share. share asks the server for a base link and builds the
 * shared or copied URL from it, showing the host's loading indicator while it waits.
 */
package com.bridavo.xjz.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.bridavo.xjz.R;
import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.adapter.TabPagerAdapter;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.bean.UsersonBean;
import com.bridavo.xjz.dialog.ShareDialog;
import com.bridavo.xjz.fragment.MakemoneytipsFragment;
import com.bridavo.xjz.fragment.MyFriendFragment;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.share.ShareHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.ClipboardUtils;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;
import com.bridavo.xjz.view.MyViewPager;
import com.bridavo.xjz.wxapi.WechatUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprenticeFragment2 extends Fragment implements View.OnClickListener {

    private XTabLayout tabLayout;
    private TextView dayMoneyView, amountView, allMoneyView;
    private RefreshLayout refreshLayout;
    /**
     * Set by a cast in onViewCreated, so the host must be a MainActivity; share uses it to show
     * and hide the loading indicator.
     */
    private MainActivity activity;
    /**
     * Created in initViews and reused by the refresh listener, so a refresh can only run after
     * initViews has filled it.
     */
    private MyFriendFragment friendFragment;

    /**
     * Title, description and thumbnail passed to ShareHelper for both WeChat targets; inviteUrl is
     * appended after the server-supplied base URL in share and is evaluated once, when the
     * fragment is constructed.
     */
    private String logoUrl = "http://share.example/logo.png";
    private String inviteUrl = UrlConfig.DOWNLOAD_URL();
    private String shareText = "我玩瓜子转3天赚了100元，邀您一起来赚钱";
    private String shareDescription = "好消息！告诉你一个简单赚钱的app";

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static ApprenticeFragment2 newInstance() {
        Bundle args = new Bundle();
        ApprenticeFragment2 fragment = new ApprenticeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException for any other host activity; it runs before initViews
        // so clicks that reach share already have an activity to show loading on.
        activity = (MainActivity) getActivity();
        initViews(view);
        // Called after initViews because its response callback writes into the text views and
        // refresh layout bound there.
        loadIncome();
    }

    private void initViews(View view) {
        view.findViewById(R.id.img_yqhy).setOnClickListener(this);
        view.findViewById(R.id.btn_styq).setOnClickListener(this);
        view.findViewById(R.id.btn_wxyq).setOnClickListener(this);
        view.findViewById(R.id.btn_pyq).setOnClickListener(this);
        view.findViewById(R.id.btn_copy).setOnClickListener(this);
        view.findViewById(R.id.relative_3).setOnClickListener(this);
        view.findViewById(R.id.relative_2).setOnClickListener(this);
        view.findViewById(R.id.relative_1).setOnClickListener(this);
        dayMoneyView = view.findViewById(R.id.text_day_money);
        amountView = view.findViewById(R.id.text_amount);
        allMoneyView = view.findViewById(R.id.text_all_money);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // A refresh starts a new income request, resets the friends tab to page 1 and reloads it,
        // then finishRefresh(2000) schedules the spinner to stop after 2000 ms; a successful
        // income response may stop it sooner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadIncome();
                friendFragment.setPage(1);
                friendFragment.loadFriends();
                refreshlayout.finishRefresh(2000);
            }
        });


        tabLayout = view.findViewById(R.id.tabLayout);
        final MyViewPager viewPager = view.findViewById(R.id.viewPager);

        // Titles and fragments are paired by index, so index 0 is the tips page and index 1 the
        // friends page; onPageSelected relies on that order.
        MakemoneytipsFragment tipsFragment = MakemoneytipsFragment.newInstance();
        friendFragment = MyFriendFragment.newInstance();
        String[] titles = new String[]{"赚钱技巧", "我的好友"};
        Fragment[] fragments = new Fragment[]{tipsFragment, friendFragment};
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.requestLayout();
                // Position 0 logs the tips event; any other position, which with these two pages
                // means 1, logs the friends event.
                if (position == 0) {
                    new Behavior_user().statistics_user("赚钱技巧", 125);
                } else {
                    new Behavior_user().statistics_user("我的好友", 126);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after the adapter is set, so the tab strip is built from the pager's pages and
        // stays in step with page selection.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Requests the user's earnings, sending the stored uid as both id and userid; on success the
     * three text views show the day, remaining and total money strings exactly as received, and
     * the pull-to-refresh spinner is stopped.
     */
    private void loadIncome() {
        Map<String, String> map = new HashMap<>();
        map.put("id", UserPrefs.getUid());
        map.put("userid", UserPrefs.getUid());
        HttpHelper.getInstance().getApi().userson(map)
                .enqueue(new Callback<UsersonBean>() {
                    @Override
                    public void onResponse(Call<UsersonBean> call, Response<UsersonBean> response) {
                        UsersonBean.MessageBean message = null;
                        try {
                            // A null body or message throws here and is caught with a toast; the
                            // figures keep their previous text and the later refreshLayout call is
                            // skipped.
                            message = response.body().getMessage();
                            String day_money = message.getDay_money();
                            String all_money = message.getAll_money();
                            String last_money = message.getLast_money();
                            dayMoneyView.setText(day_money);
                            amountView.setText(last_money);
                            allMoneyView.setText(all_money);
                            refreshLayout.finishRefresh();
                        } catch (Exception e) {
                            ToastUtils.show("请稍后重试");
                        }
                    }

                    // A transport failure does nothing, so the figures keep their previous text
                    // and no toast appears.
                    @Override
                    public void onFailure(Call<UsersonBean> call, Throwable t) {

                    }
                });
    }


    /**
     * Dispatches on the clicked view id; each case records a statistics event with a label and
     * numeric code before acting. The three contribution rows each open the same MINOR_TYPE_URL
     * page in BaseWebViewActivity with color extra 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_yqhy:
                new Behavior_user().statistics_user("广告banner点击",130);
                new ShareDialog(getActivity()).show();
                break;
            case R.id.btn_styq://晒图邀请
                new Behavior_user().statistics_user("晒图分享",134);
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("url", UrlConfig.STYLE_URL());
                intent.putExtra("title", "嗮图邀请");
                startActivity(intent);
                break;
            case R.id.btn_wxyq://好友分享按钮
                new Behavior_user().statistics_user("好友分享按钮",128);
                // WeChat sharing is attempted only when WeChat is installed; otherwise a toast
                // asks the user to install it. Copying the link below needs no such check.
                if (WechatUtils.isWechatInstalled()) {
                    share(1);
                } else {
                    ToastUtils.show("请先安装微信！");
                }
                break;
            case R.id.btn_pyq://朋友圈分享按钮
                new Behavior_user().statistics_user("朋友圈分享按钮",129);
                if (WechatUtils.isWechatInstalled()) {
                    share(2);
                } else {
                    ToastUtils.show("请先安装微信！");
                }
                break;
            case R.id.btn_copy://复制链接分享按钮
                new Behavior_user().statistics_user("复制链接分享按钮",127);
                share(3);
                break;


            case R.id.relative_3://累计贡献
                new Behavior_user().statistics_user("累计贡献",137);
                Intent intent_3 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent_3.putExtra("url", UrlConfig.MINOR_TYPE_URL());
                intent_3.putExtra("title", "累计贡献");
                intent_3.putExtra("color", 1);
                startActivity(intent_3);
                break;
            case R.id.relative_2://昨日贡献
                new Behavior_user().statistics_user("昨日贡献",139);
                Intent intent_2 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent_2.putExtra("url", UrlConfig.MINOR_TYPE_URL());
                intent_2.putExtra("title", "累计贡献");
                intent_2.putExtra("color", 1);
                startActivity(intent_2);
                break;
            case R.id.relative_1://今日贡献
            new Behavior_user().statistics_user("今日贡献",138);
                Intent intent_1 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent_1.putExtra("url", UrlConfig.MINOR_TYPE_URL());
                intent_1.putExtra("title", "累计贡献");
                intent_1.putExtra("color", 1);
                startActivity(intent_1);
                break;

        }
    }

    // type 1: share to WeChat friends, 2: share to Moments, 3: copy the link
    private void share(final int type) {
        // The loading indicator is shown before the request; the success and failure callbacks
        // both dismiss it. This outer try covers only setting up the call, since the callbacks run
        // later and handle their own errors.
        try {
            activity.showLoading();
            HttpHelper.getInstance().getApi().Urlback()
                    .enqueue(new Callback<BaseBean>() {
                        @Override
                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                            try {
                                // Dismissed before reading the body, so an exception in the steps
                                // below still leaves the indicator hidden and falls through to the
                                // toast.
                                activity.dismissLoading();
                                BaseBean body = response.body();
                                // A null body throws here and is caught with a toast, so nothing
                                // is shared or copied.
                                String url = body.getUrl();
                                String domain = body.getDomain();
                                // check 1 builds the link as url + inviteUrl plus a type
                                // parameter, adding &domain= only when domain is non-empty; check
                                // 2 shares or copies url unchanged; any other value does nothing
                                // further. Example: url "B", inviteUrl "I", domain "D", button
                                // type 1 shares "BI&type=2&domain=D".
                                switch (body.getCheck()) {
                                    case 1:
                                        // The friends button appends &type=2 and passes 0 as the
                                        // last ShareHelper argument; the Moments branch below
                                        // appends &type=1 and passes 1.
                                        if (type == 1) {
                                            if (StringUtils.isEmpty(domain)) {
                                                new ShareHelper().share(getActivity(), shareText, shareDescription,
                                                        logoUrl, url + inviteUrl + "&type=2", 0);
                                            } else {
                                                new ShareHelper().share(getActivity(), shareText, shareDescription,
                                                        logoUrl, url + inviteUrl + "&type=2&domain=" + domain, 0);
                                            }
                                        } else if (type == 2) {
                                            if (StringUtils.isEmpty(domain)) {
                                                new ShareHelper().share(getActivity(), shareText, shareDescription,
                                                        logoUrl, url + inviteUrl + "&type=1", 1);
                                            } else {
                                                new ShareHelper().share(getActivity(), shareText, shareDescription,
                                                        logoUrl, url + inviteUrl + "&type=1&domain=" + domain, 1);
                                            }
                                        } else if (type == 3) {
                                            // The copied link uses a fixed path with the user id
                                            // rather than inviteUrl; with url "B", uid "42" and
                                            // domain "D" it becomes
                                            // "B#/xiazai2?userid=42&domain=D".
                                            if (StringUtils.isEmpty(domain)) {
                                                ClipboardUtils.copy(url + "#/xiazai2?userid=" + UserPrefs.getUid());
                                            } else {
                                                ClipboardUtils.copy(url + "#/xiazai2?userid=" + UserPrefs.getUid() + "&domain=" + domain);
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (type == 1) {
                                            new ShareHelper().share(getActivity(), shareText, shareDescription,
                                                    logoUrl, url, 0);
                                        } else if (type == 2) {
                                            new ShareHelper().share(getActivity(), shareText, shareDescription,
                                                    logoUrl, url, 1);
                                        } else if (type == 3) {
                                            ClipboardUtils.copy(url);
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                ToastUtils.show("请稍后重试");
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {
                            // The toast and dismiss are wrapped together, so an exception from
                            // either is swallowed; because the toast runs first, an exception
                            // there skips dismissLoading.
                            try {
                                ToastUtils.show("连接失败");
                                activity.dismissLoading();
                            } catch (Exception e) {
                        /* do nothing */
                            }
                            Log.i("tag", "aaa");
                        }
                    });
        } catch (Exception e) {
            /* do nothing */
        }
    }
}
