/*
 * Forwards SDK analytics calls to the Facebook app-events logger. The application-level onCreate
 * turns on app event tracking. Role and pay-request calls become named events that carry the
 * caller's Bundle, and a successful payment is logged as a purchase. The activity lifecycle hooks
 * do nothing.
 */
package com.pelvero.GYSDK.facebook.analysis;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.IGYSDKAnalysis;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalysis implements IGYSDKAnalysis {
    private static final String TAG = "FacebookAnalysis";

    private AppEventsLogger _fbLogger;

    public FacebookAnalysis() {
        // The logger is built from the SDK-wide context, so GYSDK must already hold a context when
        // this class is constructed.
        _fbLogger = AppEventsLogger.newLogger(GYSDK.getInstance().getContext());
    }

    @Override
    public void onCreate(Application app) {
        AppEventsLogger.activateApp(app);
    }

    @Override
    public void onCreate(Activity act) {

    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public void onPause(Activity act) {
    }

    @Override
    public void logRoleInfo(String action, Bundle roleInfo) {
        _fbLogger.logEvent(action, roleInfo);
        Log.d(TAG, "logRoleInfo: " + action);
    }

    @Override
    public void logPayRequest(Bundle payInfo) {
        _fbLogger.logEvent("pay request", payInfo);
        Log.d(TAG, "logPayRequest: " + payInfo.get("orderId"));
    }

    @Override
    public void logPaySuccess(Bundle payInfo) {
        // The amount is read as a double under "payMoney" (0.0 if absent) and is always reported
        // in USD, whatever "currency" the Bundle holds.
        _fbLogger.logPurchase(new BigDecimal(payInfo.getDouble("payMoney")),
                Currency.getInstance("USD"), payInfo);
        Log.d(TAG, "logPaySuccess: " + payInfo.get("orderId"));

    }
}
