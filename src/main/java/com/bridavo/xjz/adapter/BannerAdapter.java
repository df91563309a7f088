/*
 * Multi-type adapter for W_artc_Bean.ContentBean rows: item type 1 shows at most one image, type 2
 * a video cover and type 3 a row of three thumbnails. The chosen constructor fixes the layout set
 * and extra state: the plain one uses the normal layouts, the mode one also turns on a status
 * label, and the title one switches to the top layouts and numbers the first three rows. convert
 * then fills the rank or tip, the status, the media, hot or time, the title colour and two money
 * texts.
 */
package com.bridavo.xjz.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.W_artc_Bean;
import com.bridavo.xjz.utils.DeviceInfo;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.view.TipView;

import java.util.List;

public class BannerAdapter extends BaseMultiItemQuickAdapter<W_artc_Bean.ContentBean, BaseViewHolder> {

    /**
     * An empty value keeps convert in list mode with the tip banner; any non-empty value switches
     * it to showing rank numbers.
     */
    private String topTitle;
    private RequestOptions options;
    private RequestOptions videoOptions;
    /**
     * Zero by default; any non-zero value passed to the second constructor makes convert show the
     * status label on every row.
     */
    private int mode = 0;

    public BannerAdapter(@Nullable List<W_artc_Bean.ContentBean> data) {
        super(data);
        topTitle = "";
        addItemType(1, R.layout.item_banner_news);
        addItemType(2, R.layout.item_banner_news2);
        addItemType(3, R.layout.item_banner_news3);
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)
                .centerCrop();
        videoOptions = new RequestOptions()
                .placeholder(R.drawable.video_loading)
                .error(R.drawable.video_loading)
                .centerCrop();
    }

    public BannerAdapter(@Nullable List<W_artc_Bean.ContentBean> data, int mode) {
        super(data);
        topTitle = "";
        this.mode = mode;
        addItemType(1, R.layout.item_banner_news);
        addItemType(2, R.layout.item_banner_news2);
        addItemType(3, R.layout.item_banner_news3);
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)
                .centerCrop();
        videoOptions = new RequestOptions()
                .placeholder(R.drawable.video_loading)
                .error(R.drawable.video_loading)
                .centerCrop();
    }

    /**
     * Registers the top layouts under the same three type keys, so here the item types map to
     * different views; mode stays 0.
     */
    public BannerAdapter(@Nullable List<W_artc_Bean.ContentBean> data, String topTitle) {
        super(data);
        addItemType(1, R.layout.item_banner_news_top);
        addItemType(2, R.layout.item_banner_news_top2);
        addItemType(3, R.layout.item_banner_news_top3);
        this.topTitle = topTitle;
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)
                .centerCrop();
        videoOptions = new RequestOptions()
                .placeholder(R.drawable.video_loading)
                .error(R.drawable.video_loading)
                .centerCrop();
    }

    @Override
    protected void convert(BaseViewHolder helper, W_artc_Bean.ContentBean item) {
        int pos = helper.getPosition();
        TextView textTop = helper.getView(R.id.text_top);
        // With no title, the rank label is hidden and the tip appears at most once: setShow(0)
        // clears the item's flag, so a later rebind of row 0 hides it.
        if (StringUtils.isEmpty(topTitle)) {
            TipView tipView = helper.getView(R.id.tip_view);
            textTop.setVisibility(View.GONE);
            if (pos == 0 && item.getShow() == 1) {
                tipView.show("为您更新10篇内容，快快转发吧~");
                item.setShow(0);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            // Positions 0, 1 and 2 show ranks "1", "2" and "3"; every later position hides the
            // label so a recycled view does not keep an old rank.
            switch (pos) {
                case 0:
                    textTop.setVisibility(View.VISIBLE);
                    textTop.setText("1");
                    break;
                case 1:
                    textTop.setVisibility(View.VISIBLE);
                    textTop.setText("2");
                    break;
                case 2:
                    textTop.setVisibility(View.VISIBLE);
                    textTop.setText("3");
                    break;
                default:
                    textTop.setVisibility(View.GONE);
                    break;
            }
        }

        if (mode != 0) {
            TextView text_zt = helper.getView(R.id.text_zt);
            text_zt.setVisibility(View.VISIBLE);
            // Only type 1 reads as normal; every other type value shows the under-review text.
            switch (item.getType()) {
                case 1:
                    text_zt.setText("正常");
                    break;
                default:
                    text_zt.setText("审核中");
                    break;
            }
        }

        if (item.getItemType() == 1) {
            CardView cardView = helper.getView(R.id.cardView);
            ImageView image = helper.getView(R.id.iv_main);
            // The single image is shown only for 1 or 2 URLs; with none or with three or more,
            // both the image and its card are hidden.
            if (item.getImage().size() == 0 || item.getImage().size() > 2) {
                image.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                Glide.with(mContext).load("").apply(options).into(image);
            } else {
                image.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(item.getImage().get(0)).apply(options).into(image);
            }
        } else if (item.getItemType() == 3) {
            LinearLayout linearLayout = helper.getView(R.id.ll_images);
            // Only the first three URLs are used, and the container is cleared first because a
            // recycled row still holds its previous item's thumbnails.
            List<String> data = item.getImage().subList(0, 3);
            int[] info = DeviceInfo.getScreenSize();
            linearLayout.removeAllViews();
            // Example: a 1080 px screen and 40 dp at density 3 (120 px) give (1080 - 120) / 3 =
            // 320 px per thumbnail, and a height of 320 * 0.7 = 224 px.
            int width = (info[0] - DeviceInfo.dp2px(40.0F)) / 3;//图片宽度
            for (int i = 0; i < data.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_image, null);
                ImageView image = view.findViewById(R.id.iv_card);
                CardView cardView = view.findViewById(R.id.cardView);
                // The card and the image get the same size so the thumbnail fills its card.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int)(width*0.7));
                cardView.setLayoutParams(lp);

                ViewGroup.LayoutParams para = image.getLayoutParams();
                para.height = (int)(width*0.7);// 高度
                para.width = width;// 宽度
                image.setLayoutParams(para);

                Glide.with(mContext).load(data.get(i)).apply(options).into(image);

                linearLayout.addView(view);
                linearLayout.requestLayout();
            }
        } else if (item.getItemType() == 2) {
            ImageView video = helper.getView(R.id.iv_main);
            Glide.with(mContext).load(item.getImage().get(0)).apply(videoOptions).into(video);
        }

        int top = item.getTop();
        TextView textHot = helper.getView(R.id.text_hot);
        TextView textTime = helper.getView(R.id.text_time);
        // Pinned rows (top above 0) show the hot tag in place of the time, and all other rows the
        // reverse.
        if (top > 0) {
            textTime.setVisibility(View.GONE);
            textHot.setVisibility(View.VISIBLE);
        } else {
            textTime.setVisibility(View.VISIBLE);
            textHot.setVisibility(View.GONE);
        }
        TextView textTitle = helper.getView(R.id.tv_title);
        textTitle.setText(item.getTitle());
        // An empty is_read value gives color_333, and any other value gives color_999.
        if (StringUtils.isEmpty(item.getIs_read())) {
            textTitle.setTextColor(mContext.getResources().getColor(R.color.color_333));
        } else {
            textTitle.setTextColor(mContext.getResources().getColor(R.color.color_999));
        }
        // Here the price text goes to tv_from and the money text to text_num, which is a different
        // id pairing from ArtcAdapter.
        helper.setText(R.id.tv_from, item.getPrice() + "元/阅读     已发");
        helper.setText(R.id.text_num, item.getMoney() + "元");
    }
}
