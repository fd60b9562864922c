/*
 * Runs in-app purchases through the Play Store billing service, version 3 of its API. The
 * constructor binds to the service. pay() stores a GYProduct under the current request code and
 * asks for a buy intent on a background thread, and onActivityResult handles the store's answer
 * for that code. A bought item is consumed and then reported through GYProduct.logPaySuccess. The
 * listener gets onPaySuccess only after that server post succeeds. Failures go through
 * doPayFailed, which removes the order, posts a status record and tells the listener. _payMap
 * links request codes to pending orders across these threads.
 */
package com.pelvero.GYSDK.google.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.IGYSDKPay;
import com.pelvero.GYSDK.IGYSDKPayResult;
import com.pelvero.utils.GYHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements IGYSDKPay {
    private static final String TAG = "GooglePay";

    /**
     * Request codes run through this range and wrap, giving 92345 - 12345 + 1 = 80001 codes before
     * one is reused.
     */
    private static final int REQUEST_CODE_MIN = 12345;
    private static final int REQUEST_CODE_MAX = 92345;

    private IGYSDKPayResult _payResult;
    private IInAppBillingService _billingService;
    private ServiceConnection _serviceConn;
    private List<GYProduct> _payList;
    private Map<Integer, GYProduct> _payMap;
    private int _curRequestCode = REQUEST_CODE_MIN;
    private String _packageName;
    private Activity _mainActivity;

    public GooglePay(IGYSDKPayResult payResult) {
        _payResult = payResult;
        _payList = new ArrayList<GYProduct>();
        _payMap = new HashMap<Integer, GYProduct>();

        _packageName = GYSDK.getInstance().getContext().getPackageName();
        // The SDK context must be an Activity. It launches the purchase screen and posts work to
        // the UI thread.
        _mainActivity = (Activity) GYSDK.getInstance().getContext();

        _serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                _billingService = null;

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // _billingService stays null until this binding completes and is set back to null
                // on disconnect.
                _billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on Android 5.0
        // and later.
        serviceIntent.setPackage("com.android.vending");
        GYSDK.getInstance().getContext().bindService(serviceIntent,
                _serviceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void pay(final Bundle buyInfo) {
        Log.d(TAG, "start pay.");

        GYProduct product = new GYProduct(buyInfo);
        // The pre-purchase record goes out before the buy intent is requested. The order is stored
        // under the code in effect when pay() is called.
        product.logPaymem();
        _payMap.put(_curRequestCode, product);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String productId = buyInfo.getString("productId");
                    String orderId = buyInfo.getString("orderId");

                    // The arguments are API version 3 and item type "inapp", with the order id
                    // passed as the developer payload.
                    Bundle buyIntentBundle = _billingService.getBuyIntent(3,
                            _packageName, productId, "inapp", orderId);
                        int buyIntentResult = buyIntentBundle.getInt("RESPONSE_CODE");
                        // The store answers 0 for OK and 7 when the item is already owned.
                        if (buyIntentResult == 0) {
                            // success
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            // The store result returns through the host activity's
                            // onActivityResult with this code. The host must forward it to this
                            // class's onActivityResult.
                            _mainActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                                     _curRequestCode,
                                                                     null, 0, 0, 0);
                        } else if (buyIntentResult == 7) {
                            // have item
                            Bundle ownedItems = _billingService.getPurchases(3, _packageName, "inapp", null);
                            int response = ownedItems.getInt("RESPONSE_CODE");

                            boolean isOK = false;
                            if (response == 0) {
                                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                                for (int i = 0; i < purchaseDataList.size(); ++i) {
                                    String purchaseData = purchaseDataList.get(i);
                                    String signature = signatureList.get(i);
                                    JSONObject jo = new JSONObject(purchaseData);
                                    String purchasedPID = jo.getString("productId");
                                    if (purchasedPID.equals(productId)) {
                                        consumeProduct(_curRequestCode, jo.getString("purchaseToken"),
                                                purchaseData, signature);
                                        isOK = true;
                                        break;
                                    }
                                }
                            }
                            // The order fails when the query fails or no owned purchase matches.
                            if (!isOK) {
                                doPayFailed(_curRequestCode, -1, "Pay failed. getPurchases failed. ");
                            }
                        } else {
                            doPayFailed(_curRequestCode, -1,
                                    "Pay failed. getBuyIntent failed. response_code" + buyIntentResult);
                        }

                    // The code advances after the request is handled and wraps from 92346 back to
                    // 12345.
                    ++_curRequestCode;
                    if (_curRequestCode > REQUEST_CODE_MAX) {
                        _curRequestCode = REQUEST_CODE_MIN;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy(Activity act) {
        if (_serviceConn != null) {
            act.unbindService(_serviceConn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for codes with no pending order, or with no data, are ignored.
        GYProduct product = (GYProduct)_payMap.get(requestCode);
        if (product == null || data == null) {
            return;
        }
        // A missing RESPONSE_CODE counts as 0, so success then depends on the purchase data being
        // present.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSign = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (responseCode == 0) {
            if (purchaseData != null) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String purchaseToken = jo.getString("purchaseToken");
                    consumeProduct(requestCode, purchaseToken, purchaseData, dataSign);
                } catch (JSONException e) {
                    e.printStackTrace();
                    doPayFailed(requestCode, -1, "Pay failed. Parse purchase data error.");
                }

            } else {
                doPayFailed(requestCode, -1, "Pay failed. purchaseData is null.");
            }
        } else if (responseCode == 1) {
            // Store code 1 (user cancelled) maps to -2. Codes 4 (unavailable), 7 (already owned),
            // 8 (not owned) and any other code map to -1.
            doPayFailed(requestCode, -2, "用户按下了返回或者取消了对话.");
        } else if (responseCode == 4) {
            doPayFailed(requestCode, -1, "请求的商品不可以购买.");
        } else if (responseCode == 7) {
            doPayFailed(requestCode, -1, "已经拥有该商品，购买失败.");
        } else if (responseCode == 8) {
            doPayFailed(requestCode, -1, "未拥有该商品，消耗失败.");
        } else {
            doPayFailed(requestCode, -1, "购买失败,code=" + responseCode);
        }
    }

    private void consumeProduct(final int requestCode, final String purchaseToken,
                                final String purchaseJson, final String signature) {
        // consumePurchase is a blocking remote call, so it runs off the UI thread. Only success
        // switches to the UI thread to report to the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int consumeRes = _billingService.consumePurchase(3, _packageName, purchaseToken);
                    if (consumeRes == 0) {
                        _mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The order is removed before the server post. If that post then
                                // fails, doPayFailed reports to the listener without sending a
                                // status record.
                                GYProduct product = _payMap.remove(requestCode);
                                product.logPaySuccess(purchaseJson, signature, new GYHttpUtil.ResponseListener() {
                                    @Override
                                    public void onSuccess(String returnData) {
                                        Log.d(TAG, "logPaySuccess onSuccess: " + returnData);
                                        // The success report is moved onto the UI thread, where
                                        // failure reports also run.
                                        _mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _payResult.onPaySuccess();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String reason) {
                                        Log.d(TAG, "logPaySuccess onFailed: " + errorCode + " reason:" + reason);
                                        doPayFailed(requestCode, -1,  "Product consume failed. " +
                                                "code:" + errorCode + " reason:" + reason);
                                    }
                                });
                            }
                        });

                    } else {
                        doPayFailed(requestCode, -1, "Product consume failed. code:" + consumeRes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doPayFailed(requestCode, -1, "Product consume failed. RemoteException.");
                }
            }
        }).start();
    }

    private void doPayFailed(final int requestCode, final int code, final String reason) {
        // The work runs on the UI thread, where the success path also removes orders from _payMap.
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GYProduct product = _payMap.remove(requestCode);
                // the product may already have been removed after a successful consume
                if (product != null) {
                    product.logPaybug(code, reason);
                }
                // The listener is told of the failure whether or not the order was still pending.
                _payResult.onPayFailed(code, reason);
            }
        });
    }
}
