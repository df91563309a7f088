/*
 * Shows a confirm/cancel dialog. Its message, button labels, text size and one- or two-button mode
 * are stored by setters and applied once, in onCreate, after the layout is inflated. onCreate
 * binds the views and routes their clicks to onClick. fillContent then copies the stored values
 * into the views and calls applyButtonMode, and initWindow fixes the window's behaviour and width.
 * The stored values must therefore be set before the dialog is first shown. setButtonTextSize and
 * setButtonTextColor work on the views directly, so they need onCreate to have run. Tapping cancel
 * or OK calls the matching ButtonClickListener method and then dismisses.
 */
package com.bridavo.xjz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavo.xjz.R;

/**
 * 通用弹出框
 */
public class CommonDialog extends Dialog implements View.OnClickListener{

    private ButtonClickListener listener;                        // 按键事件监听器;
    private int type ;                                           // 处理逻辑类型
    private String content ;                                     //显示内容
    private TextView contentView = null;                         //显示内容（TXT）
    /**
     * Zero means keep the layout's size. fillContent applies any other value through
     * TextView.setTextSize, which treats it as scaled pixels.
     */
    private float contentTextSize = 0;                            // 指定content字体大小
    private String cancelText ;                                  //取消按钮文字
    private String okText ;                                      //确定按钮文字
    /**
     * Read once by fillContent. False leaves a single OK button.
     */
    private boolean twoButtons = true ;                          // 双按钮：true，控件botton出现
    private TextView okButton ;                                  //确定按钮
    private TextView cancelButton ;                              //取消按钮
    private View divider;                                        //水平分割线
    private View closeLayout;                                    //x关闭按钮layout

    /**
     * Used by initWindow and to load the OK button background in applyButtonMode.
     */
    Context context;

    public CommonDialog(Context context) {
        super(context);
        this.context = context;

    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public float getContentTextSize() {
        return contentTextSize;
    }

    public void setContentTextSize(float contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    public ButtonClickListener getListener() {
        return listener;
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public String getCancelText() {
        return cancelText;
    }

    public Boolean getTwoButtons(){
        return twoButtons;
    }

    public void setTwoButtons(boolean twoButtons) {
        this.twoButtons = twoButtons;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getOkText() {
        return okText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    /**
     * 设置按钮文字大小
     * @param textSize
     */
    public void setButtonTextSize(int textSize){
        // Both buttons are assigned only in onCreate, so call this after the dialog has been
        // shown.
        cancelButton.setTextSize(textSize);
        okButton.setTextSize(textSize);
    }

    /**
     * 设置按钮字体颜色
     */
    public void setButtonTextColor(int color){
        cancelButton.setTextColor(color);
        okButton.setTextColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.commondialog_exit);

        contentView = findViewById(R.id.common_dialog_content);
        divider =  findViewById(R.id.view_line);
        cancelButton = findViewById(R.id.common_dialog_cancle);
        okButton = findViewById(R.id.common_dialog_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(this);
        LinearLayout linearLayout = findViewById(R.id.dialogbackground);
        linearLayout.setOnClickListener(this);
        // fillContent reads the setter values at this moment. Nothing in this class calls it
        // again, so later changes to content, texts or mode are not shown.
        fillContent();
        initWindow(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void applyButtonMode(Boolean mode){
        // True leaves the two-button layout as inflated. False hides the divider and cancel button
        // and swaps in the common_dilaog_tv_botton_bg background on OK. setBackground is why API
        // 16 is required.
        if(!mode){
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            Drawable okButtonbackground = context.getResources().getDrawable(R.drawable.common_dilaog_tv_botton_bg);
            okButton.setBackground(okButtonbackground);
        }
    }


    /**
     * 初始化窗口
     * @param context
     */
    private void initWindow(Context context){
        // With outside touches disabled and back swallowed, the cancel and OK buttons and the close
        // (x) button are the only views here that dismiss the dialog.
        setCanceledOnTouchOutside(false);
        //拦截返回键
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // The down and up events of a back press both have repeat count 0, so both are
                // consumed and the dialog is not cancelled. Long-press repeats and all other keys
                // return false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        /**
         * 设置对话框宽度为屏幕宽度的5/6
         */
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽度用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Division happens first. A 1080-pixel display gives 1080/6 = 180, times 5 = 900. A
        // 1085-pixel display also gives 900, because the remainder is dropped.
        lp.width = d.getWidth()/6*5;
        getWindow().setAttributes(lp);

    }


    /**
     * 填充内容
     */
    private void fillContent() {

        // Only null hides the text view. An empty string still shows it, blank.
        if(getContent() == null){
            contentView.setVisibility(View.GONE);
        }else{
            contentView.setText(getContent());
            if(getContentTextSize() != 0){
                contentView.setTextSize(getContentTextSize());
            }
        }

        // A null cancel text leaves the button label empty, since TextView shows null as empty
        // text.
        cancelButton.setText(getCancelText());

        applyButtonMode(getTwoButtons());

        okButton.setText(getOkText());
    }


    @Override
    public void onClick(View v) {
        // The background is registered too, but it falls to default. Its taps are consumed and do
        // nothing.
        switch (v.getId()) {
            case R.id.common_dialog_cancle:
                // The listener runs before dismiss, so it sees the dialog still showing. A
                // listener must be set before either button is tapped.
                listener.onCancel(this);
                dismiss();
                break;
            case R.id.common_dialog_ok:
                listener.onConfirm(this);
                dismiss();
                break;
            case R.id.close_layout:
                // The close button only dismisses. Neither listener method is called.
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * 按钮点击事件监听接口
     */
    public interface ButtonClickListener {

        /**
         * 确定按钮事件
         * @param dialogInstance
         */
        void onConfirm(Dialog dialogInstance);

        /**
         *取消按钮事件
         * @param dialogInstance
         */
        void onCancel(Dialog dialogInstance);
    }

}
