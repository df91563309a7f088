/*
 * Blocking screen for a banned account. It shows the id passed in the "userid" extra inside a ban
 * notice and has a button that copies a fixed contact string to the clipboard. The exit button,
 * Back and Home all call exitApp. It registers itself with AppActivityManager, the same manager
 * whose exitApp those paths call.
 */
package com.bridavo.xjz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.base.AppActivity;
import com.bridavo.xjz.utils.ClipboardUtils;

public class SealActivity extends AppActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal);
        AppActivityManager.getInstance().addActivity(this);
        setPageName("封禁账号界面");
        String user_id = getIntent().getStringExtra("userid");
        TextView textView = findViewById(R.id.text_content);
        textView.setText("您的账号（ID：" + user_id + "）被系统判定违规被禁封，如有异议可联系客服");
        findViewById(R.id.btn_out).setOnClickListener(this);
        findViewById(R.id.button_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_out:
                AppActivityManager.getInstance().exitApp(MyApplication.getContext());
                break;
            case R.id.button_copy:
                // Copies a fixed literal, so the copied text does not depend on the user or the
                // intent.
                ClipboardUtils.copy("kefuhao_02");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Acts only on the first key-down, so auto-repeat events while the key is held do not
            // call exitApp again.
            if (event.getRepeatCount() == 0) {
                AppActivityManager.getInstance().exitApp(MyApplication.getContext());
            }
        }
        // Returning false marks the key as not handled, so the default handling still runs after
        // exitApp.
        return false;
    }
}
