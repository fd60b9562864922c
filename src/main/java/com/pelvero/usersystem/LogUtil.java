/*
 * Writes debug messages to the Android log at error level under one fixed tag.
 */
package com.pelvero.usersystem;

import android.util.Log;

public class LogUtil {
	private static String TAG = "cocos2d-x debug(java)";
    private LogUtil()
    {
    }
    
    public static void showLog(String msg)
    {
        Log.e(TAG, msg);
    }
}
