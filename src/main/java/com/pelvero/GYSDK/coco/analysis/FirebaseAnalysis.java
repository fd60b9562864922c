/*
 * Logs role events under the action name and pay requests as "pay_request" with the raw Bundle. A
 * successful purchase becomes Firebase's purchase event, carrying a new Bundle with value,
 * currency and order id.
 */
package com.pelvero.GYSDK.coco.analysis;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.IGYSDKAnalysis;

/**
 * Forwards SDK analytics calls to Firebase Analytics; the activity hooks are left empty.
 */
public class FirebaseAnalysis implements IGYSDKAnalysis {
    private static final String TAG = "FirebaseAnalysis";

    private FirebaseAnalytics _firebase;

    public FirebaseAnalysis() {
        // Resolved at construction from the context that GYSDK.setup stores before it builds
        // analysers. An instance made before setup passes a null context.
        _firebase = FirebaseAnalytics.getInstance(GYSDK.getInstance().getContext());
    }

    @Override
    public void onCreate(Application app) {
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
        // Firebase event names take letters, digits and underscores only.
        _firebase.logEvent(action.replace(' ', '_'), roleInfo);
        Log.d(TAG, "logRoleInfo: " + action);
    }

    @Override
    public void logPayRequest(Bundle payInfo) {
        // The caller's Bundle goes through unchanged, so its keys become the event parameters as
        // they are.
        _firebase.logEvent("pay_request", payInfo);
        Log.d(TAG, "logPayRequest: " + payInfo.get("orderId"));
    }

    @Override
    public void logPaySuccess(Bundle payInfo) {
        // Value in USD, as FacebookAnalysis reports it.
        Bundle params = new Bundle();
        // A missing payMoney is logged as value 0.0. Only these three keys are sent, not the rest
        // of payInfo.
        params.putDouble(FirebaseAnalytics.Param.VALUE, payInfo.getDouble("payMoney"));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, payInfo.getString("orderId"));
        _firebase.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
        Log.d(TAG, "logPaySuccess: " + payInfo.get("orderId"));
    }
}
