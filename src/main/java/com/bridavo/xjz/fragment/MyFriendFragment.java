/*
 * Shows the signed-in user's friends as a paged list with a summary of total count and total
 * amount, fetched page by page from the userfriends endpoint. onViewCreated wires the views and
 * asks for page 1. Each pull-up raises page and calls loadFriends again, and the reply either
 * replaces the adapter's rows (page 1) or appends to them. The page counter is shared between the
 * load-more listener and the async callback, which steps it back when a later page fails so the
 * next pull-up asks for the same page again. Tapping a row opens a friend-details dialog, the
 * invite button opens a share dialog, and both log a statistics event.
 */
package com.bridavo.xjz.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.UserfriendsBean;
import com.bridavo.xjz.dialog.FriendInfoDialog;
import com.bridavo.xjz.dialog.ShareDialog;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.ToastUtils;
import com.bridavo.xjz.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的好友
 */
public class MyFriendFragment extends Fragment implements View.OnClickListener {

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Next page to request, starting at 1; it is public and also reachable through getPage and
     * setPage, and loadFriends reads it both when building the request and in the callback when
     * choosing to replace or append.
     */
    public int page = 1;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private FriendAdapter adapter;
    private TextView numText;
    private TextView moneyText;
    private LinearLayout emptyView;

    /**
     * No values are put in the bundle and none are read back, so every instance starts the same.
     */
    public static MyFriendFragment newInstance() {
        Bundle args = new Bundle();
        MyFriendFragment fragment = new MyFriendFragment();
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
        return inflater.inflate(R.layout.fragment_myfriend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // A new view has an empty list, so it loads from the first page.
        page = 1;
        loadFriends();
    }

    private void initViews(View view) {
        numText = view.findViewById(R.id.text_num);
        moneyText = view.findViewById(R.id.text_all_money);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-down refresh is off, so the list only grows through load-more; page 1 is fetched
        // again only when a new view is created.
        refreshLayout.setEnableRefresh(false);
        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page is raised before the request is sent, so after page 1 has loaded this asks
                // for page 2; loadFriends lowers it again if that call fails.
                page++;
                loadFriends();
                // The 2000 ms delayed finish closes the footer even if no reply arrives; a
                // successful reply closes it sooner through finishLoadMore() in loadFriends.
                refreshlayout.finishLoadMore(2000);
            }
        });

        view.findViewById(R.id.btn_st).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.no_friend);
        // The adapter starts with no data; rows arrive only through setNewData or addData in
        // loadFriends.
        adapter = new FriendAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The tapped position indexes the adapter's current data, the list built up by
                // loadFriends.
                UserfriendsBean.MessageBean.InfoBean item = (UserfriendsBean.MessageBean.InfoBean) baseQuickAdapter.getData().get(i);
                String friendId = item.getId();
                String me_id = UserPrefs.getUid();
                int type_code = item.getType_code();
                // The dialog gets the current user's id, the friend's id and the friend's type
                // code.
                new FriendInfoDialog(getActivity(), me_id, friendId, type_code).show();
                Behavior_user behavior_user = new Behavior_user();
                behavior_user.statistics_user("_好友详情打开",136);
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_st:
                Behavior_user behavior_user = new Behavior_user();
                behavior_user.statistics_user("点击立即收徒",131);
                new ShareDialog(getActivity()).show();
                break;
        }
    }


    /**
     * Binds one friend row: a rank icon for the first three positions, then avatar, name, type and
     * amount in 元.
     */
    public class FriendAdapter extends BaseQuickAdapter<UserfriendsBean.MessageBean.InfoBean, BaseViewHolder> {

        /**
         * Shared by every row: the loading drawable shows both while the avatar loads and when it
         * fails, and the image is center-cropped.
         */
        private RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)
                .centerCrop();

        public FriendAdapter(@Nullable List<UserfriendsBean.MessageBean.InfoBean> data) {
            super(R.layout.item_my_friend, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, UserfriendsBean.MessageBean.InfoBean item) {
            try {
                CircleImageView headView = viewHolder.getView(R.id.img_headview);
                ImageView topImg = viewHolder.getView(R.id.img_top);
                TextView nameText = viewHolder.getView(R.id.text_name);
                TextView typeText = viewHolder.getView(R.id.text_type);
                TextView moneyText = viewHolder.getView(R.id.text_money);
                // 前三名显示排名图标
                switch (viewHolder.getPosition()) {
                    // Positions 0, 1 and 2 get the first, second and third rank icons; any other
                    // position hides the icon, because a recycled row may still carry the icon of
                    // an earlier top row.
                    case 0:
                        topImg.setVisibility(View.VISIBLE);
                        topImg.setImageResource(R.drawable.top_one);
                        break;
                    case 1:
                        topImg.setVisibility(View.VISIBLE);
                        topImg.setImageResource(R.drawable.top_two);
                        break;
                    case 2:
                        topImg.setVisibility(View.VISIBLE);
                        topImg.setImageResource(R.drawable.top_three);
                        break;
                    default:
                        topImg.setVisibility(View.GONE);
                        break;
                }
                // Glide gets the application context, so the load is tied to the app rather than
                // to this fragment's lifecycle.
                Glide.with(MyApplication.getContext())
                        .load(item.getHeader())
                        .apply(requestOptions)
                        .into(headView);

                nameText.setText(item.getName());
                typeText.setText(item.getType());
                // Any exception while binding is swallowed, so a bad item leaves its row partly
                // filled instead of stopping the list.
                moneyText.setText(item.getAmount() + "元");
            } catch (Exception e) {

            }
        }
    }


    /**
     * Sends the current page with the user's id under both id and userid; the callback runs later,
     * after the load-more listener has returned.
     */
    public void loadFriends() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", UserPrefs.getUid());
        params.put("page", page);
        params.put("userid", UserPrefs.getUid());
        HttpHelper.getInstance().getApi().userfriends(params)
                .enqueue(new Callback<UserfriendsBean>() {
                    @Override
                    public void onResponse(Call<UserfriendsBean> call, Response<UserfriendsBean> response) {
                        try {

                            // A missing body or message throws here and lands in the catch below,
                            // which rolls the page back and shows a toast.
                            int count = response.body().getMessage().getCount();
                            String money = response.body().getMessage().getTeam_money();
                            moneyText.setText("总计：" + money + "元");
                            numText.setText("共" + count + "人");
                            List<UserfriendsBean.MessageBean.InfoBean> list = response.body().getMessage().getInfo();
                            refreshLayout.finishLoadMore();
                            // Page 1 swaps in the fresh list and turns load-more back on, in case
                            // an empty later page had turned it off.
                            if (page == 1) {
                                refreshLayout.setEnableLoadMore(true);
                                adapter.setNewData(list);
                            } else {
                                // An empty later page is the only path that reaches setEnableLoadMore(false).
                                // addData still runs with the empty list, so the rows stay as they
                                // were.
                                if (list.size() <= 0) {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                                adapter.addData(list);

                            }
                            // The choice rests on the adapter's whole data, not on this reply: an
                            // empty page 3 after two full pages keeps the list visible.
                            if (adapter.getData().size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // The page raised for this request was not loaded.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.show("请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<UserfriendsBean> call, Throwable t) {
                        // Example: page 2 fails, page drops back to 1, and the next pull-up asks
                        // for page 2 again.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.show("连接失败");
                    }
                });
    }


}
