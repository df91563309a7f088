/*
 * Lets the user type an invitation code and submit it. A text watcher shows the clear icon only
 * while the field has text, and the icon empties the field. The submit button rejects an empty
 * code with a toast before calling yaoqing.
 */
package com.bridavo.xjz.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvitationcodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeEdit;
    private ImageView deleteImage;
    @Override
    public int getLayoutId() {
        return R.layout.activity_invitationcode;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initView() {
        AppActivityManager.getInstance().addActivity(this);
        setPageName("填写邀请码界面");
        setTitle("填写邀请码");
        setLeftListener(R.drawable.ic_black_arrow,this);
        codeEdit = findViewById(R.id.edit_code);
        deleteImage = findViewById(R.id.img_deleate);
        deleteImage.setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        watchCodeInput();
    }

    /**
     * Only afterTextChanged acts. INVISIBLE keeps the icon's layout space, so the row does not
     * shift as text comes and goes. Until the first edit, the icon keeps whatever visibility the
     * layout gives it.
     */
    private void watchCodeInput() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                if (StringUtils.isEmpty(code)) {
                    deleteImage.setVisibility(View.INVISIBLE);
                } else {
                    deleteImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tbr_left:
                finish();
                break;
            case R.id.img_deleate:
                // Clearing the text fires the watcher, which then hides the clear icon.
                codeEdit.setText("");
                break;
            case R.id.button:
                String code = codeEdit.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.show("请填写邀请码");
                } else {
                    yaoqing();
                }
                break;
        }
    }

    /**
     * Sends the code with the uid as both "id" and "userid". Any parsed response shows its message,
     * and status 200 closes the screen. A null body or a network failure shows a retry toast and
     * keeps the screen.
     */
    public void yaoqing() {
        Map<String,String> map = new HashMap<>();
        map.put("id",UserPrefs.getUid());
        // Reads the field again at send time rather than reusing the value checked in onClick.
        // yaoqing is called directly from that click on the UI thread, so the two match.
        map.put("code",codeEdit.getText().toString());
        map.put("userid",UserPrefs.getUid());
        HttpHelper.getInstance().getApi().yaoqing(map).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    BaseBean baseBean = response.body();
                    ToastUtils.show(baseBean.getMessage());
                    if (baseBean.getStatus() == 200) {
                        finish();
                    }
                } catch (Exception e) {
                    // Keeps the typed code in the field, so tapping submit again resends it.
                    ToastUtils.show("请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                ToastUtils.show("请稍后重试");
            }
        });
    }
}
