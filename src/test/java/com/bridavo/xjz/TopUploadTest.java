/*
 * Drives the ranking screen and the article upload screens under Robolectric against the server,
 * checking what each list shows and which activity a tap or an upload starts. Expected rankings
 * are fetched straight from the server with ranking. Uploads are read and written through
 * uploads(), the live array the server answers from, so a test that adds rows must take them out
 * again. Lists are found through list, which looks up the tab's fragment, because a tab has no
 * view until its fragment builds one. Every check on loaded content goes through waitFor, since
 * the screens fill in after asynchronous requests.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.androidkun.xtablayout.XTabLayout;
import com.bridavo.xjz.activity.ArticleDetailActivity;
import com.bridavo.xjz.activity.HistroyUploadActivity;
import com.bridavo.xjz.activity.SearchWebArticleActivity;
import com.bridavo.xjz.activity.TopActivity;
import com.bridavo.xjz.activity.UploadArticleActivity;
import com.bridavo.xjz.activity.VideoDetailActivity;
import com.bridavo.xjz.fragment.TopFragment;
import com.bridavo.xjz.prefs.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The ranking tabs, and uploading an article link or a browsed article. */
public class TopUploadTest extends AppTest {

    /** Each of the three tabs shows the server's ranking; an article and a video row open their detail. */
    @Test
    public void rankingTabsShowTheServersItemsAndOpenTheDetail() throws Exception {
        signIn();
        TopActivity top = start(TopActivity.class, null);
        XTabLayout tabs = top.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        String[] names = {"今日榜", "七日榜", "月度榜"};
        // type runs from 1 to 3 as the server's ranking type, and the tab index is type - 1, so
        // tab 0 (今日榜) is type 1.
        for (int type = 1; type <= 3; type++) {
            assertEquals(names[type - 1], tabs.getTabAt(type - 1).getText().toString());
            tabs.getTabAt(type - 1).select();
            // Fetched fresh for each tab, so the expected titles follow whatever the server ranks
            // at that moment; the list comparison below also checks their order.
            JsonArray ranking = ranking(type);
            List<String> expected = new ArrayList<>();
            for (JsonElement item : ranking) {
                expected.add(item.getAsJsonObject().get("title").getAsString());
            }
            // A copy of the loop variable, because a lambda may only capture an effectively final
            // local.
            int shown = type;
            // list gives null until the selected tab's fragment has created its view, so the null
            // check comes first; the wait then holds until the shown titles equal the server's,
            // row for row.
            waitFor(() -> list(top, shown) != null && texts(list(top, shown), R.id.tv_title).equals(expected));
            // The first row's rank label must read 1.
            assertEquals("1", texts(list(top, shown), R.id.text_top).get(0));
            // Only the day tab checks taps: first an article row (video false), then a video row
            // (video true); the other tabs loop over an empty array.
            for (boolean video : type == 1 ? new boolean[]{false, true} : new boolean[0]) {
                int row = 0;
                // Skips rows of the other kind: for video false it passes rows with a non-empty
                // video field and stops on the first article; for true it stops on the first row
                // whose video is set. The day ranking must hold both kinds, or get runs past the
                // end and the test fails.
                while (ranking.get(row).getAsJsonObject().get("video").getAsString().isEmpty() == video) {
                    row++;
                }
                String id = ranking.get(row).getAsJsonObject().get("id").getAsString();
                tap(list(top, shown), row);
                // getNextStartedActivity takes the intent off the queue, so the video tap's check
                // sees only its own start.
                Intent next = shadowOf(top).getNextStartedActivity();
                assertEquals((video ? VideoDetailActivity.class : ArticleDetailActivity.class).getName(), next.getComponent().getClassName());
                // An article id travels as an int extra and a video id as a string extra, so both
                // are compared as text.
                assertEquals(id, video ? next.getStringExtra("id") : String.valueOf(next.getIntExtra("id", 0)));
            }
        }
    }

    /** A pull-down after a pull-up shows the ranking's first page again. */
    @Test
    public void rankingRefreshAfterAPullUpShowsTheFirstPageAgain() throws Exception {
        signIn();
        TopActivity top = start(TopActivity.class, null);
        ((XTabLayout) top.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab index 2 is the month ranking (type 3). Its first page holds 10 rows, so this case
        // needs the server to rank more than 10 items there.
        waitFor(() -> list(top, 3) != null && list(top, 3).getAdapter().getItemCount() == 10);
        // The list's parent is the refresh layout; the same view is cast to RefreshLayout below.
        View refresh = (View) list(top, 3).getParent();
        layout(refresh);
        dragUp(refresh);
        // A pull-up appends the next page, so the count passes 10.
        waitFor(() -> list(top, 3).getAdapter().getItemCount() > 10);
        ((RefreshLayout) refresh).autoRefresh();
        // A refresh replaces the rows with page 1 instead of adding to them, so the count falls
        // back to exactly 10.
        waitFor(() -> list(top, 3).getAdapter().getItemCount() == 10);
    }

    /** A link and a browsed article are uploaded and each opens the history, which shows the link under review. */
    @Test
    public void uploadLinkAndBrowsedArticleOpenTheHistory() throws Exception {
        // The upload is sent as user 1003, and the last check looks for that uid on the server's
        // row.
        signInAs("1003", "tk1003c9");
        UploadArticleActivity upload = start(UploadArticleActivity.class, null);
        String link = "https://mp.weixin.qq.com/s/upload-job-10";
        ((EditText) upload.findViewById(R.id.edit_query)).setText(link);
        // uploaded also asserts that the history screen is what the upload opens.
        Intent next = uploaded(upload);
        assertEquals("上传成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // The history is started with the very intent the upload produced, so any extras it
        // carries reach the screen.
        HistroyUploadActivity history = start(HistroyUploadActivity.class, next);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The newest upload comes first, and its title is the link itself.
        assertEquals(link, texts(list, R.id.tv_title).get(0));
        assertEquals("审核中", texts(list, R.id.text_zt).get(0));

        // button1 leads to browsing for an article in the app instead of pasting a link.
        upload.findViewById(R.id.button1).performClick();
        next = shadowOf(upload).getNextStartedActivity();
        assertEquals(SearchWebArticleActivity.class.getName(), next.getComponent().getClassName());
        SearchWebArticleActivity web = start(SearchWebArticleActivity.class, next);
        WebView page = web.findViewById(R.id.webview);
        // The app's WebView wraps a system WebView, and Robolectric's shadow works on that inner
        // view, so the chrome client is reached through it.
        android.webkit.WebView system = (android.webkit.WebView) page.getView();
        // Robolectric does not load pages, so the test reports a finished load itself by calling
        // the progress callback with 100; on the start page the upload bar must stay hidden.
        shadowOf(system).getWebChromeClient().onProgressChanged(system, 100);
        assertEquals(View.GONE, web.findViewById(R.id.bottom_relative).getVisibility());
        String article = "https://mp.weixin.qq.com/s?__biz=job10&mid=2";
        page.loadUrl(article);
        shadowOf(system).getWebChromeClient().onProgressChanged(system, 100);
        // Once an mp.weixin.qq.com article URL is loaded and reported complete, the bar with the
        // upload button shows.
        assertEquals(View.VISIBLE, web.findViewById(R.id.bottom_relative).getVisibility());
        uploaded(web);
        // The last entry in the server's data must be this upload, holding the browsed URL and the
        // signed-in uid.
        JsonObject last = uploads().get(uploads().size() - 1).getAsJsonObject();
        assertEquals(article, last.get("url").getAsString());
        assertEquals("1003", last.get("uid").getAsString());
    }

    /** The history pages the uploads newest first with their review state; a passed one opens its article. */
    @Test
    public void uploadHistoryPagesWithReviewState() throws Exception {
        // User 2001 must have no uploads of its own, or the counts 10 and 11 below would not hold.
        signInAs("2001", "");
        JsonArray uploads = uploads();
        // The size before the test, so finally can cut the array back to it.
        int before = uploads.size();
        try {
            for (int i = 1; i <= 11; i++) {
                // Ids 9101 to 9111 and titles 上传1 to 上传11. type is i % 2, so upload 11 gets 1 and
                // shows 正常, while upload 10 gets 0 and shows 审核中.
                uploads.add(JsonParser.parseString("{\"id\": " + (9100 + i) + ", \"uid\": \"2001\", \"url\": \"u\", \"title\": \"上传" + i
                        + "\", \"image\": [], \"type\": " + (i % 2) + ", \"time\": \"2001-01-01 08:00:00\"}"));
            }
            HistroyUploadActivity history = start(HistroyUploadActivity.class, null);
            RecyclerView list = history.findViewById(R.id.recyclerView);
            // Eleven rows make a full first page of 10, and 上传11, added last, must come first.
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            assertEquals("上传11", texts(list, R.id.tv_title).get(0));
            assertEquals("正常", texts(list, R.id.text_zt).get(0));
            assertEquals("审核中", texts(list, R.id.text_zt).get(1));
            dragUp(history.findViewById(R.id.refreshLayout));
            // The pull-up fetches page 2, which holds only 上传1, at position 10.
            waitFor(() -> list.getAdapter().getItemCount() == 11);
            assertEquals("上传1", texts(list, R.id.tv_title).get(10));
            // Counted first, so that only a toast raised by the third pull lets the wait pass:
            // page 3 is empty and the list reports no more data.
            int toasts = ShadowToast.shownToastCount();
            dragUp(history.findViewById(R.id.refreshLayout));
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

            // Row 0 is upload 11, so its id 9100 + 11 = 9111 goes to the article screen as an int
            // extra.
            tap(list, 0);
            Intent next = shadowOf(history).getNextStartedActivity();
            assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(9111, next.getIntExtra("id", 0));
        } finally {
            // Runs even after a failed assert: the rows went into the server's live data and would
            // still be there for later tests. Removing at index before drops the entries past the
            // old size one by one.
            while (uploads.size() > before) {
                uploads.remove(before);
            }
        }
    }

    /** An empty link (also once the delete button clears it) is refused before any request. */
    @Test
    public void emptyUploadLinkIsRefused() throws Exception {
        signInAs("1003", "tk1003c9");
        int before = uploads().size();
        UploadArticleActivity upload = start(UploadArticleActivity.class, null);
        EditText link = upload.findViewById(R.id.edit_query);
        link.setText("https://mp.weixin.qq.com/s/never-sent");
        // The delete button empties the field before the upload tap.
        upload.findViewById(R.id.img_deleate).performClick();
        assertEquals("", link.getText().toString());
        upload.findViewById(R.id.upload_button).performClick();
        // The refusal happens in the app: a toast, no loading dialog ever shown, no screen started
        // and no new row on the server.
        assertEquals("链接不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertEquals(before, uploads().size());
    }

    /** The server takes three uploads a day from a user; the fourth is refused with its message and no history opens. */
    @Test
    public void aFourthUploadInADayIsRefused() throws Exception {
        signInAs("1004", "tk1004d1");
        // LocalDate's text form is yyyy-MM-dd, the prefix the time field is matched against below.
        String today = LocalDate.now().toString();
        // Counts the uploads 1004 already has today, so the test works whatever earlier tests or
        // the data left. With 1 already there, the loop adds 2 and the next upload is the fourth.
        int todays = 0;
        for (JsonElement u : uploads()) {
            JsonObject o = u.getAsJsonObject();
            if (o.get("uid").getAsString().equals("1004") && o.get("time").getAsString().startsWith(today)) {
                todays++;
            }
        }
        UploadArticleActivity upload = start(UploadArticleActivity.class, null);
        EditText link = upload.findViewById(R.id.edit_query);
        // Fills the day up to 3; each of these uploads must succeed and open the history.
        for (int i = todays; i < 3; i++) {
            link.setText("https://mp.weixin.qq.com/s/daily-" + i);
            assertEquals(HistroyUploadActivity.class.getName(), uploaded(upload).getComponent().getClassName());
        }
        int before = uploads().size();
        // The refusal can only be awaited by the toast count, since no screen opens.
        int toasts = ShadowToast.shownToastCount();
        link.setText("https://mp.weixin.qq.com/s/daily-4");
        upload.findViewById(R.id.upload_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The server's refusal text is shown as the toast; no history starts and no row is added.
        assertEquals("每天最多上传3篇文章", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertEquals(before, uploads().size());
    }

    private static void signInAs(String uid, String token) {
        // Sets the signed-in user directly in UserPrefs, without the sign-in screen.
        UserPrefs.setUid(uid);
        UserPrefs.setToken(token);
    }

    /** Taps the upload button and returns the activity it opens once the server has answered. */
    private static Intent uploaded(android.app.Activity screen) throws Exception {
        screen.findViewById(R.id.upload_button).performClick();
        // peek leaves the intent queued; the get below then takes it, so the caller's next check
        // starts with an empty queue.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistroyUploadActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static JsonArray uploads() {
        // The server's live array: tests read it to see what an upload changed, and add to it to
        // shape the history.
        return server.data().getAsJsonArray("uploads");
    }

    /** The server's ranking of the given type, page 1. */
    private static JsonArray ranking(int type) throws Exception {
        // A plain HTTP GET of page 1 for user 1001, read as UTF-8; try-with-resources closes the
        // stream.
        try (InputStreamReader reader = new InputStreamReader(
                new URL(server.getBaseUrl() + "top?type=" + type + "&userid=1001").openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("content");
        }
    }

    /** The list of the ranking tab of the given type, once its fragment has a view. */
    private static RecyclerView list(TopActivity top, int type) {
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            // Each tab has its own TopFragment, given its ranking type in the cate_id argument.
            // Fragments without a view are passed over, so the result is null until the right one
            // has built its view.
            if (fragment instanceof TopFragment && fragment.getArguments().getInt("cate_id") == type && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    private static void tap(RecyclerView list, int position) {
        // Laying the list out first creates the view holders, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
