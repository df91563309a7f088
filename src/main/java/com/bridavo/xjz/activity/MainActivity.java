/*
 * Hosts four main tabs as fragments in one FrameLayout, switched from a four-button bottom bar.
 * Each select method sets the bar highlights and, when currentIndex changes, calls switchFragment,
 * which hides every fragment and shows the chosen one, adding it first if needed. On create it
 * picks the start tab from the pos extra and shows a red-packet dialog or a server notice. Once
 * storage permission is held, or on SDK 21 or lower, it compares version names to offer an update.
 * EventBus events reload tab categories, close the screen or pick a tab, and back exits on a
 * second press within two seconds.
 */
package com.bridavo.xjz.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.dialog.CommonDialog;
import com.bridavo.xjz.dialog.NoticeDialog;
import com.bridavo.xjz.dialog.RedPacketDialog;
import com.bridavo.xjz.dialog.UpdateDialog;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.bean.EventBean;
import com.bridavo.xjz.bean.NoticeinfoBean;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.main.ApprenticeFragment2;
import com.bridavo.xjz.main.MainFragment;
import com.bridavo.xjz.main.PersonalFragment;
import com.bridavo.xjz.main.VideoFragment;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppActivity implements View.OnClickListener {
    private ImageView footOneImg, footTwoImg, footThreeImg, footFourImg;
    private TextView footOneText, footTwoText, footThreeText, footFourText;
    /**
     * Index into fragments of the tab on screen. Each select method skips switchFragment when this
     * already equals its own index, so tapping the current tab only re-sets highlights.
     */
    private int currentIndex = 0;
    private MainFragment mainFragment;
    private VideoFragment videoFragment;
    private ApprenticeFragment2 apprenticeFragment;
    private PersonalFragment personalFragment;
    /**
     * Array order fixes the indices used by switchFragment and currentIndex: main, video,
     * apprentice, personal.
     */
    private Fragment[] fragments;
    /**
     * Time of the last back press that showed the exit toast. The starting value of 0 makes the
     * first press always show it.
     */
    private long lastBackPressTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setPageName("主界面");
        AppActivityManager.getInstance().addActivity(this);
        initViews();
        // Registered here and unregistered in onDestroy. onEvent runs on the main thread for each
        // posted EventBean.
        EventBus.getDefault().register(this);
        // The four fragments must exist before initFragments builds the array from these fields,
        // or the array would hold nulls.
        mainFragment = MainFragment.newInstance();
        videoFragment = VideoFragment.newInstance();
        apprenticeFragment = ApprenticeFragment2.newInstance();
        personalFragment = PersonalFragment.newInstance();
        initFragments();
        // The permission request runs only when SDK_INT is above 21. On 21 and below the version
        // check starts directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Asks for both read and write storage, though only write is checked above. The
                // answer arrives in onRequestPermissionsResult, which starts the version check or
                // shows the settings dialog.
                ActivityCompat.requestPermissions(MainActivity.this, permissions, REQUEST_CODE);
            } else {//已经获取了权限
                checkAppVersion();
            }
        } else {
            checkAppVersion();
        }
    }

    private void initViews() {
        findViewById(R.id.one_btn).setOnClickListener(this);
        findViewById(R.id.two_btn).setOnClickListener(this);
        findViewById(R.id.three_btn).setOnClickListener(this);
        findViewById(R.id.four_btn).setOnClickListener(this);
        footOneImg = findViewById(R.id.foot_one_img);
        footTwoImg = findViewById(R.id.foot_two_img);
        footThreeImg = findViewById(R.id.foot_three_img);
        footFourImg = findViewById(R.id.foot_four_img);
        footOneText = findViewById(R.id.foot_one_text);
        footOneText.setSelected(true);
        footTwoText = findViewById(R.id.foot_two_text);
        footThreeText = findViewById(R.id.foot_three_text);
        footFourText = findViewById(R.id.foot_four_text);
        // A missing or empty is_new extra fetches the server notice. Any other value logs a stat
        // and shows the red-packet dialog instead, so only one of the two appears.
        if (StringUtils.isEmpty(getIntent().getStringExtra("is_new"))) {
            noticeinfo();
        } else {
            new Behavior_user().statistics_user("新人红包弹出",8);
            new RedPacketDialog(MainActivity.this).show();
        }
    }

    private void initFragments() {
        // pos picks the first tab (0 main, the default, 1 video, 2 apprentice, 3 personal). Only pos
        // 0 adds the main fragment here, as selectMain finds currentIndex already 0 and only sets the
        // highlights; the other select methods add their fragment.
        int pos = getIntent().getIntExtra("pos",0);
        fragments = new Fragment[]{
                mainFragment,
                videoFragment,
                apprenticeFragment,
                personalFragment,
        };
        if (pos == 0) {
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost of the change not being part of that saved state.
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout,mainFragment).show(mainFragment).commitAllowingStateLoss();
            selectMain();
        } else if (pos == 1) {
            selectVideo();
        } else if (pos == 2) {
            selectApprentice();
        } else if (pos == 3) {
            selectPersonal();
        }
    }

    @Override
    public void onClick(View v) {
        // The uid map is built on every click and attached to the Umeng event of the tab tapped.
        Map<String,Object> map = new HashMap<>();
        map.put("userid", UserPrefs.getUid());
        switch (v.getId()) {
            case R.id.one_btn:
                new Behavior_user().statistics_user("点击底部首页按钮",30);
                // Refreshes the main fragment and spins its icon on every tap of the first button,
                // even when that tab is already showing. Taps on the other tabs stop the spin.
                mainFragment.refreshCurrentFragment();
                Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotate);
                footOneImg.startAnimation(animation);
                MobclickAgent.onEventObject(MainActivity.this,"foot_main",map);
                selectMain();
                break;
            case R.id.two_btn:
                footOneImg.clearAnimation();
                new Behavior_user().statistics_user("点击底部视频按钮",15);
                MobclickAgent.onEventObject(MainActivity.this,"foot_video",map);
                selectVideo();
                break;
            case R.id.three_btn:
                footOneImg.clearAnimation();
                new Behavior_user().statistics_user("点击底部收徒按钮",40);
                MobclickAgent.onEventObject(MainActivity.this,"foot_shoutu",map);
                selectApprentice();
                break;
            case R.id.four_btn:
                footOneImg.clearAnimation();
                new Behavior_user().statistics_user("点击底部我的按钮",48);
                MobclickAgent.onEventObject(MainActivity.this,"foot_my",map);
                selectPersonal();
                break;
        }
    }

    /**
     * Hides all four fragments, adds the chosen one if it is not yet attached, then shows it, all
     * in one transaction; pos must be 0 to 3. For example, the first switch to 2 adds and shows
     * apprentice. A later switch back to 2 only shows it, so each fragment stays attached while
     * hidden.
     */
    public void switchFragment(int pos) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragmentTransaction.hide(fragments[i]);
        }
        if (!fragments[pos].isAdded()) {
            fragmentTransaction.add(R.id.frameLayout,fragments[pos]);
        }
        fragmentTransaction.show(fragments[pos]).commitAllowingStateLoss();
    }

    /**
     * Highlights tab one's icon and text and clears the other three. Each select method below
     * follows the same pattern for its own tab.
     */
    private void selectMain() {
        footOneImg.setSelected(true);
        footTwoImg.setSelected(false);
        footThreeImg.setSelected(false);
        footFourImg.setSelected(false);
        footOneText.setSelected(true);
        footTwoText.setSelected(false);
        footThreeText.setSelected(false);
        footFourText.setSelected(false);

        if (currentIndex != 0) {
            switchFragment(0);
            currentIndex = 0;
        }
    }

    private void selectVideo() {
        footOneImg.setSelected(false);
        footTwoImg.setSelected(true);
        footThreeImg.setSelected(false);
        footFourImg.setSelected(false);
        footOneText.setSelected(false);
        footTwoText.setSelected(true);
        footThreeText.setSelected(false);
        footFourText.setSelected(false);
        if (currentIndex != 1) {
            switchFragment(1);
            currentIndex = 1;
        }
    }

    private void selectApprentice() {
        footOneImg.setSelected(false);
        footTwoImg.setSelected(false);
        footThreeImg.setSelected(true);
        footFourImg.setSelected(false);
        footOneText.setSelected(false);
        footTwoText.setSelected(false);
        footThreeText.setSelected(true);
        footFourText.setSelected(false);
        if (currentIndex != 2) {
            switchFragment(2);
            currentIndex = 2;
        }
    }

    private void selectPersonal() {
        footOneImg.setSelected(false);
        footTwoImg.setSelected(false);
        footThreeImg.setSelected(false);
        footFourImg.setSelected(true);
        footOneText.setSelected(false);
        footTwoText.setSelected(false);
        footThreeText.setSelected(false);
        footFourText.setSelected(true);
        if (currentIndex != 3) {
            switchFragment(3);
            currentIndex = 3;
        }
    }


    /**
     * Selector positions count from 1 (1 main, 3 apprentice, 4 personal), unlike the 0-based
     * fragment indices; 2 and any other value are ignored. change_main and change_video reload the
     * categories of their tab's fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        String name = event.getName();
        if (name.equals("change_main")) {
            mainFragment.loadCategories();
        } else if (name.equals("change_video")) {
            videoFragment.loadCategories();
        } else if (name.equals("change_atlas")) {
            // nothing to reload for atlas changes
        } else if (name.equals("finish")) {
            finish();
        } else if (name.equals("selector")) {
            int pos = event.getPos();
            switch (pos) {
                case 1:
                    selectMain();
                    break;
                case 3:
                    selectApprentice();
                    break;
                case 4:
                    selectPersonal();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Asks the server for the user's notice, sending the uid as both id and userid. The dialog
     * appears only when info's check is 1. type picks the stat label, and types other than 1 to 3
     * still show the dialog but log nothing. Any exception, such as a null body, message or info,
     * is swallowed, as is a network failure, so nothing is shown.
     */
    public void noticeinfo() {
        Map<String,String> map = new HashMap<>();
        map.put("id", UserPrefs.getUid());
        map.put("userid", UserPrefs.getUid());
        HttpHelper.getInstance().getApi().noticeinfo(map).enqueue(new Callback<NoticeinfoBean>() {
            @Override
            public void onResponse(Call<NoticeinfoBean> call, Response<NoticeinfoBean> response) {
                try {
                    NoticeinfoBean body = response.body();
                    NoticeinfoBean.MessageBean.InfoBean info = body.getMessage().getInfo();
                    int type = info.getType();
                    String content = info.getContent();
                    String title = info.getTitle();
                    String imageUrl = info.getImage();
                    String url = info.getUrl();
                    int check = info.getCheck();
                    if (check == 1) {
                        NoticeDialog noticeDialog = new NoticeDialog(MainActivity.this);
                        noticeDialog.setContent(content);
                        noticeDialog.setType(type);
                        noticeDialog.setTitle(title);
                        noticeDialog.setImageUrl(imageUrl);
                        noticeDialog.setLink(url);
                        noticeDialog.show();
                        switch (type) {
                            case 1:
                                new Behavior_user().statistics_user("系统公告弹出："+title,10);
                                break;
                            case 2:
                                new Behavior_user().statistics_user("平台公告弹出："+title,10);
                                break;
                            case 3:
                                new Behavior_user().statistics_user("活动公告弹出："+title,10);
                                break;
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<NoticeinfoBean> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the server's latest version and compares its versionName with the installed one by
     * string equality, so any difference shows the update dialog, not only a newer server version.
     * A null body is swallowed by the catch, as is a network failure.
     */
    private void checkAppVersion() {
        HttpHelper.getInstance().getApi().get_version().enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    BaseBean content = response.body();
                    String address = content.getAddress();
                    String versionName = content.getVersionName();
                    String hints = content.getHints();
                    if (!getAppVersionName().equals(versionName)) {
                        UpdateDialog updateDialog = new UpdateDialog(MainActivity.this);
                        // Neither outside touches nor back can dismiss the dialog.
                        updateDialog.setCanceledOnTouchOutside(false);
                        updateDialog.setCancelable(false);
                        List<String> strings = new ArrayList<>();
                        // The listed changes are fixed text, not taken from the response.
                        strings.add("1.解决了旧版本中的已知BUG");
                        strings.add("2.优化了一部分不合理功能");
                        updateDialog.setItems(strings);
                        updateDialog.setListener(new UpdateDialog.UpdateClickListener() {
                            @Override
                            public void onUpdateClick(Dialog dialog) {
                                // Passes the server's download address to UpdateProgressActivity
                                // under the address extra.
                                startActivity(new Intent(MainActivity.this,UpdateProgressActivity.class).putExtra("address",address));
                            }
                        });
                        updateDialog.show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the installed versionName from the package manager. It returns an empty string if the
     * package lookup fails, which never equals a non-empty server version.
     */
    public static String getAppVersionName() {
        PackageManager manager = MyApplication.getContext().getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(MyApplication.getContext().getPackageName(), 0);
            name = info.versionName;
            int code = info.versionCode;
            System.out.println("" + code + " " + name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,//SD读取
            Manifest.permission.WRITE_EXTERNAL_STORAGE//SD读写
    };
    /**
     * Request code matched in onRequestPermissionsResult; any other code falls to the dialog
     * branch.
     */
    private static int REQUEST_CODE = 0x00000002;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // storage permission granted: go on with the version check, otherwise ask the user to enable it
        if (grantResults.length > 0 && (requestCode) == (REQUEST_CODE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkAppVersion();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            }
        } else {
            Log.i("tag","去开启");
            showPermissionDialog();
        }
    }

    /**
     * Non-null while the permission dialog is open. showPermissionDialog checks it so repeated
     * denials do not stack dialogs, and either button clears it.
     */
    private CommonDialog permissionDialog;

    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new CommonDialog(this, R.style.dialog);
            permissionDialog.setContent("瓜子转请求权限");
            permissionDialog.setOkText("确定");
            permissionDialog.setCancelText("取消");
            permissionDialog.setListener(new CommonDialog.ButtonClickListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    permissionDialog = null;
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    permissionDialog = null;
                    Intent intent = new Intent();
                    // Opens the system settings page for this app, where the user can grant the
                    // permission by hand.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                    startActivity(intent);
                }
            });
            permissionDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true marks the back press as consumed. For example, with lastBackPressTime at 0, a press
        // at 10000 ms shows the toast and stores 10000. A press at 11500 ms is within 2000 ms and
        // finishes, while a press at 13000 ms would show the toast again.
        boolean r = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) { //判断2次点击事件时间
                ToastUtils.show("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

}
