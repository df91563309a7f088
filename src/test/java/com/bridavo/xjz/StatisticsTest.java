/*
 * Robolectric tests that count the behaviour records the test server has received, by type number,
 * content prefix and user 1001. Records from earlier tests stay on the server, so each test counts
 * before acting and waits for the count to grow. page() builds web screens, which both log
 * entering and leaving and act as gyroscope listeners. gyroscope() sets the application's flag to
 * 1 and adds a shadow sensor before any screen starts, so screens started afterwards can register
 * with it.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.OpenActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Behaviour records reach the server with the user id; the gyroscope check reports once. */
public class StatisticsTest extends AppTest {

    /** Records of this type whose content starts so, sent for user 1001. */
    private static int count(int type, String content) {
        // Types are compared as strings, and the content is matched by prefix so records that
        // carry a page title after the prefix still count.
        JsonArray records = behaviors();
        int n = 0;
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (r.get("type").getAsString().equals(String.valueOf(type)) && r.get("content").getAsString().startsWith(content)
                    && r.get("userid").getAsString().equals("1001")) n++;
        }
        return n;
    }

    /**
     * Builds and sets up (create, start, resume) a web screen on the server's "zqbd" path; the
     * title is what its records carry.
     */
    private static ActivityController<BaseWebViewActivity> page(String title) {
        return Robolectric.buildActivity(BaseWebViewActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "zqbd").putExtra("title", title)).setup();
    }

    /** Launch, a bottom-tab click, returning to a page and leaving it are each recorded. */
    @Test
    public void clicksAndScreensAreRecorded() throws Exception {
        signIn();
        // Counts taken before the launch, since earlier records stay on the server.
        int launches = count(58, "app启动");
        int clicks = count(15, "点击底部视频按钮");
        start(OpenActivity.class, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.get().findViewById(R.id.two_btn).performClick();
        main.pause().stop().destroy();
        // Waits until both the launch record and the video-tab click record have arrived.
        waitFor(() -> count(58, "app启动") > launches && count(15, "点击底部视频按钮") > clicks);

        // The nanoTime suffix makes the title unique, so an exact count of 1 can only come from
        // this screen.
        String title = "统计页" + System.nanoTime();
        ActivityController<BaseWebViewActivity> page = page(title);
        // One pause and resume makes exactly one return record; the first resume in setup adds
        // none.
        page.pause().resume();
        waitFor(() -> count(27, "回到：" + title) == 1);
        page.pause().stop().destroy();
        waitFor(() -> count(41, "退出：" + title) == 1);
        // Leaving the screen adds an exit record but no further return record.
        assertEquals(1, count(27, "回到：" + title));
    }

    /**
     * Sends one gyroscope sample, with x and y values, a timestamp in nanoseconds and an accuracy,
     * to every registered listener.
     */
    private static void turn(Sensor gyro, long nanos, float x, float y, int accuracy) {
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                        .setValues(new float[]{x, y, 0}).setTimestamp(nanos).setAccuracy(accuracy).build());
    }

    /**
     * The flag is set to 1 before the sensor is added and before any screen starts.
     */
    private static Sensor gyroscope() {
        MyApplication.getInstance().setTuoluoyi(1);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gyro);
        return gyro;
    }

    private static int listeners() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).getListeners().size();
    }

    /** A closed screen stops listening; unreliable samples and turns under 0.5 degrees are ignored; a real turn reports once and later screens stop listening. */
    @Test
    public void gyroscopeReportsOnce() throws Exception {
        Sensor gyro = gyroscope();
        signIn();
        int before = count(39, "有陀螺仪");
        // A closed screen must leave no listener behind.
        page("离开").pause().stop().destroy();
        assertEquals(0, listeners());
        page("陀螺仪");
        assertEquals(1, listeners());
        // Samples come 20 ms apart; the unreliable one is skipped even with a large value, and the
        // test expects no report and a listener still attached until the fifth sample.
        turn(gyro, 1_000_000_000L, 1, 0, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        turn(gyro, 1_020_000_000L, 1, 0, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        turn(gyro, 1_040_000_000L, 50, 0, SensorManager.SENSOR_STATUS_UNRELIABLE);
        turn(gyro, 1_060_000_000L, 0.1f, 0, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(1, listeners());
        turn(gyro, 1_080_000_000L, 1, 0, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(0, listeners());
        waitFor(() -> count(39, "有陀螺仪") == before + 1);

        // After the report the flag is 2 and a new screen does not register at all.
        page("之后");
        assertEquals(0, listeners());
        assertEquals(2, MyApplication.getInstance().getTuoluoyi());
    }

    /** Two listening screens and a turn on two axes still make one report. */
    @Test
    public void gyroscopeReportsOnceForAllScreensAndAxes() throws Exception {
        Sensor gyro = gyroscope();
        signIn();
        int before = count(39, "有陀螺仪");
        // The first screen stays open and the second is opened and closed, so only one screen is
        // listening when the samples arrive.
        page("一");
        page("二").pause().stop().destroy();
        for (int i = 0; i < 4; i++) {
            // Four samples, 20 ms apart, that turn on both x and y.
            turn(gyro, 1_000_000_000L + i * 20_000_000L, 1, 1, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        // Waiting for this screen's exit record as well gives any second gyroscope report time to
        // arrive before the exact count is checked.
        String title = "屏障" + System.nanoTime();
        page(title).pause().stop().destroy();
        waitFor(() -> count(39, "有陀螺仪") > before && count(41, "退出：" + title) == 1);
        assertEquals(before + 1, count(39, "有陀螺仪"));
    }
}
