/*
 * Video tab screen that shows one page per video category. Categories come from the cached "video"
 * list if it has entries; otherwise they are fetched with v_navigation, turned into CateBean
 * items, cached and shown. showTabs rebuilds the tabs and the pager from cateList each time it
 * runs, giving each category its own CommonVideoFragment. The add icon opens channel
 * customization.
 */
package com.bridavo.xjz.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;
import com.bridavo.xjz.R;
import com.bridavo.xjz.adapter.TabPagerAdapter;
import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.bean.NavigationBean;
import com.bridavo.xjz.channel.MyChannelActivity;
import com.bridavo.xjz.fragment.CommonVideoFragment;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.PrefsListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Video screen: one tab per video category, each backed by a CommonVideoFragment.
 */
public class VideoFragment extends Fragment implements View.OnClickListener {

    /**
     * Rebuilt by showTabs, one fragment per category, in the same order as cateList and the tab
     * titles.
     */
    private CommonVideoFragment videoFragments[];
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Replaced as a whole on each load; showTabs reads it, so it must be set before that call.
     */
    private List<CateBean> cateList = new ArrayList<>();

    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        // The arguments bundle is empty; this class reads nothing back from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tabLayout);
        // Scrollable mode lets any number of categories sit in one strip instead of sharing the
        // fixed width.
        tabLayout.setTabMode(XTabLayout.MODE_SCROLLABLE);
        viewPager = view.findViewById(R.id.viewPager);
        view.findViewById(R.id.iv_add).setOnClickListener(this);
        // Runs after the views are looked up, because both load paths end in showTabs, which uses
        // tabLayout and viewPager.
        loadCategories();
    }

    //加载视频分类
    public void loadCategories() {
        // 缓存的 "video" 列表优先，为空时才向服务器要
        cateList = PrefsListUtils.loadList("video");
        if (cateList.size() > 0) {
            showTabs();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("userid", UserPrefs.getUid());
            HttpHelper.getInstance().getApi().v_navigation(map)
                    .enqueue(new Callback<NavigationBean>() {
                        @Override
                        public void onResponse(Call<NavigationBean> call, Response<NavigationBean> response) {
                            // A null body or content list throws here and is caught below, so no
                            // tabs are shown and nothing is cached.
                            try {
                                List<NavigationBean.ContentBean> content = response.body().getContent();
                                // A fresh list replaces the empty cached one, so the tabs and the
                                // cache follow the server's order exactly.
                                cateList = new ArrayList<>();
                                for (int i = 0; i < content.size(); i++) {
                                    CateBean cateBean = new CateBean();
                                    // The server item's id becomes the category id, and its
                                    // content text becomes the display name.
                                    cateBean.setCate_id(content.get(i).getId());
                                    cateBean.setName(content.get(i).getContent());
                                    cateList.add(cateBean);
                                }
                                // 只缓存非空的分类
                                if (cateList.size() > 0) {
                                    PrefsListUtils.saveList(cateList, "video");
                                    showTabs();
                                }
                            } catch (Exception e) {
                                /* do nothing */
                            }
                        }

                        @Override
                        public void onFailure(Call<NavigationBean> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * 按 cateList 重建标签和页面，先清掉旧标签
     */
    private void showTabs() {
        // Titles, fragments and tabs are filled in one loop, so index i means the same category in
        // all three.
        String titles[] = new String[cateList.size()];
        videoFragments = new CommonVideoFragment[cateList.size()];
        // Drops the tabs from an earlier call so categories are not duplicated when showTabs runs
        // again.
        tabLayout.removeAllTabs();
        for (int i = 0; i < cateList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(cateList.get(i).getName()));
            videoFragments[i] = CommonVideoFragment.newInstance(cateList.get(i).getCate_id(), cateList.get(i).getName());
            titles[i] = cateList.get(i).getName();
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), videoFragments, titles);
        viewPager.setAdapter(adapter);
        // Links the tab strip to the pager so that selecting either one moves the other.
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 exists here because both callers check that cateList.size() > 0 before calling
        // showTabs.
        tabLayout.getTabAt(0).select();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add: //频道定制
                Intent intent = new Intent(getActivity(), MyChannelActivity.class);
                // Only the type extra is passed; the channel screen gets no category list from
                // here.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }
}
