/*
 * Lets the user submit an article link for upload. Three rule lines are shown with parts tinted
 * red, and there are buttons to open the article search screen, clear the field, and upload.
 * Upload rejects an empty field, URL-encodes the link, and enqueues an asynchronous Retrofit call
 * with the uid. A loading dialog stays up until the callback arrives. The server message is
 * toasted, and status 200 opens the upload history screen.
 */
package com.bridavo.xjz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadArticleActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The link field is read both by the empty check in onClick and by upload_article.
     */
    private EditText queryEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_article;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
        setPageName("上传文章界面");
        setTitle("上传文章");
        setLeftListener(R.drawable.ic_black_arrow, this);
        TextView text1= findViewById(R.id.text1);
        TextView text2= findViewById(R.id.text2);
        TextView text3= findViewById(R.id.text3);
        SpannableStringBuilder ssb=new SpannableStringBuilder("1.每天最多上传3篇文章，文章里面包含视频与音频都不支持上传");
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.parseColor("#FF411D"));
        // Indices count characters from 0: "1" is 0 and "." is 1, so 8..9 tints only the "3" in
        // the daily limit.
        ssb.setSpan(colorSpan,8,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text1.setText(ssb);
        SpannableStringBuilder ssb1=new SpannableStringBuilder("2.不支持标记为原创的文章上传，不支持预览状态的文章");
        ForegroundColorSpan colorSpan1=new ForegroundColorSpan(Color.parseColor("#FF411D"));
        // Setting the same span object again on one builder only moves it, so the two tinted
        // ranges need two objects.
        ForegroundColorSpan colorSpan2=new ForegroundColorSpan(Color.parseColor("#FF411D"));
        // 8..10 tints "原创".
        ssb1.setSpan(colorSpan1,8,10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 19..21 tints "预览".
        ssb1.setSpan(colorSpan2,19,21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(ssb1);
        SpannableStringBuilder ssb3=new SpannableStringBuilder("3.严禁上传违反国家法律法规的文章，违反者直接封禁账号并移交有关部门");
        // 18..34 runs from "违反者" to the end of the 34-character text. INCLUSIVE at the end also
        // tints any text appended later.
        ssb3.setSpan(colorSpan,18,34,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text3.setText(ssb3);
        findViewById(R.id.button1).setOnClickListener(this);
      queryEdit= findViewById(R.id.edit_query);
        findViewById(R.id.img_deleate).setOnClickListener(this);
        findViewById(R.id.upload_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tbr_left://返回
                finish();
                break;
            case R.id.button1:
                startActivity(new Intent(UploadArticleActivity.this, SearchWebArticleActivity.class));
                break;
            case R.id.img_deleate://删除
                queryEdit.setText("");
                break;
            case R.id.upload_button://上传
                // The early return stops before the loading dialog is shown, so nothing needs
                // dismissing.
                if (StringUtils.isEmpty(queryEdit.getText().toString())){
                    ToastUtils.show("链接不能为空");
                    return;
                }
                upload_article();
                break;
        }
    }

    public void upload_article(){
        showLoading("正在上传...");
        Map<String,String> map=new HashMap<>();
        // Encodes the whole link so characters such as & or ? are percent-escaped before it goes
        // into the map.
        String urlstr= URLEncoder.encode(queryEdit.getText().toString());
        // The same uid is sent under both user_id and userid.
        map.put("user_id", UserPrefs.getUid());
        map.put("userid", UserPrefs.getUid());
        map.put("url", urlstr);
        HttpHelper.getInstance().getApi().upload_article(map).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    // dismissLoading runs first, so the dialog closes even when the body is null
                    // and the lines after it throw into the catch, which shows the retry toast.
                    dismissLoading();
                    BaseBean baseBean = response.body();
                    int code = baseBean.getStatus();
                    ToastUtils.show(baseBean.getMessage());
                    // Only status 200 navigates. Other codes just show the server message toasted
                    // above.
                    switch (code) {
                        case 200:
                            startActivity(new Intent(UploadArticleActivity.this, HistroyUploadActivity.class));
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.show("请稍后重试");
                }
            }
            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                try {
                    // On network failure the dialog is closed and no toast is shown. Any exception
                    // from dismissing is swallowed.
                    dismissLoading();
                } catch (Exception e) {
                }
            }
        });
    }
}
