// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): hands the login activity's
// result to the callback registered for it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> mCallback;

    public void setCallback(FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || mCallback == null) {
            return false;
        }
        LoginManager.getInstance().onActivityResult(resultCode, data, mCallback);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
