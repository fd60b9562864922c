// Stand-in for the AppsFlyer SDK (an attribution/ad service, not rebuilt): logs what it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib sInstance;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void startTracking(Application application, String devKey) {
        Log.d(TAG, "startTracking " + application.getPackageName() + " " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
