/*
 * Tests the bind-phone screen, the invitation-code screen and the banned-account screen against
 * live server JSON. as() picks a user record from the server's users array, stores its uid and
 * token in UserPrefs and returns that same JsonObject. Server-side changes therefore show up in
 * the returned object directly, and tests that change mobile or master restore them in finally.
 * invite() opens a fresh invitation screen for each code and returns the toast produced by the
 * server's answer.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavo.xjz.activity.BindPhoneActivity;
import com.bridavo.xjz.activity.InvitationcodeActivity;
import com.bridavo.xjz.activity.SealActivity;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Binding a phone, entering an invitation code, and the banned account screen. */
public class FormTest extends AppTest {

    /** A code is sent (countdown on the button), and entering the logged code binds the number. */
    @Test
    public void bindPhoneSendsCodeAndBinds() throws Exception {
        JsonObject user = as("1002");
        // The original number is kept so the finally block can restore it for later tests.
        String old = user.get("mobile").getAsString();
        try {
            BindPhoneActivity bind = start(BindPhoneActivity.class, null);
            TextView send = bind.findViewById(R.id.btn_time);
            ((EditText) bind.findViewById(R.id.et_number)).setText("13900001002");
            send.performClick();
            waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            // Idling lets the countdown's first tick disable the button and set its text.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(send.isEnabled());
            // The button text must match the countdown pattern with a number of seconds.
            assertTrue(send.getText().toString().matches("重新获取\\(\\d+s\\)"));
            String code = null;
            // The code is read back from the server's sms log; if several match, the last one for
            // the number wins.
            for (JsonElement sms : server.data().getAsJsonArray("sms")) {
                if (sms.getAsJsonObject().get("mobile").getAsString().equals("13900001002")) code = sms.getAsJsonObject().get("code").getAsString();
            }
            ((EditText) bind.findViewById(R.id.et_sms)).setText(code);
            bind.findViewById(R.id.text_bind).performClick();
            waitFor(bind::isFinishing);
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            assertEquals("13900001002", user.get("mobile").getAsString());
            // Advancing the clock 61 s runs the countdown to its end, after which the button is
            // enabled again and shows its first text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(send.isEnabled());
            assertEquals("发送验证码", send.getText().toString());
        } finally {
            user.addProperty("mobile", old);
        }
    }

    /** A friend's code makes the friend the user's master. */
    @Test
    public void invitationCodeIsAccepted() throws Exception {
        JsonObject user = as("1004");
        String old = user.get("master").getAsString();
        try {
            // Emptying master lets user 1004 accept a new master.
            user.addProperty("master", "");
            assertEquals("填写成功", invite("XG1003", true));
            // The code XG1003 must make user 1003 the master.
            assertEquals("1003", user.get("master").getAsString());
        } finally {
            user.addProperty("master", old);
        }
    }

    /** A banned account's sign-in opens the banned screen with its id, stores no user; the screen copies and exits. */
    @Test
    public void bannedAccountGetsTheSealScreen() throws Exception {
        // The code wxcode-sealed must lead to the banned screen for account 1005.
        WXEntryActivity entry = respond("wxcode-sealed", BaseResp.ErrCode.ERR_OK);
        waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(SealActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1005", next.getStringExtra("userid"));
        // An empty uid means the sign-in stored no user.
        assertEquals("", UserPrefs.getUid());

        SealActivity seal = start(SealActivity.class, next);
        assertTrue(((TextView) seal.findViewById(R.id.text_content)).getText().toString().contains("ID：1005"));
        seal.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put kefuhao_02 on the clipboard.
        assertEquals("kefuhao_02", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        seal.findViewById(R.id.btn_out).performClick();
        assertTrue(seal.isFinishing());
    }

    /** A bad number, an empty SMS code or an empty invitation code is refused on the device, with no request. */
    @Test
    public void refusedInputsSendNothing() throws Exception {
        as("1002");
        int sent = server.data().getAsJsonArray("sms").size();
        BindPhoneActivity bind = start(BindPhoneActivity.class, null);
        ((EditText) bind.findViewById(R.id.et_number)).setText("1390000");
        bind.findViewById(R.id.btn_time).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.text_bind).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_number)).setText("13900001002");
        // With a valid number but an empty SMS field, the bind tap must ask for the code.
        bind.findViewById(R.id.text_bind).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        InvitationcodeActivity invite = start(InvitationcodeActivity.class, null);
        invite.findViewById(R.id.button).performClick();
        assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged sms count confirms that no code was requested.
        assertEquals(sent, server.data().getAsJsonArray("sms").size());
        // The send button is still enabled, so no countdown ever started.
        assertTrue(bind.findViewById(R.id.btn_time).isEnabled());
        assertFalse(bind.isFinishing() || invite.isFinishing());
    }

    /** The server's refusals (wrong SMS code, unknown or own invitation code) are shown, change nothing and keep the screen. */
    @Test
    public void serverRefusalsAreShown() throws Exception {
        JsonObject user = as("1004");
        BindPhoneActivity bind = start(BindPhoneActivity.class, null);
        ((EditText) bind.findViewById(R.id.et_number)).setText("13700001004");
        ((EditText) bind.findViewById(R.id.et_sms)).setText("000000");
        bind.findViewById(R.id.text_bind).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // User 1004's mobile stays empty after the refusal.
        assertEquals("", user.get("mobile").getAsString());
        String master = user.get("master").getAsString();
        assertEquals("邀请码不存在", invite("NO0000", false));
        // AQ1004 is the signed-in user's own code.
        assertEquals("不能填写自己的邀请码", invite("AQ1004", false));
        assertEquals(master, user.get("master").getAsString());
    }

    /**
     * Throws instead of returning null, so a missing user record fails the test where it is asked
     * for.
     */
    private static JsonObject as(String uid) {
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("uid").getAsString().equals(uid)) {
                UserPrefs.setUid(uid);
                UserPrefs.setToken(user.get("token").getAsString());
                return user;
            }
        }
        throw new AssertionError("no user " + uid);
    }

    /** Sends the invitation code and returns the toast; the screen closes only if accepted. */
    private static String invite(String code, boolean accepted) throws Exception {
        InvitationcodeActivity screen = start(InvitationcodeActivity.class, null);
        ((EditText) screen.findViewById(R.id.edit_code)).setText(code);
        // The toast baseline lets the wait below detect the server's answer.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The screen may be finishing only if the code was accepted.
        assertEquals(accepted, screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
