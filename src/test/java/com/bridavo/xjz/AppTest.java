/*
 * Base class for the Robolectric tests. Before each test it starts one shared in-process
 * AppServer, stores the server's base URL so the app's HTTP calls reach it, and grants storage
 * permissions. Activities are built through start, so destroyActivities can tear them all down
 * after each test. The helpers sign a user in, poll the main looper until an HTTP-driven condition
 * holds, and read texts out of views, lists and tabs. The server and its JSON data last across
 * tests, so any test that changes them must put them back.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once on a free loopback port;
 * the stored base-url setting points the app at it, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Created during the first test's setup and reused by every later test in the same JVM.
     */
    protected static AppServer server;

    /**
     * Every activity built through start, in build order. The list is emptied after each test.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) server = AppServer.start(0);
        // Written before every test, so each test starts pointed at the running server whatever
        // earlier tests stored.
        UserPrefs.setBaseUrl(server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void destroyActivities() {
        while (!controllers.isEmpty()) controllers.remove(0).pause().stop().destroy();
    }

    /** Stores the server's user 1001 as the signed-in user. */
    protected static void signIn() {
        UserPrefs.setUid("1001");
        // Takes the token from the first entry of the server's users array, which is expected to
        // be user 1001. Because the token is read from the server's own data, the two always
        // match.
        UserPrefs.setToken(server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("token").getAsString());
    }

    /** Idles the main looper (where the app's HTTP callbacks land) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The condition is checked once more after the loop, so a timeout
        // fails with "timed out" instead of passing silently.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            // The short sleep gives the HTTP thread time to deliver its reply before idle runs the
            // queued callbacks on the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Sets up the activity; it is destroyed after the test. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup runs create, start, post-create, resume and visible, so the returned activity
        // already has its views in place.
        return controller.setup().get();
    }

    /** Starts WXEntryActivity and hands it WeChat's sign-in reply with this code and errCode. */
    protected static WXEntryActivity respond(String code, int errCode) {
        // Started without an Intent; the reply is then handed to onResp directly instead of
        // through handleIntent.
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        entry.onResp(resp);
        return entry;
    }

    /** Installs a stand-in WeChat package (its signature is not WeChat's). */
    protected static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature("0123")};
        // Registering the package with the shadow package manager makes getPackageInfo for WeChat
        // succeed, so WechatUtils.isWechatInstalled returns true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The activity's fragment of this type. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test when no attached fragment has the requested type.
        throw new AssertionError(type);
    }

    /** The text of the TextView id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of view id in the list's rows, top to bottom. */
    protected static List<String> texts(RecyclerView list, int id) {
        // The list is laid out first, because a RecyclerView has no child rows to read until
        // layout creates them. Only rows that fit in the layout's height are read.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows that lack the id are skipped rather than failing the lookup.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The tabs' texts, left to right. */
    protected static List<String> texts(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) texts.add(tabs.getTabAt(i).getText().toString());
        return texts;
    }

    /** The channels' names, in order. */
    protected static List<String> names(List<CateBean> list) {
        List<String> names = new ArrayList<>();
        for (CateBean c : list) names.add(c.getName());
        return names;
    }

    /** Lays the view out 720 wide and 20000 high. */
    protected static void layout(View view) {
        // Both specs are EXACTLY, so the view takes exactly this size. The tall height lets a
        // RecyclerView bind far more rows than one screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 20000);
    }

    /** A drag upwards on the refresh layout whose content is at its end: load-more. */
    protected static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        // From y 600 to y 200 within 100 ms: a 400-pixel upward drag, far beyond touch slop, sent
        // straight to the view, which must already be attached and laid out.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** The behaviour records the server has kept. */
    protected static JsonArray behaviors() {
        return server.data().getAsJsonArray("behavior");
    }
}
