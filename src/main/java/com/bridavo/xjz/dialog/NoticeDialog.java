/*
 * Shows an announcement either as a typed text notice rendered in a WebView or as a single image,
 * chosen by the type set before showing. The setters store title, image URL, HTML content, link
 * and type. onCreate calls initContent, which sets the header label or image by type, then wraps
 * the content in a styled page and loads it. Tapping the image or the go button dismisses and,
 * when a link is set, opens it in BaseWebViewActivity. The close image logs and dismisses. onStop
 * destroys the WebView and clears the field.
 */
package com.bridavo.xjz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.utils.StringUtils;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private ImageView cancelImage;
    /**
     * The empty-string defaults keep the getters from returning null unless a setter is given
     * null.
     */
    private String title = "";
    private String imageUrl = "";
    private String content = "";
    private String link = "";
    /**
     * 公告类型
     */
    private int type;

    private WebView webView;

    public NoticeDialog(@NonNull Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle2);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gonggao);
        cancelImage = findViewById(R.id.img_cancle);
        cancelImage.setOnClickListener(this);
        initContent();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initContent(){
        TextView type_text = findViewById(R.id.text_type);
        LinearLayout gonggao_layout = findViewById(R.id.linnear_gg);
        ImageView gg_image = findViewById(R.id.img_gg);
        // 1, 2 and 3 show the text section with different header labels. Every other value,
        // including the default 0, shows the image instead.
        switch (getType()){
            case 1:
                gonggao_layout.setVisibility(View.VISIBLE);
                gg_image.setVisibility(View.GONE);
                type_text.setText("系统通知");
                break;
            case 2:
                gg_image.setVisibility(View.GONE);
                gonggao_layout.setVisibility(View.VISIBLE);
                type_text.setText("平台公告");
                break;
            case 3:
                gg_image.setVisibility(View.GONE);
                gonggao_layout.setVisibility(View.VISIBLE);
                type_text.setText("活动通知");
                break;
            default:
                gonggao_layout.setVisibility(View.GONE);
                gg_image.setVisibility(View.VISIBLE);
                // Only in image mode does the image get a listener, making a tap on it act like
                // the go button.
                gg_image.setOnClickListener(this);
                String image_url = getImageUrl();

                Glide.with(MyApplication.getContext()).load(image_url).into(gg_image);
                break;

        }

        // An exception, such as content set to null, skips the rest of this block, including
        // setting the title.
        try {
            TextView title_text = findViewById(R.id.text_title);
            findViewById(R.id.btn_go).setOnClickListener(this);
            webView = findViewById(R.id.webview);
            // The style makes images and iframes full width with automatic height. The viewport
            // meta fixes the scale at 1 with zoom off, so content fits the dialog's width.
            String head = "<head><style type='text/css'>img{width:100% !important;height:auto !important}figure{-webkit-margin-before: 0;\n" +
                    "    -webkit-margin-after: 0;\n" +
                    "    -webkit-margin-start: 0px;\n" +
                    "    -webkit-margin-end: 0;}iframe{width:100% !important;height:auto !important}body,div,td,th{font-size: 1em;line-height: 1.8em;}</style><meta name='viewport' content='width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no'> </head>";
            // &amp; is decoded last so text that was double-encoded stays encoded once: "&amp;lt;"
            // becomes "&lt;", not "<".
            String content_text = "<body style=\"padding: 10px;\" >" + getContent().replace("&quot;", "\"").replace("&apos;", "'")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                    .replace("\\\"http", "\"http").replace(".png\\", ".png").replace(" img", "img").replace("\\\"", "\"") + "</body></html>";
            String html = "<html>" + head + content_text;
            // loadDataWithBaseURL takes the HTML as a plain string, so unlike loadData, "#" and
            // "%" in the content need no escaping.
            webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
            title_text.setText(getTitle());

        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_cancle:
                new Behavior_user().statistics_user("点击关闭公告：" + title, 11);
                dismiss();
                break;
            case R.id.img_gg:
            case R.id.btn_go:
                // Dismiss happens first. With an empty or null link, the tap only closes the
                // dialog, with no log and no navigation.
                dismiss();
                String url = getLink();
                if(!StringUtils.isEmpty(url)){
                    new Behavior_user().statistics_user("查看公告详情：" + getTitle(), 59);
                    getContext().startActivity(new Intent(getContext(), BaseWebViewActivity.class)
                            .putExtra("url",url).putExtra("title","公告详情"));
                }
                break;
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Clearing history and destroying the WebView release it when the dialog stops. Nulling
        // the field keeps the destroyed instance from being used.
        webView.clearHistory();
        webView.destroy();
        webView = null;
    }
}
