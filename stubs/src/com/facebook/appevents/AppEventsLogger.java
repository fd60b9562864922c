// Stand-in for the Facebook SDK's app events (an analytics/ad service, not rebuilt): logs them.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application app) {
        Log.d(TAG, "activateApp " + app.getPackageName());
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.d(TAG, "logPurchase " + amount + " " + currency + " " + params);
    }
}
