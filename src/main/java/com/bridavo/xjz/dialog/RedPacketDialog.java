/*
 * Shows a promotional image with a close button. Both click listeners are attached in onCreate
 * after the layout is inflated. Tapping the image opens NewsHongbaoActivity, while close only
 * dismisses.
 */
package com.bridavo.xjz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.activity.NewsHongbaoActivity;
import com.bridavo.xjz.http.Behavior_user;

public class RedPacketDialog extends Dialog implements View.OnClickListener {

    private ImageView cancelImage;

    public RedPacketDialog(@NonNull Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hongbao);
        cancelImage = findViewById(R.id.img_cancle);
        findViewById(R.id.img_hb).setOnClickListener(this);
        cancelImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Unlike the image tap, closing logs no statistic.
            case R.id.img_cancle:
                dismiss();
                break;
            case R.id.img_hb:
                // The dialog is dismissed before logging and starting the activity. The start goes
                // through the dialog's activity, so it needs no new-task flag.
                dismiss();
                // Recorded with statistic code 9.
                new Behavior_user().statistics_user("点击领取新人红包", 9);
                getContext().startActivity(new Intent(getContext(), NewsHongbaoActivity.class));
                break;
        }
    }

}
