/*
 * Holds one analytics event and serializes it to the short-keyed JSON used for upload. The
 * timestamp and network type are captured when the event is constructed. A session ID that is
 * static and set the first time toJson runs is shared by every event in the process.
 */
package com.valnetec.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
	public String eventName = "";
	public String label = "";
	public Map<String, Object> params = null;
	private static String sessionId = null;
	public long timestamp;
	public boolean isHighPriority = false;
	public String networkType = "";
	public boolean keepInCache = false;
	public boolean isFinish = false;
	public long duration = 0;
	public JSONObject extra = null;

	Event(String eventName, String label, Map<String, Object> params, JSONObject extra, boolean priority) {
		this.eventName = eventName;
		this.label = label;
		this.params = params;
		// Stored in whole seconds. EventManager subtracts two of these timestamps to get a
		// duration in seconds.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.networkType = NetworkUtil.getNetworkType();
		this.isHighPriority = priority;

		this.extra = extra;
	}

	public JSONObject toJson() throws JSONException, UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		// Only the event name is URL-encoded. The label is put as-is.
		json.put("e", URLEncoder.encode(eventName, "UTF-8"));
		json.put("lb", label);
		json.put("t", String.valueOf(timestamp));
		json.put("n", networkType);
		json.put("d", String.valueOf(duration));

		// Set on the first toJson call, not when the event is created, and never changed
		// afterwards.
		if (sessionId == null) {
			sessionId = String.valueOf(System.currentTimeMillis() / 1000);
		}
		json.put("s", sessionId);

		// "p" and "u" are present only when params are non-empty and extra is non-null.
		if (params != null && !params.isEmpty()) {
			json.put("p", DataUtils.mapToJson(params));
		}
		if (extra != null) {
			json.put("u", extra);
		}
		return json;
	}

	boolean isValid() {
		if (params == null) {

		}
		return true;
	}
}
