// Stand-in for the Facebook SDK (a sign-in service, not rebuilt).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mToken;
    private final Set<String> mGranted;

    public LoginResult(AccessToken token, Set<String> granted) {
        mToken = token;
        mGranted = granted;
    }

    public AccessToken getAccessToken() {
        return mToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mGranted;
    }
}
