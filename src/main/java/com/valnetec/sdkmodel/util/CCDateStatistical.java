package com.valnetec.sdkmodel.util;

/**
 * The app and channel the SDK was started for, and when.
 */
public class CCDateStatistical {

    private static String mAppId;
    private static String mChannelId;
    private static long mStartTime;

    public static void init(String appId, String channelId) {
        mAppId = appId;
        mChannelId = channelId;
        // Epoch milliseconds; every init call restarts the count.
        mStartTime = System.currentTimeMillis();
    }
}
