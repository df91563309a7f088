/*
 * Exercises the apprentice tab from end to end against the server's seeded data: the income
 * figures, the copied invite link, the share dialog, the web tips page, and the friends list with
 * its paging, refresh and recreation. openTab starts MainActivity and switches to the third tab,
 * and child finds the fragments nested inside it. Tests that add users or make the server drop a
 * path restore the server in finally, because its data is shared with later tests.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.bridavo.xjz.dialog.FriendInfoDialog;
import com.bridavo.xjz.dialog.ShareDialog;
import com.bridavo.xjz.fragment.MakemoneytipsFragment;
import com.bridavo.xjz.fragment.MyFriendFragment;
import com.bridavo.xjz.main.ApprenticeFragment2;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.view.LoadingDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The apprentice tab with income, invite link, share dialog, tips page and paged friends. */
public class ApprenticeTest extends AppTest {

    /** Income, copied invite link, share dialog, tips page and a friend's details from the server. */
    @Test
    public void apprenticeTabShowsIncomeInviteAndFriends() throws Exception {
        signIn();
        ApprenticeFragment2 fragment = openTab();
        View tab = fragment.getView();
        // Waits on the day income, because it is filled in only after the HTTP reply. The other
        // two figures are then asserted without waiting, which relies on all three arriving
        // together.
        waitFor(() -> "1.20".equals(text(tab, R.id.text_day_money)));
        assertEquals("1.70", text(tab, R.id.text_amount));
        assertEquals("60.30", text(tab, R.id.text_all_money));

        tab.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Built from the server's base URL, so the expected link matches whatever port the server
        // got.
        String link = server.getBaseUrl() + "share/#/xiazai2?userid=1001";
        waitFor(() -> clipboard.hasPrimaryClip() && link.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));

        tab.findViewById(R.id.img_yqhy).performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ShareDialog && d.isShowing()));
        MainScreenTest.strictStarts();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_circle).performClick();
        // The share target records a started activity, whose url extra must be the style page.
        assertEquals(UrlConfig.STYLE_URL(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));

        WebView web = child(fragment, MakemoneytipsFragment.class).getView().findViewById(R.id.webview);
        assertEquals(UrlConfig.SHOUTU_URL(), web.getUrl());

        View friends = child(fragment, MyFriendFragment.class).getView();
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        // Waits on the adapter count, because the friend rows arrive only after the HTTP reply.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("共3人", text(friends, R.id.text_num));
        assertEquals("总计：65.90元", text(friends, R.id.text_all_money));
        // Lays the list out so that row 0 exists to be clicked.
        layout(list);
        list.getChildAt(0).performClick();
        FriendInfoDialog dialog = (FriendInfoDialog) ShadowDialog.getLatestDialog();
        // The dialog fills in only after its own request completes, hence the wait on the name.
        waitFor(() -> "小红".equals(((TextView) dialog.findViewById(R.id.text_name)).getText().toString()));
        assertEquals("48.30", ((TextView) dialog.findViewById(R.id.text_allmoney)).getText().toString());
        assertEquals("已获得", ((TextView) dialog.findViewById(R.id.text_status_3)).getText().toString());
        assertEquals("未获得", ((TextView) dialog.findViewById(R.id.text_status_4)).getText().toString());
    }

    /** Without WeChat the share buttons only say so and fetch no link. */
    @Test
    public void shareWithoutWechatIsRefused() throws Exception {
        signIn();
        View tab = openTab().getView();
        // This test never calls installWeChat, so isWechatInstalled is false and each button only
        // shows a toast.
        tab.findViewById(R.id.btn_wxyq).performClick();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        tab.findViewById(R.id.btn_pyq).performClick();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        // No loading dialog showing means neither tap started a request for a share link.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /** Load-more appends the next page and stops at an empty one; pull-to-refresh starts again from page 1. */
    @Test
    public void friendsPageOnAndRefreshFromTheFirstPage() throws Exception {
        JsonArray users = server.data().getAsJsonArray("users");
        int before = users.size();
        try {
            // Adds 11 apprentices of user 1005, one more than the 10 rows the first page holds, so
            // page 2 holds one row and page 3 is empty.
            for (int i = 0; i < 11; i++) {
                JsonObject u = new JsonObject();
                u.addProperty("uid", String.valueOf(1900 + i));
                u.addProperty("master", "1005");
                u.addProperty("nickname", "徒弟" + i);
                u.addProperty("avatar", "img/f.png");
                for (String key : new String[]{"day_money", "last_money", "all_money"}) u.addProperty(key, "1.00");
                users.add(u);
            }
            UserPrefs.setUid("1005");
            ApprenticeFragment2 fragment = openTab();
            MyFriendFragment friends = child(fragment, MyFriendFragment.class);
            RecyclerView list = friends.getView().findViewById(R.id.recyclerView);
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            SwipeRefreshLayout more = friends.getView().findViewById(R.id.refreshLayout);
            // The server drops userfriends requests, so this load-more fails with a connection
            // toast. The later retry still brings in row 11, which shows the failure did not skip
            // a page.
            server.dropPath = "userfriends";
            dragUp(more);
            waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
            server.dropPath = null;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            dragUp(more);
            waitFor(() -> list.getAdapter().getItemCount() == 11);
            TextView count = friends.getView().findViewById(R.id.text_num);
            // Clearing the count lets the wait below detect that the reply for the empty page 3
            // was handled and rewrote the count.
            count.setText("");
            dragUp(more);
            waitFor(() -> "共11人".equals(count.getText().toString()));
            // A further drag after the empty page leaves the page at 3 and adds no rows.
            dragUp(more);
            assertEquals(3, friends.getPage());
            assertEquals(11, list.getAdapter().getItemCount());

            // User 1003 has no apprentices in the data, so refreshing from page 1 comes back
            // empty. That shows the no-friend view, hides the list and gives a zero total.
            UserPrefs.setUid("1003");
            ((RefreshLayout) fragment.getView().findViewById(R.id.refreshLayout)).autoRefresh();
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(1, friends.getPage());
            assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.no_friend).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            waitFor(() -> "0.00".equals(text(fragment.getView(), R.id.text_all_money)));
        } finally {
            // Put back even on failure, because the server object is shared with later tests.
            server.dropPath = null;
            while (users.size() > before) users.remove(before);
        }
    }

    /** A friends view made again after a pull-up loads the first page again. */
    @Test
    public void recreatedFriendsViewStartsFromTheFirstPage() throws Exception {
        signIn();
        ApprenticeFragment2 fragment = openTab();
        MyFriendFragment friends = child(fragment, MyFriendFragment.class);
        waitFor(() -> "共3人".equals(text(friends.getView(), R.id.text_num)));
        ((TextView) friends.getView().findViewById(R.id.text_num)).setText("");
        dragUp(friends.getView().findViewById(R.id.refreshLayout));
        waitFor(() -> "共3人".equals(text(friends.getView(), R.id.text_num)));
        // Detach and then attach destroy and rebuild the fragment's view while keeping the
        // fragment itself. The rebuilt view must load page 1 again and show the same 3 rows.
        fragment.getChildFragmentManager().beginTransaction().detach(friends).commitNow();
        fragment.getChildFragmentManager().beginTransaction().attach(friends).commitNow();
        waitFor(() -> ((RecyclerView) friends.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
    }

    /**
     * Taps the third bottom button and idles the looper, so the fragment switch has happened
     * before the fragment is looked up.
     */
    private static ApprenticeFragment2 openTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.three_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, ApprenticeFragment2.class);
    }

    /**
     * Searches the parent's child fragment manager, because the tips and friends pages are nested
     * in the apprentice fragment.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
