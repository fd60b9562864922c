/*
 * Handler bound to a given looper that forwards every message to EventManager.dispatch on that
 * looper's thread.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class EventHandler extends Handler {
	private static EventHandler instance = null;

	/**
	 * Null until the constructor has run once, which HandlerHolder.getHandler does.
	 */
	public static EventHandler getInstance() {
		return instance;
	}

	EventHandler(Looper looper) {
		super(looper);
		instance = this;
	}

	@Override
	public void handleMessage(Message msg) {
		EventManager.getInstance().dispatch(msg);
	}
}
