/*
 * Tests the login page that CCSdk.login opens. It covers password login with inline and server
 * errors, automatic login of the latest cached user and its cancel button, rejected cached
 * sessions, the cached-user spinner, the Facebook button, navigation to the other pages, and the
 * guest page. Results come from the login callbacks collected in logins, and a finishing page is
 * taken as the sign that a login completed.
 */
package com.valnetec.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdkmodel.util.CCCacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The login page and its guest button. */
public class CCPageUserLoginTest extends PagesTestBase {

    private CCActivity openLogin() {
        CCSdk.login(game, callback);
        return openStarted();
    }

    @Test
    public void passwordLoginChecksInputThenLogsIn() throws Exception {
        register("ann@mail.example", "secret1");
        CCActivity page = openLogin();

        // An empty form shows the text for 1004; with a name and a three-letter password, it shows
        // the text for 1007, all without a server call.
        click(page, "ed_loginbutn");
        assertEquals(text(1004), shown(page, "errorinfo_text"));
        type(page, "ed_name", "ann@mail.example");
        type(page, "ed_pwd", "abc");
        click(page, "ed_loginbutn");
        assertEquals(text(1007), shown(page, "errorinfo_text"));

        type(page, "ed_pwd", "wrong12");
        click(page, "ed_loginbutn");
        // A wrong password reaches the server: its answer (text 22) appears on errorinfo_page, the
        // inline text is hidden, and no callback fires.
        waitFor(() -> shown(page, "errorinfo_page") != null);
        assertEquals(text(22), shown(page, "errorinfo_page"));
        assertNull(shown(page, "errorinfo_text"));
        assertTrue(logins.isEmpty());

        type(page, "ed_pwd", "secret1");
        click(page, "ed_loginbutn");
        JSONObject answer = lastLogin();
        assertEquals("0", answer.getString("state"));
        assertEquals("ann@mail.example", answer.getString("un"));
        // Success finishes the page and caches the account as the latest user.
        assertTrue(page.isFinishing());
        assertEquals("ann@mail.example", CCCacheManager.getInstance(game).readLatestCacheUser().getUn());
    }

    @Test
    public void cachedUserLogsInByItselfUnlessSwitched() throws Exception {
        register("bob@mail.example", "secret1");
        CCActivity first = openLogin();
        type(first, "ed_name", "bob@mail.example");
        type(first, "ed_pwd", "secret1");
        click(first, "ed_loginbutn");
        // This login caches bob as the latest user, so the next openLogin starts a session login
        // on its own.
        assertEquals("0", lastLogin().getString("state"));

        // switch: the answer of the session login is dropped, the page stays
        logins.clear();
        CCActivity page = openLogin();
        // The session login shows a loading AlertDialog, and its negative button acts as the
        // switch.
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        loading.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(loading.isShowing());
        // A real sleep plus 3 s of looper time covers both the background answer and the page's
        // delay, so a dropped answer would have arrived by now.
        Thread.sleep(1000);
        idleFor(3000);
        waitFor(() -> true);
        assertTrue(logins.isEmpty());
        assertFalse(page.isFinishing());

        // no switch: logged in after the code's 3 s wait
        CCActivity.getCurrent().finish();
        page = openLogin();
        // Idling past the 3 s wait, without touching the dialog, lets the session login complete
        // and finish the page.
        idleFor(3000);
        JSONObject answer = lastLogin();
        assertEquals("0", answer.getString("state"));
        assertEquals("bob@mail.example", answer.getString("un"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void rejectedSessionShowsErrorAndDropsCache() throws Exception {
        // The server rejects this cached session: the page shows the text for 23, the cache is
        // emptied, and no callback is made.
        CCCacheManager.getInstance(game).saveCacheUserOne(new JSONObject()
                .put("uid", "424242").put("un", "gone@mail.example").put("coco", "1").put("sid", "stale"));
        CCActivity page = openLogin();
        idleFor(3000);
        waitFor(() -> shown(page, "errorinfo_page") != null);
        assertEquals(text(23), shown(page, "errorinfo_page"));
        assertNull(CCCacheManager.getInstance(game).readLatestCacheUser());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void cachedUsersListFillsNameAndDeletes() throws Exception {
        CCCacheManager cache = CCCacheManager.getInstance(game);
        cache.saveCacheUser(new JSONObject().put("uid", "11").put("un", "first@mail.example"));
        cache.saveCacheUser(new JSONObject().put("uid", "12").put("un", "second@mail.example"));
        CCActivity page = openLogin();
        Spinner list = view(page, "cache_user_list");
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, view(page, "user_list_able").getVisibility());
        assertEquals("second@mail.example", this.<EditText>view(page, "ed_name").getText().toString());
        list.setSelection(1);
        idleFor(0);
        assertEquals("first@mail.example", this.<EditText>view(page, "ed_name").getText().toString());

        // Adapter rows carry a v_user_delete view: deleting row 0 removes uid 12 from both the
        // spinner and the cache, leaving uid 11, and deleting the last row hides user_list_able.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(page.getResources().getIdentifier("v_user_delete", "id", page.getPackageName())).performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, cache.readAllCacheUser().size());
        assertEquals("11", cache.readAllCacheUser().get(0).getUid());
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(page.getResources().getIdentifier("v_user_delete", "id", page.getPackageName())).performClick();
        assertEquals(View.GONE, view(page, "user_list_able").getVisibility());
    }

    @Test
    public void facebookButtonLogsInThroughTheStandIn() throws Exception {
        CCActivity page = openLogin();
        click(page, "facebook_login");
        // The button starts an activity for result with LoginManager.ACTION_LOGIN; a cancelled
        // result gives no callback.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, asked.getAction());
        shadowOf(page).receiveResult(asked, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertTrue(logins.isEmpty());

        // the profile request fails: no login, the page stays
        click(page, "facebook_login");
        asked = shadowOf(page).getNextStartedActivityForResult().intent;
        // An OK result for id fb76, whose profile is set to null, ends without a login and leaves
        // the page open.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("id", "fb76"));
        GraphRequest.putProfile("fb76", null);
        waitFor(() -> true);
        assertTrue(logins.isEmpty());
        assertFalse(page.isFinishing());

        click(page, "facebook_login");
        asked = shadowOf(page).getNextStartedActivityForResult().intent;
        // A result carrying id, name and email leads to a state 0 callback flagged with fb true,
        // and the page finishes.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb77").putExtra("name", "Cid").putExtra("email", "cid@mail.example"));
        JSONObject answer = lastLogin();
        assertEquals("0", answer.getString("state"));
        assertTrue(answer.getBoolean("fb"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void buttonsOpenPagesAndMenu() throws Exception {
        CCActivity login = openLogin();
        // The register button finishes the login page and starts the register page; its back
        // button restarts login, recognised by the "name" extra.
        click(login, "user_login_regist");
        assertTrue(login.isFinishing());
        CCActivity regist = openStarted();
        view(regist, "bt_regist");
        click(regist, "btn_back");
        login = openStarted();
        assertEquals("cc_page_user_login", login.getIntent().getStringExtra("name"));

        click(login, "login_question");
        Dialog menu = ShadowDialog.getLatestDialog();
        // login_question opens a menu dialog, and its fowget_pwd entry starts the reset page with
        // process_type 3; here the back button is visible, unlike when the page is opened through
        // resetPassword.
        menu.findViewById(login.getResources().getIdentifier("fowget_pwd", "id", login.getPackageName())).performClick();
        CCActivity reset = openStarted();
        assertEquals(3, reset.getIntent().getIntExtra("process_type", 0));
        assertEquals(View.VISIBLE, view(reset, "btn_back").getVisibility());
        reset.finish();

        login = openLogin();
        click(login, "login_question");
        menu = ShadowDialog.getLatestDialog();
        menu.findViewById(login.getResources().getIdentifier("contacts", "id", login.getPackageName())).performClick();
        CCActivity contact = openStarted();
        assertEquals("cc_page_contact_customer", contact.getIntent().getStringExtra("name"));
        // The contact page consumes the back key and restarts the login page.
        assertTrue(contact.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("cc_page_user_login", openStarted().getIntent().getStringExtra("name"));
    }

    @Test
    public void closeAnswersCancelAndBackKeyKeepsLoginPage() throws Exception {
        CCActivity page = openLogin();
        // The back key is consumed but leaves the login page open; only btn_close answers state -1
        // and finishes it.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        click(page, "btn_close");
        assertEquals("-1", lastLogin().getString("state"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void guestButtonLogsInAsGuest() throws Exception {
        CCActivity login = openLogin();
        click(login, "login_tourist");
        CCActivity guest = openStarted();
        assertEquals("cc_page_default_login", guest.getIntent().getStringExtra("name"));
        // Two seconds of looper time let the guest page's delayed login run, after which the
        // cached user is marked gt "1" and matches the logged-in uid.
        idleFor(2000);
        JSONObject answer = lastLogin();
        assertEquals("0", answer.getString("state"));
        CCCacheUser cached = CCCacheManager.getInstance(game).readLatestCacheUser();
        assertEquals("1", cached.getGt());
        assertEquals(CCSystem.getInstance().getLoginedUser().getUid(), cached.getUid());
    }
}
