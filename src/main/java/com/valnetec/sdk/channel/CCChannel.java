package com.valnetec.sdk.channel;

import android.app.Activity;
import android.content.Context;

import com.valnetec.analyse.AnalyseHub;

/**
 * The channel the game is published on: the manifest's "coco_cid"; the sub-channel is the one
 * the SDK was initialised with.
 */
public class CCChannel {

    /**
     * "" until init; getChannel before init returns "".
     */
    private static String mChannel = "";
    /**
     * Public and set from outside; "" until then.
     */
    public static String mSubchannel = "";
    private static String TAG = "";
    private static String mThreeUn = "";

    public static String getMetaDataValue(Context context, String key) {
        return AnalyseHub.readMetaData(context, key);
    }

    public static void init(Activity activity) {
        // Read from the activity's manifest metadata through AnalyseHub.
        mChannel = getMetaDataValue(activity, "coco_cid");
    }

    public static String getChannel() {
        return mChannel;
    }

    public static String getSubChannel() {
        return mSubchannel;
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String tag) {
        TAG = tag;
    }

    /**
     * The channel account's user name sent with a channel login.
     */
    public static String getThreeUn() {
        return mThreeUn;
    }
}
