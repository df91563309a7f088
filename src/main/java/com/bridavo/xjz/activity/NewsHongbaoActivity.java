/*
 * Shows the new-user red-packet screen. Its button posts a selector event with position 4, which
 * MainActivity handles by selecting the personal tab, and then closes this screen. The toolbar
 * arrow only closes it.
 */
package com.bridavo.xjz.activity;

import android.view.View;

import com.bridavo.xjz.R;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.bean.EventBean;

import org.greenrobot.eventbus.EventBus;

public class NewsHongbaoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_hongbao;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
        AppActivityManager.getInstance().addActivity(this);
        setPageName("新人红包界面");
        setTitle("转发赚钱");
        findViewById(R.id.button).setOnClickListener(this);
        setLeftListener(R.drawable.ic_black_arrow,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The event is posted before finish, so a registered MainActivity switches tab
                // while this screen closes.
                EventBus.getDefault().post(new EventBean("selector",4));
                finish();
                break;
            case R.id.ll_tbr_left:
                finish();
                break;
        }
    }
}
