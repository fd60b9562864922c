/*
 * Runs Facebook login in two steps. login() opens FacebookLoginActivity, and that activity feeds
 * its results back into the shared callback manager. A successful Facebook sign-in only enables
 * the activity's enter button; the token and user id reach the listener when that button calls
 * doLoginSuccess. An access-token tracker reports logout once the current token becomes null. The
 * activity registers itself through updateLoginActivity and clears itself on destroy, so callbacks
 * touch it only while it exists.
 */
package com.pelvero.GYSDK.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.IGYSDKLogin;
import com.pelvero.GYSDK.IGYSDKLoginResult;

public class FacebookLogin implements IGYSDKLogin {
    private CallbackManager _callbackManager;
    private IGYSDKLoginResult _iLoginResult;
    private AccessTokenTracker _tokenTracker;
    private FacebookLoginActivity _loginActivity;

    public FacebookLogin(IGYSDKLoginResult loginResult) {
        _iLoginResult = loginResult;
        // login callback
        _callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the LoginManager singleton. onSuccess does not notify the
        // listener; it only refreshes the button state of an open login panel.
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (_loginActivity != null) {
                    _loginActivity.updateEnterBtnEnable();
                }
            }

            @Override
            public void onCancel() {
                // -2 marks a user cancel and -1 marks any other error, the same split GooglePay
                // uses for failed payments.
                _iLoginResult.onLoginFailed(-2, "User cancel.");
            }

            @Override
            public void onError(FacebookException e) {
                _iLoginResult.onLoginFailed(-1, e.getMessage());
            }
        });

        // logout callback
        _tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                // Only a change to no token counts as logout. Refreshes, or a change to another
                // non-null token, are ignored here.
                if (currentAccessToken == null) {
                    _iLoginResult.onLogoutSuccess();
                    if (_loginActivity != null) {
                        _loginActivity.updateEnterBtnEnable();
                    }

                }
            }
        };

        // Tracking starts in the constructor, so logout detection lasts for the life of this
        // object.
        _tokenTracker.startTracking();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void updateLoginActivity(FacebookLoginActivity act) {
        _loginActivity = act;
    }

    void doLoginSuccess() {
        // The token is read at the moment of the click. With no current token nothing is reported,
        // so the listener gets neither success nor failure.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Bundle data = new Bundle();
            data.putString("token", accessToken.getToken());
            data.putString("uid", accessToken.getUserId());
            _iLoginResult.onLoginSuccess(data);
        }
    }

    @Override
    public void login() {
        // The panel finds this instance again through GYSDK.getLoginSystem, not through the
        // intent.
        Intent loginIntent = new Intent(GYSDK.getInstance().getContext(),
                FacebookLoginActivity.class);
        GYSDK.getInstance().getContext().startActivity(loginIntent);

    }

    @Override
    public void logout() {
        // Clearing the current token fires the tracker above, which in turn calls onLogoutSuccess.
        LoginManager.getInstance().logOut();
    }
}
