package com.bridavo.xjz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bridavo.xjz.prefs.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once on a free loopback port;
 * the stored base-url setting points the app at it, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static AppServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) server = AppServer.start(0);
        UserPrefs.setBaseUrl(server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Stores the server's user 1001 as the signed-in user. */
    protected static void signIn() {
        UserPrefs.setUid("1001");
        UserPrefs.setToken(server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("token").getAsString());
    }

    /** Idles the main looper (where the app's HTTP callbacks land) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The behaviour records the server has kept. */
    protected static JsonArray behaviors() {
        return server.data().getAsJsonArray("behavior");
    }
}
