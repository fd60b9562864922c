/*
 * Runs CCSdk's login, logout, Facebook binding and lifecycle calls against AccountServer, a local
 * account server. A CCCallback files each JSON result into its own list per kind. setUp gives
 * every test a new device id and a fresh init, deletes the cached user and clears the logged-in
 * user, so the first loginDefault registers a guest. Results arrive through the main looper, so
 * waitFor idles it until exactly one result is there, then removes it for the next step. Each
 * result has a state and an info text taken from CCResultUtil: "0" on success, "-1" on a cancelled
 * Facebook login, and "-2" or "-3" on the failures checked here.
 */
package com.valnetec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.valnetec.CCAnalyse;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCDeviceInfo;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.AccountServer;

/** The CCSdk calls that need no page, run against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CCSdkTest {
    private Activity activity;
    private final List<String> login = new ArrayList<>();
    private final List<String> logout = new ArrayList<>();
    private final List<String> bind = new ArrayList<>();
    /**
     * Cert results are ignored; only login, bind and logout results are kept.
     */
    private final CCCallback callback = new CCCallback() {
        public void onLoginCallback(String json) { login.add(json); }
        public void onBindFacebookCallback(String json) { bind.add(json); }
        public void onCertCallback(String json) { }
        public void onLogoutCallback(String json) { logout.add(json); }
    };

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        newDevice();
        // Without a cached user, loginDefault takes the guest path at once; with one, it waits
        // three seconds, as loginDefaultLogsTheCachedUserInAfterThreeSeconds shows.
        cache().deleteCacheUser();
        CCSystem.getInstance().setLoginedUser(null);
    }

    /** A device with its own id (the guest account is found by it), then init. */
    private void newDevice() {
        // The id is written under the ANDROID_ID name in Settings.System, and nanoTime keeps it
        // new, so no earlier guest account matches this device.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        CCSdk.init(activity, "app1", "ch1", "sub1");
    }

    private CCCacheManager cache() {
        return CCCacheManager.getInstance(activity);
    }

    private static JSONObject waitFor(List<String> results) throws Exception {
        // Polls up to 1000 × 10 ms while idling the main looper; exactly one result must be there,
        // and remove(0) leaves the list empty for the next wait.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        return new JSONObject(results.remove(0));
    }

    private JSONObject guestLogin() throws Exception {
        CCSdk.loginDefault(activity, callback);
        return waitFor(login);
    }

    @Test
    public void initSetsUpTheSystem() {
        assertEquals("app1", CCSystem.getInstance().getAppId());
        assertEquals("ch1", CCSystem.getInstance().getChannelId());
        assertEquals("sub1", CCSystem.getInstance().getSubChannel());
        assertEquals("The SDK has not been initialised.", CCResultUtil.getErrorDescription(1040));
        // init fills the device info, so ckid is set.
        assertNotEquals("", CCDeviceInfo.getInstance().getCkid());
        assertTrue(CCAnalyse.isInit());
        // init also sets up the Facebook SDK with an application context.
        assertNotNull(FacebookSdk.getApplicationContext());

        // init(activity): app id and channel from the manifest's meta-data
        CCSdk.init(activity);
        assertEquals("YOUR_APP_ID", CCSystem.getInstance().getAppId());
        assertEquals("YOUR_CHANNEL_ID", CCSystem.getInstance().getChannelId());
    }

    @Test
    public void loginDefaultRegistersANewDeviceAsGuestThenLogsTheKnownDeviceIn() throws Exception {
        JSONObject first = guestLogin();
        assertEquals("0", first.getString("state"));
        String coco = first.getString("coco");
        assertFalse(coco.isEmpty());
        assertFalse(first.getString("tkn").isEmpty());
        assertEquals(CCSystem.getInstance().getLoginedUser().getUid(), cache().readLatestCacheUser().getUid());
        // The cache marks the user with Gt "1" after a guest registration.
        assertEquals("1", cache().readLatestCacheUser().getGt());

        // With the cache gone, the same device id brings back the same account, so coco matches.
        cache().deleteCacheUser();
        JSONObject again = guestLogin();
        assertEquals("0", again.getString("state"));
        assertEquals(coco, again.getString("coco"));

        // A new device id registers a new guest with a different coco.
        newDevice();
        cache().deleteCacheUser();
        assertNotEquals(coco, guestLogin().getString("coco"));
    }

    @Test
    public void loginDefaultLogsTheCachedUserInAfterThreeSeconds() throws Exception {
        String coco = guestLogin().getString("coco");
        // Only the logged-in user is cleared; the cached user stays, so loginDefault takes the
        // cached path.
        CCSystem.getInstance().setLoginedUser(null);

        CCSdk.loginDefault(activity, callback);
        // Half a second of real time with the looper idled gives no result, because the cached
        // login waits on the looper clock.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(login.isEmpty());
        // Moving the looper clock three seconds releases the delayed login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject result = waitFor(login);
        assertEquals("0", result.getString("state"));
        assertEquals(coco, result.getString("coco"));
        assertEquals(coco, CCSystem.getInstance().getLoginedUser().getCoco());
    }

    @Test
    public void loginDefaultWithABadSessionFailsAndDropsTheCacheButKeepsItOnANetworkError() throws Exception {
        guestLogin();
        CCCacheUser cached = cache().readLatestCacheUser();

        // the server can't be reached: error 1, the cache stays
        AccountServer.stop();
        try {
            CCSdk.loginDefault(activity, callback);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            JSONObject down = waitFor(login);
            // A failed cached login gives state -3, with the text of error 1 for an unreachable
            // server.
            assertEquals("-3", down.getString("state"));
            assertEquals(CCResultUtil.getErrorDescription(1), down.getString("info"));
            assertEquals(cached.getUid(), cache().readLatestCacheUser().getUid());
        } finally {
            // Restarts the server even when an assertion fails, so the rest of this test can use
            // it.
            AccountServer.start();
        }

        // another login of the account makes the cached session stale: 126, the cache is deleted
        cache().deleteCacheUser();
        // The same device logs the same account in again, which makes the session saved in cached
        // stale.
        guestLogin();
        // Puts the stale session back as the cached user, so the delayed login sends it and the
        // server answers SID_ERROR.
        cache().saveCacheUserOne(cached.toJson());
        CCSdk.loginDefault(activity, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject stale = waitFor(login);
        assertEquals("-3", stale.getString("state"));
        assertEquals(CCResultUtil.getErrorDescription(CCResultUtil.SID_ERROR), stale.getString("info"));
        assertNull(cache().readLatestCacheUser());
    }

    @Test
    public void logoutClearsTheUserAndTheCache() throws Exception {
        guestLogin();
        CCSdk.logout(callback);
        assertEquals("0", waitFor(logout).getString("state"));
        assertNull(CCSystem.getInstance().getLoginedUser());
        assertNull(cache().readLatestCacheUser());
    }

    private Intent facebookUser(String id) {
        // Extras read as the Facebook user's id, name and email; a fixed id lets two binds clash
        // on purpose.
        return new Intent().putExtra("id", id).putExtra("name", "Ann").putExtra("email", id + "@example.com");
    }

    @Test
    public void bindFacebookBindsTheLoggedInUser() throws Exception {
        guestLogin();
        // The game's permission is asked for together with public_profile and email.
        CCSdk.setFacebookPermissions(new ArrayList<>(Arrays.asList("user_friends")));
        CCSdk.bindFacebook(callback);

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The same request code must be passed back to CCSdk.onActivityResult for the result to
        // reach the bind.
        assertEquals(LoginManager.REQUEST_CODE, asked.requestCode);
        assertTrue(Arrays.asList(asked.intent.getStringArrayExtra("permissions"))
                .containsAll(Arrays.asList("user_friends", "public_profile", "email")));

        CCSdk.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookUser("fb" + System.nanoTime()));
        JSONObject result = waitFor(bind);
        assertEquals("0", result.getString("state"));
        // Even a successful bind carries an info text, the one for 1042.
        assertEquals(CCResultUtil.getErrorDescription(1042), result.getString("info"));
        assertTrue(CCSystem.getInstance().getLoginedUser().isBindedFacebook());
        // The cached user now has Thd "7", and the logged-in user reports Facebook as bound.
        assertEquals("7", cache().readLatestCacheUser().getThd());
    }

    @Test
    public void bindFacebookRefusesOrReportsFailures() throws Exception {
        // no game activity (not initialised): 1040
        CCSystem.getInstance().setGameActivity(null);
        CCSdk.bindFacebook(callback);
        JSONObject noInit = waitFor(bind);
        assertEquals("-2", noInit.getString("state"));
        assertEquals(CCResultUtil.getErrorDescription(1040), noInit.getString("info"));

        // not logged in: 1041
        CCSdk.init(activity, "app1", "ch1", "sub1");
        CCSdk.bindFacebook(callback);
        assertEquals(CCResultUtil.getErrorDescription(1041), waitFor(bind).getString("info"));

        guestLogin();
        CCSdk.bindFacebook(callback);
        // A cancelled login with null data gives state -1.
        CCSdk.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("-1", waitFor(bind).getString("state"));

        CCSdk.bindFacebook(callback);
        // An "error" extra in a RESULT_OK answer still fails, with 1043.
        CCSdk.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        JSONObject error = waitFor(bind);
        assertEquals("-2", error.getString("state"));
        assertEquals(CCResultUtil.getErrorDescription(1043), error.getString("info"));

        CCSdk.bindFacebook(callback);
        CCSdk.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookUser("fb77"));
        // fb77 gets a null profile, so the profile lookup after login fails and the bind reports
        // 1043 again.
        GraphRequest.putProfile("fb77", null); // the profile request fails
        assertEquals(CCResultUtil.getErrorDescription(1043), waitFor(bind).getString("info"));

        // a Facebook account already bound to another user: the server's 223
        String fb = "fb" + System.nanoTime();
        CCSdk.bindFacebook(callback);
        CCSdk.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookUser(fb));
        assertEquals("0", waitFor(bind).getString("state"));
        // A second device logs in as a new guest and tries to bind the same Facebook id.
        newDevice();
        cache().deleteCacheUser();
        guestLogin();
        CCSdk.bindFacebook(callback);
        CCSdk.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookUser(fb));
        JSONObject taken = waitFor(bind);
        assertEquals("-2", taken.getString("state"));
        assertEquals(CCResultUtil.getErrorDescription(CCResultUtil.FACEBOOK_BINDED), taken.getString("info"));
    }

    @Test
    public void versionTagAndLifecycle() {
        assertEquals("1.2.7b", CCSdk.getVersion());
        CCSdk.setTag("GAME");
        assertEquals("GAME", CCChannel.getTAG());

        // success shows the static suspensionDialog; after a pause and resume through CCSdk it is
        // no longer showing.
        CCDialogUtil.success("Welcome", "logged in");
        assertTrue(CCDialogUtil.suspensionDialog.isShowing());
        CCSdk.onPause(activity);
        CCSdk.onResume(activity);
        assertFalse(CCDialogUtil.suspensionDialog.isShowing());
    }
}
