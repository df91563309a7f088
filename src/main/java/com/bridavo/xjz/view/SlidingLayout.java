/*
 * Implements swipe-right-to-close. bindActivity wraps the window content, onInterceptTouchEvent
 * claims a gesture once it is mostly rightward, and onTouchEvent then moves the content with the
 * finger. On release it either slides the content off and finishes the activity or slides it back.
 * downX and downY are shared by both touch methods, and activity and contentView stay null until
 * bindActivity runs.
 */
package com.bridavo.xjz.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑关闭页面：bindActivity 把自己插在 DecorView 和它原来的内容之间，
 * 向右拖动时内容跟随手指，松手时超过三分之一宽度就滑出并 finish，否则滑回原处。
 */
public class SlidingLayout extends FrameLayout {

    private Activity activity;
    private View contentView;
    /**
     * System touch slop in pixels. A rightward move must exceed it before the gesture is taken
     * from the child views.
     */
    private int touchSlop;
    private float downX;
    private float downY;

    public SlidingLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decorView.getChildAt(0);
        // The content must leave the DecorView before it can be added here, because a view can
        // have only one parent.
        decorView.removeView(contentView);
        addView(contentView);
        decorView.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the offsets correct while the content under the
                // finger is itself being translated.
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // 只拦截以水平为主的向右滑动
                if (dx > touchSlop && dx > Math.abs(dy)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at zero, so dragging back past the starting point never moves the
                // content left of its place.
                contentView.setTranslationX(Math.max(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer division: with a width of 720, the content must have moved more than 240
                // px for the page to close.
                if (contentView.getTranslationX() > getWidth() / 3) {
                    contentView.animate().translationX(getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Finishing waits until the slide-out ends, and the zero transition
                            // stops the page from animating a second time.
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                } else {
                    contentView.animate().translationX(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
