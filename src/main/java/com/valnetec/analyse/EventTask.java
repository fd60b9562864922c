/*
 * Captures an event request on the caller's thread and, when run, turns it into an Event and posts
 * it to the handler thread as message 1. Account info is read once when the task is built. The
 * event's timestamp and network type come from when run executes.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Message;

import com.valnetec.analyse.game.CCAccount;

import java.util.Map;

import org.json.JSONObject;

public class EventTask implements Runnable {

	private String name;
	private String label = "";
	private Map<String, Object> params = null;
	private boolean highPriority = false;
	private JSONObject json = null;

	/**
	 * Set by the caller before run. They are copied onto the Event, and priority becomes msg.arg1,
	 * where 0 allows EventManager to upload directly.
	 */
	public long duration = 0;
	public boolean keepInCache = false;
	public boolean isFinish = false;
	public int priority = 0;

	EventTask(String name, boolean highPriority) {
		this.name = name;
		this.highPriority = highPriority;
		CCAccount account = AnalyseHub.getAccount();
		if (account != null)
			json = account.getAccountInfo();
	}

	EventTask(String name, String label, boolean highPriority) {
		this(name, highPriority);
		this.label = label;
	}

	EventTask(String name, String label, Map<String, Object> params, boolean highPriority) {
		this(name, label, highPriority);
		this.params = params;
	}

	@Override
	public void run() {
		Event event = new Event(name, label, params, json, highPriority);
		event.duration = duration;
		event.keepInCache = keepInCache;
		event.isFinish = isFinish;

		Handler h = HandlerHolder.getHandler();
		Message msg = new Message();
		// store event
		msg.what = 1;
		msg.obj = event;
		msg.arg1 = priority;
		h.sendMessage(msg);
	}
}
