/*
 * A modal loading indicator whose caption is fixed when it is built: the constructor keeps the
 * text, and onCreate later writes it into the layout's TextView.
 */
package com.bridavo.xjz.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bridavo.xjz.R;

/**
 * 加载中对话框：一个转圈进度和一行文字
 */
public class LoadingDialog extends Dialog {

    /**
     * Read only in onCreate, so changing it after the dialog is first shown has no effect.
     */
    private String text;

    public LoadingDialog(Context context) {
        this(context, "加载中...");
    }

    public LoadingDialog(Context context, String text) {
        super(context, R.style.LoadingDialog);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        TextView textView = findViewById(R.id.tv_loading);
        textView.setText(text);
    }
}
