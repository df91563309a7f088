/*
 * Shows one friend's profile card, filled from a server request made when the dialog is created.
 * The constructor stores the ids and level. onCreate inflates the layout, and initViews binds the
 * views, showing the agent section only for level 1. loadFriendInfo then enqueues the request, and
 * its callback writes avatar, name, last login, three money figures and four task labels. Until
 * the reply arrives, or if it fails, the views show what the layout defines. The close image logs
 * a statistic and dismisses. The copy label copies wxText's shown text and opens another app's
 * launcher activity.
 */
package com.bridavo.xjz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.FriendinfoBean;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.ClipboardUtils;
import com.bridavo.xjz.utils.ToastUtils;
import com.bridavo.xjz.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendInfoDialog extends Dialog implements View.OnClickListener {

    private ImageView cancelImage;

    private CircleImageView headView;

    private TextView nameText;

    private TextView lastLoginText;
    /**
     * 当前收益
     *
     */
    private TextView nowMoneyText;

    private TextView lastMoneyText;
    /**
     * 总收益
     */
    private TextView allMoneyText;

    private TextView status1Text;

    private TextView status2Text;

    private TextView status3Text;

    private TextView status4Text;
    /**
     * 微信号
     *
     */
    private TextView wxText;

    private LinearLayout agentLayout;

    /**
     * Sent as the "id" parameter. The "userid" parameter comes from UserPrefs instead.
     */
    private String userId;

    private String friendId;

    /**
     * Only 1 shows the agent section. Every other value hides it.
     */
    private int level;

    public FriendInfoDialog(@NonNull Activity activity,String userId,String friendId,int level) {
        super(activity, R.style.ActionSheetDialogStyle2);
        this.userId = userId;
        this.friendId = friendId;
        this.level = level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_friend_message);
        cancelImage = findViewById(R.id.img_cancle);
        cancelImage.setOnClickListener(this);
        initViews();
        // Runs once per dialog instance, since onCreate runs only on the first show.
        loadFriendInfo(userId,friendId);
    }

    private void initViews() {
        agentLayout = findViewById(R.id.line_daili);
        if (level==1){
            agentLayout.setVisibility(View.VISIBLE);
        }else {
            agentLayout.setVisibility(View.GONE);
        }
        headView = findViewById(R.id.img_headview);
        nameText = findViewById(R.id.text_name);
        lastLoginText = findViewById(R.id.text_last_login);
        nowMoneyText = findViewById(R.id.text_nowmoney);
        lastMoneyText = findViewById(R.id.text_lastmoney);
        allMoneyText = findViewById(R.id.text_allmoney);
        status1Text = findViewById(R.id.text_status_1);
        status2Text = findViewById(R.id.text_status_2);
        status3Text = findViewById(R.id.text_status_3);
        status4Text = findViewById(R.id.text_status_4);
        wxText = findViewById(R.id.text_wx);
        findViewById(R.id.text_copy).setOnClickListener(this);

    }

    /**
     * 请求好友信息
     * @param userId
     * @param friendId
     */
    private void loadFriendInfo(String userId,String friendId){
        // The same drawable serves as placeholder and error image, so a slow or failed avatar load
        // shows it. centerCrop fills the view and crops the overflow.
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)
                .centerCrop();

        Map<String,String> map = new HashMap<>();
        map.put("id",userId);
        map.put("userid", UserPrefs.getUid());
        map.put("friend_id",friendId);
        // Retrofit's enqueue runs the call in the background and, on Android, delivers both
        // callbacks on the main thread. That lets them update views directly.
        HttpHelper.getInstance().getApi().friendinfo(map).enqueue(new Callback<FriendinfoBean>() {
            @Override
            public void onResponse(Call<FriendinfoBean> call, Response<FriendinfoBean> response) {
                // Any exception, such as a null body, message or money list, is caught and
                // reported with a toast. The views then keep their inflated contents.
                try {
                    FriendinfoBean.MessageBean bean  = response.body().getMessage();
                    // Glide is given the application context, so the load is not tied to the
                    // dialog's or activity's lifecycle.
                    Glide.with(MyApplication.getContext()).load(bean.getHeader()).apply(options).into(headView);
                    nameText.setText(bean.getName());
                    lastLoginText.setText("最后登录："+bean.getLast_time());
                    nowMoneyText.setText(bean.getNowmoney());
                    lastMoneyText.setText(bean.getLastmoney());
                    allMoneyText.setText(bean.getAllmoney());
                    wxText.setText(bean.getName());
                    List<FriendinfoBean.MessageBean.MoneyBean> moneyBeanList = bean.getMoney();
                    // Entries map by position to the four labels: index 0 to status1Text through
                    // index 3 to status4Text. Entries past the fourth are ignored, and a task of 0
                    // leaves the label untouched. For example, tasks [1, 0, 2] turn labels 1 and 3
                    // yellow and set them to "已获得".
                    for (int i=0;i<moneyBeanList.size();i++){
                        int t = moneyBeanList.get(i).getTask();
                        switch (i){
                            case 0:
                                if(t!=0){
                                    status1Text.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_yellow));
                                    status1Text.setText("已获得");
                                }
                                break;
                            case 1:
                                if(t!=0){
                                    status2Text.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_yellow));
                                    status2Text.setText("已获得");
                                }
                                break;
                            case 2:
                                if(t!=0){
                                    status3Text.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_yellow));
                                    status3Text.setText("已获得");
                                }
                                break;
                            case 3:
                                if(t!=0){
                                    status4Text.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_yellow));
                                    status4Text.setText("已获得");
                                }
                                break;
                        }
                    }
                }catch (Exception e){
                    ToastUtils.show("请稍后重试");
                }

            }

            // On failure a toast tells of it, and the views keep their layout defaults.
            @Override
            public void onFailure(Call<FriendinfoBean> call, Throwable t) {
                ToastUtils.show("连接失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_cancle:
                // Logs the close with statistic code 135 before dismissing.
                new Behavior_user().statistics_user("好友详情关闭", 135);
                dismiss();
                break;
            case R.id.text_copy:
                dismiss();
                // The view keeps its text after dismiss, so reading it here still works.
                ClipboardUtils.copy(wxText.getText().toString());
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because the start goes through the application context, not
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                MyApplication.getContext().startActivity(intent);

                break;
        }
    }
}
