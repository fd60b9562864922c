/*
 * Opens GYSDK's Facebook login panel and drives its sign-in button with a chosen result. openPanel
 * logs out any earlier token, sets up GYSDK on a plain activity and asks the login system to log
 * in. It then builds the panel from the intent that login started, with the enter button disabled.
 * Each test checks what the Calls record holds after the sign-in result and the enter click.
 */
package com.pelvero.GYSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.pelvero.GYSDK.facebook.login.FacebookLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The Facebook login panel opened by GYSDK's login system. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GYSDKLoginTest {
    /**
     * Collects GYSDK's login callbacks as strings such as "login ..." or "loginFailed ...".
     */
    GYSDKPayTest.Calls calls = new GYSDKPayTest.Calls();
    FacebookLoginActivity panel;
    Button enter;

    @Before
    public void openPanel() {
        LoginManager.getInstance().logOut(); // no token left from an earlier test
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GYSDK.getInstance().setup(game, calls);

        GYSDK.getInstance().getLoginSystem().login();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), started.getComponent().getClassName());
        panel = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        enter = (Button) panel.findViewById(R.id.btn_enter_game);
        // Enter stays disabled until a sign-in succeeds.
        assertFalse(enter.isEnabled());
    }

    /** Presses the panel's Facebook button; the user answers the Facebook sign-in with resultCode. */
    void facebookSignIn(int resultCode, Intent answer) {
        // The login button is found among enter's siblings, and every one found is clicked.
        ViewGroup content = (ViewGroup) enter.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoginButton) {
                content.getChildAt(i).performClick();
            }
        }
        ShadowActivity.IntentForResult signIn = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, signIn.requestCode);
        // Delivers the answer to the panel as the result of the sign-in request.
        shadowOf(panel).receiveResult(signIn.intent, resultCode, answer);
    }

    @Test
    public void facebookSignInEnablesEnterWhichReportsTokenAndUidAndCloses() {
        facebookSignIn(Activity.RESULT_OK, new Intent().putExtra("id", "fb42")
                .putExtra("name", "Ann").putExtra("email", "ann@example.com"));
        assertTrue(enter.isEnabled());
        // A sign-in alone reports nothing to the game.
        assertTrue(calls.list.isEmpty());

        enter.performClick();
        assertEquals(1, calls.list.size());
        // Enter reports the id from the answer, then a value beginning "fb-" and that id.
        assertTrue(calls.list.get(0), calls.list.get(0).startsWith("login fb42 fb-fb42-"));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void cancelledSignInFailsWithMinusTwo() {
        facebookSignIn(Activity.RESULT_CANCELED, new Intent());
        // A cancelled sign-in reports failure code -2 at once, and enter stays disabled.
        assertEquals("[loginFailed -2]", calls.list.toString());
        assertFalse(enter.isEnabled());
    }
}
