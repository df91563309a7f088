/*
 * Robolectric tests of the personal tab inside MainActivity, of the settings screen with sign-out,
 * and of the saved channel lists, run against the test server that AppTest exposes as server. Each
 * screen test first calls signIn() so UserPrefs holds a uid and token, then starts screens with
 * start(). waitFor polls until the server's user reply reaches the views. Each click's result is
 * read from the activity shadow's queue of started intents, one getNextStartedActivity per click,
 * so every intent is checked in the order the clicks made it.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavo.xjz.activity.BindPhoneActivity;
import com.bridavo.xjz.activity.ChangeDataActivity;
import com.bridavo.xjz.activity.HistroyUploadActivity;
import com.bridavo.xjz.activity.InvitationcodeActivity;
import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.SettingActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.login.WeChatloginActivity;
import com.bridavo.xjz.main.PersonalFragment;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.PrefsListUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The personal tab and its screens, and the settings screen with sign-out. */
public class PersonalTest extends AppTest {

    /** The tab shows the signed user info, copies the invite code, and opens each page (for the stored uid) and screen. */
    @Test
    public void personalTabShowsUserInfoAndOpensItsPages() throws Exception {
        signIn();
        UserPrefs.setNickname("小明");
        MainActivity main = start(MainActivity.class, new Intent());
        View tab = openTab(main).getView();
        // Waits for the invite code as the sign that the user reply has been applied; the balance,
        // amount and visibility checks below rely on that reply being shown already.
        waitFor(() -> "邀请码：XM1001".equals(text(tab, R.id.text_code)));
        assertEquals("小明", text(tab, R.id.text_name));
        assertEquals("126.50", text(tab, R.id.text_balance));
        assertEquals("23.20", text(tab, R.id.text_amount));
        assertEquals("1.80", text(tab, R.id.text_day_money));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.text_bind_phone).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img_daili).getVisibility());

        // The label carries a prefix before the code, but clicking it copies only the code:
        // "邀请码：XM1001" puts "XM1001" on the clipboard.
        tab.findViewById(R.id.text_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XM1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each row pairs a view id with either a String, which is a web page URL, or a Class,
        // which is a screen started directly.
        Object[][] targets = {
                {R.id.button_tx, UrlConfig.WITHDRAW_URL()}, {R.id.button_mingxi, UrlConfig.ALL_DETAIL_URL()},
                {R.id.linnear_mysf, UrlConfig.MY_SHARE_URL()}, {R.id.button_user, UrlConfig.CONTACT_US_URL()},
                {R.id.linnear_myfriend, UrlConfig.MY_FRIEND_URL()}, {R.id.linnear_hbrw, UrlConfig.RED_PACKET_TASK_URL()},
                {R.id.linnear_cjwts, UrlConfig.COMPLAINT_URL()}, {R.id.relative_ljsr, UrlConfig.MINOR_TYPE_URL()},
                {R.id.linnear_daili, UrlConfig.AGENT_URL()},
                {R.id.linnear_setting, SettingActivity.class}, {R.id.text_bind_phone, BindPhoneActivity.class},
                {R.id.linnear_invitaioncode, InvitationcodeActivity.class},
                {R.id.linnear_line_wdsc, HistroyUploadActivity.class}, {R.id.text_name, ChangeDataActivity.class}};
        for (Object[] target : targets) {
            tab.findViewById((Integer) target[0]).performClick();
            // getNextStartedActivity removes the oldest started intent, so it must be read once
            // after each click for the pairs to line up.
            Intent next = shadowOf(main).getNextStartedActivity();
            // A String target means the click should open BaseWebViewActivity with that URL in the
            // "url" extra; a Class target is compared by class name only.
            boolean page = target[1] instanceof String;
            assertEquals((page ? BaseWebViewActivity.class : (Class<?>) target[1]).getName(), next.getComponent().getClassName());
            if (page) assertEquals(target[1], next.getStringExtra("url"));
        }
        // Changing the uid after the tab is built checks that the withdraw link is made from the
        // uid stored at click time: base URL + "tixian?userid=1002".
        UserPrefs.setUid("1002");
        tab.findViewById(R.id.button_tx).performClick();
        assertEquals(server.getBaseUrl() + "tixian?userid=1002", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // Advances the main looper clock by 600 ms so work posted within that time runs before the
        // banner's pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The pager is the first child of the mybanner view, and its adapter is expected to hold
        // two pages.
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.mybanner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // Clicking the first banner page is expected to switch the main screen to its third bottom
        // tab.
        banner.getChildAt(0).performClick();
        assertTrue(main.findViewById(R.id.foot_three_text).isSelected());
    }

    /** Userindex is signed with the stored token: a wrong token is refused and shows nothing. */
    @Test
    public void userInfoNeedsAValidSign() throws Exception {
        signIn();
        // Keeps the valid token so it can be restored after the wrong one has been tried.
        String token = UserPrefs.getToken();
        View tab = openTab(start(MainActivity.class, new Intent())).getView();
        waitFor(() -> "邀请码：XM1001".equals(text(tab, R.id.text_code)));
        ((TextView) tab.findViewById(R.id.text_code)).setText("");
        // The code text was blanked just before this, so any reply that got through would write it
        // again and fail the empty check below.
        UserPrefs.setToken("tk-wrong");
        SwipeRefreshLayout refresh = tab.findViewById(R.id.refreshLayout);
        ((RefreshLayout) refresh).autoRefresh();
        // Waiting for the refresh to end makes sure the refused reply has been handled before the
        // empty text is checked.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("", text(tab, R.id.text_code));
        // Restoring the token and refreshing again shows the code once more, so the refusal above
        // came from the token alone.
        UserPrefs.setToken(token);
        ((RefreshLayout) refresh).autoRefresh();
        waitFor(() -> "邀请码：XM1001".equals(text(tab, R.id.text_code)));
    }

    /** Settings shows the version, opens the agreement, and signs out to a login that starts from cleared user data. */
    @Test
    public void settingsShowVersionAgreementAndSignOut() throws Exception {
        signIn();
        SettingActivity settings = start(SettingActivity.class, null);
        assertEquals("版本：1.0.0", text(settings.getWindow().getDecorView(), R.id.text_version_name));
        // relative1 opens the agreement as a web page; only the end of its URL is checked.
        settings.findViewById(R.id.relative1).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("yisi/APPxieyi.htm"));

        // Signing out must start the login screen and finish settings.
        settings.findViewById(R.id.text_out).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(WeChatloginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Uid and token are checked only after the login screen has started, since clearing
        // happens when that screen opens (see SignInTest).
        start(WeChatloginActivity.class, login);
        assertEquals("", UserPrefs.getUid());
        assertEquals("", UserPrefs.getToken());
    }

    /** The channel lists the feeds rest on survive a save and load; an unsaved list loads empty. */
    @Test
    public void channelListRoundTrips() {
        // Saves two CateBean items under the key "main"; the check reads back name, cate_id and
        // es_type of the second item.
        PrefsListUtils.saveList(Arrays.asList(new CateBean("推荐", 1, 1, "a"), new CateBean("健康", 2, 2, "b")), "main");
        List<CateBean> back = PrefsListUtils.loadList("main");
        assertEquals(2, back.size());
        assertEquals("健康", back.get(1).getName());
        assertEquals(2, back.get(1).getCate_id());
        assertEquals("b", back.get(1).getEs_type());
        // "video" was never saved here, so loading it gives an empty list rather than null.
        assertTrue(PrefsListUtils.loadList("video").isEmpty());
    }

    /**
     * Clicks the fourth bottom button and idles the main looper so the fragment is attached before
     * fragment() looks it up; callers read its view only after this returns.
     */
    private static PersonalFragment openTab(MainActivity main) {
        main.findViewById(R.id.four_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, PersonalFragment.class);
    }
}
