/*
 * Reports role events, pay requests and purchases as AppsFlyer in-app events, each with the
 * Bundle's entries copied into a map. Tracking starts in the Application-level onCreate, which
 * GYSDK.setup calls right after construction.
 */
package com.pelvero.GYSDK.coco.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.IGYSDKAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards SDK analytics calls to AppsFlyer; the activity hooks are left empty.
 */
public class AppsFlyerAnalysis implements IGYSDKAnalysis {
    private static final String TAG = "AppsFlyerAnalysis";
    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private Context _context;

    public AppsFlyerAnalysis() {
        // Taken at construction, so the instance must be built after GYSDK.setup stores the
        // activity, as setup does. An instance built earlier would hold null.
        _context = GYSDK.getInstance().getContext();
    }

    @Override
    public void onCreate(Application app) {
        AppsFlyerLib.getInstance().startTracking(app, DEV_KEY);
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
        AppsFlyerLib.getInstance().trackEvent(_context, action, toMap(roleInfo));
        Log.d(TAG, "logRoleInfo: " + action);
    }

    @Override
    public void logPayRequest(Bundle payInfo) {
        AppsFlyerLib.getInstance().trackEvent(_context, "pay request", toMap(payInfo));
        Log.d(TAG, "logPayRequest: " + payInfo.get("orderId"));
    }

    @Override
    public void logPaySuccess(Bundle payInfo) {
        // Revenue in USD, as FacebookAnalysis reports it.
        Map<String, Object> values = toMap(payInfo);
        // getDouble gives 0.0 when payMoney is missing or is not a double. The copied entries are
        // kept alongside the revenue and currency keys.
        values.put(AFInAppEventParameterName.REVENUE, payInfo.getDouble("payMoney"));
        values.put(AFInAppEventParameterName.CURRENCY, "USD");
        AppsFlyerLib.getInstance().trackEvent(_context, AFInAppEventType.PURCHASE, values);
        Log.d(TAG, "logPaySuccess: " + payInfo.get("orderId"));
    }

    /**
     * Each value keeps the type it had in the Bundle.
     */
    private static Map<String, Object> toMap(Bundle info) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (String key : info.keySet()) {
            values.put(key, info.get(key));
        }
        return values;
    }
}
