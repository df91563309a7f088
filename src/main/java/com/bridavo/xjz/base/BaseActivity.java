/*
 * Builds each screen's content from a subclass layout, wrapping it in a shared toolbar layout when
 * showToolBar returns true, and then hands over to initView. The toolbar setters fill the title,
 * subtitle, centre icon and left and right slots of that shared layout, and do nothing while the
 * toolbar is off, because those views exist only in the wrapper. Titles given as text also become
 * the analytics page name unless one was set already.
 */
package com.bridavo.xjz.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.utils.StringUtils;

public abstract class BaseActivity extends AppActivity implements ToolbarView {

	private String umPageName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is set after AppActivity's setup and before initView, so views looked up in
		// initView already exist.
		setContentView(inflateLayout());
		initView();
	}

	/**
	 * Layout placed inside fl_content, or used as the whole screen when there is no toolbar.
	 */
	public abstract int getLayoutId();

	public abstract void initView();

	/**
	 * The toolbar calls rely on the same answer as at inflation, because the views they look up
	 * exist only when it was true.
	 */
	public abstract boolean showToolBar();

	@Override
	public void pageStartUM(String pageName){
		umPageName = pageName;
		// The title names the page unless setPageName has named it already.
		if (StringUtils.isEmpty(this.pageName)) setPageName(pageName);
	};

	@Override
	public void setTitle(String text) {
		if (showToolBar()) {
			TextView textView = findViewById(R.id.tv_title);
			textView.setText(text);
			pageStartUM(text);
		}
	}

	@Override
	public void setTitleSub(String text) {
		if (showToolBar()) {
			TextView textView = findViewById(R.id.tv_title_sub);
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int resId) {
		if (showToolBar()) {
			ImageView imageView = findViewById(R.id.iv_center);
			imageView.setImageResource(resId);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(String centerText, int drawableResId, View.OnClickListener l) {
		if (showToolBar()) {
			TextView text = findViewById(R.id.tv_title);
			text.setText(centerText);
			ImageView image = findViewById(R.id.iv_center);
			image.setImageResource(drawableResId);
			image.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_tbr_center).setOnClickListener(l);
			pageStartUM(centerText);
		}
	}

	@Override
	public void setTbrBackground(int color) {
		if (showToolBar()) {
			RelativeLayout tbr = findViewById(R.id.rl_tbr);
			tbr.setBackgroundColor(color);
		}
	}

	@Override
	public void setLeftListener(String text, int color, View.OnClickListener l) {
		if (showToolBar()) {
			TextView textView = findViewById(R.id.tv_left);
			textView.setText(text);
			// A color of 0 keeps the color given in the layout.
			if (color != 0) textView.setTextColor(color);
			// The listener goes on the left container rather than on the text, so a tap anywhere
			// in it counts.
			findViewById(R.id.ll_tbr_left).setOnClickListener(l);
		}
	}

	@Override
	public void setLeftListener(int resId, View.OnClickListener l) {
		if (showToolBar()) {
			ImageView imageView = findViewById(R.id.iv_left);
			imageView.setImageResource(resId);
			findViewById(R.id.ll_tbr_left).setOnClickListener(l);
		}
	}

	@Override
	public void setRightListener(String text, int color) {
		// Only the text and color change; no click listener is set here.
		if (showToolBar()) {
			TextView textView = findViewById(R.id.tv_right);
			textView.setText(text);
			if (color != 0) textView.setTextColor(color);
		}
	}

	@Override
	public void setRightListener(String text, int color, View.OnClickListener l) {
		if (showToolBar()) {
			TextView textView = findViewById(R.id.tv_right);
			textView.setText(text);
			if (color != 0) textView.setTextColor(color);
			findViewById(R.id.ll_tbr_right).setOnClickListener(l);
		}
	}

	@Override
	public void setRightListener(int resId, View.OnClickListener l) {
		if (showToolBar()) {
			ImageView imageView = findViewById(R.id.iv_right);
			imageView.setImageResource(resId);
			findViewById(R.id.ll_tbr_right).setOnClickListener(l);
		}
	}

	private View inflateLayout() {
		View view = null;
		if (showToolBar()) {
			// The wrapper holds the toolbar, and the subclass layout is added into its fl_content
			// frame.
			view = getLayoutInflater().inflate(R.layout.activity_base, null);
			((FrameLayout) view.findViewById(R.id.fl_content)).addView(getLayoutInflater().inflate(getLayoutId(), null));
		} else {
			view = getLayoutInflater().inflate(getLayoutId(), null);
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
