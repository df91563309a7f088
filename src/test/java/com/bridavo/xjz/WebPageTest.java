/*
 * Opens the app's web pages under Robolectric against the server and drives their JavaScript
 * bridge, their link handling and the upgrade page. Bridge methods are invoked by reflection on
 * the object registered as "android" on the system WebView inside the app's WebView, as page
 * script would call them. Link handling is driven by calling the WebView client directly, because
 * Robolectric loads no pages. Results are read from the server's data, the clipboard, started
 * activities, toasts, dialogs and Robolectric's log.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.base.BaseWebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/** The H5 pages, their JS bridge and links, and the upgrade page. */
public class WebPageTest extends AppTest {

    private static WebView webView(android.app.Activity activity) {
        // The app's WebView (com.tencent.smtt.sdk) wraps a system android.webkit.WebView; getView
        // gives that inner view, the one Robolectric's shadow records.
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview)).getView();
    }

    private static BaseWebViewActivity page(String path) {
        // The url extra is the server's base URL plus path, so every page opened this way is on
        // the app's own host.
        return start(BaseWebViewActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + path).putExtra("title", "赚钱必读"));
    }

    private static Object bridge(BaseWebViewActivity page, String method, String json) throws Exception {
        // Looks up the bridge object registered under the name android and invokes the named
        // one-string method with the JSON, as page script would; the method's return value is
        // passed back.
        Object js = shadowOf(webView(page)).getJavascriptInterface("android");
        return js.getClass().getMethod(method, String.class).invoke(js, json);
    }

    /** The page loads its url; the share bridge needs WeChat, then records the share on the server. */
    @Test
    public void pageLoadsAndShareIsRecorded() throws Exception {
        signIn();
        BaseWebViewActivity page = page("zqbd");
        // Robolectric only records the loaded URL, so this checks that the url extra reached the
        // WebView unchanged.
        assertEquals(server.getBaseUrl() + "zqbd", shadowOf(webView(page)).getLastLoadedUrl());
        JsonArray shares = server.data().getAsJsonArray("shares_log");
        int before = shares.size();
        String share = "{\"type\":1,\"id\":101,\"title\":\"走路\",\"img\":\"" + server.getBaseUrl() + "img/a101.png\"}";
        bridge(page, "android_func", share);
        // Without WeChat the bridge stops with a toast before any request, so no share is logged.
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shares.size());

        installWeChat();
        bridge(page, "android_func", share);
        // The share completes asynchronously, so the new row is awaited.
        waitFor(() -> shares.size() > before);
        JsonObject record = shares.get(before).getAsJsonObject();
        assertEquals("1001", record.get("userid").getAsString());
        assertEquals(101, record.get("id").getAsInt());
        assertEquals("2", record.get("type").getAsString());
        assertEquals("127.0.0.1", record.get("ip").getAsString());
        // The loading dialog must close, and the share must reach the WeChat SDK, whose log under
        // this tag then holds a sendReq line.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")));
    }

    /** A share whose IP lookup (no braces, error status) or read fails ends the loading with a message. */
    @Test
    public void failedShareEndsTheLoadingWithAMessage() throws Exception {
        signIn();
        installWeChat();
        BaseWebViewActivity page = page("zqbd");
        // Each pair is a server path and the status its next request gets, with the body error:
        // cityjson answered 200 but without braces, cityjson with 500, then read with 500.
        for (String[] failure : new String[][]{{"cityjson", "200"}, {"cityjson", "500"}, {"read", "500"}}) {
            server.failNext(failure[0], Integer.parseInt(failure[1]), "error");
            // Counted in each round, so each round waits for its own toast.
            int toasts = ShadowToast.shownToastCount();
            bridge(page, "android_func", "{\"type\":1,\"id\":101,\"title\":\"走路\",\"img\":\"\"}");
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
            // Each failure must also close the loading dialog, not only show the message.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** The bridge does nothing for a page of another host, whether opened so or navigated to. */
    @Test
    public void bridgeServesOnlyTheAppsOwnPages() throws Exception {
        String other = server.getBaseUrl().replace("127.0.0.1", "localhost") + "zqbd";
        BaseWebViewActivity page = start(BaseWebViewActivity.class, new Intent().putExtra("url", other));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        bridge(page, "android_copy", "{\"copy\":\"XM1001\"}");
        // Nothing was copied, so the bridge ignored the call.
        assertFalse(clipboard.hasPrimaryClip());

        page = page("zqbd");
        WebView view = webView(page);
        // The page opened on the app's host and then reports a start on the other host; from then
        // on the bridge refuses as well.
        shadowOf(view).getWebViewClient().onPageStarted(view, other, null);
        bridge(page, "android_copy", "{\"copy\":\"XM1001\"}");
        assertFalse(clipboard.hasPrimaryClip());
    }

    /** The bridge copies text, opens WeChat with the number copied, and saves a picture (asking for storage first). */
    @Test
    public void bridgeCopiesOpensWeChatAndSavesPictures() throws Exception {
        signIn();
        BaseWebViewActivity page = page("index/shoutu");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        bridge(page, "android_copy", "{\"copy\":\"XM1001\"}");
        assertEquals("XM1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // jump_wx copies the number and then starts WeChat's launcher activity, so the clipboard
        // now holds xjz_kefu.
        bridge(page, "jump_wx", "{\"wx_number\":\"xjz_kefu\"}");
        assertEquals("xjz_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent wx = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", wx.getComponent().getClassName());

        bridge(page, "save_pic", "{\"pic\":\"" + server.getBaseUrl() + "img/poster.png\"}");
        // The picture is downloaded and handed to the media scanner; the first path it records
        // must be a non-empty file.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.length() > 0);

        // With storage permission denied, save_pic asks for it with request code 200 instead of
        // saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(page, "save_pic", "{\"pic\":\"" + server.getBaseUrl() + "img/poster2.png\"}");
        assertEquals(200, shadowOf(page).getLastRequestedPermission().requestCode);
        // The test answers that request as denied itself; the app shows a message and saves
        // nothing, so only the first picture stays recorded.
        page.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未开启权限,请手动到设置去开启权限", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    /** finish closes the page, jump_main / jump_shoutu also switch the main screen's tab, others stay. */
    @Test
    public void linksCloseThePageOrSwitchTheMainTab() throws Exception {
        signIn();
        // MainActivity is started first so there is a main screen whose footer tab the links can
        // switch.
        MainActivity main = start(MainActivity.class, new Intent());
        BaseWebViewActivity page = page("index/shoutu");
        // jump_shoutu after the # is taken by the client (true): it closes the page and selects
        // the third footer tab.
        assertTrue(navigate(page, server.getBaseUrl() + "index/shoutu#/jump_shoutu"));
        assertTrue(page.isFinishing());
        assertTrue(main.findViewById(R.id.foot_three_text).isSelected());

        page = page("zqbd");
        assertTrue(navigate(page, server.getBaseUrl() + "zqbd#/jump_main"));
        assertTrue(page.isFinishing());
        assertTrue(main.findViewById(R.id.foot_one_text).isSelected());

        page = page("zqbd");
        assertTrue(navigate(page, server.getBaseUrl() + "finish"));
        assertTrue(page.isFinishing());

        page = page("zqbd");
        // Any other link is left to the WebView (false): the page stays open and is not reloaded.
        assertFalse(navigate(page, server.getBaseUrl() + "cjwts"));
        assertFalse(page.isFinishing());
        assertEquals(0, shadowOf(webView(page)).getReloadInvocations());
    }

    private static boolean navigate(BaseWebViewActivity page, String url) {
        WebView view = webView(page);
        // A main-frame GET with a user gesture; only getUrl carries the caller's data.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Calls the client's request-based shouldOverrideUrlLoading, as the WebView would for a
        // navigation.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
        // Idling the main looper runs whatever the client posted, such as the finish or the tab
        // switch, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return handled;
    }

    /** CeshiActivity shows the upgrade page. */
    @Test
    public void upgradePageLoads() {
        CeshiActivity ceshi = start(CeshiActivity.class, null);
        // Only the end of the loaded URL is checked, so any host serving shengji.html passes.
        assertTrue(shadowOf(webView(ceshi)).getLastLoadedUrl().endsWith("/shengji.html"));
    }
}
