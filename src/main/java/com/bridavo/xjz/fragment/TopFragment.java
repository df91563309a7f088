/*
 * Shows a ranked list of articles and videos for one type, fetched page by page from the top
 * endpoint. Pull-down resets page to 1 and pull-up raises it. loadTop sends the current page with
 * the type and user id, and the callback either replaces the rows for page 1 or appends a later
 * page after dropping items already shown. A failed request lowers a raised page and installs a
 * tap-to-retry empty view. Tapping a row marks it read and opens the article or video screen by
 * the item's id.
 */
package com.bridavo.xjz.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.bridavo.xjz.R;
import com.bridavo.xjz.activity.ArticleDetailActivity;
import com.bridavo.xjz.activity.VideoDetailActivity;
import com.bridavo.xjz.adapter.BannerAdapter;
import com.bridavo.xjz.bean.W_artc_Bean;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopFragment extends Fragment {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private int cateId;
    /**
     * Next page to request; shared by the refresh and load-more listeners, the retry view and both
     * callbacks.
     */
    private int page = 1;
    private BannerAdapter adapter;

    /**
     * Only the type id travels in the arguments; onCreate reads it back, with 0 when none was
     * stored.
     */
    public static TopFragment newInstance(int cate_id) {
        Bundle args = new Bundle();
        TopFragment fragment = new TopFragment();
        args.putInt("cate_id", cate_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cateId = getArguments().getInt("cate_id", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_refresh_view, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadTop();
    }

    private void loadTop() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // The category id is sent as type in every request.
        params.put("type", cateId);
        params.put("userid", UserPrefs.getUid());
        // The page this request asks for: a reply that lands after a refresh has reset page keeps its own.
        final int requestPage = page;
        HttpHelper.getInstance().getApi().top(params)
                .enqueue(new Callback<W_artc_Bean>() {
                    @Override
                    public void onResponse(Call<W_artc_Bean> call, Response<W_artc_Bean> response) {
                        try {
                            List<W_artc_Bean.ContentBean> list = response.body().getContent();
                            // Example: a pull-up sends page 2 and the user refreshes before it
                            // returns; the page-2 reply still appends and the page-1 reply still
                            // replaces.
                            if (requestPage == 1) {
                                refreshLayout.finishRefresh();
                                adapter.setNewData(list);
                            } else {
                                refreshLayout.finishLoadMore();
                                // Items equal to ones already shown are dropped, so a page that
                                // shifted on the server does not repeat rows.
                                List<W_artc_Bean.ContentBean> replaceSameObjList = excludeDuplicates(adapter.getData(), list);
                                adapter.addData(replaceSameObjList);
                            }

                        } catch (Exception e) {
                            // A null body or list lands here; the field page, not requestPage, is
                            // stepped back.
                            Log.i("tag", "aa");
                            // The page raised for this request was not loaded.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.show("请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<W_artc_Bean> call, Throwable t) {
                        // The page raised for this request was not loaded.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.show("连接失败");
                        try {
                            // Any exception while building or setting the retry view is swallowed
                            // by the surrounding catch.
                            final View view = View.inflate(getActivity(), R.layout.empty_view, null);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the retry view loads page 1 again, which replaces
                                    // whatever is in the list.
                                    page = 1;
                                    loadTop();
                                }
                            });
                            // The adapter shows this view only while it holds no rows.
                            adapter.setEmptyView(view);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to page 1, so the response replaces the list.
                page = 1;
                loadTop();
                // The delayed finish closes the header within 2000 ms even if no reply comes; a
                // page-1 reply closes it sooner.
                refreshlayout.finishRefresh(2000);
            }
        });
        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: after page 3 has loaded this asks for page 4; if that call fails, page
                // goes back to 3.
                page++;
                loadTop();
                refreshlayout.finishLoadMore(2000);
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        // The extra "top" argument is handed to BannerAdapter; NewsFragment builds the same
        // adapter without it.
        adapter = new BannerAdapter(null,"top");
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                W_artc_Bean.ContentBean item = (W_artc_Bean.ContentBean) baseQuickAdapter.getData().get(i);
                String video = String.valueOf(item.getVideo());
                item.setIs_read("is_read");
                // Both branches send the item's own id, as is to the article screen and as a
                // string to the video screen; the video field only decides which screen opens.
                if (StringUtils.isEmpty(video)) {
                    Behavior_user behavior_user = new Behavior_user();
                    behavior_user.statistics_user("点击文章：" + item.getTitle(), 1, String.valueOf(item.getId()), 12);
                    startActivity(new Intent(getActivity(), ArticleDetailActivity.class).putExtra("id", item.getId()));
                } else {
                    Behavior_user behavior_user = new Behavior_user();
                    behavior_user.statistics_user("点击视频：" + item.getTitle(), 1, String.valueOf(item.getId()), 18);
                    startActivity(new Intent(getActivity(), VideoDetailActivity.class).putExtra("id", String.valueOf(item.getId())));
                }
                // Redraws the list so the row just marked read shows its new state.
                baseQuickAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Returns incoming without any item equal to one in existing, in incoming's order, or incoming
     * itself when either list is null or empty. Example: existing [A, B] and incoming [B, C, D]
     * give [C, D].
     */
    public List<W_artc_Bean.ContentBean> excludeDuplicates(List<W_artc_Bean.ContentBean> existing, List<W_artc_Bean.ContentBean> incoming) throws Exception {
        // 确保只有existing 和 incoming中 有一个没有数据  则不处理
        if (existing == null || incoming == null || existing.size() == 0 || incoming.size() == 0) {
            return incoming;
        }
        Collection<W_artc_Bean.ContentBean> listA = new ArrayList<>(existing);
        Collection<W_artc_Bean.ContentBean> listB = new ArrayList<>(incoming);
        // After retainAll, listA holds only the existing items also found in incoming; removing
        // those from the copy of incoming leaves only the new ones.
        listA.retainAll(listB);
        if (listA.size() != 0) {//如果相交部分的长度不为0  则说明有要剔除的数据
            //listB里面剔除与listA相同的部分
            listB.removeAll(listA);
        }
        return (List<W_artc_Bean.ContentBean>) listB;
    }

}
