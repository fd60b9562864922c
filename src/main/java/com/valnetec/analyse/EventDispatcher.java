package com.valnetec.analyse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs event and message tasks one after another on a single worker thread; each task posts its
 * message to the handler thread itself.
 */
public class EventDispatcher {
	/**
	 * A single thread, so tasks run in submit order and never overlap.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void dispatch(EventTask task) {
		executor.execute(task);
	}

	public static void post(MessageTask task) {
		executor.execute(task);
	}

	/**
	 * Same as post; both queue on the one worker.
	 */
	public static void execute(MessageTask task) {
		executor.execute(task);
	}
}
