/*
 * Shows a paged, pull-to-refresh list of video articles for one category, fetched from the artc
 * endpoint. newInstance stores the arguments, onCreate reads them back, and onViewCreated builds
 * the list and issues the first request. A pull-down raises topPage and sets topType to "1"; a
 * pull-up raises page and clears topType. Both then call loadData, whose callback decides from the
 * current rows, top_content and topType whether to replace, prepend or append rows. topCount
 * remembers how many pinned rows lead the list, so the next refresh can strip them first.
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
import com.bridavo.xjz.activity.VideoDetailActivity;
import com.bridavo.xjz.adapter.ArtcAdapter;
import com.bridavo.xjz.bean.ArtcBean;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频内容界面
 */
public class CommonVideoFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * loadData's callback reads, trims and replaces the adapter's own list, and its size tells a
     * first load from later ones.
     */
    private ArtcAdapter adapter;
    /**
     * This is the 1-based page number sent as "page". A pull-up increments it, and a failed
     * pull-up request takes the increment back.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;

    //视频栏目的编号
    private int cateId;

    //视频栏目的名字
    private String cateName;

    //下拉刷新的page
    private int topPage = 0;
    //下拉刷新的type
    private String topType = "";
    //列表开头置顶的条数
    private int topCount;

    /**
     * @param cateId   视频栏目的编号
     * @param cateName 视频栏目的名字
     * @return 视频内容界面
     */
    public static CommonVideoFragment newInstance(int cateId, String cateName) {

        // onCreate reads back exactly these keys. Renaming only one side makes cateId fall back to
        // 0 and cateName to null.
        Bundle bundle = new Bundle();
        bundle.putInt("cate_id", cateId);
        bundle.putString("cate_name", cateName);
        CommonVideoFragment fragment = new CommonVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取数据
        cateId = getArguments().getInt("cate_id", 0);
        // If the name is missing, cateName is null, and the pull-down statistics text then
        // contains "null".
        cateName = getArguments().getString("cate_name");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle saveInstanceState) {
        // The layout must contain the recyclerView and refreshLayout ids that initViews looks up.
        return inflater.inflate(R.layout.base_refresh_view, container, false);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // initViews has to run before loadData, because the response callback uses adapter and
        // refreshLayout.
        initViews(view);
        loadData();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter starts with no rows, and an empty list is what sends the first response into
        // the first-load branch of loadData.
        adapter = new ArtcAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

        //添加点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast relies on the adapter holding ContentBean items, which are the only
                // lists loadData supplies.
                ArtcBean.ContentBean contentBean = (ArtcBean.ContentBean) adapter.getData().get(position);
                String title = contentBean.getTitle();
                new Behavior_user().statistics_user("点击视频：" + title, 2, String.valueOf(contentBean.getId()), 18);
                String id = String.valueOf(contentBean.getId());
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // VideoDetailActivity gets the bean's id as a String extra under "id".
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        //SmartRefreshLayout
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //下拉刷新
                new Behavior_user().statistics_user("视频:" + cateName + "下拉刷新", 32);
                // topPage counts pulls from 0, so the first refresh sends top_page 1. A non-empty
                // topType makes loadData add the top_* parameters.
                topPage++;
                topType = "1";
                loadData();
                // Closes the header after 2000 ms even if no response arrives. A refresh that
                // brings top_content also closes it directly.
                refreshlayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //上拉加载
                page++;
                // Clearing topType marks the request as load-more, so loadData leaves out top_type
                // and top_page, and a failure rolls page back.
                topType = "";
                loadData();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void loadData() {

        Map<String, Object> map = new HashMap<>();

        // Only a pull-down sends top_type and top_page. The first load and a load-more send only
        // page, navigation and userid.
        if (!StringUtils.isEmpty(topType)) {
            map.put("top_type", topType);
            map.put("top_page", topPage);

        }
        map.put("page", page);
        map.put("navigation", cateId);
        // userid is the stored uid, or an empty string when none was saved.
        map.put("userid", UserPrefs.getUid());
        // The call runs asynchronously. Its callback reads page, topType and topCount as they are
        // when the response arrives, not as they were when the request was built.
        HttpHelper.getInstance().getApi().artc(map).enqueue(new Callback<ArtcBean>() {
            @Override
            public void onResponse(Call<ArtcBean> call, Response<ArtcBean> response) {
                try {


                    // A null body or list throws and is caught below with a toast, leaving the
                    // shown list unchanged.
                    List<ArtcBean.ContentBean> content = response.body().getContent();
                    List<ArtcBean.ContentBean> top = response.body().getTop();
                    // Whether top_content is empty decides, below, if this response is treated as
                    // refresh data.
                    List<ArtcBean.ContentBean> topContent = response.body().getTop_content();

                    // Count of the new pinned items. On refresh the topCount old ones are dropped
                    // from the front before these go in.
                    int newTopCount = top.size();

                    // An empty adapter means a first load; any other case merges the response into
                    // the rows already shown.
                    if (adapter.getData().size() > 0) {

                        //筛选不重复的元素
                        List<ArtcBean.ContentBean> distinct = excludeCommon(adapter.getData(), content);

                        // A non-empty topContent is handled as a refresh whatever topType holds.
                        // distinct, computed above, is used only by the load-more path.
                        if (topContent.size() > 0) {

                            //表示下啦刷新
                            //获取当前页面所有元素
                            List<ArtcBean.ContentBean> alls = new ArrayList<>();

                            //移除列表前面与top数量相同的元素
                            if (topCount > 0) {

                                // The old top block sits at the front. With 2 old top items and
                                // 10 rows, 2 are removed and the result is top, then topContent,
                                // then the remaining 8.
                                for (int i = 0; i < topCount; i++) {
                                    // remove(0) changes the adapter's own list in place before
                                    // alls copies what is left.
                                    adapter.getData().remove(0);
                                }

                            }

                            //下拉刷新时候所有的
                            alls.addAll(adapter.getData());
                            //添加topcontent
                            alls.addAll(0, topContent);
                            //添加top
                            alls.addAll(0, top);

                            // alls cannot be empty here because topContent is non-empty, so get(0)
                            // always finds the row to mark with setShow(1).
                            alls.get(0).setShow(1);

                            // setNewData replaces the whole list, so the pinned rows, refresh rows
                            // and older rows show up in one update.
                            adapter.setNewData(alls);
                            // Storing the new count means the next refresh removes exactly the
                            // pinned rows added now.
                            topCount = newTopCount;
                            refreshLayout.finishRefresh();

                        } else {

                            // With no topContent, an empty topType means a load-more. Any other
                            // value means a refresh that found nothing new.
                            if (StringUtils.isEmpty(topType)) {
                                //加载更多
                                adapter.addData(distinct);
                                // Load-more appends only rows that equal() no shown row. An empty
                                // content list appends nothing but still closes the footer.
                                refreshLayout.finishLoadMore();
                            } else {
                                //下拉刷新没有数据
                                refreshLayout.finishRefresh();
                                ToastUtils.show("没有更多数据");
                            }
                        }


                    } else {
                        //首次加载
                        topCount = newTopCount;
                        // The pinned rows are inserted at the front of the response's content
                        // list. For example, 2 top rows and 10 content rows give 12 rows with the
                        // top ones first.
                        if (top.size() > 0) {
                            content.addAll(0, top);
                            adapter.setNewData(content);

                        } else {
                            adapter.setNewData(content);
                        }

                    }
                } catch (Exception e) {
                    // Any exception while merging ends here. No header or footer is closed in this
                    // branch; the delayed finish calls in the listeners close them.
                    Log.i("tag", "aa");
                    ToastUtils.show("请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<ArtcBean> call, Throwable t) {
                // The page a pull-up raised for this request was not loaded.
                if (StringUtils.isEmpty(topType) && page > 1) {
                    page--;
                }
                ToastUtils.show("连接失败");
                try {
                    View emptyView = View.inflate(getActivity(), R.layout.empty_view, null);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the empty view reloads from page 1. topType keeps its
                            // current value, so a failed refresh is retried as a refresh.
                            page = 1;
                            loadData();
                        }
                    });
                    adapter.setEmptyView(emptyView);
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * 两个list排除重复元素之后的结果
     *
     * @param list1
     * @param list2
     * @return
     */
    public List<ArtcBean.ContentBean> excludeCommon(List<ArtcBean.ContentBean> list1, List<ArtcBean.ContentBean> list2)
            throws Exception {
        //如果其中一个为空则直接返回list2
        if (list1 == null || list2 == null || list1.size() == 0 || list2.size() == 0) {
            // When either list is null or empty, list2 itself is returned, not a copy, so the
            // result can be null.
            return list2;
        }
        // Working on copies keeps retainAll and removeAll from changing the adapter's data or the
        // response list.
        list1 = new ArrayList<>(list1);
        list2 = new ArrayList<>(list2);
        // After retainAll, list1 holds the shown items that equal() some new item. For example,
        // shown [A,B,C] and new [B,D] leave [B], and removeAll then turns the new list into [D].
        list1.retainAll(list2);
        if (list1.size() != 0) {
            list2.removeAll(list1);
        }
        return list2;
    }
}
