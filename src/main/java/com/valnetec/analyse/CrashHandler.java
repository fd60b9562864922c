package com.valnetec.analyse;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Keeps the previous default handler, then puts this one in its place for every thread.
	 */
	public void install(Context c) {
		context = c;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Hands the exception on to the handler that was the default before install.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}
