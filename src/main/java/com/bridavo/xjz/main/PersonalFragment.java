/*
 * Shows the signed-in user's profile page and keeps it up to date. The avatar and nickname come
 * from UserPrefs and are drawn at once; loadUserInfo then fetches account data through Retrofit
 * and fills in the invitation code, money figures, phone prompt and agent views. loadUserInfo runs
 * on every onResume and on each pull-to-refresh, so initViews, called from onViewCreated, must
 * have bound all views first. One onClick serves every tappable item: most log two analytics
 * events, and many open BaseWebViewActivity with a UrlConfig URL and a title. agentType is written
 * by the load callback and read when the agent row is tapped.
 */
package com.bridavo.xjz.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.activity.BindPhoneActivity;
import com.bridavo.xjz.activity.ChangeDataActivity;
import com.bridavo.xjz.activity.HistroyUploadActivity;
import com.bridavo.xjz.activity.InvitationcodeActivity;
import com.bridavo.xjz.activity.SettingActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.bean.UserUndexBean;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.ClipboardUtils;
import com.bridavo.xjz.utils.RsaUtils;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.view.CircleImageView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalFragment extends Fragment implements View.OnClickListener, OnBannerListener {

    /**
     * Closed in two ways: by a fixed 2000 ms timeout after each pull, and early by a successful
     * response in loadUserInfo.
     */
    private RefreshLayout refreshLayout;//刷新
    private CircleImageView avatarView;//头像
    private TextView nameText;//名字
    private TextView codeText;//邀请码

    private ImageView agentIcon;//代理图标
    private View agentLine;//代理分割线
    private LinearLayout hbrwLayout;//红包任务

    private TextView userIdText;//用户ID

    private TextView balanceText;//余额
    /**
     * Filled by loadUserInfo together with balanceText and dayMoneyText on each successful
     * response.
     */
    private TextView amountText;
    private TextView dayMoneyText;//今日收入
    private TextView bindPhoneText;//绑定手机号码

    /**
     * Stays null until the first response arrives, and only loadUserInfo writes it; onClick picks
     * the agent row's URL by whether it is empty.
     */
    private String agentType;//代理类型，hexindaili，gaojidaili，空 三个中的任意一个
    private LinearLayout agentLayout;//我的代理布局
    private LinearLayout wdscLayout;//我的上传布局
    private View wdscLine;//我的上传分割线


    /**
     * Holds drawable resource ids rather than URLs, and BannerImageLoader passes them to Glide as
     * they are; tap positions follow this insertion order.
     */
    private ArrayList<Integer> bannerImages;
    private Banner banner;

    /**
     * The Bundle is empty, and no argument is read back anywhere in this class.
     */
    public static PersonalFragment newInstance() {
        Bundle bundle = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Binds every view and click listener and shows the cached profile; network data arrives later
     * through loadUserInfo.
     */
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Each pull starts a new request and also schedules the spinner to close after 2000 ms, so
        // it stops even when the request fails or never returns.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadUserInfo();
                refreshLayout.finishRefresh(2000);
            }
        });


        agentIcon = view.findViewById(R.id.img_daili);
        agentLine = view.findViewById(R.id.line_daili);
        wdscLine = view.findViewById(R.id.line_wdsc);
        userIdText = view.findViewById(R.id.text_userid);//用户ID

        avatarView = view.findViewById(R.id.img_headview);
        // The avatar and nickname come only from stored prefs; loadUserInfo does not update them,
        // so the header shows whatever was saved last.
        String avatar = UserPrefs.getAvatar();
        String nickname = UserPrefs.getNickname();

        // The error image is the same as the placeholder, so a failed load keeps showing the
        // loading image.
        RequestOptions mOptions = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)
                .centerCrop();
        // Loading with the application context ties the Glide request to the app's lifecycle
        // rather than to this fragment's.
        Glide.with(MyApplication.getContext())
                .load(avatar)
                .apply(mOptions)
                .into(avatarView);


        nameText = view.findViewById(R.id.text_name);
        nameText.setText(nickname);
        nameText.setOnClickListener(this);
        codeText = view.findViewById(R.id.text_code);
        codeText.setOnClickListener(this);
        view.findViewById(R.id.linnear_setting).setOnClickListener(this);
        view.findViewById(R.id.button_tx).setOnClickListener(this);//立即提现
        view.findViewById(R.id.button_mingxi).setOnClickListener(this);//收支明细
        view.findViewById(R.id.linnear_mysf).setOnClickListener(this);//我的师傅
        view.findViewById(R.id.button_user).setOnClickListener(this);//客服
        view.findViewById(R.id.linnear_myfriend).setOnClickListener(this);//搜索好友
        view.findViewById(R.id.relative_tx).setOnClickListener(this);//账户余额
        view.findViewById(R.id.relative_sr).setOnClickListener(this);//今日收入
        hbrwLayout = view.findViewById(R.id.linnear_hbrw);//红包任务
        hbrwLayout.setOnClickListener(this);
        view.findViewById(R.id.linnear_cjwts).setOnClickListener(this);//常见问题
        view.findViewById(R.id.linnear_invitaioncode).setOnClickListener(this);//填写邀请码
        view.findViewById(R.id.relative_ljsr).setOnClickListener(this);//累计收入

        // Its visibility, and that of agentLine and agentIcon, is decided later by the check value
        // in loadUserInfo.
        agentLayout = view.findViewById(R.id.linnear_daili);
        agentLayout.setOnClickListener(this);

        // Shown or hidden by the is_art flag in each response.
        wdscLayout = view.findViewById(R.id.linnear_line_wdsc);
        wdscLayout.setOnClickListener(this);


        bindPhoneText = view.findViewById(R.id.text_bind_phone);
        balanceText = view.findViewById(R.id.text_balance);
        amountText = view.findViewById(R.id.text_amount);
        dayMoneyText = view.findViewById(R.id.text_day_money);
        bindPhoneText.setOnClickListener(this);






        banner = view.findViewById(R.id.mybanner);
        // The Handler is built on the main thread inside onViewCreated, so initBanner runs on the
        // main looper 500 ms later; until then the banner shows nothing.
        new Handler().postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                initBanner();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // One map holding the user id is shared by every MobclickAgent event in this handler; each
        // case sends only its own event name with it.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserPrefs.getUid());
        switch (v.getId()) {
            case R.id.text_code:
                MobclickAgent.onEventObject(getActivity(), "click_yqm", map);
                new Behavior_user().statistics_user("点击复制邀请码", 56);//用户行为统计
                // The view text is copied without its "邀请码：" prefix. Nothing is copied when no code
                // is left.
                String code = codeText.getText().toString().replace("邀请码：", "");
                if (!StringUtils.isEmpty(code))
                    ClipboardUtils.copy(code);
                break;
            case R.id.text_name://修改资料
                startActivity(new Intent(getActivity(), ChangeDataActivity.class));
                break;
            case R.id.linnear_setting:
                new Behavior_user().statistics_user("点击设置", 42);
                MobclickAgent.onEventObject(getActivity(), "click_setting", map);
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;


            case R.id.button_tx://立即提现
                new Behavior_user().statistics_user("点击提现按钮", 43);
                MobclickAgent.onEventObject(getActivity(), "click_tixian", map);
                 // Some pages get the extra color value 1 and others, such as the details page,
                 // get none; BaseWebViewActivity reads it.
                 startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.WITHDRAW_URL()).putExtra("title", "立即提现").putExtra("color", 1));
                break;
            case R.id.button_mingxi://收支明细
                new Behavior_user().statistics_user("点击查看明细按钮", 45);
                MobclickAgent.onEventObject(getActivity(), "click_mingxi", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.ALL_DETAIL_URL()).putExtra("title", "收支明细"));
                break;
            case R.id.linnear_mysf://我的师傅
                new Behavior_user().statistics_user("点击我的师傅", 49);
                MobclickAgent.onEventObject(getActivity(), "click_mysf", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.MY_SHARE_URL()).putExtra("title", "我的师傅").putExtra("color", 1));
                break;
            case R.id.button_user://客服
                new Behavior_user().statistics_user("点击联系我们", 47);
                MobclickAgent.onEventObject(getActivity(), "click_about_as", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.CONTACT_US_URL()).putExtra("title", "客服").putExtra("color", 1));
                break;
            case R.id.linnear_myfriend://搜索好友
                new Behavior_user().statistics_user("点击搜索好友", 50);
                MobclickAgent.onEventObject(getActivity(), "clcik_search_myfriend", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.MY_FRIEND_URL()).putExtra("title", "搜索好友").putExtra("color", 1));
                break;
            case R.id.linnear_hbrw://红包任务
                new Behavior_user().statistics_user("点击红包任务", 51);
                MobclickAgent.onEventObject(getActivity(), "click_hbrw", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.RED_PACKET_TASK_URL()).putExtra("title", "红包任务").putExtra("color", 1));
                break;
            case R.id.linnear_cjwts://常见问题
                new Behavior_user().statistics_user("点击常见问题", 52);
                MobclickAgent.onEventObject(getActivity(), "click_cjwts", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.COMPLAINT_URL()).putExtra("title", "常见问题").putExtra("color", 1));
                break;
            case R.id.linnear_invitaioncode://添加邀请码
                new Behavior_user().statistics_user("点击填写邀请码", 53);
                MobclickAgent.onEventObject(getActivity(), "click_invitaioncode", map);
                startActivity(new Intent(getActivity(), InvitationcodeActivity.class));
                break;

            case R.id.linnear_daili://跳到代理界面
                new Behavior_user().statistics_user("点击申请代理", 54);
                // The URL depends on the agent type from the last response. For check 1 agentType
                // is "hexindaili", so AGENT_URL opens. For a nonzero check such as 2 the row is
                // visible but agentType is "", so RECHARGE_URL opens.
                if (StringUtils.isEmpty(agentType)) {
                    startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.RECHARGE_URL()).putExtra("title", "申请代理"));
                } else {
                    startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.AGENT_URL()).putExtra("title", "申请代理"));
                }
                break;
            // The balance, today's income and details buttons all open the same ALL_DETAIL_URL
            // page with the title 收支明细.
            case R.id.relative_tx://账户余额
                new Behavior_user().statistics_user("点击账户余额按钮", 44);
                MobclickAgent.onEventObject(getActivity(), "click_zhanghuyue", map);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.ALL_DETAIL_URL()).putExtra("title", "收支明细"));
                break;
            // Unlike most cases, this one and the upload row log no analytics events.
            case R.id.relative_ljsr://累计贡献
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.MINOR_TYPE_URL()).putExtra("title", "累计贡献").putExtra("color", 1));
                break;
            case R.id.relative_sr://今日收入
                MobclickAgent.onEventObject(getActivity(), "click_day_sr", map);
                new Behavior_user().statistics_user("点击今日收入按钮", 46);
                startActivity(new Intent(getActivity(), BaseWebViewActivity.class).putExtra("url", UrlConfig.ALL_DETAIL_URL()).putExtra("title", "收支明细"));
                break;
            case R.id.linnear_line_wdsc://我的上传布局
                startActivity(new Intent(getActivity(), HistroyUploadActivity.class));
                break;
            case R.id.text_bind_phone://绑定手机号
                new Behavior_user().statistics_user("点击绑定手机", 55);
                MobclickAgent.onEventObject(getActivity(), "click_bind_phone", map);
                startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                break;
        }
    }


    /**
     * Any exception during setup is caught here and the banner stays unstarted, while the rest of
     * the page keeps working.
     */
    private void initBanner() {
        try {
            bannerImages = new ArrayList<>();
            bannerImages.add(R.drawable.yaohaoyou);
            bannerImages.add(R.drawable.yuedu);

            banner.setBannerStyle(1);
            banner.setImageLoader(new BannerImageLoader());
            banner.setImages(bannerImages);
            banner.setBannerAnimation(Transformer.Default);
            // Each image stays 3000 ms before the banner auto-scrolls to the next one.
            banner.setDelayTime(3000);
            banner.isAutoPlay(true);
            banner.setViewPagerIsScroll(true);
            // Registers this fragment as the click listener, so taps reach OnBannerClick with the
            // image's index.
            banner.setIndicatorGravity(6).setOnBannerListener(this).start();
        } catch (Exception e) {

        }
    }

    /**
     * The position follows bannerImages order. Index 0 posts EventBean("selector", 3) and index 1
     * posts EventBean("selector", 1) on the default EventBus, for other subscribers to act on.
     */
    @Override
    public void OnBannerClick(int position) {
        switch (position) {
            case 0:
                EventBus.getDefault().post(new EventBean("selector", 3));
                break;
            case 1:
                EventBus.getDefault().post(new EventBean("selector", 1));
                break;
            case 2:
                break;
        }
    }

    /**
     * Gets each bannerImages entry as path, a boxed drawable id, and hands it straight to Glide,
     * which loads resource ids as well as URLs.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            loadImage(context, path, (ImageView) imageView);
        }

        // 加载图片
        public void loadImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }


    /**
     * 加载用户信息，设置页面的布局状态
     */
    public void loadUserInfo() {
        // Both id and userid carry the same stored uid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", UserPrefs.getUid());
        map.put("userid", UserPrefs.getUid());
        // The sign input joins the current millis, the token and the uid as plain strings. For
        // example 123, "abc" and "42" give "123abc42". The result is then encrypted with the
        // public key and sent as sign.
        String signSource = System.currentTimeMillis() + UserPrefs.getToken() + UserPrefs.getUid();
        String sign = RsaUtils.encryptWithPublicKey(signSource);
        RsaUtils.decryptWithPrivateKey(sign);
        map.put("sign", sign);

        // enqueue is asynchronous; Retrofit on Android delivers onResponse on the main thread, so
        // the callback can touch views directly.
        HttpHelper.getInstance().getApi().Userindex(map).enqueue(new Callback<UserUndexBean>() {
            @Override
            public void onResponse(Call<UserUndexBean> call, Response<UserUndexBean> response) {
                try {
                    // Closes the spinner as soon as any response arrives, before the 2000 ms
                    // fallback set in onRefresh.
                    refreshLayout.finishRefresh();
                    // If the body, message or info is null, the exception is caught below and
                    // every view keeps its previous value.
                    UserUndexBean.MessageBean.InfoBean user = response.body().getMessage().getInfo();
                    // is_art equal to 1 shows the upload row and its divider; any other value
                    // hides both.
                    if (user.getIs_art() == 1) {//是否有发布的文章
                        wdscLayout.setVisibility(View.VISIBLE);
                        wdscLine.setVisibility(View.VISIBLE);
                    } else {
                        wdscLayout.setVisibility(View.GONE);
                        wdscLine.setVisibility(View.GONE);
                    }

                    // The code is saved to prefs and drives two views: the invitation code text,
                    // with a prefix, and the ID text.
                    String code = user.getCode();
                    //存储用户code(邀请码)
                    UserPrefs.setCode(code);
                    // The view shows the prefix; tapping the code copies the bare code.
                    codeText.setText("邀请码：" + code);//用户code(邀请码)
                    userIdText.setText("ID: " + code);//用户ID
                    balanceText.setText(user.getAmount());
                    amountText.setText(user.getBalance());
                    dayMoneyText.setText(user.getDay_money());
                    // The bind-phone prompt is visible only when the mobile value counts as empty
                    // by StringUtils.isEmpty.
                    if (StringUtils.isEmpty(String.valueOf(user.getMobile()))) {//是否有绑定手机号码
                        bindPhoneText.setVisibility(View.VISIBLE);
                    } else {
                        bindPhoneText.setVisibility(View.GONE);
                    }
                    // check 0 hides the agent row, divider and icon and clears agentType. 1 and 4
                    // add an avatar border, set agentType and show the matching icon. Any other
                    // nonzero value clears agentType and hides only the icon.
                    int check = response.body().getMessage().getCheck();
                    if (check == 0) {
                        agentType = "";
                        agentIcon.setVisibility(View.GONE);
                        agentLayout.setVisibility(View.GONE);
                        agentLine.setVisibility(View.GONE);
                    } else {
                        switch (check) {
                            case 1:
                                //设置头像边框
                                avatarView.setBorderColor(getActivity().getResources().getColor(R.color.circle_bg));
                                // The 3 dp border width is converted to pixels for the current
                                // screen density.
                                avatarView.setBorderWidth(DensityUtil.dip2px(3.0F));
                                agentType = "hexindaili";
                                agentIcon.setVisibility(View.VISIBLE);
                                agentIcon.setImageResource(R.drawable.hexindaili);
                                break;
                            case 4:
                                //设置头像边框
                                avatarView.setBorderColor(getActivity().getResources().getColor(R.color.circle_bg));
                                avatarView.setBorderWidth(DensityUtil.dip2px(3.0F));
                                agentType = "gaojidaili";
                                agentIcon.setVisibility(View.VISIBLE);
                                agentIcon.setImageResource(R.drawable.gaojidaili);
                                break;
                            default:
                                agentType = "";
                                agentIcon.setVisibility(View.GONE);
                                break;
                        }

                        // Runs for every nonzero check, so the agent row and divider show even
                        // when no agent type was matched.
                        agentLayout.setVisibility(View.VISIBLE);
                        agentLine.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<UserUndexBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads account data each time the page becomes visible again, so changes made in other
        // screens show up on return.
        loadUserInfo();
        // Paired with onPageEnd in onPause under the same page name, so the time on this page is
        // counted.
        MobclickAgent.onPageStart("我的页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的页面");
    }
}
