/*
 * Wraps android.util.Log under the "CocoHttp" tags. Info and error lines are always written, and
 * debug lines only after setDebugEnabled(true).
 */
package com.valnetec.http;

import android.util.Log;

/**
 * 打印日志
 * 
 *
 */
public class HttpLog {
	
	private static final String TAG = "CocoHttp";
	/**
	 * The derived tags are "CocoHttpDebug" and "CocoHttpError".
	 */
	private static final String DEBUG_TAG = TAG + "Debug";
	private static final String ERROR_TAG = TAG + "Error";
	
	private static boolean debugEnabled = false;
	
	public static void setDebugEnabled(boolean enable) {
		debugEnabled = enable;
	}
	
	public static void logInfo(String info) {
		Log.i(TAG, info);
	}
	public static void logDebug(String info) {
		if(debugEnabled) {
			Log.d(DEBUG_TAG, info);
		}
	}
	public static void logError(String error) {
		Log.e(ERROR_TAG, error);
	}
	
}
