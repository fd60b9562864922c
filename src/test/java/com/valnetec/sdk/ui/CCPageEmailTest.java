/*
 * Drives the e-mail form pages through the SDK's public calls against AccountServer: register
 * (opened from the login page), reset password (CCSdk.resetPassword) and bind e-mail
 * (CCSdk.bindEmail). Each test types into the fields, clicks, then reads either the inline
 * errorinfo_text, which input checks fill, or errorinfo_page, which server answers fill. Server
 * checks need a captcha first, so askCaptcha requests one and waits until the server has recorded
 * it. Each flow then sends a code that differs from it, expecting the text for 1021, then sends
 * the real code and reads the login callback through lastLogin.
 */
package com.valnetec.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubs.AccountServer;

/** The register, reset password and bind e-mail pages, and the checks they share. */
public class CCPageEmailTest extends PagesTestBase {

    /**
     * The login call starts the login page; clicking user_login_regist there makes it start the
     * register page, which the second openStarted builds and returns.
     */
    private CCActivity openRegister() {
        CCSdk.login(game, callback);
        click(openStarted(), "user_login_regist");
        return openStarted();
    }

    /** Fills the form and presses the page's button; returns the inline error shown, if any. */
    private String submit(CCActivity page, String button, String mail, String captcha, String pwd) {
        // setText replaces each field's content, so repeated submits on one page never carry over
        // earlier input.
        type(page, "et_email", mail);
        type(page, "et_captcha", captcha);
        type(page, "et_password", pwd);
        click(page, button);
        return shown(page, "errorinfo_text");
    }

    /** An input error: shown inline, not on the page, and nothing sent. */
    private void inline(int error, CCActivity page, String mail, String captcha, String pwd) {
        // The expected text is looked up by code through CCResultUtil, and a hidden errorinfo_page
        // shows that the check ended before any server answer was displayed.
        assertEquals(text(error), submit(page, "bt_regist", mail, captcha, pwd));
        assertNull(shown(page, "errorinfo_page"));
    }

    private void askCaptcha(CCActivity page, String mail) throws Exception {
        type(page, "et_email", mail);
        click(page, "bt_get_captcha");
        // The captcha exists only once the background request reaches the server, so the loop
        // polls the server's record rather than the page.
        waitFor(() -> AccountServer.captchaFor(mail) != null);
        // One second of idle lets the button's countdown tick once, which is why
        // registerWithMailedCaptcha then reads "119 s".
        idleFor(1000);
    }

    @Test
    public void registerChecksInOrder() throws Exception {
        CCActivity page = openRegister();
        CheckBox eula = view(page, "cb_eula");
        // The box starts unchecked, yet it is checked after the empty submit, so the later cases
        // exercise only the field checks.
        assertFalse(eula.isChecked());
        inline(1000, page, "", "", "");
        assertTrue(eula.isChecked());
        // Each case fixes the previous problem and breaks a later field, which fixes the order of
        // checks: empty captcha (1016), mail without a dot (1015), three-letter password (1008),
        // then a non-ASCII password (1009).
        inline(1016, page, "dan@mail.example", "", "secret1");
        inline(1015, page, "dan@mail", "123456", "secret1");
        inline(1008, page, "dan@mail.example", "123456", "abc");
        inline(1009, page, "dan@mail.example", "123456", "pässwort");
        // An empty callback list shows that no inline failure reached a login.
        assertTrue(logins.isEmpty());
    }

    @Test
    public void registerWithMailedCaptcha() throws Exception {
        CCActivity page = openRegister();
        // With no mail typed, the captcha button shows the same text as an empty register form,
        // and a mail without a dot shows the text for 1015.
        click(page, "bt_get_captcha");
        assertEquals(text(1000), shown(page, "errorinfo_text"));
        type(page, "et_email", "eve@mail");
        click(page, "bt_get_captcha");
        assertEquals(text(1015), shown(page, "errorinfo_text"));

        askCaptcha(page, "eve@mail.example");
        Button captchaButton = view(page, "bt_get_captcha");
        assertEquals("119 s", captchaButton.getText().toString());
        // The button stays unclickable while the countdown runs.
        assertFalse(captchaButton.isClickable());

        String code = AccountServer.captchaFor("eve@mail.example");
        // Whichever of the two fixed codes differs from the real one is typed, so this first
        // attempt is always wrong.
        type(page, "et_captcha", code.equals("000000") ? "111111" : "000000");
        type(page, "et_password", "secret1");
        click(page, "bt_regist");
        // The server's rejection arrives asynchronously, so the test polls until errorinfo_page
        // becomes visible.
        waitFor(() -> shown(page, "errorinfo_page") != null);
        assertEquals(text(1021), shown(page, "errorinfo_page"));

        type(page, "et_captcha", code);
        click(page, "bt_regist");
        JSONObject answer = lastLogin();
        assertEquals("0", answer.getString("state"));
        assertEquals("eve@mail.example", answer.getString("un"));
        // A successful registration also stores the account as the latest cached user.
        assertEquals("eve@mail.example", CCCacheManager.getInstance(game).readLatestCacheUser().getUn());
    }

    @Test
    public void agreementPageShowsTheAgreement() throws Exception {
        CCActivity page = openRegister();
        click(page, "bt_eula");
        CCActivity agreement = openStarted();
        String shown = this.<TextView>view(agreement, "license").getText().toString();
        // Passing the text as the assertion message shows the actual content on failure, and the
        // missing "<" means any markup was rendered, not shown raw.
        assertTrue(shown, shown.startsWith("User agreement"));
        assertFalse(shown.contains("<"));
        click(agreement, "btn_back");
        // Back from the agreement restarts the register page, identified by its "name" extra.
        assertEquals("cc_page_regist_user", openStarted().getIntent().getStringExtra("name"));
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() throws Exception {
        register("fay@mail.example", "secret1");
        CCSdk.resetPassword(callback);
        CCActivity page = openStarted();
        // Opened straight from the SDK rather than from the login page, the reset page hides its
        // back button.
        assertEquals(View.INVISIBLE, view(page, "btn_back").getVisibility());
        this.<CheckBox>view(page, "cb_eula").setChecked(true);
        askCaptcha(page, "fay@mail.example");
        String code = AccountServer.captchaFor("fay@mail.example");
        submit(page, "bt_bind_email", "fay@mail.example", code.equals("000000") ? "111111" : "000000", "newpass1");
        waitFor(() -> shown(page, "errorinfo_page") != null);
        assertEquals(text(1021), shown(page, "errorinfo_page"));

        submit(page, "bt_bind_email", "fay@mail.example", code, "newpass1");
        JSONObject answer = lastLogin();
        assertEquals("0", answer.getString("state"));
        assertEquals("fay@mail.example", CCSystem.getInstance().getLoginedUser().getUn());
        final List<String> tries = new ArrayList<String>();
        // A direct password login with the new password must answer error 0, which shows the
        // server stored the reset password and not only the session.
        CCLoginModel.LoginPassword("fay@mail.example", "newpass1", 1, "1001", new CCISDKHttpCallBackHandler() {
            public void onCallBack(String result) { tries.add(result); }
        });
        waitFor(() -> !tries.isEmpty());
        assertEquals(0, new JSONObject(tries.get(0)).getInt("error"));
    }

    @Test
    public void bindEmailNeedsInitAndLogin() throws Exception {
        // Without a game activity, bindEmail answers state -3 with the text for 1040.
        CCSystem.getInstance().setGameActivity(null);
        CCSdk.bindEmail(callback);
        JSONObject answer = lastLogin();
        assertEquals("-3", answer.getString("state"));
        assertEquals(text(1040), answer.getString("info"));
        CCSystem.getInstance().setGameActivity(game);
        // Clearing the list lets lastLogin return only the second answer: state -3 with the text
        // for 1017, given because nobody is logged in.
        logins.clear();
        CCSdk.bindEmail(callback);
        answer = lastLogin();
        assertEquals("-3", answer.getString("state"));
        assertEquals(text(1017), answer.getString("info"));
    }

    @Test
    public void bindEmailToGuest() throws Exception {
        // A guest login comes first, because binding requires a logged-in user.
        CCSdk.loginDefault(game, callback);
        assertEquals("0", lastLogin().getString("state"));
        logins.clear();
        CCSdk.bindEmail(callback);
        CCActivity page = openStarted();
        this.<CheckBox>view(page, "cb_eula").setChecked(true);
        askCaptcha(page, "gus@mail.example");
        String code = AccountServer.captchaFor("gus@mail.example");
        submit(page, "bt_bind_email", "gus@mail.example", code.equals("000000") ? "111111" : "000000", "secret1");
        waitFor(() -> shown(page, "errorinfo_page") != null);
        assertEquals(text(1021), shown(page, "errorinfo_page"));

        submit(page, "bt_bind_email", "gus@mail.example", code, "secret1");
        assertEquals("0", lastLogin().getString("state"));
        CCUser user = CCSystem.getInstance().getLoginedUser();
        // After binding, the logged-in user carries the mail as both mail and name, and the cached
        // user's gt becomes "0".
        assertEquals("gus@mail.example", user.getMal());
        assertEquals("gus@mail.example", user.getUn());
        assertEquals("0", CCCacheManager.getInstance(game).readLatestCacheUser().getGt());
    }
}
