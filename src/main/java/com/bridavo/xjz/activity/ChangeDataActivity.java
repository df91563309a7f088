/*
 * Shows the user's profile read from UserPrefs: the avatar, loaded by Glide into a circular view,
 * the nickname, and the value of getCode(). The only click handled is the toolbar back button,
 * which finishes the screen.
 */
package com.bridavo.xjz.activity;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.view.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeDataActivity extends BaseActivity implements View.OnClickListener
{
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_change_data;
	}
	
	@Override
	public boolean showToolBar()
	{
		return true;
	}
	
	@Override
	public void initView()
	{
		AppActivityManager.getInstance().addActivity(this);
		setPageName("个人信息界面");
		setTitle("个人信息");
		setLeftListener(R.drawable.ic_black_arrow, this);
		
		
		String imgUrl = UserPrefs.getAvatar();
		String user_name = UserPrefs.getNickname();
		CircleImageView civ_head = findViewById(R.id.iv_head);
		// Using the application context ties this Glide request to the application's lifecycle,
		// not to this activity's.
		Glide.with(MyApplication.getContext()).load(imgUrl).into(civ_head);
		TextView tv_name = findViewById(R.id.tv_name);
		tv_name.setText(user_name);
		
		TextView text_userid = findViewById(R.id.text_userid);
		// This field shows UserPrefs.getCode(), not the uid.
		text_userid.setText(UserPrefs.getCode());
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_tbr_left:
				finish();
				break;
		}
	}
	
	/**
	 * Formats the date as year-month-day joined by dashes, with a new formatter on each call.
	 */
	private String formatDate(Date date)
	{
		DateFormat fmtrq = new SimpleDateFormat("yyyy-MM-dd");
		return fmtrq.format(date);
	}
	
}
