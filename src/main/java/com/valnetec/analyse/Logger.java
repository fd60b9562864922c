/*
 * Wraps android.util.Log with two switches. Debug output needs both flags, while info and error
 * need only enabled. Both flags default to true.
 */
package com.valnetec.analyse;

import android.util.Log;

public class Logger {
	private static boolean debugEnabled = true;
	private static boolean enabled = true;

	private static final String TAG = "CocoAnalyse";
	private static final String DEBUG_TAG = "CocoAnalyseDebug";
	private static final String ERROR_TAG = "CocoAnalyseError";

	public static void setDebugEnabled(boolean debugEnabled) {
		Logger.debugEnabled = debugEnabled;
	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static void info(String info) {
		if (enabled) {
			Log.i(TAG, info);
		}
	}

	public static void debug(String debug) {
		if (debugEnabled && enabled) {
			Log.d(DEBUG_TAG, debug);
		}
	}

	public static void error(String error) {
		if (enabled) {
			Log.e(ERROR_TAG, error);
		}
	}

}
