/*
 * Builds a JSON object of device properties under numeric string keys the first time any getter
 * needs it, then caches it in a static field for the rest of the process. The public getters call
 * initDevice lazily with the application context from AppInfo and then read single entries. Nearly
 * every value passes through stringValue, so absent data shows up as an empty string rather than a
 * missing key. Phone identifiers are read only when READ_PHONE_STATE is granted, and ckId walks a
 * chain of fallback sources until one yields a value.
 */
package com.valnetec.sdk.analyse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnetec.analyse.AppInfo;
import com.valnetec.android.http.CCLog;
import com.valnetec.sdk.CCSDKUniqueID;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CCDevice {
    /**
     * Null until initDevice first runs; after that every getter reuses the same object.
     */
    private static JSONObject mDevice = null;

    /**
     * Returns the cached object itself, so a caller that changes it also changes what later
     * getters read.
     */
    public static JSONObject getDeviceInfo() throws JSONException {
        if (mDevice == null) initDevice(AppInfo.getContext());
        return mDevice;
    }

    public static String getCKId() {
        try {
            if (mDevice == null) initDevice(AppInfo.getContext());
            // Key "4" is filled from ckId; a JSONException is logged and the caller gets "".
            return mDevice.getString("4");
        } catch (JSONException e) {
            CCLog.d("get ckid error " + e.getMessage());
            return "";
        }
    }

    public static String getDeviceId() {
        try {
            if (mDevice == null) initDevice(AppInfo.getContext());
            // Key "47" holds the value from CCSDKUniqueID; errors give "" as in getCKId.
            return mDevice.getString("47");
        } catch (JSONException e) {
            CCLog.d("get deviceId error " + e.getMessage());
            return "";
        }
    }

    private static void initDevice(Context context) throws JSONException {
        // mDevice is assigned before it is filled, so if a put throws partway, the half-filled
        // object stays cached and is never rebuilt.
        mDevice = new JSONObject();

        String productname = android.os.Build.MODEL;
        mDevice.put("12", stringValue(productname));

        String manu = android.os.Build.MANUFACTURER;
        mDevice.put("50", stringValue(manu));

        String imei = "";
        String imsi = "";
        int cardOperator = 0;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An exception from either call leaves that identifier as "" and collection carries on; if
        // getDeviceId succeeds but getSubscriberId throws, imei keeps its value.
        if (AppInfo.hasPermission("android.permission.READ_PHONE_STATE") && tm != null) {
            try {
                imei = tm.getDeviceId();
                imsi = tm.getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mDevice.put("21", stringValue(imei));
        mDevice.put("26", stringValue(imsi));
        mDevice.put("11", "Android");

        String osversion = android.os.Build.VERSION.RELEASE;
        mDevice.put("10", stringValue(osversion));

        // getMACAddress strips colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null
        // context yields null, which is stored as "".
        String mac = getMACAddress(context);
        mDevice.put("19", stringValue(mac));

        String lang = Locale.getDefault().getLanguage();
        mDevice.put("15", stringValue(lang));

        String country = Locale.getDefault().getCountry();
        mDevice.put("14", stringValue(country));

        String ckid = ckId(context);
        mDevice.put("4", stringValue(ckid));

        CCSDKUniqueID ccdvid = new CCSDKUniqueID();
        String dvid = ccdvid.getUniqId(context);
        mDevice.put("47", stringValue(dvid));

        Activity activity = AppInfo.getActivity();
        // Screen size is added only when AppInfo has a current activity, stored as "width,height",
        // e.g. "1080,1920"; otherwise key "13" is absent.
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            mDevice.put("13", String.valueOf(width) + "," + String.valueOf(height));
        }

        // The operator code stays 0 unless the SIM is ready and the IMSI matches one of the listed
        // prefixes; the null check covers getSubscriberId returning null.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY && imsi != null) {
            if (imsi.startsWith("46002") || imsi.startsWith("46000") || imsi.startsWith("46007"))
                cardOperator = 1;
            else if (imsi.startsWith("46001")) cardOperator = 2;
            else if (imsi.startsWith("46003")) cardOperator = 3;
        }
        mDevice.put("16", String.valueOf(cardOperator));

        CCLog.d("device info is " + mDevice.toString());
    }

    /**
     * Turns null into "" so every put stores a string.
     */
    private static String stringValue(String _str) {
        if (_str == null) {
            return "";
        } else {
            return _str;
        }
    }

    private static String getMACAddress(Context context) {
        if (context == null) {
            return null;
        } else {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Unlike the context check, a null WifiManager or WifiInfo is not guarded here.
            WifiInfo info = wifi.getConnectionInfo();
            String mac_org = info.getMacAddress();
            if ("".equals(mac_org) || mac_org == null) {
                return "";
            } else {
                return mac_org.replace(":", "");
            }
        }
    }

    private static String getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getPhoneType();
        String typeStr = "";

        // Other phone types are reported as their numeric constant in text form.
        if (type == TelephonyManager.PHONE_TYPE_GSM) typeStr = "GMS";
        else if (type == TelephonyManager.PHONE_TYPE_CDMA) typeStr = "CDMA";
        else typeStr = String.valueOf(type);

        return typeStr;
    }

    private static String getUA(Context context) {
        // The WebView is created only to read the default user agent from its settings.
        WebView webview = new WebView(context);
        webview.layout(0, 0, 0, 0);
        WebSettings settings = webview.getSettings();
        return settings.getUserAgentString();
    }

    private static boolean isRoot() {
        boolean bool = false;

        try {
            // True if an su binary exists at either checked path; an exception is logged and the
            // result stays false.
            if (new File("/system/bin/su").exists() ||
                    new File("/system/xbin/su").exists()) {
                bool = true;
            }
        } catch (Exception e) {
            CCLog.d("Get root status error:" + e.getMessage());
        }

        return bool;
    }

    @SuppressLint("NewApi")
	private static String ckId(Context context) {
        // Fallback order: ANDROID_ID, then the telephony device ID with permission, then the Wi-Fi
        // MAC, then Build.SERIAL on API 9 and above.
        String ckID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ckID == null || "".equals(ckID)) {
            if (AppInfo.hasPermission("android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ckID = telephonyManager.getDeviceId();
            }
            if (ckID == null || "".equals(ckID)) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                ckID = info.getMacAddress();
                if (ckID == null || "".equals(ckID)) {
                    if (Build.VERSION.SDK_INT >= 9) {
                        ckID = Build.SERIAL;
                    } else {
                        // Below API 9 a value of "EMULATOR" plus 32 random characters is made once
                        // and saved under "ckid" in the "Joy" preferences, so later calls return
                        // the stored value instead.
                        StringBuffer buff = new StringBuffer();
                        buff.append("EMULATOR");
                        SharedPreferences settings = context.getSharedPreferences("Joy", 0);
                        ckID = settings.getString("ckid", null);
                        if (ckID == null || ckID.equals("")) {
                            String constantChars = "1234567890abcdefghijklmnopqrstuvw";
                            for (int i = 0; i < 32; ++i) {
                                // Math.random()*100 truncates to 0..99 and %30 gives an index
                                // 0..29, e.g. 0.734 gives 73, then 13, which is 'd'.
                                int ch = (int) (Math.random() * 100) % 30;
                                buff.append(constantChars.charAt(ch));
                            }
                            ckID = buff.toString();

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("ckid", ckID);
                            editor.commit();
                        }
                    }
                }
            }
        }
        return ckID;
    }

}
