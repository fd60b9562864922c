/*
 * Provides shared setup and helpers for the Robolectric page tests. Before each test it starts
 * AccountServer, builds a plain game Activity and inits the SDK, then clears the logged-in user,
 * every cached user and the cache-login flag, so tests do not see each other's state. Pages are
 * never built directly: SDK calls ask the game activity to start CCActivity, and openStarted
 * builds that activity from the recorded intent. Background answers are delivered on the main
 * looper, so waitFor and lastLogin keep idling it until their condition holds.
 */
package com.valnetec.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdkmodel.CCRegistModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AccountServer;

/** Game activity, SDK init, stand-in account server; pages opened as CCActivity.to starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PagesTestBase {
    protected Activity game;
    /**
     * Every onLoginCallback JSON, in arrival order; tests clear the list so that lastLogin sees
     * only later answers.
     */
    protected final List<String> logins = new ArrayList<String>();
    protected final CCCallback callback = new CCCallback() {
        public void onLoginCallback(String json) { logins.add(json); }
        public void onBindFacebookCallback(String json) { }
        public void onCertCallback(String json) { }
        public void onLogoutCallback(String json) { }
    };

    @Before
    public void setUpGame() throws Exception {
        AccountServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CCSdk.init(game, "1001", "2001");
        CCSystem.getInstance().setLoginedUser(null);
        CCCacheManager cache = CCCacheManager.getInstance(game);
        cache.deleteCacheUser();
        // A null from readAllCacheUser is treated as an empty list, so the loop runs only over
        // existing users.
        for (CCCacheUser user : cache.readAllCacheUser() == null ? new ArrayList<CCCacheUser>() : cache.readAllCacheUser()) {
            cache.delOneCacheUser(user);
        }
        // The cache-login flag is static, so it is reset here to keep one test's value out of the
        // next.
        CCActivity.setIsCacheLogin(false);
    }

    /** Runs the main looper until the condition holds (background answers arrive there). */
    protected void waitFor(Cond cond) throws Exception {
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 s, before the final check fails
        // with "timed out".
        for (int i = 0; i < 500 && !cond.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.ok());
    }

    protected interface Cond { boolean ok() throws Exception; }

    protected void idleFor(int ms) {
        // This advances the looper's clock, so tasks posted with a delay of up to ms run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the CCActivity that CCActivity.to asked the game activity for. */
    protected CCActivity openStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each started page can be opened once; a
        // null intent means nothing was started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no page started", intent);
        return Robolectric.buildActivity(CCActivity.class, intent).setup().get();
    }

    protected <T extends View> T view(Activity page, String idName) {
        // The id is resolved by name in the page's package, and an unknown name fails with that
        // name as the message.
        T v = page.findViewById(page.getResources().getIdentifier(idName, "id", page.getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    protected void type(Activity page, String idName, String text) {
        this.<TextView>view(page, idName).setText(text);
    }

    protected void click(Activity page, String idName) {
        // performClick returns true only when a click listener ran, so clicking a view without a
        // handler fails the test.
        assertTrue(idName, view(page, idName).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error text shown in the view (errorinfo_text or errorinfo_page), or null if hidden. */
    protected String shown(Activity page, String idName) {
        TextView v = view(page, idName);
        // A hidden or gone view returns null, which the tests use to assert that no error is
        // shown.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    protected String text(int error) {
        return CCResultUtil.getErrorDescription(error);
    }

    protected JSONObject lastLogin() throws Exception {
        waitFor(() -> !logins.isEmpty());
        // Returns the newest callback, after waiting for at least one.
        return new JSONObject(logins.get(logins.size() - 1));
    }

    /** An e-mail account made through the register model, with the captcha the server printed. */
    protected void register(final String mail, final String pwd) throws Exception {
        final List<String> done = new ArrayList<String>();
        // RegistEmail runs inside the captcha callback, because the code exists only after the
        // server has recorded it; on failure the whole answer becomes the assertion message.
        CCRegistModel.ObtainCaptcha(mail, "1", "en", new CCISDKHttpCallBackHandler() {
            public void onCallBack(String result) {
                CCRegistModel.RegistEmail("1001", mail, AccountServer.captchaFor(mail), pwd, new CCISDKHttpCallBackHandler() {
                    public void onCallBack(String result) { done.add(result); }
                });
            }
        });
        waitFor(() -> !done.isEmpty());
        assertEquals(done.get(0), 0, new JSONObject(done.get(0)).getInt("error"));
    }
}
