/*
 * Owns the single background thread and its lazily created EventHandler, through which all SDK
 * messages pass.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerHolder {
	private static final HandlerThread thread = new HandlerThread("ExecuteThread");
	static {
		// Started at class load so that getLooper has a running looper to return.
		thread.start();
	}
	private static Handler handler = null;

	public static Handler getHandler() {
		if (handler == null) {
			handler = new EventHandler(thread.getLooper());
		}
		return handler;
	}
}
