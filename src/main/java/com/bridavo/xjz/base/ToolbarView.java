/*
 * Declares the toolbar callbacks an Activity provides: left and right buttons as text with a
 * colour or as a drawable with a listener, a title from text or a resource with an optional
 * subtitle or clickable icon, a background colour, and pageStartUM with a page name.
 */
package com.bridavo.xjz.base;

import android.view.View;

/**
 * 此类的作用:
 * 这个类主要是针对Activity的统一Toolbar的方法回调
 */
public interface ToolbarView {


    void setLeftListener(String text, int color, View.OnClickListener l);
    void setLeftListener(int drawableResId, View.OnClickListener l);
    void setTitle(int titleId);
    void setTitle(String title);
    void setTitleSub(String sub);
    void setTitle(String title, int drawableResId, View.OnClickListener l);
    void setRightListener(String text, int color, View.OnClickListener l);
    void setRightListener(String text, int color);
    void setRightListener(int drawableResId, View.OnClickListener l);
    void setTbrBackground(int color);
    void pageStartUM(String name);
}
