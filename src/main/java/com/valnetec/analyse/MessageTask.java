/*
 * Deferred message post: when run, it copies its fields into a new Message and sends it to the
 * shared handler. A positive delay uses sendMessageDelayed. scheduleUpload uses it with what 3.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Message;

public class MessageTask implements Runnable {

	private int what = 0;
	private int arg1 = 0;
	private int arg2 = 0;
	private Object obj = null;
	private long delayMillis = 0;

	MessageTask(int what) {
		this.what = what;
	}

	MessageTask(int what, int arg1, int arg2, Object obj) {
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.obj = obj;
	}

	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = this.what;
		msg.arg1 = this.arg1;
		msg.arg2 = this.arg2;
		msg.obj = this.obj;
		Handler handler = HandlerHolder.getHandler();
		if (delayMillis > 0)
			handler.sendMessageDelayed(msg, delayMillis);
		else
			handler.sendMessage(msg);
	}
}
