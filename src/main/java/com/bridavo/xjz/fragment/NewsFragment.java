/*
 * Shows the article and video feed for one category, mixing a normal paged list with pinned rows
 * that pull-down refreshes fetch separately. Pull-up raises page and clears topType, so
 * loadArticles sends only page, navigation and userid, and the reply is appended after dropping
 * items already shown. Pull-down raises topPage and sets topType to "1", so the request also
 * carries top_type and top_page, and pinned rows in the reply go to the head of the list. topCount
 * records how many leading rows came from the last reply's top list so the next refresh can strip
 * them first. Tapping a row marks it read and opens the article or video screen.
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

public class NewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Category id from the arguments, sent as navigation in every request.
     */
    private int cateId;
    /**
     * Category name, used only in the refresh statistics text.
     */
    private String cateName;
    /**
     * Page for pull-up loading; starts at 1, is raised only by onLoadMore, lowered by a failed
     * pull-up and reset to 1 by the retry view.
     */
    private int page = 1;
    /**
     * Page of pinned content; starts at 0 and each pull-down raises it first, so the first refresh
     * asks for top_page 1.
     */
    private int topPage = 0;
    private BannerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Empty when the last request came from the first load or a pull-up, "1" when it came from
     * pull-down; loadArticles and its callback both read it to pick the request fields and the way
     * the reply is merged.
     */
    private String topType = "";
    //列表开头置顶的条数
    private int topCount;

    /**
     * The category id and name travel in the arguments; onCreate reads them back, with 0 as the id
     * when none was stored.
     */
    public static NewsFragment newInstance(int cate_id, String cate_name) {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        args.putInt("cate_id", cate_id);
        args.putString("cate_name", cate_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cateId = getArguments().getInt("cate_id", 0);
        cateName = getArguments().getString("cate_name");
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
        loadArticles();
    }

    /**
     * Builds the request from the shared page, topPage and topType fields, so callers set those
     * first; the reply is merged later in the callback.
     */
    private void loadArticles() {
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(topType)) {
            params.put("top_type", topType);
            params.put("top_page", topPage);
        }

        params.put("page", page);
        params.put("navigation", cateId);
        params.put("userid", UserPrefs.getUid());
        HttpHelper.getInstance().getApi().w_artc(params)
                .enqueue(new Callback<W_artc_Bean>() {
                    @Override
                    public void onResponse(Call<W_artc_Bean> call, Response<W_artc_Bean> response) {

                        try {
                            // The body has three lists: content is the normal feed, top is the set
                            // whose size becomes topCount, and top_content holds further pinned
                            // rows; a null body or list throws into the catch below.
                            List<W_artc_Bean.ContentBean> list = response.body().getContent();
                            List<W_artc_Bean.ContentBean> xinbang = response.body().getTop();
                            List<W_artc_Bean.ContentBean> toplist = response.body().getTop_content();
                            int size = xinbang.size();
                            if (adapter.getData().size() > 0) { // 列表中的数据大于0时执行
                                // Content items equal to ones already in the adapter are dropped
                                // before any append, so a page that shifted on the server does not
                                // repeat rows.
                                List<W_artc_Bean.ContentBean> replaceSameObjList = excludeDuplicates(adapter.getData(), list);
                                // Taken whenever top_content is non-empty, whichever gesture sent
                                // the request.
                                if (toplist.size() > 0) {
                                    List<W_artc_Bean.ContentBean> newlist = new ArrayList<>();
                                    // 移除列表开头上次的置顶数据
                                    if (topCount > 0) {
                                        // Strips the rows the last reply put at the head, counted
                                        // by topCount; this relies on the adapter still starting
                                        // with them.
                                        for (int i = 0; i < topCount; i++) {
                                            adapter.getData().remove(0);
                                        }
                                    }
                                    // After these three calls the order is top rows, then
                                    // top_content rows, then the remaining old rows. Example:
                                    // topCount 2 over 12 rows and a reply with 2 top and 5
                                    // top_content rows gives 2 + 5 + 10 = 17 rows.
                                    newlist.addAll(adapter.getData());
                                    newlist.addAll(0, toplist);
                                    newlist.addAll(0, xinbang);
                                    // Only the row now at position 0 gets setShow(1); rows below
                                    // keep whatever value they had.
                                    newlist.get(0).setShow(1);
                                    adapter.setNewData(newlist);
                                    // Only the top list's size is stored, so in the example above
                                    // topCount becomes 2 and the next refresh strips just those
                                    // rows, leaving this reply's top_content rows below them.
                                    topCount = size;
                                    refreshLayout.finishRefresh();
                                } else {//           toplist.size()为0
                                    // With no pinned rows, a pull-up appends the filtered page,
                                    // while a pull-down has nothing new and ends the refresh with
                                    // a toast.
                                    if (StringUtils.isEmpty(topType)) {
                                        adapter.addData(replaceSameObjList);
                                        refreshLayout.finishLoadMore();
                                    } else {
                                        refreshLayout.finishRefresh();
                                        ToastUtils.show("没有更多数据");
                                    }

                                }

                            } else {

                                // First fill of an empty list: the top rows go ahead of the
                                // content and their count becomes topCount, so a later refresh can
                                // strip them.
                                topCount = size;
                                if (xinbang.size() > 0) {
                                    list.addAll(0, xinbang);
                                    adapter.setNewData(list);
                                } else {
                                    adapter.setNewData(list);
                                }
                            }


                        } catch (Exception e) {
                            // Any parse or merge error ends here; unlike onFailure, page is left
                            // as it was.
                            Log.i("tag", "aa");
                            ToastUtils.show("请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<W_artc_Bean> call, Throwable t) {
                        // The page a pull-up raised for this request was not loaded.
                        if (StringUtils.isEmpty(topType) && page > 1) {
                            page--;
                        }
                        ToastUtils.show("连接失败");
                        // Any exception while building or setting the retry view is swallowed by
                        // the surrounding catch.
                        try {
                            final View view = View.inflate(getActivity(), R.layout.empty_view, null);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry starts pull-up paging again from page 1 but leaves
                                    // topType and topPage as they were.
                                    page = 1;
                                    loadArticles();
                                }
                            });
                            // BaseQuickAdapter shows this view in place of rows only while its
                            // data is empty.
                            adapter.setEmptyView(view);
                            StringUtils.isEmpty(topType);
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
                // Raised before the request, so each refresh asks for the next page of pinned
                // content rather than repeating the last one.
                topPage++;
                topType = "1";
                loadArticles();
                Behavior_user behavior_user = new Behavior_user();
                behavior_user.statistics_user("文章：" + cateName + "下拉刷新", 38);
                // The delayed finish closes the header after 2000 ms even if no reply arrives.
                refreshlayout.finishRefresh(2000);
            }
        });
        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                // Cleared so the request omits top_type and top_page and the callback treats the
                // reply as an append.
                topType = "";
                loadArticles();
                refreshlayout.finishLoadMore(2000);

            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new BannerAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                W_artc_Bean.ContentBean item = (W_artc_Bean.ContentBean) baseQuickAdapter.getData().get(i);
                // An empty video string sends the tap to the article screen with the item id;
                // anything else is passed to the video screen as its id.
                String video = String.valueOf(item.getVideo());
                // Marking the item read and then calling notifyDataSetChanged lets the row redraw
                // in its read state.
                item.setIs_read("is_read");
                if (StringUtils.isEmpty(video)) {
                    Behavior_user behavior_user = new Behavior_user();
                    behavior_user.statistics_user("点击文章：" + item.getTitle(), 1, String.valueOf(item.getId()), 12);
                    startActivity(new Intent(getActivity(), ArticleDetailActivity.class).putExtra("id", item.getId()));
                } else {
                    Behavior_user behavior_user = new Behavior_user();
                    behavior_user.statistics_user("点击视频：" + item.getTitle(), 2, video, 18);
                    startActivity(new Intent(getActivity(), VideoDetailActivity.class).putExtra("id", video));
                }
                baseQuickAdapter.notifyDataSetChanged();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Returns incoming minus every item equal to one in existing, keeping incoming's order; when
     * either list is null or empty it returns incoming itself, not a copy. Equality is whatever
     * ContentBean.equals defines. Example: existing [A, B, C] and incoming [C, D] give the
     * intersection [C], so [D] comes back.
     */
    public List<W_artc_Bean.ContentBean> excludeDuplicates(List<W_artc_Bean.ContentBean> existing, List<W_artc_Bean.ContentBean> incoming) throws Exception {
        // 确保只有existing 和 incoming中 有一个没有数据  则不处理
        if (existing == null || incoming == null || existing.size() == 0 || incoming.size() == 0) {
            return incoming;
        }
        Collection<W_artc_Bean.ContentBean> listA = new ArrayList<>(existing);
        Collection<W_artc_Bean.ContentBean> listB = new ArrayList<>(incoming);
        listA.retainAll(listB);
        if (listA.size() != 0) {//如果相交部分的长度不为0  则说明有要剔除的数据
            //listB里面剔除与listA相同的部分
            listB.removeAll(listA);
        }
        return (List<W_artc_Bean.ContentBean>) listB;
    }

    /**
     * Public entry point that stops any fling, jumps to the first row and then starts a pull-down
     * refresh as if the user had pulled, which runs onRefresh and loads the next page of pinned
     * rows.
     */
    public void scrollToTop() {
        recyclerView.stopScroll();
        layoutManager.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

}
