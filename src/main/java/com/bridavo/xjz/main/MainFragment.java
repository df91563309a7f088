/*
 * Builds the home screen's news tabs: one NewsFragment per category, paged in a ViewPager tied to
 * an XTabLayout. loadCategories first reads a category list cached under the "main" key through
 * PrefsListUtils; when that list is empty it fetches categories from the server, caches a
 * non-empty result under the same key and builds the same tabs from the response. cateList holds
 * the categories in tab order so the page listener can log each page's category id, and
 * newsFragments is indexed by tab position for refreshCurrentFragment. The other buttons log a
 * statistics event and open other screens, and page visits are reported to the analytics agent on
 * resume and pause.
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

import com.androidkun.xtablayout.XTabLayout;
import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.R;
import com.bridavo.xjz.activity.SearchActivity;
import com.bridavo.xjz.activity.TopActivity;
import com.bridavo.xjz.activity.UploadArticleActivity;
import com.bridavo.xjz.adapter.TabPagerAdapter;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.bean.NavigationBean;
import com.bridavo.xjz.channel.MyChannelActivity;
import com.bridavo.xjz.fragment.NewsFragment;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.PrefsListUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Sized to the category count and filled in tab order, so index i is the fragment shown under
     * tab i.
     */
    private NewsFragment newsFragments[];
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Starts empty and is replaced by the cached or fetched list; onPageSelected indexes it by
     * page position, so it must stay in the same order and length as the tabs.
     */
    private List<CateBean> cateList = new ArrayList<>();

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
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
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because loadCategories adds tabs to tabLayout and sets the
        // adapter on viewPager, both bound there.
        initViews(view);
        loadCategories();
    }

    //初始化view
    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        view.findViewById(R.id.img_ranking).setOnClickListener(this);
        view.findViewById(R.id.img_qd).setOnClickListener(this);
        view.findViewById(R.id.go_shearch).setOnClickListener(this);
        view.findViewById(R.id.iv_add).setOnClickListener(this);
        view.findViewById(R.id.img_xinsou).setOnClickListener(this);
        view.findViewById(R.id.text_shangchuan).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt(position) and cateList.get(position) both assume tabs and categories
                // line up one to one, which both branches of loadCategories keep by building them
                // in one loop.
                String name =tabLayout.getTabAt(position).getText().toString();
                new Behavior_user().statistics_user("首页："+name, cateList.get(position).getCate_id());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Logs the first page's event once when the views are set up, with an extra third argument
        // that the page listener's calls do not pass.
        new Behavior_user().statistics_user("首页：推荐", 7, 1);
    }

    //加载标题
    public void loadCategories() {
        // A non-empty cached list builds the tabs with no network request; the result is used
        // without a null check, so loadList must return a list.
        cateList = PrefsListUtils.loadList("main");
        if (cateList.size() > 0) {
            String titles[];
            List<String> list = new ArrayList<>();
            newsFragments = new NewsFragment[cateList.size()];
            // Each category adds a tab, a NewsFragment keyed by its id and name, and a title, all
            // at the same index.
            for (int i = 0; i < cateList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(cateList.get(i).getName()));
                newsFragments[i] = NewsFragment.newInstance(cateList.get(i).getCate_id(), cateList.get(i).getName());
                list.add(cateList.get(i).getName());
            }
            titles = list.toArray(new String[cateList.size()]);
            TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), newsFragments, titles);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // Selecting tab 0 is safe here because this branch only runs when the list has at
            // least one category.
            tabLayout.getTabAt(0).select();
        } else {
            // The navigation request sends only the user id; the response replaces cateList and,
            // when non-empty, is written to the "main" cache for later calls.
            Map<String, String> map = new HashMap<>();
            map.put("userid", UserPrefs.getUid());
            HttpHelper.getInstance().getApi().w_navigation(map)
                    .enqueue(new Callback<NavigationBean>() {
                        @Override
                        public void onResponse(Call<NavigationBean> call, Response<NavigationBean> response) {
                            try {
                                List<NavigationBean.ContentBean> content = response.body().getContent();
                                cateList = new ArrayList<>();
                                // A null content list throws here and is caught with a toast,
                                // leaving the screen without tabs.
                                for (int i = 0; i < content.size(); i++) {
                                    // Each response item becomes a CateBean with its id as cate_id
                                    // and its content text as name, the same shape the cache
                                    // branch reads back.
                                    CateBean cateBean = new CateBean();
                                    cateBean.setCate_id(content.get(i).getId());
                                    cateBean.setName(content.get(i).getContent());
                                    cateList.add(i, cateBean);
                                }
                                String titles[];
                                List<String> list = new ArrayList<>();
                                // Only a non-empty response is cached and turned into tabs; an
                                // empty list leaves the screen without tabs and the cache
                                // unwritten, so the next call fetches again.
                                if (content != null && content.size() > 0) {
                                    PrefsListUtils.saveList(cateList, "main");
                                    newsFragments = new NewsFragment[content.size()];
                                    for (int i = 0; i < content.size(); i++) {
                                        tabLayout.addTab(tabLayout.newTab().setText(content.get(i).getContent()));
                                        newsFragments[i] = NewsFragment.newInstance(content.get(i).getId(), content.get(i).getContent());
                                        list.add(content.get(i).getContent());
                                    }
                                    titles = list.toArray(new String[content.size()]);
                                    TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), newsFragments, titles);
                                    viewPager.setAdapter(adapter);
                                    tabLayout.setupWithViewPager(viewPager);
                                    tabLayout.getTabAt(0).select();
                                }
                            } catch (Exception e) {
                                ToastUtils.show("请稍后重试");
                            }
                        }

                        @Override
                        public void onFailure(Call<NavigationBean> call, Throwable t) {
                            // A failed request only logs, leaving the screen without tabs until
                            // loadCategories runs again.
                            Log.i("tag", "aa");
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Each case records a statistics event with a label and numeric code, then starts a
        // screen; the sign-in and new-user pages go through BaseWebViewActivity with url and title
        // extras, sign-in also passing color 1, and the channel screen receives type 1.
        switch (v.getId()) {
            case R.id.img_ranking://排行榜
                new Behavior_user().statistics_user("点击排行榜",16);
                Intent intent_ranking = new Intent(getActivity(), TopActivity.class);
                startActivity(intent_ranking);
                break;
            case R.id.text_shangchuan://上传文章
                new Behavior_user().statistics_user("点击上传文章",22);
                Intent intent_shangchuan = new Intent(getActivity(), UploadArticleActivity.class);
                startActivity(intent_shangchuan);
                break;
            case R.id.img_qd://签到
                new Behavior_user().statistics_user("点击签到",31);
                Intent intent_qd = new Intent(getActivity(), BaseWebViewActivity.class);
                intent_qd.putExtra("url", UrlConfig.SIGN_IN_URL());
                intent_qd.putExtra("title", "签到");
                intent_qd.putExtra("color", 1);
                startActivity(intent_qd);
                break;
            case R.id.go_shearch://点击搜索框
                new Behavior_user().statistics_user("点击搜索框",20);
                Intent intent_go_shearch = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent_go_shearch);
                break;
            case R.id.img_xinsou://新手必读
                new Behavior_user().statistics_user("点击新手必读",23);
                Intent intent_xinshou = new Intent(getActivity(), BaseWebViewActivity.class);
                intent_xinshou.putExtra("url", UrlConfig.READ_INFO_URL());
                intent_xinshou.putExtra("title", "新手必读");
                startActivity(intent_xinshou);
                break;
            case R.id.iv_add: //频道定制
                new Behavior_user().statistics_user("点击频道定制",21);
                Intent intent_chanel = new Intent(getActivity(), MyChannelActivity.class);
                intent_chanel.putExtra("type", 1);
                startActivity(intent_chanel);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so each visit to this screen
        // is reported as one start and one end.
        MobclickAgent.onPageStart("首页列表页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页列表页");
    }

    /**
     * Does nothing until categories have loaded and a tab is selected; the selected position
     * indexes newsFragments directly.
     */
    public void refreshCurrentFragment() {
        int index = tabLayout.getSelectedTabPosition();
        if (index >= 0) {
            newsFragments[index].scrollToTop();
        }
    }
}
