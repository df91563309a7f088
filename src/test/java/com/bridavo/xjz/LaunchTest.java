/*
 * Follows the start path from the splash through the login screen and a WeChat answer to the main
 * screen. It checks the screen started at each step, then draws the loaded home screen into a PNG.
 * The NATIVE graphics mode makes the drawing real pixels rather than shadow no-ops.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.OpenActivity;
import com.bridavo.xjz.login.WeChatloginActivity;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Start and sign-in, the launcher of the README: the splash goes on to the login screen, WeChat's
 * code signs the user in, and the main screen shows the server's categories and articles
 * (written to target/launch.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launchSignsInAndShowsTheHomeFeed() throws Exception {
        OpenActivity open = start(OpenActivity.class, null);
        // The first tap must start the login screen.
        open.findViewById(R.id.text_run).performClick();
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(WeChatloginActivity.class.getName(), next.getComponent().getClassName());
        // A second tap plus 4 s of idle time must start nothing more, so the splash moves on only
        // once.
        open.findViewById(R.id.text_run).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull("the splash goes on once", shadowOf(open).getNextStartedActivity());
        start(WeChatloginActivity.class, next);

        // The code wxcode-1001 must sign in user 1001 and lead to MainActivity.
        WXEntryActivity entry = respond("wxcode-1001", BaseResp.ErrCode.ERR_OK);
        waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", UserPrefs.getUid());

        MainActivity main = start(MainActivity.class, new Intent());
        XTabLayout tabs = main.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 5);
        ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor(() -> {
            RecyclerView list = pager.findViewById(R.id.recyclerView);
            // More than three items in the first page's list means the articles have arrived, not
            // just the tabs.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 3;
        });
        View root = main.getWindow().getDecorView();
        // Measuring and laying out at exactly 720 by 1280 gives the view tree a real size before
        // it is drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/launch.png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
