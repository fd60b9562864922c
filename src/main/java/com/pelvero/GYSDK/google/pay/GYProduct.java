/*
 * Holds one purchase order copied from the pay Bundle and posts it to the game server through
 * GYHttpUtil, always passing the SDK's PHP log key. logPaymem posts a status-1 record before the
 * store purchase starts. logPaybug posts a status-2 record with the failure code and reason.
 * logPaySuccess sends the store's purchase JSON and signature to the notify URL. The two status
 * records go to a URL derived from the notify URL and are skipped when none can be derived. The
 * success post always goes to the notify URL itself.
 */
package com.pelvero.GYSDK.google.pay;

import android.os.Bundle;
import android.util.Log;

import com.pelvero.GYSDK.GYSDK;
import com.pelvero.utils.GYHttpUtil;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class GYProduct {
    private static final String TAG = "GYProduct";

    private String _platform;
    private String _userName;
    private String _roleId;
    private String _roleName;
    private int _roleLevel;
    private String _serverId;
    private String _serverName;
    private String _orderId;
    private String _productId;
    private int _productCount;
    private String _productName;
    private double _payMoney;
    private String _currency;
    private String _notifyURL;
    private String _paymembugURL;

    public GYProduct(Bundle info) {
        // Missing keys fall back to defaults: empty strings for text, 1 for level and count, and
        // 0.0 for the price. No field is left null.
        _platform = info.getString("platform", "");
        _userName = info.getString("userName", "");
        _roleId = info.getString("roleId", "");
        _roleName = info.getString("roleName", "");
        _roleLevel = info.getInt("roleLevel", 1);
        _serverId = info.getString("serverId", "");
        _serverName = info.getString("serverName", "");
        _orderId = info.getString("orderId", "");
        _productId = info.getString("productId", "");
        _productCount = info.getInt("productCount", 1);
        _productName = info.getString("productName", "");
        _payMoney = info.getDouble("payMoney", 0.0);
        _currency = info.getString("currency", "");
        _notifyURL = info.getString("notifyURL", "");

        // replace paymembug
        String indexKey = "/pay/";
        // Only the first "/pay/" counts. For example, "a/pay/notify" gives "a/pay/paymembug", and
        // "x/pay/y/pay/z" gives "x/pay/paymembug".
        int index = _notifyURL.indexOf(indexKey);
        if (index != -1) {
            _paymembugURL = _notifyURL.substring(0, index + indexKey.length()) + "paymembug";
        } else {
            // An empty value means "no diagnostic URL", and both status-logging methods test for
            // it.
            _paymembugURL = "";
        }
    }

    public void logPaymem() {
        if (_paymembugURL != "") {
            // One timestamp fills both pay_time and time, in milliseconds of the local clock. Here
            // app_id holds the package name.
            Date date = new Date();

            Map<String, Object> sendData = new HashMap<String, Object>();
            sendData.put("status", 1);
            sendData.put("info", "支付前缓存");
            sendData.put("app_id", GYSDK.getInstance().getContext().getPackageName());
            sendData.put("gold", _productCount);
            sendData.put("other_pay_id", _orderId);
            sendData.put("pay_time", date.getTime());
            sendData.put("platform", _platform);
            sendData.put("product_id", _productId);
            sendData.put("rmb", _payMoney);
            sendData.put("currency", _currency);
            sendData.put("time", date.getTime());
            sendData.put("unit_server", _serverId);
            sendData.put("username", _userName);
            sendData.put("rolename", _roleName);
            sendData.put("role_id", _roleId);


            GYHttpUtil.send(_paymembugURL, sendData,
                            GYSDK.getInstance().getPhpLogKey(), true,
                            new GYHttpUtil.ResponseListener() {
                                @Override
                                public void onSuccess(String returnData) {
                                    Log.d(TAG, "logPaymem onSuccess: " + returnData);
                                }

                                @Override
                                public void onFailed(int errorCode, String reason) {
                                    Log.d(TAG, "logPaymem onFailed: " + errorCode + " reason:" + reason);
                                }
                            });

        }
    }

    public void logPaybug(int code, String reason) {
        if (_paymembugURL != "") {
            Date date = new Date();
            Map<String, Object> sendData = new HashMap<String, Object>();
            sendData.put("status", 2);
            sendData.put("info", "code:" + code + " reason:" + reason);
            // Keys differ slightly from logPaymem: app_id holds the platform value, and the role
            // name goes under role_name rather than rolename.
            sendData.put("app_id", _platform);
            sendData.put("gold", _productCount);
            sendData.put("other_pay_id", _orderId);
            sendData.put("pay_time", date.getTime());
            sendData.put("platform", _platform);
            sendData.put("product_id", _productId);
            sendData.put("rmb", _payMoney);
            sendData.put("currency", _currency);
            sendData.put("time", date.getTime());
            sendData.put("unit_server", _serverId);
            sendData.put("username", _userName);
            sendData.put("role_name", _roleName);
            sendData.put("role_id", _roleId);

            GYHttpUtil.send(_paymembugURL, sendData,
                            GYSDK.getInstance().getPhpLogKey(), true,
                            new GYHttpUtil.ResponseListener() {
                                @Override
                                public void onSuccess(String returnData) {
                                    Log.d(TAG, "logPaybug onSuccess: " + returnData);
                                }

                                @Override
                                public void onFailed(int errorCode, String reason) {
                                    Log.d(TAG, "logPaybug onFailed: " + errorCode + " reason:" + reason);
                                }
                            });
        }
    }

    public void logPaySuccess(String purchaseJson, String signature,
                              GYHttpUtil.ResponseListener listener) {
        // These defaults still go to the server if encoding or parsing throws. If "purchaseTime"
        // is missing, the two encoded values are already set but pay_time stays 0.
        String google_purchase_json = "";
        String google_purchase_signature = "";
        long payTime = 0;
        try {
            google_purchase_json = URLEncoder.encode(purchaseJson, "UTF-8");
            google_purchase_signature = URLEncoder.encode(signature, "UTF-8");
            JSONObject jo = new JSONObject(purchaseJson);
            payTime = jo.getLong("purchaseTime");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // time is the local clock, while pay_time comes from the store's purchase record.
        Date date = new Date();
        Map<String, Object> sendData = new HashMap<String, Object>();
        sendData.put("app_id", _platform);
        sendData.put("gold", _productCount);
        sendData.put("order_id", _orderId);
        sendData.put("other_pay_id", _orderId);
        sendData.put("pay_time", payTime);
        sendData.put("pay_type", 100);
        sendData.put("product_id", _productId);
        sendData.put("rmb", _payMoney);
        sendData.put("server_id", _serverId);
        sendData.put("username", _userName);
        sendData.put("platform", _platform);
        sendData.put("google_purchase_json", google_purchase_json);
        sendData.put("google_purchase_signature", google_purchase_signature);
        sendData.put("currency", _currency);
        sendData.put("time", date.getTime());
        sendData.put("role_id", _roleId);

        // This post goes out whether or not a diagnostic URL exists. The caller's listener decides
        // what counts as success.
        GYHttpUtil.send(_notifyURL, sendData,
                GYSDK.getInstance().getPhpLogKey(), false, listener);
    }
}
