/*
 * Classifies the active connection as none, wifi, 2g, 3g or 4g from Android's NetworkInfo type and
 * subtype names. The ConnectivityManager is fetched from AppInfo's context on the first call and
 * kept in a static field. getNetworkType is synchronized, so that lazy set-up happens once. An
 * absent or disconnected network reports none, and so does a mobile subtype that is not listed.
 */
package com.valnetec.analyse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 网络信息获取类
 */
@SuppressLint("DefaultLocale")
public class NetworkUtil {

    public static final String NET_NONE = "none";
    public static final String NET_2G = "2g";
    public static final String NET_WIFI = "wifi";
    public static final String NET_3G = "3g";
    public static final String NET_4G = "4g";
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_MOBILE = "mobile";
    private static final String SUBTYPE_GSM = "gsm";
    private static final String SUBTYPE_GPRS = "gprs";
    private static final String SUBTYPE_EDGE = "edge";
    private static final String SUBTYPE_CDMA = "cdma";
    private static final String SUBTYPE_UMTS = "umts";
    private static final String SUBTYPE_HSPA = "hspa";
    private static final String SUBTYPE_HSUPA = "hsupa";
    private static final String SUBTYPE_HSDPA = "hsdpa";
    private static final String SUBTYPE_1XRTT = "1xrtt";
    private static final String SUBTYPE_EHRPD = "ehrpd";
    private static final String SUBTYPE_LTE = "lte";
    private static final String SUBTYPE_UMB = "umb";
    private static final String SUBTYPE_HSPA_PLUS = "hspa+";
    private static ConnectivityManager connectivityManager = null;

    /**
     * 获取当前网络类型
     */
    public static synchronized String getNetworkType() {
        if (connectivityManager == null) {
            // Needs AppInfo to hold a context before the first call.
            connectivityManager = (ConnectivityManager) AppInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return classify(connectivityManager.getActiveNetworkInfo());
    }

    private static String classify(NetworkInfo info) {
        // A null network info, or one that is not connected, gives none; only a connected network
        // reaches the mapping.
        return info != null ? !info.isConnected() ? NET_NONE : mapNetworkType(info) : NET_NONE;
    }

    @SuppressLint("DefaultLocale")
    private static String mapNetworkType(NetworkInfo info) {
        String result = NET_NONE;
        if (info == null) {
            return result;
        }
        String type = info.getTypeName();
        // The type is compared case-insensitively, so "WIFI" gives wifi; other types fall through
        // to none.
        if (type.toLowerCase(Locale.US).equals(TYPE_WIFI)) {
            return NET_WIFI;
        } else if (type.toLowerCase(Locale.US).equals(TYPE_MOBILE)) {
            String subtype = info.getSubtypeName();
            // Subtype names are lowercased before matching, so "EDGE" gives 2g.
            if (subtype.toLowerCase().equals(SUBTYPE_GSM)
                    || subtype.toLowerCase().equals(SUBTYPE_GPRS)
                    || subtype.toLowerCase().equals(SUBTYPE_EDGE)) {
                result = NET_2G;
            } else if (subtype.toLowerCase().startsWith(SUBTYPE_CDMA)
                    || subtype.toLowerCase().equals(SUBTYPE_UMTS)
                    || subtype.toLowerCase().equals(SUBTYPE_1XRTT)
                    || subtype.toLowerCase().equals(SUBTYPE_EHRPD)
                    || subtype.toLowerCase().equals(SUBTYPE_HSUPA)
                    || subtype.toLowerCase().equals(SUBTYPE_HSDPA)
                    || subtype.toLowerCase().equals(SUBTYPE_HSPA)) {
                result = NET_3G;
            } else if (subtype.toLowerCase().equals(SUBTYPE_LTE)
                    || subtype.toLowerCase().equals(SUBTYPE_UMB)
                    || subtype.toLowerCase().equals(SUBTYPE_HSPA_PLUS)) {
                result = NET_4G;
            }
        }
        // A mobile subtype matching none of the lists keeps the initial none.
        return result;
    }


}
