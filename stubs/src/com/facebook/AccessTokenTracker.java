// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): told of each token change.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    static final List<AccessTokenTracker> sTracking = new ArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void startTracking() {
        if (!sTracking.contains(this)) {
            sTracking.add(this);
        }
    }

    public void stopTracking() {
        sTracking.remove(this);
    }
}
