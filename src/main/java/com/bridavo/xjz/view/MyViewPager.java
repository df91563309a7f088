/*
 * Makes the pager wrap its height to the current page. It measures that page with no height limit,
 * then measures itself again at exactly that height.
 */
package com.bridavo.xjz.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容变化的 ViewPager；切换页面后调用 requestLayout 重新测量。
 * 页面按位置顺序加入且不销毁（TabPagerAdapter），所以第 getCurrentItem() 个子 View 就是当前页。
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先让 ViewPager 填充页面
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(getCurrentItem());
        if (child != null) {
            // UNSPECIFIED lets the page report its full natural height. For example, a page with
            // 1500 px of content measures 1500 even when the parent offered only 800.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
