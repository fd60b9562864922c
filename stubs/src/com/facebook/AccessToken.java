// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the signed-in user's token.
package com.facebook;

import java.util.ArrayList;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;

    public AccessToken(String token, String applicationId, String userId) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getUserId() {
        return mUserId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        for (AccessTokenTracker t : new ArrayList<AccessTokenTracker>(AccessTokenTracker.sTracking)) {
            t.onCurrentAccessTokenChanged(old, token);
        }
    }
}
