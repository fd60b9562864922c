// Stand-in for Firebase Analytics (a Google-only package, not rebuilt): logs the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
