/*
 * Static wrappers over android.util.Log. The one-argument overloads use the fixed CocoSDK tag, and
 * d writes nothing unless debug mode is on.
 */
package com.valnetec.sdk.util;

import android.util.Log;

public class CCLog {
	private final static String TAG = "CocoSDK";
	private static boolean sDebugMode = true;

	static {
		// This runs after the field initializer and overrides it, so d stays silent.
		sDebugMode = false;
	}

	public static void d(String TAG, String log) {
		if (sDebugMode) {
			Log.d(TAG, log);
		}
	}

	public static void i(String TAG, String log) {
		Log.i(TAG, log);
	}

	public static void e(String TAG, String log) {
		Log.d(TAG, log);
	}

	public static void d(String log) {
		d(TAG, log);
	}

	public static void i(String log) {
		i(TAG, log);
	}

	public static void e(String log) {
		e(TAG, log);
	}
}
