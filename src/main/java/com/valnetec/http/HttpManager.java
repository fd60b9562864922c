/*
 * Tracks running request threads by id in a map guarded by its own lock. Threads are added from
 * the callers' threads and removed on the handler's looper. Each result message's Bundle carries
 * REQUEST_ID, SUCCESS, DATA and STATUS_CODE.
 */
package com.valnetec.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each request on its own HttpThread; the thread sends its result Bundle to the
 * ResponseHandler, which hands it to the request's listener: onResponseData on success,
 * onFailure on failure.
 */
public class HttpManager implements RequestListener {
	private static HttpManager instance = null;

	/**
	 * Ids must be unique while requests are in flight. An entry is removed when its result
	 * arrives.
	 */
	private final Map<Integer, HttpThread> running = new HashMap<Integer, HttpThread>();
	private final ResponseHandler handler;

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	private HttpManager() {
		// Results come back on the looper of the thread that first used the manager.
		Looper looper = Looper.myLooper();
		handler = new ResponseHandler(looper != null ? looper : Looper.getMainLooper());
	}

	public void sendRequest(GetRequest request, ResponseListener listener) {
		onRequestWithListener(request, listener);
	}

	public void send(PostRequest request, ResponseListener listener) {
		onRequestWithListener(request, listener);
	}

	@Override
	public void onRequest(BaseRequest request) {
		onRequestWithListener(request, null);
	}

	@Override
	public void onRequestWithListener(BaseRequest request, ResponseListener listener) {
		HttpLog.logDebug("http request " + request.getId() + " " + request.getUrl());
		HttpThread thread = new HttpThread(request, handler, listener);
		synchronized (running) {
			// Stored before start so that the handler finds the thread when its result arrives.
			running.put(request.getId(), thread);
		}
		thread.start();
	}

	public class ResponseHandler extends Handler {

		ResponseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			HttpThread thread;
			synchronized (running) {
				thread = running.remove(data.getInt("REQUEST_ID"));
			}
			// Results for unknown ids, and for requests sent through onRequest with no listener,
			// are dropped after their entry is removed.
			if (thread == null || thread.getListener() == null) {
				return;
			}
			// Listeners get a new RequestEntry built around the original request, not an entry the
			// caller passed in.
			RequestEntry entry = new RequestEntry(thread.getRequest(), 0);
			if (data.getBoolean("SUCCESS")) {
				thread.getListener().onResponseData(entry, data.getString("DATA"));
			} else {
				HttpLog.logError("http request " + entry.getRequest().getUrl() + " failed, status " + data.getInt("STATUS_CODE"));
				thread.getListener().onFailure(entry);
			}
		}
	}
}
