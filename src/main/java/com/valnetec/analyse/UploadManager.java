/*
 * Sends analytics data to the configured URL, either a single live event or cached compressed
 * event files queued by priority. queueFile puts a filename at the head of the high or low list
 * and asks EventManager to schedule a pass. uploadPending then sends one file per pass: the head
 * of the high list, or of the low list when the high list is empty. Each payload wraps the events
 * with device info, the common app block, the time in seconds and the timezone offset, and is
 * compressed before posting. The static lists are shared with FileUploadCallback, which deletes or
 * requeues a file when its response arrives.
 */
package com.valnetec.analyse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
	/**
	 * The newest names sit at index 0.
	 */
	static List<String> highPriorityFiles = new ArrayList<String>();
	static List<String> lowPriorityFiles = new ArrayList<String>();

	public static void saveEvent(Event event) {
		EventDispatcher.post(new MessageTask(2, 0, 0, event));
	}

	public static void queueFile(String filename, boolean priority) {
		if (priority) {
			Logger.debug("upload high level file " + filename);
			// Inserting at index 0 means the most recently queued file is the next one sent from
			// this list.
			highPriorityFiles.add(0, filename);
		} else {
			Logger.debug("upload low level file " + filename);
			lowPriorityFiles.add(0, filename);
		}
		// A zero delay asks for an immediate upload pass.
		scheduleUpload(0);
	}

	static void scheduleUpload(long nextTime) {
		EventManager.getInstance().scheduleUpload(nextTime);
	}

	public static void uploadPending() {
		if (highPriorityFiles.isEmpty() && lowPriorityFiles.isEmpty()) {
			return;
		}

		Logger.debug("start upload");

		if (!isNetworkAvailable()) {
			int retryInterval = AnalyseConfig.getRetryInterval();
			Logger.debug("upload failed for net, try in " + retryInterval + " secends");
			// The retry interval is in seconds, so 300 becomes 300000 ms.
			scheduleUpload(retryInterval * 1000);
		} else {
			// Low-priority files wait until the high list is empty.
			if (!highPriorityFiles.isEmpty()) {
				uploadFirstQueued(highPriorityFiles, true);
			} else if (!lowPriorityFiles.isEmpty()) {
				uploadFirstQueued(lowPriorityFiles, false);
			}
		}
	}

	private static void uploadFirstQueued(List<String> fileList, boolean priority) {
		if (fileList.isEmpty()) {
			return;
		}

		String filename = fileList.get(0);

		Logger.debug("start upload file " + filename);

		int result = uploadFile(filename, priority);

		switch (result) {
		case 0: {
			Logger.debug("upload file " + filename);
			// The file is removed as soon as its request is handed off, before any response
			// arrives. FileUploadCallback puts it back at the head if that request fails.
			fileList.remove(0);
			break;
		}
		case 1: {
			Logger.debug("upload file " + filename + " failed for bad file");
			// A file that cannot be read is deleted so it does not block the head of the queue.
			StorageUtil.deleteFile(filename);
			fileList.remove(0);
			break;
		}
		case 2: {
			// A network or settings refusal leaves the file at the head for the next pass.
			int retryInterval = AnalyseConfig.getRetryInterval();
			Logger.debug("upload file " + filename + " failed for net, retry in " + retryInterval + " seconds");
			scheduleUpload(retryInterval * 1000);
			break;
		}
		}
	}

	// 0: sent, 1: bad file, 2: network failure
	private static int uploadFile(String filename, boolean priority) {
		// Starts as 1, so a null payload or any exception while loading gives the bad-file result.
		int result = 1;
		try {
			JSONObject payload = loadCachedPayload(filename);
			if (payload == null) {
				Logger.debug("faild for makeupload");
			} else if (!sendPayload(payload.toString(), new FileUploadCallback(filename, priority))) {
				result = 2;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			Logger.debug("upload file [" + filename + "] failed, " + e.getMessage());
		}

		return result;
	}

	public static void init() {
	}

	private static boolean isNetworkAvailable() {
		return NetworkUtil.getNetworkType() != NetworkUtil.NET_NONE;
	}

	/**
	 * Wraps the event in a one-element array so live and cached uploads share the same payload
	 * shape.
	 */
	private static JSONObject buildEventPayload(Event event) throws JSONException, UnsupportedEncodingException {
		JSONArray eventArray = new JSONArray();
		eventArray.put(event.toJson());
		return buildPayload(eventArray);
	}

	private static JSONObject loadCachedPayload(String filename) throws IOException, JSONException, DataFormatException {
		byte[] fileData = FileUtil.readFile(filename);
		if (fileData == null) {
			Logger.error("failed to upload file [" + filename + "] load cache failed");
			return null;
		}

		// Cached files are decompressed to JSON array text, which must parse, or a JSONException
		// reaches uploadFile.
		String data = ZipUtil.decompress(fileData);

		return buildPayload(new JSONArray(data));
	}

	private static JSONObject buildPayload(JSONArray jsonArray) throws JSONException {
		JSONObject payload = new JSONObject();

		payload.put("events", jsonArray);
		payload.put("device", DeviceInfo.getDeviceInfo());
		payload.put("app", AppInfo.getCommonParams());

		long timestamp = System.currentTimeMillis();
		// Seconds as a string, by integer division; for example, 123456789 ms gives "123456".
		payload.put("time", String.valueOf(timestamp / 1000));
		// The raw offset in whole hours, by integer division and without daylight saving. For
		// example, +5:30, which is 19800000 ms, gives "5".
		payload.put("tz", String.valueOf(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));

		return payload;
	}

	/**
	 * Returns false without sending when uploads are disabled, when the wifi-only setting is on
	 * and the network is not wifi, or when building or sending the request throws. True means only
	 * that the request went to HttpManager; the outcome arrives later on the callback.
	 */
	private static boolean sendPayload(String payload, com.valnetec.http.ResponseListener callback) {
		if (AnalyseConfig.isDisabled()) { // 禁用
			Logger.debug("setting disable upload\uff0ccancel it");
			return false;
		}

		String netType = NetworkUtil.getNetworkType();
		if (AnalyseConfig.isWifiOnly() && netType != NetworkUtil.NET_WIFI) { // 仅Wifi
			Logger.debug("setting set upload on wifi only, net state is " + netType + ", upload later");
			return false;
		}

		try {
			Logger.debug("upload data " + payload);
			Logger.debug("upload URL " + AnalyseConfig.getUrl());
			com.valnetec.http.HttpManager.getInstance().send(
					new com.valnetec.http.PostRequest(AnalyseConfig.getUrl(), ZipUtil.compress(payload)), callback);
		} catch (Exception e) {
			Logger.debug("process upload event failed");
			return false;
		}
		return true;
	}

	/**
	 * Any refusal or exception passes the event to saveEvent, which posts MessageTask(2, ...)
	 * carrying it. Once the request goes out, EventUploadCallback handles a later failure the same
	 * way.
	 */
	public static void uploadEvent(Event event) {
		try {
			Logger.debug("upload event " + event.eventName);
			JSONObject payload = buildEventPayload(event);
			if (!sendPayload(payload.toString(), new EventUploadCallback(event))) {
				Logger.debug("upload event failed 1 " + event.eventName + ", save it");
				saveEvent(event);
			}
		} catch (Exception e) {
			Logger.error("upload event failed eventId is " + event.eventName + " for " + e.getMessage());
			saveEvent(event);
		}
	}
}
