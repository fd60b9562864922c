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
	 * The body is empty, so uncaught exceptions stop here and do not reach defaultHandler.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

	}
}
