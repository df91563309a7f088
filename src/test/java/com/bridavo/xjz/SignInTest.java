/*
 * Robolectric tests of the splash screen OpenActivity, the login screen and WXEntryActivity.
 * respond() hands WXEntryActivity a WeChat auth reply with a code and an error code; that screen
 * then asks the test server and either starts another screen or finishes, and waitFor polls for
 * that outcome. Results are read from the shadow's queue of started intents, from UserPrefs, and
 * from the server's users data.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.OpenActivity;
import com.bridavo.xjz.activity.SealActivity;
import com.bridavo.xjz.login.WeChatloginActivity;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start and sign-in beyond the launcher test: the signed-in splash, the login screen and the sign-in replies. */
public class SignInTest extends AppTest {

    /** A stored user goes from the splash to the main screen when the 3 s countdown ends. */
    @Test
    public void splashWithStoredUserOpensMainAfterCountdown() {
        signIn();
        OpenActivity open = start(OpenActivity.class, null);
        // After 1.5 s of the 3 s countdown the label reads "跳过2" and nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("跳过2", ((TextView) open.findViewById(R.id.text_run)).getText().toString());
        assertNull(shadowOf(open).peekNextStartedActivity());
        // A further 1.6 s, 3.1 s in all, passes the end of the countdown, so MainActivity starts
        // and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(MainActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertTrue(open.isFinishing());
    }

    /** The login screen clears the stored user; its button needs WeChat and then sends it an auth request. */
    @Test
    public void loginScreenClearsUserAndAsksWeChat() {
        // A signed-in user is stored first so the clearing done by the login screen can be seen.
        signIn();
        WeChatloginActivity login = start(WeChatloginActivity.class, null);
        assertEquals("", UserPrefs.getUid());
        assertEquals("", UserPrefs.getToken());
        // With no WeChat installed the button only shows a toast and starts nothing.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        installWeChat();
        login.findViewById(R.id.btn_login).performClick();
        // Once WeChat is installed the click sends an intent to its package, whose extras decode
        // into an auth request asking for the "snsapi_userinfo" scope.
        Intent toWeChat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
    }

    /** An unseen code makes a new user, stored, who lands on the main screen with "is_new". */
    @Test
    public void newUserLandsOnMainWithIsNew() throws Exception {
        // The nanoTime suffix makes the code one the server has not seen, so each run creates a
        // new user.
        String code = "wxcode-new-" + System.nanoTime();
        WXEntryActivity entry = respond(code, BaseResp.ErrCode.ERR_OK);
        waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("is_new"));
        // The WeChat code must not be what UserPrefs keeps as its code.
        assertNotEquals(code, UserPrefs.getCode());
        String uid = UserPrefs.getUid();
        boolean known = false;
        // The stored uid must match a server user whose codes include this code.
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            known |= user.getAsJsonObject().get("uid").getAsString().equals(uid)
                    && user.getAsJsonObject().get("codes").toString().contains(code);
        }
        assertTrue(known);
        assertTrue(Integer.parseInt(uid) > 1005);
    }

    /** A cancelled, failed or banned sign-in stores no user; failure shows the server's message, a ban opens SealActivity. */
    @Test
    public void refusedSignInsStoreNoUser() throws Exception {
        // A cancelled reply finishes at once, with no server wait.
        WXEntryActivity cancelled = respond("wxcode-1001", BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(cancelled.isFinishing());

        // An empty code is refused: the server's message is shown as a toast and no screen is
        // started.
        WXEntryActivity failed = respond("", BaseResp.ErrCode.ERR_OK);
        waitFor(failed::isFinishing);
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());

        // This code belongs to the banned user 1005: SealActivity gets that id in "userid" and no
        // uid is stored.
        WXEntryActivity banned = respond("wxcode-sealed", BaseResp.ErrCode.ERR_OK);
        waitFor(banned::isFinishing);
        Intent seal = shadowOf(banned).getNextStartedActivity();
        assertEquals(SealActivity.class.getName(), seal.getComponent().getClassName());
        assertEquals("1005", seal.getStringExtra("userid"));
        assertEquals("", UserPrefs.getUid());
    }
}
