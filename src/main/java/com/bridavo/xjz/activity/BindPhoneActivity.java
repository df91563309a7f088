/*
 * Binds a phone number to the current user in two steps. Tapping the send button calls
 * sendMessage, which starts a 60-second countdown that disables that button until
 * CodeCountDownTimer.onFinish re-enables it. Tapping bind checks the number and a non-empty code,
 * then calls bind_mobile; the screen closes only when the server returns status 200. Both requests
 * send the user id from UserPrefs under "id" and "userid". onDestroy cancels the countdown so that
 * it stops touching the views.
 */
package com.bridavo.xjz.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.AppActivityManager;
import com.bridavo.xjz.base.BaseActivity;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener
{
	private EditText phoneInput;
	private EditText codeInput;
	private TextView sendCodeButton;
	
	private TextView bindButton;
	private String phone;
	
	/**
	 * This is the countdown length in seconds; it is converted to milliseconds when the timer is
	 * built.
	 */
	private final int countdownSeconds = 60;
	
	private CodeCountDownTimer codeTimer;
	
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_bind_phone;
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
		setPageName("绑定手机界面");
		setTitle("绑定手机");
		setLeftListener(R.drawable.ic_black_arrow, this);
		phoneInput = findViewById(R.id.et_number);
		sendCodeButton = findViewById(R.id.btn_time);
		codeInput = findViewById(R.id.et_sms);
		sendCodeButton.setOnClickListener(this);
		bindButton = findViewById(R.id.text_bind);
		bindButton.setOnClickListener(this);
		
		// A single timer is created here and reused, and each call to start() begins a new
		// 60-second run.
		codeTimer = new CodeCountDownTimer(countdownSeconds * 1000, 1000);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_time:
				phone = phoneInput.getText().toString();
				// Only the length is checked, so any 11 characters pass.
				if (phone.length() == 11)
				{
					
					sendMessage(phone);
				}
				
				else
				{
					ToastUtils.show("请输入正确的手机号码");
				}
				
				break;
			case R.id.ll_tbr_left:
				finish();
				break;
			case R.id.text_bind:
				phone = phoneInput.getText().toString();
				// The number is read again here, so a later edit after the code was sent is the
				// one that gets bound.
				if (phone.length() == 11)
				{
					String code = codeInput.getText().toString();
					if (StringUtils.isEmpty(code))
					{
						ToastUtils.show("请输入验证码");
					}
					else
					{
						bind_mobile(phone);
						
					}
					
				}
				else
				{
					ToastUtils.show("请输入正确的手机号码");
				}
				
				break;
		}
	}
	
	public void sendMessage(String phone)
	{
		Map<String, String> map = new HashMap<>();
		map.put("mobile", phone);
		map.put("id", UserPrefs.getUid());
		map.put("userid", UserPrefs.getUid());
		HttpHelper.getInstance().getApi().sendMessage(map).enqueue(new Callback<BaseBean>()
		{
			@Override
			public void onResponse(Call<BaseBean> call, Response<BaseBean> response)
			{
				try
				{
					// The countdown and the disabled button are applied before the body is read,
					// so they stay in effect even if a missing body sends control to the catch
					// below.
					codeTimer.start();
					sendCodeButton.setEnabled(false);
					sendCodeButton.setBackgroundResource(R.drawable.gray_4corner);
					ToastUtils.show(response.body().getMessage());
				}
				catch (Exception e)
				{
					ToastUtils.show("请稍后重试");
				}
			}
			
			@Override
			public void onFailure(Call<BaseBean> call, Throwable t)
			{
				
				ToastUtils.show("请稍后重试");
			}
		});
	}
	
	public void bind_mobile(String phone)
	{
		Map<String, String> map = new HashMap<>();
		map.put("mobile", phone);
		map.put("id", UserPrefs.getUid());
		// The code is taken from the field at request time.
		map.put("code", codeInput.getText().toString());
		map.put("userid", UserPrefs.getUid());
		HttpHelper.getInstance().getApi().bind_mobile(map).enqueue(new Callback<BaseBean>()
		{
			@Override
			public void onResponse(Call<BaseBean> call, Response<BaseBean> response)
			{
				try
				{
					ToastUtils.show(response.body().getMessage());
					// A refused code keeps the screen, so the user can correct it and retry.
					if (response.body().getStatus() == 200)
					{
						finish();
					}
				}
				catch (Exception e)
				{
					ToastUtils.show("请稍后重试");
				}
			}
			
			@Override
			public void onFailure(Call<BaseBean> call, Throwable t)
			{
				ToastUtils.show("请稍后重试");
			}
		});
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (codeTimer != null)
		{
			// Cancelling stops further onTick and onFinish calls on views of a destroyed screen.
			codeTimer.cancel();
			codeTimer = null;
		}
	}
	
	
	/**
	 * 验证码倒计时
	 */
	class CodeCountDownTimer extends CountDownTimer
	{
		
		public CodeCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Integer division floors the value, so 59,500 ms shows as 59s.
			sendCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
		}
		
		@Override
		public void onFinish()
		{
			sendCodeButton.setText("发送验证码");
			// Re-enabling the button allows a new code request, which restarts the same timer.
			sendCodeButton.setEnabled(true);
			sendCodeButton.setBackgroundResource(R.drawable.button_yellow);
			
			
		}
	}
	
	
}
