/*
 * Static logging wrappers that drop every message unless setDebugMode(true) has been called; the
 * flag starts false, and each level writes under its own tag.
 */
package com.valnetec.android.http;

import android.util.Log;

public class CCLog {
	private static boolean CCDebugModel = false;
	private static final String CCLogTag = "CocoHttp";
	private static final String CCLogTagDebug = "CocoHttpDebug";
	private static final String CCLogTagError = "CocoHttpError";

	public static void setDebugMode(boolean model) {
		CCLog.CCDebugModel = model;
	}

	public static void i(String msg) {
		if (CCLog.CCDebugModel)
			Log.i(CCLogTag, msg);
	}

	public static void d(String msg) {
		if (CCLog.CCDebugModel)
			Log.d(CCLogTagDebug, msg);
	}

	public static void e(String msg) {
		if (CCLog.CCDebugModel)
			Log.e(CCLogTagError, msg);
	}
}
