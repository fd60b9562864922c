/*
 * Stores the application context of whatever context it is given, so no activity is kept.
 */
package com.valnetec.sdkmodel.util;

import android.content.Context;

public class CCNetworkLatency {

    private static Context mContext;

    public static void setApplicationContext(Context context) {
        mContext = context.getApplicationContext();
    }
}
