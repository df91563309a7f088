/*
 * Styles channel labels as plain TextViews: createViewHolder builds a centered TextView sized in
 * pixels, and each bind method casts the holder and sets the text color and background for its
 * state. Colors, drawables and text size live in fields filled through package-private setters.
 * The apply helpers for background and text color also write back into the normal background and
 * edit color fields. Setters must run before holders are created or bound, since each field is
 * read at that moment and defaults to 0.
 */
package com.bridavo.xjz.channel;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavo.xjz.channel.base.ChannelAdapterBase;

public abstract class ChannelStyleAdapter extends ChannelAdapterBase {

    @DrawableRes
    private int normalBackground;

    @DrawableRes
    private int editBackground;

    @DrawableRes
    private int focusBackground;

    @DrawableRes
    private int selectedBackground;

    @ColorInt
    private int normalTextColor;

    @ColorInt
    private int editTextColor;

    @ColorInt
    private int selectedTextColor;

    private int textSize;


    /**
     * The cast holds for holders made by createViewHolder, since createHolder is declared to
     * return a TextHolder.
     */
    @Override
    public void bindSelected(BaseHolder holder) {
        applySelectedStyle((TextHolder) holder);
    }

    @Override
    public BaseHolder createViewHolder(ViewGroup parent, String text) {
        return createHolder(parent, text);
    }

    @Override
    public void bindFocused(BaseHolder holder) {
        applyFocusStyle((TextHolder) holder);
    }

    @Override
    public void bindEdit(BaseHolder holder) {
        applyEditStyle((TextHolder) holder);
    }

    @Override
    public void bindNormal(BaseHolder holder) {
        applyNormalStyle((TextHolder) holder);
    }

    public TextHolder createHolder(ViewGroup parent, String text) {
        TextView tv = new TextView(parent.getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Units are raw pixels, not sp; if setTextSize was never called the size is 0.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return new TextHolder(tv);
    }


    /**
     * An unset background of 0 clears the background, and an unset color of 0 is fully
     * transparent.
     */
    public void applyNormalStyle(TextHolder holder) {
        holder.label.setTextColor(normalTextColor);
        holder.label.setBackgroundResource(normalBackground);
    }

    public void applyEditStyle(TextHolder holder) {
        holder.label.setTextColor(editTextColor);
        holder.label.setBackgroundResource(editBackground);
    }

    /**
     * Reuses the normal text color, so focus differs from normal only by its background.
     */
    public void applyFocusStyle(TextHolder holder) {
        holder.label.setBackgroundResource(focusBackground);
        holder.label.setTextColor(normalTextColor);
    }

    public void applySelectedStyle(TextHolder holder) {
        holder.label.setBackgroundResource(selectedBackground);
        holder.label.setTextColor(selectedTextColor);
    }



    /**
     * Also replaces the stored normal background, so later applyNormalStyle calls on any holder
     * use this one.
     */
    void applyBackground(View itemView, @DrawableRes int background) {
        this.normalBackground = background;
        itemView.setBackgroundResource(background);
    }

    /**
     * Stores into the edit color, not the normal one, so the next applyEditStyle call uses it.
     */
    void applyTextColor(View itemView, @ColorInt int textColor) {
        this.editTextColor = textColor;
        ((TextView) itemView).setTextColor(textColor);
    }

    /**
     * Not stored, so holders created afterwards still use the value from setTextSize.
     */
    void applyTextSize(View itemView, int textSize) {
        ((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }


    void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    void setNormalBackground(int normalBackground) {
        this.normalBackground = normalBackground;
    }

    void setEditTextColor(int editTextColor) {
        this.editTextColor= editTextColor;
    }

    void setEditBackground(int editBackground) {
        this.editBackground = editBackground;
    }

    void setFocusBackground(int focusBackground) {
        this.focusBackground = focusBackground;
    }

    void setSelectedBackground(int selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public class TextHolder extends BaseHolder {

        private TextView label;

        public TextHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }
    }
}
