/*
 * A text bar that becomes visible on show and hides itself through a delayed Runnable posted on
 * the view's own message queue.
 */
package com.bridavo.xjz.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表顶部的提示条：show 显示文字，停留一会儿后自动隐藏
 */
public class TipView extends AppCompatTextView {

    /**
     * Milliseconds the tip stays visible after the most recent show call.
     */
    private static final long SHOW_TIME = 2000;

    /**
     * Kept in a field so removeCallbacks can cancel this same instance; a new Runnable on every
     * call could never be removed.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public TipView(Context context) {
        super(context);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(String tip) {
        setText(tip);
        setVisibility(View.VISIBLE);
        // 再次 show 时重新计时
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIME);
    }
}
