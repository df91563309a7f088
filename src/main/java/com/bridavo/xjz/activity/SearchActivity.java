/*
 * Article search screen. While the query box is empty it shows locally stored search history. A
 * search from the keyboard, the search label or a history entry hides the history, records the
 * keyword and requests page 1 of results from the server. Scrolling to the bottom requests the
 * next page and appends only entries not already shown. pageNumber and searchCall are shared
 * state: every search entry point resets pageNumber to 1 before calling doSearch, load-more
 * increments it, and the callbacks act only for the current searchCall. Tapping a result logs a
 * statistics record and opens a video or article detail screen.
 */
package com.bridavo.xjz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.R;
import com.bridavo.xjz.adapter.BannerAdapter;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.bean.W_artc_Bean;
import com.bridavo.xjz.greendao.Bean.SearchBean;
import com.bridavo.xjz.greendao.search.SearchHistoryHelper;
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

public class SearchActivity extends AppActivity implements View.OnClickListener {
    private EditText queryEdit;
    private RecyclerView searchRecycler;
    private RecyclerView historyRecycler;
    /**
     * Holds the server results; it starts with no data and is filled only by the search callbacks.
     */
    private BannerAdapter resultAdapter;
    private TextView searchButton;
    private TextView hintText;
    private TextView clearButton;
    private RelativeLayout resultLayout;
    private HistoryAdapter historyAdapter;
    /**
     * Replaced by a fresh read from SearchHistoryHelper after every change rather than edited in
     * place, so it always mirrors storage.
     */
    private List<SearchBean> historyList;

    /**
     * 1-based page sent as "page"; page 1 replaces the result list, later pages append to it.
     */
    private int pageNumber = 1;
    private RefreshLayout refreshLayout;
    // The latest search request; replies to older ones are ignored.
    private Call<W_artc_Bean> searchCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        AppActivityManager.getInstance().addActivity(this);
        setPageName("搜索文章界面");
        resultLayout = findViewById(R.id.relative1);
        clearButton = findViewById(R.id.text_clean);
        clearButton.setOnClickListener(this);
        hintText = findViewById(R.id.text_hint);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only load-more is enabled; this screen has no pull-to-refresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before the request so doSearch asks for the next page; after page 1
                // is shown, the first load-more requests page 2.
                pageNumber++;
                doSearch();
                // Ends the loading indicator after 2000 ms even if no reply has come; a later-page
                // reply ends it sooner through finishLoadMore in the callback.
                refreshlayout.finishLoadMore(2000);
            }
        });

        historyRecycler = findViewById(R.id.recyclerView_his);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyList = SearchHistoryHelper.getAll();
        // The clear-all label is shown only when at least one history entry exists.
        if (historyList.size() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        historyAdapter = new HistoryAdapter(R.layout.histroy_item, historyList);
        historyRecycler.setAdapter(historyAdapter);
        // Shown by the adapter whenever historyList is empty.
        View emptyView = View.inflate(this, R.layout.his_empty, null);
        historyAdapter.setEmptyView(emptyView);
        historyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_deleate:
                        SearchBean bean = (SearchBean) adapter.getData().get(position);
                        // Deletes by keyword text, then reloads the whole list so the adapter and
                        // the clear label match storage.
                        SearchHistoryHelper.deleteByName(bean.getKeyWords());
                        historyList = SearchHistoryHelper.getAll();
                        historyAdapter.setNewData(historyList);
                        if (historyList.size() > 0) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchBean bean = (SearchBean) adapter.getData().get(position);
                String key = bean.getKeyWords();
                // The keyword is non-empty, so the text watcher only recolours the search label
                // and does not bring the history back.
                queryEdit.setText(key);
                pageNumber = 1;
                hideHistory();
                doSearch();
            }
        });

        searchButton = findViewById(R.id.text_search);
        searchButton.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        searchRecycler = findViewById(R.id.search_recyclerview);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts with null data; its items are W_artc_Bean.ContentBean.
        resultAdapter = new BannerAdapter(null);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                W_artc_Bean.ContentBean contentBean = (W_artc_Bean.ContentBean) adapter.getData().get(position);
                // An a_t of 1 opens video detail by the item id; otherwise the video field
                // decides: empty opens article detail, non-empty opens video detail with that
                // value as the id.
                if (contentBean.getA_t() == 1) {
                    Behavior_user user = new Behavior_user();
                    user.statistics_user("点击视频：" + contentBean.getTitle(), 2,String.valueOf(contentBean.getId()) , 18);
                    startActivity(new Intent(SearchActivity.this, VideoDetailActivity.class).putExtra("id", String.valueOf(contentBean.getId())));
                } else {
                    String videoId = String.valueOf(contentBean.getVideo());
                    if (StringUtils.isEmpty(videoId)) {
                        Behavior_user user = new Behavior_user();
                        user.statistics_user("点击文章：" + contentBean.getTitle(), 1,String.valueOf(contentBean.getId()) , 12);
                        // The article screen receives getId() unconverted, while both video
                        // branches pass a string.
                        startActivity(new Intent(SearchActivity.this, ArticleDetailActivity.class).putExtra("id", contentBean.getId()));
                    } else {
                        Behavior_user user = new Behavior_user();
                        user.statistics_user("点击视频：" + contentBean.getTitle(), 2, videoId, 18);
                        startActivity(new Intent(SearchActivity.this, VideoDetailActivity.class).putExtra("id", videoId));
                    }
                }
            }
        });

        searchRecycler.setAdapter(resultAdapter);

        queryEdit = findViewById(R.id.edit_query);

        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box switches back to history view: history is re-read from storage
                // and the results area is hidden.
                if (StringUtils.isEmpty(s.toString())) {
                    searchButton.setTextColor(getResources().getColor(R.color.color_b4));
                    historyRecycler.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);

                    historyList = SearchHistoryHelper.getAll();
                    historyAdapter.setNewData(historyList);
                    if (historyList.size() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.VISIBLE);
                    } else {
                        // With no history, hideHistory undoes the two setVisibility calls above,
                        // so the list, hint and clear label all stay hidden.
                        hideHistory();
                    }
                    resultLayout.setVisibility(View.GONE);
                } else {
                    // The colour change only signals a non-empty query; the search label still
                    // checks the text itself on click.
                    searchButton.setTextColor(getResources().getColor(R.color.text_yellow));
                }
            }
        };
        queryEdit.addTextChangedListener(mTextWatcher);
        queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send and done actions, and a hardware Enter
                // key-down, trigger the search.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //表示键盘上的搜索键被点击了
                    if (queryEdit.getText().toString().length() == 0) {
                        //判断输入是否有值，如果没有，不能触发点击事件
                        return false;
                    } else {
                        pageNumber = 1;
                        hideHistory();
                        doSearch();
                    }
                }
                // Returns false on every path, so the editor action is not consumed here.
                return false;
            }
        });
    }

    private void hideHistory() {
        historyRecycler.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    //查询
    private void doSearch() {
        String searchKey = queryEdit.getText().toString();
        // The statistics record and analytics event are sent even for an empty keyword; only the
        // request and the history update below require text.
        Behavior_user user = new Behavior_user();
        user.statistics_user("搜索关键字：" + searchKey, 36);
        Map<String, Object> map = new HashMap<>();
        map.put("search", searchKey);
        map.put("userid",  UserPrefs.getUid());
        MobclickAgent.onEventObject(this,"search",map);
        if (!StringUtils.isEmpty(searchKey)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getWindow().peekDecorView();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Deleting before inserting turns a repeated keyword into one fresh entry instead of a
            // duplicate.
            SearchHistoryHelper.deleteByName(searchKey);
            SearchBean searchBean = new SearchBean();
            searchBean.setType(2);
            searchBean.setKeyWords(searchKey);
            SearchHistoryHelper.insert(searchBean);
            historyList = SearchHistoryHelper.getAll();
            // Keeps history at 10 entries: when the read returns 11, the last entry in getAll
            // order is deleted. Only one entry is removed per search.
            if (historyList.size() > 10) {
                SearchHistoryHelper.deleteByName(historyList.get(historyList.size() - 1).getKeyWords());
            }
            CharSequence etext = queryEdit.getText();
            if (etext instanceof Spannable) {
                // Places the cursor at the end of the query text.
                Selection.setSelection((Spannable) etext, etext.length());
            }
            Map params = new HashMap<>();
            params.put("page", pageNumber);
            params.put("title", searchKey);
            params.put("userid", UserPrefs.getUid());
            // Assigned before enqueue, so the callback checks below treat this call as current
            // until another doSearch replaces it.
            searchCall = HttpHelper.getInstance().getApi().search(params);
            searchCall.enqueue(new Callback<W_artc_Bean>() {
                @Override
                public void onResponse(Call<W_artc_Bean> call, Response<W_artc_Bean> response) {
                    if (call != searchCall) return;
                    // Any exception here, including one from a null body, leaves the result list
                    // unchanged and shows the retry toast.
                    try {
                        // A status of 101 adds a statistics record carrying the server message;
                        // the content below is still processed.
                        if (response.body().getStatus() == 101) {
                            String message = response.body().getMessage();
                            Behavior_user user = new Behavior_user();
                            user.statistics_user(message,37);
                        }
                        List<W_artc_Bean.ContentBean> mArrayList = response.body().getContent();

                        // A page-1 reply re-enables load-more, which onFailure turns off, and
                        // replaces the whole list.
                        if (pageNumber == 1) {
                            refreshLayout.setEnableLoadMore(true);
                            resultAdapter.setNewData(mArrayList);
                        } else {
                            refreshLayout.finishLoadMore();
                            //去除重复数据
                            List<W_artc_Bean.ContentBean> data = removeRepeatFactor(resultAdapter.getData(), mArrayList);
                            resultAdapter.addData(data);

                        }
                        resultLayout.setVisibility(View.VISIBLE);
                        View emptyView = View.inflate(SearchActivity.this, R.layout.empty_view2, null);
                        // Set after the data so the empty layout appears when a reply brings no
                        // results.
                        resultAdapter.setEmptyView(emptyView);
                    } catch (Exception e) {
                        ToastUtils.show("请稍后重试");
                    }

                }

                @Override
                public void onFailure(Call<W_artc_Bean> call, Throwable t) {
                    if (call != searchCall) return;
                    try {
                        refreshLayout.finishLoadMore();
                        // Load-more stays off after a failure until the next page-1 reply turns it
                        // back on.
                        refreshLayout.setEnableLoadMore(false);
                        ToastUtils.show("没有更多数据");
                        // The results area is made visible so the empty view shows in place of the
                        // history.
                        resultLayout.setVisibility(View.VISIBLE);
                        View emptyView = View.inflate(SearchActivity.this, R.layout.empty_view2, null);
                        resultAdapter.setEmptyView(emptyView);
                        t.getMessage();
                        Log.i("tag", "a");
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Returns the entries of list2 that are not equal to any entry of list1, using
     * ContentBean.equals. If either list is null or empty, list2 itself is returned unchanged,
     * possibly null. Both lists are copied first, so neither input is modified. Example: shown [A,
     * B] and new [B, C] give a common set [B], and [C] is returned.
     */
    public List<W_artc_Bean.ContentBean> removeRepeatFactor(List<W_artc_Bean.ContentBean> list1, List<W_artc_Bean.ContentBean> list2) throws Exception {
        if ((list1 == null || list2 == null) || (list1.size()==0 || list2.size()==0)) {
            return list2;
        }

        ArrayList<W_artc_Bean.ContentBean> list1_temp = new ArrayList<W_artc_Bean.ContentBean>(list1);
        ArrayList<W_artc_Bean.ContentBean> list2_temp = new ArrayList<W_artc_Bean.ContentBean>(list2);
        //只保留两个列表共有的元素
        list1_temp.retainAll(list2_temp);
        if (list1_temp.size() != 0) {
            // Strips the shared entries from the copy of list2; when nothing is shared, the copy
            // is returned whole.
            list2_temp.removeAll(list1_temp);
        }

        return list2_temp;
    }

    //搜索历史适配器
    private class HistoryAdapter extends BaseQuickAdapter<SearchBean, BaseViewHolder> {

        public HistoryAdapter(int layoutResId, @Nullable List<SearchBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SearchBean item) {
            helper.setText(R.id.text_name, item.getKeyWords());
            // Registers the delete icon so its taps reach the adapter's child-click listener
            // instead of the item click.
            helper.addOnClickListener(R.id.img_deleate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_clean:
                // Clears storage, then re-reads it so the adapter shows the empty view.
                SearchHistoryHelper.deleteAll();
                historyList = SearchHistoryHelper.getAll();
                clearButton.setVisibility(View.GONE);
                historyAdapter.setNewData(historyList);
                break;
            case R.id.text_search:
                String text = queryEdit.getText().toString();
                // An empty query does nothing here, so pageNumber and the history view are left as
                // they are.
                if (!StringUtils.isEmpty(text)) {
                    pageNumber = 1;
                    hideHistory();
                    doSearch();
                }
                break;
            case R.id.iv_left:
                finish();
                break;


        }
    }
}
