/*
 * Tests MainActivity's bottom tabs, its notice and update dialogs, the back key, and extras given
 * at start. shown() finds the single visible fragment in frameLayout, and dialog() searches the
 * dialogs that have been shown by type. settle() reaches into the Retrofit proxy behind
 * HttpHelper's api to get OkHttp's dispatcher, then waits until no call is running or queued. That
 * makes it possible to assert that a dialog did not appear. strictStarts changes the shared
 * application info, so starts that follow are checked against target 28.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.NewsHongbaoActivity;
import com.bridavo.xjz.activity.UpdateProgressActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.dialog.NoticeDialog;
import com.bridavo.xjz.dialog.RedPacketDialog;
import com.bridavo.xjz.dialog.UpdateDialog;
import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.main.ApprenticeFragment2;
import com.bridavo.xjz.main.MainFragment;
import com.bridavo.xjz.main.PersonalFragment;
import com.bridavo.xjz.main.VideoFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** The main screen's tabs, notice, update check, back key and the new-user red packet. */
public class MainScreenTest extends AppTest {

    /** The tabs switch fragments and highlights, the notice shows, back twice within 2 s exits. */
    @Test
    public void tabsNoticeAndBackTwiceExit() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        // The notice appears only after the server answers, which is why the test waits for it.
        waitFor(() -> dialog(NoticeDialog.class) != null);
        NoticeDialog notice = dialog(NoticeDialog.class);
        assertTrue(notice.isShowing());
        assertEquals("系统公告", ((TextView) notice.findViewById(R.id.text_title)).getText().toString());
        assertEquals("系统通知", ((TextView) notice.findViewById(R.id.text_type)).getText().toString());
        // Raises the target before the tap, so the start below is checked under the stricter rule.
        strictStarts();
        notice.findViewById(R.id.btn_go).performClick();
        assertEquals(BaseWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 5);

        // The four arrays run in step by index. The order starts at two_btn, because home is shown
        // first, and ends on one_btn, back at home.
        int[] buttons = {R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.one_btn};
        int[] texts = {R.id.foot_two_text, R.id.foot_three_text, R.id.foot_four_text, R.id.foot_one_text};
        int[] icons = {R.id.foot_two_img, R.id.foot_three_img, R.id.foot_four_img, R.id.foot_one_img};
        Class<?>[] shown = {VideoFragment.class, ApprenticeFragment2.class, PersonalFragment.class, MainFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // shown() also asserts that no more than one fragment is visible.
            assertEquals(shown[i], shown(main).getClass());
            for (int j = 0; j < texts.length; j++) {
                // Only the i-th footer text and icon may be selected.
                assertEquals(i == j, main.findViewById(texts[j]).isSelected());
                assertEquals(i == j, main.findViewById(icons[j]).isSelected());
            }
        }

        // The clock does not move between the two presses, so the second one falls within the 2 s
        // window.
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** Another server version shows UpdateDialog; update opens the download of the server's address. */
    @Test
    public void updateDialogStartsTheDownload() throws Exception {
        JsonObject version = server.data().getAsJsonObject("version");
        String installed = version.get("versionName").getAsString();
        // 9.9.9 differs from the installed version; the finally block restores the original value.
        version.addProperty("versionName", "9.9.9");
        try {
            signIn();
            MainActivity main = start(MainActivity.class, new Intent());
            waitFor(() -> dialog(UpdateDialog.class) != null);
            UpdateDialog update = dialog(UpdateDialog.class);
            update.findViewById(R.id.tv_update).performClick();
            // The tap on update must also dismiss the dialog.
            assertFalse(update.isShowing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(UpdateProgressActivity.class.getName(), next.getComponent().getClassName());
            // The address is built from the server's base plus the download path.
            assertEquals(server.getBaseUrl() + "download/xjz.apk", next.getStringExtra("address"));

            UpdateProgressActivity progress = start(UpdateProgressActivity.class, next);
            ShadowDownloadManager downloads = shadowOf((DownloadManager) progress.getSystemService(Context.DOWNLOAD_SERVICE));
            // Starting the progress screen must queue exactly one download, for that same address.
            assertEquals(1, downloads.getRequestCount());
            assertEquals(Uri.parse(next.getStringExtra("address")), shadowOf(downloads.getRequest(0)).getUri());

            // A separate dialog is used to check that setHeading fills tv_heading.
            UpdateDialog titled = new UpdateDialog(main);
            titled.setHeading("新版本 9.9.9");
            titled.show();
            assertEquals("新版本 9.9.9", ((TextView) titled.findViewById(R.id.tv_heading)).getText().toString());
        } finally {
            version.addProperty("versionName", installed);
        }
    }

    /** The update check stays silent while the server's versionName is the installed one. */
    @Test
    public void sameVersionShowsNoUpdateDialog() throws Exception {
        // This is a precondition: only when the versions match does the silence below mean
        // anything.
        assertEquals(MainActivity.getAppVersionName(), server.data().getAsJsonObject("version").get("versionName").getAsString());
        signIn();
        start(MainActivity.class, new Intent());
        // settle waits for every request, so a late update dialog would already have been shown.
        settle();
        assertNull(dialog(UpdateDialog.class));
    }

    /** A tap on the home tab while the categories have not come does not crash. */
    @Test
    public void homeTabWithoutCategories() throws Exception {
        signIn();
        // dropPath makes the server drop the navigation request, so the categories never arrive.
        server.dropPath = "w_navigation";
        try {
            MainActivity main = start(MainActivity.class, new Intent());
            settle();
            main.findViewById(R.id.one_btn).performClick();
            assertEquals(MainFragment.class, shown(main).getClass());
        } finally {
            server.dropPath = null;
        }
    }

    /** "is_new" shows the red packet, not the notice; its screen's button leads to the personal tab. */
    @Test
    public void newUserRedPacketLeadsToPersonalTab() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("is_new", "1"));
        // The red packet must be showing at once, before any network wait.
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet instanceof RedPacketDialog && packet.isShowing());
        settle();
        assertNull(dialog(NoticeDialog.class));

        strictStarts();
        packet.findViewById(R.id.img_hb).performClick();
        assertFalse(packet.isShowing());
        // The start goes through the application rather than the activity, so it runs under the
        // rule set by strictStarts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsHongbaoActivity.class.getName(), next.getComponent().getClassName());
        NewsHongbaoActivity hongbao = start(NewsHongbaoActivity.class, next);
        hongbao.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hongbao.isFinishing());
        // The hongbao button must switch the main screen to the fourth, personal, tab.
        assertTrue(main.findViewById(R.id.foot_four_text).isSelected());
        assertFalse(main.findViewById(R.id.foot_one_text).isSelected());
        assertEquals(PersonalFragment.class, shown(main).getClass());
    }

    /** A "pos" extra opens the main screen on that tab. */
    @Test
    public void posExtraOpensThatTab() throws Exception {
        signIn();
        // pos 3 is the fourth tab, PersonalFragment.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("pos", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PersonalFragment.class, shown(main).getClass());
        assertTrue(main.findViewById(R.id.foot_four_text).isSelected());
        assertFalse(main.findViewById(R.id.foot_one_text).isSelected());
    }

    /** Android 6 and older, and targets from 9 on: a start from no activity needs FLAG_ACTIVITY_NEW_TASK. */
    static void strictStarts() {
        // Changes the shared application info, and the change stays in place for the rest of the
        // test.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 28;
    }

    private static void back(MainActivity main) {
        // Only ACTION_DOWN is dispatched, and that is enough to trigger the back handling.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in frameLayout that are not hidden count; assertNull fails if a
            // second visible one is found.
            if (f.getId() == R.id.frameLayout && !f.isHidden()) {
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) return type.cast(d);
        }
        return null;
    }

    /** Waits until no HTTP call of the app is in flight, then runs the callbacks they posted. */
    private static void settle() throws Exception {
        // The api object is a Retrofit proxy; its handler's Retrofit field is found by type, not
        // by name.
        Object handler = Proxy.getInvocationHandler(HttpHelper.getInstance().getApi());
        Retrofit retrofit = null;
        for (Field f : handler.getClass().getDeclaredFields()) {
            if (f.getType() == Retrofit.class) {
                f.setAccessible(true);
                retrofit = (Retrofit) f.get(handler);
            }
        }
        // The call factory is expected to be an OkHttpClient, whose dispatcher tracks every call
        // the app makes.
        okhttp3.Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        // Calls that are queued count as well as running ones, so a call that has not started yet
        // still blocks the wait.
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        // Idling the main looper runs the callbacks the finished calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
