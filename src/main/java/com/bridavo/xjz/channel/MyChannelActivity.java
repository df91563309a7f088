/*
 * Screen for editing the user's channel list. On setup it loads a saved CateBean list chosen by
 * the intent's type extra (1 uses the "main" key, 2 the "video" key) and replaces its first entry.
 * It then puts that list in categoryMap as the only group and hands the ChannelView a StyleAdapter
 * that serves that map. When the view reports data loaded, or when the activity is destroyed, the
 * view's current list is saved back under the same key and a type-specific EventBus event is
 * posted; onDestroy posts only if hasChanged() is true. Any other type value loads nothing and
 * saves nothing.
 */
package com.bridavo.xjz.channel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.channel.base.ChannelAdapterBase;
import com.bridavo.xjz.channel.base.ChannelViewListenerBase;
import com.bridavo.xjz.utils.PrefsListUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 定制频道
 */
public class MyChannelActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "CustomChannelActivity:";
    private ChannelView channelView;
    /**
     * Insertion-ordered map shared with StyleAdapter.getData; it is filled once in inflateLayout.
     */
    private LinkedHashMap<String, List<CateBean>> categoryMap = new LinkedHashMap<String, List<CateBean>>();
    private int channelType;//频道 类型  1.首页频道 2.影视频道

    @Override
    protected boolean isSlidingEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getInstance().addActivity(this);
        setPageName("定制频道界面");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_channel;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
        setTitle("全部频道");
        setLeftListener(R.drawable.ic_black_arrow, this);
        channelView = findViewById(R.id.channelView);
        channelView.getMyChannel();
        // Must be read before inflateLayout, whose switch depends on it; a missing extra defaults
        // to 1, the main list.
        channelType = getIntent().getIntExtra("type", 1);
        inflateLayout();
    }

    /**
     * Builds the single "我的定制" group and wires the view. An empty saved list stays empty.
     */
    private void inflateLayout() {
        try {
            List<CateBean> list = new ArrayList<>();
            switch (channelType) {
                case 1:
                    list = PrefsListUtils.<CateBean>loadList("main");
                    // Example: a saved list [A, B, C] becomes [new entry, B, C]; only A's es_type
                    // carries into the new first CateBean, with a fixed label and 1, 1 for the
                    // other arguments.
                    if (!list.isEmpty()) {
                        CateBean home = list.get(0);
                        list.remove(0);
                        list.add(0, new CateBean("推荐", 1, 1, home.getEs_type()));
                    }
                    break;
                case 2:
                    // Same head replacement as the main case, applied to the list stored under the
                    // video key.
                    list = PrefsListUtils.<CateBean>loadList("video");
                    if (!list.isEmpty()) {
                        CateBean video = list.get(0);
                        list.remove(0);
                        list.add(0, new CateBean("推荐", 1, 1, video.getEs_type()));
                    }
                    break;
                default:
                    break;

            }
            // Filled before the adapter is attached, so getData already returns this group when it
            // is first read.
            categoryMap.put("我的定制", list);
            // One fixed channel, matching the single entry rebuilt at index 0.
            channelView.setChannelFixedCount(1);
            channelView.setInsertRecommendPosition(1);
            channelView.setStyleAdapter(new StyleAdapter());
            channelView.setOnChannelListener(new ChannelViewListenerBase() {

                @Override
                public void onItemClick(int position, CateBean bean) {
                    Log.i(logTag, position + ".." + bean);
                }

                @Override
                public void onItemLongClick(int position, CateBean bean) {
                    Log.i(logTag + "EditState:", position + ".." + bean);
                }

                @Override
                public void onDataCleared() {

                }

                @Override
                public void onDataLoaded(List<CateBean> variableChannel) {
                    // Saves the view's current list rather than the variableChannel argument, then
                    // posts the type-specific event and closes the screen.
                    List<CateBean> myChannel = channelView.getMyChannel();
                    switch (channelType) {
                        case 1:
                            PrefsListUtils.saveList(myChannel, "main");
                            EventBus.getDefault().post(new EventBean("change_main"));
                            // Calling finish leads to onDestroy, which saves the same list again.
                            finish();
                            break;
                        case 2:
                            PrefsListUtils.saveList(myChannel, "video");
                            EventBus.getDefault().post(new EventBean("change_video"));
                            finish();
                            break;
                        default:
                            break;

                    }

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar's left arrow, registered in initView, is handled here.
        switch (view.getId()) {
            case R.id.ll_tbr_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the list after super.onDestroy and saves it whether or not it changed; only
        // posting the event depends on hasChanged.
        List<CateBean> myChannel = channelView.getMyChannel();
        channelView.getOtherChannel();
        switch (channelType) {
            case 1:
                PrefsListUtils.saveList(myChannel, "main");
                if (channelView.hasChanged()) {
                    EventBus.getDefault().post(new EventBean("change_main"));
                }
                break;
            case 2:
                PrefsListUtils.saveList(myChannel, "video");
                if (channelView.hasChanged()) {
                    EventBus.getDefault().post(new EventBean("change_video"));
                }
                break;
            default:
                break;

        }

    }

    /**
     * Serves categoryMap as the adapter data and styles each inflated item; as an inner class it
     * reads the activity's map and resources directly.
     */
    class StyleAdapter extends ChannelAdapterBase {

        @Override
        public void bindSelected(BaseHolder holder) {
            applySelectedStyle((LabelHolder) holder);
        }

        @Override
        public BaseHolder createViewHolder(ViewGroup parent, String text) {
            return createHolder(parent, text);
        }

        @Override
        public void bindFocused(BaseHolder holder) {
            applyFocusStyle((LabelHolder) holder);
        }

        @Override
        public void bindEdit(BaseHolder holder) {
            applyEditStyle((LabelHolder) holder);
        }

        @Override
        public void bindNormal(BaseHolder holder) {
            applyNormalStyle((LabelHolder) holder);
        }

        public LabelHolder createHolder(ViewGroup parent, String text) {
            // Inflating with a null root ignores the layout params declared on the layout's root
            // view, so the caller gets the bare view.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_custom_channel, null);
            LabelHolder holder = new LabelHolder(itemView);
            holder.label.setText(text);
            return holder;
        }

        @Override
        public LinkedHashMap<String, List<CateBean>> getData() {
            return categoryMap;
        }

        /**
         * Normal, focus and selected all use the same focused drawable, so among backgrounds only
         * edit mode looks different.
         */
        public void applyNormalStyle(LabelHolder holder) {
            holder.label.setTextColor(getResources().getColor(R.color.color_333));
            holder.label.setBackgroundResource(R.drawable.bg_channel_custom_focused);
        }

        public void applyEditStyle(LabelHolder holder) {
            holder.label.setTextColor(Color.parseColor("#A3A3A3"));
            holder.label.setBackgroundResource(R.drawable.bg_channel_custom_edit);
        }

        /**
         * Leaves the text color from the previous state untouched, as applySelectedStyle does.
         */
        public void applyFocusStyle(LabelHolder holder) {
            holder.label.setBackgroundResource(R.drawable.bg_channel_custom_focused);
        }

        public void applySelectedStyle(LabelHolder holder) {
            holder.label.setBackgroundResource(R.drawable.bg_channel_custom_focused);
        }

        class LabelHolder extends BaseHolder {
            TextView label;

            public LabelHolder(View itemView) {
                super(itemView);
                // The label is a child found by id, so the inflated layout must contain
                // tv_channel; otherwise label is null and setText throws.
                label = itemView.findViewById(R.id.tv_channel);
            }
        }
    }
}
