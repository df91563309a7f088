/*
 * Builds a three-tab ranking screen. Each tab holds a TopFragment created with type 1, 2 or 3, and
 * a ViewPager pages through them via TabPagerAdapter. The tabs are linked to the pager, and every
 * page selection sends that tab's title and numeric code to Behavior_user. The first tab is
 * reported once at setup because it appears without a page change.
 */
package com.bridavo.xjz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.R;
import com.bridavo.xjz.adapter.TabPagerAdapter;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.fragment.TopFragment;
import com.bridavo.xjz.http.Behavior_user;

import java.util.ArrayList;
import java.util.List;

public class TopActivity extends AppActivity implements View.OnClickListener {
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds one fragment per tab. It is sized from types and filled in tab order.
     */
    private Fragment[] fragments;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        setupTabs();
    }

    private void setupTabs() {
        //设置友盟页面统计名称
        setPageName("排行界面");
        //添加activity管理类
        AppActivityManager.getInstance().addActivity(this);
        //左侧按钮
        findViewById(R.id.ll_tbr_left).setOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // types and titlelist are parallel lists: index i pairs a type with a title, so index 1
        // gives type 2 and "七日榜". The loop runs over titlelist's size but indexes types and
        // fragments, so all three must stay the same length.
        List<Integer> types= new ArrayList<>();
        List<String> titlelist= new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        fragments = new Fragment[types.size()];

        titlelist.add("今日榜");
        titlelist.add("七日榜");
        titlelist.add("月度榜");
        for (int i = 0; i < titlelist.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titlelist.get(i)));
            fragments[i] =TopFragment.newInstance(types.get(i));
        }
        // The titles array keeps the fragment order, so the adapter pairs title i with fragment i.
        String titles[] = titlelist.toArray(new String[titlelist.size()]);
        TabPagerAdapter adapter =
                new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each position sends the same title and code as the startup report. Positions
                // past 2 send nothing.
                switch (position) {
                    case 0:
                        new Behavior_user().statistics_user("今日榜", 17);
                        break;
                    case 1:
                        new Behavior_user().statistics_user("七日榜", 18);
                        break;
                    case 2:
                        new Behavior_user().statistics_user("月度榜", 19);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page 0 is already current, so onPageSelected does not fire here. The explicit call below
        // records the first view of the daily list.
        tabLayout.getTabAt(0).select();
        new Behavior_user().statistics_user("今日榜", 17);
    }



    @Override
    public void onClick(View v) {
        // The back arrow, found under ll_tbr_left, closes the screen.
        switch (v.getId()) {
            case R.id.ll_tbr_left:
                finish();
            default:
                break;
        }
    }

}
