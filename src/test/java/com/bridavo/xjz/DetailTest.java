/*
 * Runs the article and video detail screens against the test server that AppTest holds. Each test
 * signs in, optionally installs WeChat, starts a detail activity with an id extra, and waits for
 * the content to arrive before it taps anything. The share helper first records two baselines: the
 * size of the server's shares_log and the number of WeChat sendReq log lines. It then taps and
 * waits for the sendReq count to grow, so a share is judged only once the app's request chain has
 * reached the SDK. Server data is read as live JSON, so every count is taken relative to what
 * earlier steps left behind.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridavo.xjz.activity.ArticleDetailActivity;
import com.bridavo.xjz.activity.VideoDetailActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.bridavo.xjz.base.UrlConfig;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Article and video detail, their shares to WeChat and their help pages. */
public class DetailTest extends AppTest {

    /** The article loads, both shares run IP lookup, read and ShareHelper, the help pages open. */
    @Test
    public void articleDetailLoadsSharesAndOpensHelpPages() throws Exception {
        signIn();
        installWeChat();
        // ArticleDetailActivity takes its id as an int extra, while VideoDetailActivity below
        // takes a String; the tests keep that split.
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, new Intent().putExtra("id", 103));
        // The title arrives from an asynchronous request, so a check made at once would see the
        // empty layout; waitFor polls until it matches.
        waitFor(() -> text(detail, R.id.text_title).equals("手机电池这样充电更耐用"));
        assertEquals("0.10元/阅读", text(detail, R.id.text_money1));
        // The body goes into the platform WebView through loadDataWithBaseURL, so the shadow's
        // last call of that method holds the HTML to search.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL().data.contains("电量保持在百分之二十到八十之间"));

        // The friend button must log type "2" and the moments button type "1", each adding exactly
        // one shares_log entry for article 103.
        share(detail, R.id.relative_wx_hy, 103, "2");
        share(detail, R.id.relative_wx_pyq, 103, "1");
        // Having no toast at all shows that neither share fell into the not-installed path or the
        // failure path.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each help view must start BaseWebViewActivity with the address from UrlConfig and a
        // fixed title.
        assertPage(detail, R.id.ll_tbr_right, UrlConfig.BIND_URL(), "赚钱必读");
        assertPage(detail, R.id.text_problem, UrlConfig.COMPLAINT_URL(), "解决方案");
    }

    /** The video loads into the player, a recommendation opens its own detail, and the share runs. */
    @Test
    public void videoDetailPlaysRecommendsAndShares() throws Exception {
        signIn();
        installWeChat();
        VideoDetailActivity detail = start(VideoDetailActivity.class, new Intent().putExtra("id", "201"));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Five adapter items means the recommendation request has finished, so the title and
        // player are checked only after that.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("小猫第一次见到雪的反应", text(detail, R.id.text_title));
        VideoView video = detail.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The controller is expected to be the VideoView's first child; if the layout changes,
        // this cast fails rather than the text check.
        StandardVideoController controller = (StandardVideoController) video.getChildAt(0);
        assertEquals("00:45", controller.getText_play_num().getText().toString());

        // Without a layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("狗狗学会自己开门了", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // The tap must start another VideoDetailActivity, passing the tapped item's id as a
        // String, here "204".
        first.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("204", next.getStringExtra("id"));

        share(detail, R.id.relative_wx_pyq, 201, "1");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A video of is_tx 2 plays in the readvideo page instead of the player. */
    @Test
    public void tencentVideoPlaysInTheReadVideoPage() throws Exception {
        signIn();
        // Per the test's own description, id 205 is the server item whose is_tx is 2.
        VideoDetailActivity detail = start(VideoDetailActivity.class, new Intent().putExtra("id", "205"));
        com.tencent.smtt.sdk.WebView page = detail.findViewById(R.id.webview);
        // The page becomes visible only after the detail request returns, which is why the test
        // waits for it.
        waitFor(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.video_view).getVisibility());
        // Only the fixed part is compared: READ_VIDEO_URL, then the vid built from the id, then
        // the start of the img parameter.
        assertTrue(page.getUrl().startsWith(UrlConfig.READ_VIDEO_URL() + "&vid=v205&img="));
    }

    /** Without WeChat each share button of both screens only says to install it. */
    @Test
    public void shareWithoutWeChatIsRefused() throws Exception {
        signIn();
        // WeChat is not installed here; the shares baseline would reveal any request that still
        // reached the server.
        int shares = sharesLog().size();
        ArticleDetailActivity article = start(ArticleDetailActivity.class, new Intent().putExtra("id", 101));
        VideoDetailActivity video = start(VideoDetailActivity.class, new Intent().putExtra("id", "202"));
        // The baseline is taken after both screens have started, so only the four button taps are
        // counted.
        int toasts = ShadowToast.shownToastCount();
        for (Activity detail : new Activity[]{article, video}) {
            for (int id : new int[]{R.id.relative_wx_hy, R.id.relative_wx_pyq}) {
                detail.findViewById(id).performClick();
                // The pre-increment moves the expected count up by one on each tap, so every tap
                // must show exactly one new toast.
                assertEquals(++toasts, ShadowToast.shownToastCount());
                assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
            }
        }
        // No loading dialog ever appears, so the refusal happens before any request is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(shares, sharesLog().size());
    }

    /** An IP lookup without braces or with an error status, or a failed read, ends the loading with a message. */
    @Test
    public void failedShareEndsTheLoadingWithAMessage() throws Exception {
        signIn();
        installWeChat();
        ArticleDetailActivity article = start(ArticleDetailActivity.class, new Intent().putExtra("id", 103));
        VideoDetailActivity video = start(VideoDetailActivity.class, new Intent().putExtra("id", "201"));
        for (Activity detail : new Activity[]{article, video}) {
            // Each pair is a server path and an HTTP status to fail once, with the body "error".
            // Three cases result: cityjson with status 200 returns a body without braces, cityjson
            // with 500 returns an error status, and read with 500 fails the share call itself.
            for (String[] failure : new String[][]{{"cityjson", "200"}, {"cityjson", "500"}, {"read", "500"}}) {
                server.failNext(failure[0], Integer.parseInt(failure[1]), "error");
                // The baseline is taken in each round, so every failure must add its own toast.
                int toasts = ShadowToast.shownToastCount();
                detail.findViewById(R.id.relative_wx_hy).performClick();
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
                // The loading dialog must be closed after every failure, not left spinning.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    /** Taps a share view; the server records the share from this machine's IP and WeChat is asked. */
    private static void share(Activity detail, int view, int id, String type) throws Exception {
        int shares = sharesLog().size();
        // The number of sendReq lines only ever grows, so the wait below compares it against this
        // baseline.
        long asked = sendReqs();
        detail.findViewById(view).performClick();
        // The assertions that follow run at once, so they depend on the server entry already being
        // written by the time WeChat's request is logged.
        waitFor(() -> sendReqs() > asked);
        assertEquals(shares + 1, sharesLog().size());
        JsonObject share = sharesLog().get(shares).getAsJsonObject();
        assertEquals(id, share.get("id").getAsInt());
        assertEquals(type, share.get("type").getAsString());
        assertEquals("1001", share.get("userid").getAsString());
        // The share must carry the loopback address as its ip, the value this test expects from
        // the IP lookup.
        assertEquals("127.0.0.1", share.get("ip").getAsString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** WeChat SDK requests sent (the stand-in package's signature is not WeChat's, so the SDK logs each). */
    private static long sendReqs() {
        // Counts the log lines under the SDK's tag that start with sendReq, taken from everything
        // ShadowLog has kept so far.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls check successive
     * starts.
     */
    private static void assertPage(Activity detail, int view, String url, String title) {
        detail.findViewById(view).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        assertEquals(title, next.getStringExtra("title"));
    }

    private static JsonArray sharesLog() {
        // Re-reads the array on every call, so its size always reflects the server's latest
        // writes.
        return server.data().getAsJsonArray("shares_log");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
