/*
 * Pages through the signed-in user's uploaded articles in a RecyclerView backed by BannerAdapter,
 * with a toolbar back arrow and a button that opens UploadArticleActivity. The page field is
 * shared state: the refresh and load-more listeners set it, loadUploads sends it, and the
 * asynchronous callbacks read and adjust it when they run. Tapping an item opens
 * ArticleDetailActivity for type 1 or shows an under-review toast for type 2, and every tap is
 * also logged through Behavior_user.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.bridavo.xjz.R;
import com.bridavo.xjz.adapter.BannerAdapter;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.bean.W_artc_Bean;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the current user's uploads one page at a time. Pull-to-refresh resets to page 1, load-more
 * moves to the next page, and both load through loadUploads.
 */
public class HistroyUploadActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private BannerAdapter adapter;
    /**
     * Page to request next. It starts at 1 so the first load from initView fetches page 1.
     * Load-more raises it before each request, and onFailure lowers it again for pages above 1.
     */
    private int page=1;
    private RefreshLayout refreshLayout;
    @Override
    public int getLayoutId() {
        return R.layout.activity_histroy_upload;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
        setTitle("我的上传");
        setLeftListener(R.drawable.ic_black_arrow,this);
        findViewById(R.id.upload_button).setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);//刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reset before the request, because loadUploads sends this field and onResponse
                // reads it again to choose the page-1 branch.
                page = 1;
                loadUploads();
                // Ends the refresh animation after 2000 ms whatever the request does. onResponse
                // may end it sooner with finishRefresh().
                refreshlayout.finishRefresh(2000);
            }
        });
        // load the next page
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                loadUploads();
                refreshlayout.finishLoadMore(2000);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; the first loadUploads call at the end of initView fills it through
        // setNewData.
        adapter = new BannerAdapter(null,1);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Assumes every adapter item is a ContentBean, which holds because only content
                // lists from W_artc_Bean are ever put into the adapter.
                W_artc_Bean.ContentBean contentBean = (W_artc_Bean.ContentBean) baseQuickAdapter.getData().get(position);
                int type = contentBean.getType();
                switch (type) {
                    case 1:
                        Intent intent = new Intent(HistroyUploadActivity.this,ArticleDetailActivity.class);
                        intent.putExtra("id",contentBean.getId());
                        startActivity(intent);
                        break;
                    case 2:
                        ToastUtils.show("审核中");
                        break;
                }
                // Runs for every tap after the switch, including types other than 1 and 2, which
                // otherwise do nothing.
                new Behavior_user().statistics_user("点击历史上传文章："+contentBean.getTitle(),1, String.valueOf(contentBean.getId()),35);
            }
        });
        recyclerView.setAdapter(adapter);
        loadUploads();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tbr_left:
                finish();
                break;
            case R.id.upload_button:
                startActivity(new Intent(this,UploadArticleActivity.class));
                break;
        }
    }

    /**
     * Builds the request from the current page and the stored uid, sent under both user_id and
     * userid, and enqueues it. The callbacks run later and read page as it is then, not as it was
     * when sent.
     */
    private void loadUploads() {
        Map<String,Object> map = new HashMap<>();
        map.put("page",page);
        map.put("user_id", UserPrefs.getUid());
        map.put("userid", UserPrefs.getUid());
        HttpHelper.getInstance().getApi().his_upload(map).enqueue(new Callback<W_artc_Bean>() {
            @Override
            public void onResponse(Call<W_artc_Bean> call, Response<W_artc_Bean> response) {
                try {
                    // A null body throws here, and the catch below only logs it, so the list stays
                    // as it was.
                    W_artc_Bean w_artc_bean = response.body();
                    List<W_artc_Bean.ContentBean> content = w_artc_bean.getContent();
                    // Page 1 passes the list straight to setNewData. Later pages use the Collection
                    // overload only when non-empty, and an empty later page shows the "没有更多数据"
                    // toast instead.
                    if (page == 1) {
                        adapter.setNewData(content);
                        refreshLayout.finishRefresh();
                    } else {
                        if (content.size() > 0) {
                            adapter.addData(content);
                        } else {
                            ToastUtils.show("没有更多数据");
                        }
                        refreshLayout.finishLoadMore();
                    }
                } catch (Exception e) {
                    Log.i("tag","aa");
                }
            }

            @Override
            public void onFailure(Call<W_artc_Bean> call, Throwable t) {
                // A failed later page is asked for again by the next load-more.
                if (page > 1) page--;
                try {
                    // On failure, a tappable empty view goes to setEmptyView. Tapping it resets to
                    // page 1 and requests again.
                    View emptyView = View.inflate(HistroyUploadActivity.this,R.layout.empty_view2,null);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            page = 1;
                            loadUploads();
                        }
                    });
                    // BaseQuickAdapter displays the empty view only while its data list is empty,
                    // so a failure with items already shown leaves them in place.
                    adapter.setEmptyView(emptyView);
                } catch (Exception e) {

                }
            }
        });
    }
}
