/*
 * Maps role events to CCAnalyse custom events, and pay requests and successes to CCPayment charge
 * calls that share the orderId.
 */
package com.pelvero.GYSDK.coco.analysis;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pelvero.GYSDK.IGYSDKAnalysis;
import com.valnetec.CCAnalyse;
import com.valnetec.analyse.game.CCPayment;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards SDK analytics calls to the Coco analytics (CCAnalyse). CCSdk.init starts CCAnalyse and
 * CCSdk's own onPause/onResume drive it, so the activity hooks are left empty.
 */
public class CocoAnalysis implements IGYSDKAnalysis {
    private static final String TAG = "CocoAnalysis";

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
        Map<String, Object> params = new HashMap<String, Object>();
        for (String key : roleInfo.keySet()) {
            params.put(key, roleInfo.get(key));
        }
        CCAnalyse.onEvent(action, params, false);
        Log.d(TAG, "logRoleInfo: " + action);
    }

    @Override
    public void logPayRequest(Bundle payInfo) {
        // Missing keys arrive as null strings, or as 0 for payMoney and productCount, because the
        // Bundle getters fall back to their defaults.
        CCPayment.onChargeRequest(payInfo.getString("orderId"), payInfo.getString("productId"),
                payInfo.getDouble("payMoney"), payInfo.getString("currency"),
                payInfo.getInt("productCount"), payInfo.getString("platform"));
        Log.d(TAG, "logPayRequest: " + payInfo.get("orderId"));
    }

    @Override
    public void logPaySuccess(Bundle payInfo) {
        // Only the order id is passed here; amount, product and currency were given with the
        // request.
        CCPayment.onChargeSuccess(payInfo.getString("orderId"));
        Log.d(TAG, "logPaySuccess: " + payInfo.get("orderId"));
    }
}
