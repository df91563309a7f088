/*
 * Binds NyBean.RecommendBean items to item_video_news rows, setting the duration, the title, the
 * money with its yuan unit and a cover image loaded by Glide without placeholder options.
 */
package com.bridavo.xjz.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.NyBean;

import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<NyBean.RecommendBean, BaseViewHolder> {
    public RecommendAdapter(@Nullable List<NyBean.RecommendBean> data) {
        super(R.layout.item_video_news, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, NyBean.RecommendBean item) {
        viewHolder.setText(R.id.text_video_time, item.getVideo_time())
                .setText(R.id.tv_title, item.getTitle())
                .setText(R.id.text_money, item.getMoney() + "元");

        ImageView imageView = viewHolder.getView(R.id.iv_main);
        // Glide gets the static context from MyApplication rather than the adapter's own, and that
        // context is set only when onCreate ran in the package's own process.
        Glide.with(MyApplication.getContext()).load(item.getImage()).into(imageView);
    }
}
