/*
 * Reads the app id from the manifest meta-data, through an activity held by a shared instance.
 */
package com.valnetec.sdkmodel.util;

import android.app.Activity;

import com.valnetec.sdk.channel.CCChannel;

public class CCDeviceMethod {

    private static CCDeviceMethod mInstance = null;
    private Activity mActivity;

    public static synchronized CCDeviceMethod getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new CCDeviceMethod();
        }
        // Each getInstance call replaces the held activity, so reads go through whichever activity
        // asked last.
        mInstance.mActivity = activity;
        return mInstance;
    }

    /**
     * The app id meta-data "coco_aid" of the manifest.
     */
    public String getAppIdFromManifest() {
        return CCChannel.getMetaDataValue(mActivity, "coco_aid");
    }
}
