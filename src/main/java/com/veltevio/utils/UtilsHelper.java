/*
 * Gives native code static access to one activity, held in sActivity, for the manifest channel id,
 * network state and toasts. Each instance ties its own activity to that field. onResume makes it
 * current again. onDestroy clears the field only if it still holds this instance's activity, so an
 * earlier activity's teardown cannot drop a later one.
 */
package com.veltevio.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.veltevio.jni.usersystem.UserSystemConfig;

/**
 * Device helpers that the native side reaches through static methods.
 */
public class UtilsHelper
{
    private static Activity sActivity;
    private final Activity mActivity;

    public UtilsHelper(Activity activity)
    {
        mActivity = activity;
        sActivity = activity;
    }

    /**
     * Tells the native side that the Java helpers are ready.
     */
    public void initNative()
    {
        // The channel id is read through sActivity, which the constructor has already set.
        nativeInit(getChannelID());
    }

    public void onResume()
    {
        sActivity = mActivity;
    }

    public void onDestroy()
    {
        if (sActivity == mActivity)
        {
            sActivity = null;
        }
    }

    /**
     * The channel id, the manifest's coco_cid meta-data, cut to UserSystemConfig.CHANNEL_ID_LENGTH.
     */
    public static String getChannelID()
    {
        // Stays empty when the key is missing or the meta-data cannot be read, since any exception
        // is caught.
        String channel = "";
        try
        {
            Object value = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData.get("coco_cid");
            channel = value == null ? "" : value.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Longer ids are cut to the first CHANNEL_ID_LENGTH characters; with a limit of 4,
        // "abcdef" would become "abcd", and shorter ids pass unchanged.
        return channel.length() > UserSystemConfig.CHANNEL_ID_LENGTH
                ? channel.substring(0, UserSystemConfig.CHANNEL_ID_LENGTH) : channel;
    }

    public static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void makeToast(String text, int duration)
    {
        // Needs a looper thread and a set sActivity, like every static helper here.
        Toast.makeText(sActivity, text, duration).show();
    }

    private static native void nativeInit(String channelId);
}
