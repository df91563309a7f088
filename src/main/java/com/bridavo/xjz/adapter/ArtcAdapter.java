/*
 * Binds ArtcBean.ContentBean items to item_common_video rows: convert sets the tip banner, the hot
 * label, a Glide-loaded cover image, the title, an optional duration and two money texts on each
 * row.
 */
package com.bridavo.xjz.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.ArtcBean;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.view.TipView;

import java.util.List;

public class ArtcAdapter extends BaseQuickAdapter<ArtcBean.ContentBean, BaseViewHolder> {
    private RequestOptions options;

    public ArtcAdapter(@Nullable List<ArtcBean.ContentBean> data) {
        super(R.layout.item_common_video, data);
        // Placeholder and error use the same video_loading drawable, so an image that is still
        // loading and one that failed look alike, both cropped to fill the view.
        options = new RequestOptions()
                .placeholder(R.drawable.video_loading)
                .error(R.drawable.video_loading)
                .centerCrop();
    }

    @Override
    protected void convert(BaseViewHolder helper, ArtcBean.ContentBean item) {
        int pos = helper.getPosition();
        TipView tipView = helper.getView(R.id.tip_view);
        // The tip shows only on row 0 and only when show equals 1; every other row hides it
        // explicitly, because a recycled holder may still be visible from an earlier bind.
        if (pos == 0 && item.getShow() == 1) {
            tipView.show("为您更新10篇内容，快快转发吧~");
        } else {
            tipView.setVisibility(View.GONE);
        }

        TextView textHot = helper.getView(R.id.text_hot);
        if (item.getTop() > 0) {
            textHot.setVisibility(View.VISIBLE);
        } else {
            textHot.setVisibility(View.GONE);
        }

        ImageView imageView = helper.getView(R.id.iv_main);
        Glide.with(mContext).load(item.getImage()).apply(options).into(imageView);

        helper.setText(R.id.tv_title, item.getTitle());
        String video_time = item.getVideo_time();
        TextView tvTime = helper.getView(R.id.text_video_time);
        // An empty duration hides the field instead of leaving an old value from a recycled row
        // visible.
        if (StringUtils.isEmpty(video_time)) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setText(video_time);
            tvTime.setVisibility(View.VISIBLE);
        }
        // The unit is appended by string concatenation, so a money value of 0.5 is shown as
        // "0.5元".
        helper.setText(R.id.text_money, item.getMoney() + "元");
        helper.setText(R.id.text_num, item.getPrice() + "元/阅读      已发");
    }
}
