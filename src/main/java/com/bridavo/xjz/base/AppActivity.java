/*
 * Serves as the common parent of the app's screens: it reports each screen to Umeng analytics on
 * resume and pause, offers a lazily built loading dialog, makes the status bar transparent and,
 * when a subclass asks, binds a SlidingLayout. It also listens to the gyroscope until a turn of at
 * least half a degree shows on the X or Y axis, then reports statistic 39 through Behavior_user
 * and records this in the application's getTuoluoyi value. pageName, set by subclasses, feeds both
 * the page analytics and the exit statistic sent from onDestroy.
 */
package com.bridavo.xjz.base;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.R;
import com.bridavo.xjz.http.Behavior_user;
import com.bridavo.xjz.utils.StringUtils;
import com.bridavo.xjz.view.LoadingDialog;
import com.bridavo.xjz.view.SlidingLayout;

public abstract class AppActivity extends AppCompatActivity {

	private static final float NANO_SCALE = 1.0f/1000000000.0f; //纳秒转换为秒
	private SensorManager sensorManager;
	private Sensor gyroSensor;
	private long lastTimestamp = 0;
	/**
	 * Integrated rotation in radians about X, Y and Z, summed from angular speed times elapsed
	 * time over successive readings.
	 */
	private float[] rotation = new float[3];
	/**
	 * Angle in degrees stored at the first integrated reading; 0 means none is stored yet, and
	 * afterwards it changes only when a turn is reported.
	 */
	private float lastAngleX = 0;
	private float lastAngleY = 0;
	private SensorEventListener gyroListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Unreliable readings are dropped without updating the timestamp, so the next good
			// reading integrates over the whole gap.
			if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
				switch (event.sensor.getType()) {
					case Sensor.TYPE_GYROSCOPE: {
						// The first reading only stores its timestamp, because there is no earlier
						// one to measure dt from.
						if (lastTimestamp != 0) {
							// Example: readings 20,000,000 ns apart give dt = 0.02 s; at 0.5 rad/s
							// about X, rotation[0] grows by 0.01 rad, about 0.57 degrees.
							final float dt = (event.timestamp - lastTimestamp) * NANO_SCALE;
							rotation[0] += event.values[0] * dt;
							rotation[1] += event.values[1] * dt;
							rotation[2] += event.values[2] * dt;
							float angleX = (float) Math.toDegrees(rotation[0]);
							float angleY = (float) Math.toDegrees(rotation[1]);
							float angleZ = (float) Math.toDegrees(rotation[2]);

							if(lastAngleX!=0){
								// The difference is taken against the stored starting angle, so a
								// slow drift that adds up to 0.5 degrees also counts; the
								// getTuoluoyi check stops the Y branch from reporting again in the
								// same reading.
								if(Math.abs(lastAngleX-angleX)>=0.5 && MyApplication.getInstance().getTuoluoyi()<=1){
									new Behavior_user().statistics_user("有陀螺仪",39);
									// Value 2 stops any further report (other axis, other
									// screens' listeners) and later activities from registering,
									// because onCreate registers only while the value is 1 or less.
									MyApplication.getInstance().setTuoluoyi(2);
									sensorManager.unregisterListener(gyroListener);
									Log.d("================","anglex------------>"+(lastAngleX-angleX));
									lastAngleX = angleX;
								}
							}else {
								lastAngleX=angleX;
							}

							if(lastAngleY!=0){
								if(Math.abs(lastAngleY-angleY)>=0.5 && MyApplication.getInstance().getTuoluoyi()<=1){
									new Behavior_user().statistics_user("有陀螺仪",39);
									MyApplication.getInstance().setTuoluoyi(2);
									sensorManager.unregisterListener(gyroListener);
									Log.d("================","anglex------------>"+(lastAngleY-angleY));
									lastAngleY = angleY;
								}
							}else {
								lastAngleY=angleY;
							}
						}
						lastTimestamp = event.timestamp;
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	String pageName = "";

	protected void setPageName(String name) {
		pageName = name;
	};

	protected LoadingDialog loadingDialog = null;

	public void showLoading() {
		// Built once and reused; later calls only show it again.
		if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
		if (!loadingDialog.isShowing() && !isFinishing()) loadingDialog.show();
	}

	public void showLoading(String text) {
		// The text applies only when this call builds the dialog; an already built dialog keeps
		// its earlier text.
		if (loadingDialog == null) loadingDialog = new LoadingDialog(this, text);
		if (!loadingDialog.isShowing() && !isFinishing()) loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * Subclasses return true to have onCreate bind a SlidingLayout to the activity.
	 */
	protected boolean isSlidingEnabled() {
		return false;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setBlackStatusText();
		if (isSlidingEnabled()) {
			new SlidingLayout(this).bindActivity(this);
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if(MyApplication.getInstance().getTuoluoyi()<=1){
			sensorManager.registerListener(gyroListener, gyroSensor,SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end go out only for a named screen, while the activity-level resume and
		// pause go to Umeng every time.
		if (!StringUtils.isEmpty(pageName)) MobclickAgent.onPageStart(pageName);

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!StringUtils.isEmpty(pageName)) MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener may still be registered when no turn was seen; it goes with the screen.
		sensorManager.unregisterListener(gyroListener);
		// Sends statistic 41 with the page name, which is empty when the subclass never named the
		// page.
		new Behavior_user().statistics_user("退出："+pageName,41);

	}

	/**
	 * 设置状态栏背景
	 */
	public void setBlackStatusText() {
		// Below API 23 the status bar stays as the theme sets it; here content is laid out under a
		// transparent bar, and the light-status-bar flag gives dark icons.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// 设置透明状态栏,这样才能让 ContentView 向上
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.transparent));
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


		}
	}

	/**
	 * 设置状态栏字体图标为浅色
	 */
	public void setWhiteStatusText() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// 设置透明状态栏,这样才能让 ContentView 向上
			Window window = getWindow();
			// Leaving out the light-status-bar flag gives light icons, since this call replaces
			// the flags set earlier, for example by setBlackStatusText.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(getResources().getColor(R.color.transparent));
		}
	}
}
