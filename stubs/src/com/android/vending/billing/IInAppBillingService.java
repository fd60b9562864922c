// Stand-in for Google Play's in-app billing service (API 3, bound by the action
// "com.android.vending.billing.InAppBillingService.BIND"): a store kept in memory. Its purchase
// screen answers unpaid (RESPONSE_CODE 1, the user cancelled) unless setPaid(true) was called; a
// paid item stays owned, and is listed by getPurchases, until it is consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

        private final Context mContext;
        /** Owned purchases, by package and sku: their purchase data. */
        private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
        private boolean mPaid;
        private int mBuyCount;

        public Stub(Context context) {
            mContext = context;
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Whether the user pays on the purchase screen (false until a test sets it). */
        public synchronized void setPaid(boolean paid) {
            mPaid = paid;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                String type, String developerPayload) {
            Bundle result = new Bundle();
            if (mOwned.containsKey(packageName + "/" + sku)) {
                result.putInt("RESPONSE_CODE", 7); // ITEM_ALREADY_OWNED
                return result;
            }
            Intent purchase = new Intent(ACTION_PURCHASE);
            purchase.setPackage("com.android.vending");
            purchase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            purchase.putExtra("packageName", packageName);
            purchase.putExtra("sku", sku);
            purchase.putExtra("type", type);
            purchase.putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, ++mBuyCount,
                    purchase, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        /**
         * The purchase screen's answer to a buy intent, as the activity result's data: paid
         * (RESPONSE_CODE 0 with the purchase data and its signature; the item is then owned) or
         * not (RESPONSE_CODE 1).
         */
        public synchronized Intent answer(Intent purchase) {
            Intent data = new Intent();
            if (!mPaid) {
                data.putExtra("RESPONSE_CODE", 1); // USER_CANCELED
                return data;
            }
            JSONObject purchaseData = new JSONObject();
            try {
                purchaseData.put("orderId", "GPA." + UUID.randomUUID());
                purchaseData.put("packageName", purchase.getStringExtra("packageName"));
                purchaseData.put("productId", purchase.getStringExtra("sku"));
                purchaseData.put("purchaseTime", System.currentTimeMillis());
                purchaseData.put("purchaseState", 0);
                purchaseData.put("developerPayload", purchase.getStringExtra("developerPayload"));
                purchaseData.put("purchaseToken", UUID.randomUUID().toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mOwned.put(purchase.getStringExtra("packageName") + "/" + purchase.getStringExtra("sku"),
                    purchaseData);
            data.putExtra("RESPONSE_CODE", 0);
            data.putExtra("INAPP_PURCHASE_DATA", purchaseData.toString());
            data.putExtra("INAPP_DATA_SIGNATURE", sign(purchaseData.toString()));
            return data;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> dataList = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
                if (owned.getKey().startsWith(packageName + "/")) {
                    items.add(owned.getValue().optString("productId"));
                    dataList.add(owned.getValue().toString());
                    signatures.add(sign(owned.getValue().toString()));
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName,
                String purchaseToken) {
            for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
                if (owned.getKey().startsWith(packageName + "/")
                        && owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
                    mOwned.remove(owned.getKey());
                    return 0;
                }
            }
            return 8; // ITEM_NOT_OWNED
        }

        /** Plain signature: Base64 of the data's SHA-1 (the real store signs with its RSA key). */
        private static String sign(String data) {
            try {
                return Base64.encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
