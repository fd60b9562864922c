/*
 * Runs on the handler thread and processes messages by their what code. 0 reads settings and
 * re-queues cached files, 1 stores or uploads a new event, 2 stores an event whose upload failed,
 * and 3 triggers a pending upload. Start events marked keepInCache wait in pendingEvents until a
 * matching finish event arrives, and the pair becomes one event with a duration. Events that are
 * not uploaded directly go to a high- or low-priority EventCache. Each cache's file is queued for
 * upload once it grows past the cache size or ages past the upload interval.
 */
package com.valnetec.analyse;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
	private static EventManager instance = null;
	private EventCache highStorage = null;
	private EventCache lowStorage = null;
	/**
	 * Keyed by event name, so at most one start event per name waits for its finish.
	 */
	private Map<String, Event> pendingEvents = new HashMap<String, Event>();

	/**
	 * Wall-clock milliseconds for each priority, reset only when that cache has no current file.
	 */
	private long lowLastUpload = 0;
	private long highLastUpload = 0;

	/**
	 * Guarded by this object's lock, because scheduleUpload can run on other threads while
	 * dispatch clears these values on the handler thread.
	 */
	private boolean scheduled = false;
	private long scheduledTime = 0;
	private boolean uploadImmediately = false;

	public static EventManager getInstance() {
		if (instance == null)
			instance = new EventManager();
		return instance;
	}

	public void scheduleUpload(long delay) {
		synchronized (this) {
			// Keeps only the shortest pending delay. With 60000 already scheduled, a call with
			// 5000 removes the queued message and schedules the new one, while a call with 90000
			// returns.
			if (scheduled && scheduledTime > delay) {
				HandlerHolder.getHandler().removeMessages(3);
			} else if (scheduled)
				return;
			scheduled = true;
			scheduledTime = delay;
		}
		MessageTask msgTask = new MessageTask(3);
		msgTask.setDelayMillis(delay);
		EventDispatcher.execute(msgTask);
	}

	public void dispatch(Message msg) {
		switch (msg.what) {
		case 0: // initialize
			String uploadMetaData = AnalyseHub.readMetaData(AppInfo.getContext(), "coco_uploadimm");
			if (uploadMetaData != null && uploadMetaData.toLowerCase().equals("true")) {
				uploadImmediately = true;
			}
			Logger.debug("Execute thread init");
			AnalyseConfig.refresh();
			List<String> highFiles = new ArrayList<String>();
			// listCachedFiles fills the list with cached file paths, which are then queued for upload.
			getHighStorage().listCachedFiles(highFiles);
			for (int i = 0; i < highFiles.size(); i++) {
				UploadManager.queueFile(highFiles.get(i), true);
			}
			List<String> lowFiles = new ArrayList<String>();
			getLowStorage().listCachedFiles(lowFiles);
			long now = System.currentTimeMillis();
			for (int i = 0; i < lowFiles.size(); i++) {
				// The file name after the last "/" is read as a creation time in milliseconds.
				// Non-numeric names are deleted.
				String tmpFileName = lowFiles.get(i).substring(lowFiles.get(i).lastIndexOf("/") + 1);
				long fileTime = 0;
				try {
					fileTime = Long.parseLong(tmpFileName);
				} catch (Exception e) {
					Logger.debug("file error ：" + lowFiles.get(i));
					StorageUtil.deleteFile(lowFiles.get(i));
					continue;
				}
				// Age is in seconds. For example, a file named "1000" seen at now = 601000 is 600
				// seconds old, and it is deleted if that exceeds getDiscardTime.
				if (((now - fileTime) / 1000) > AnalyseConfig.getDiscardTime()) {
					Logger.debug("file " + lowFiles.get(i) + " need to discard");
					StorageUtil.deleteFile(lowFiles.get(i));
				} else {
					UploadManager.queueFile(lowFiles.get(i), false);
				}
			}
			break;
		case 1: // store event
			Event event = (Event) msg.obj;
			// Replaces any earlier start event with the same name and returns without storing or
			// uploading.
			if (event.keepInCache) {
				if (pendingEvents.get(event.eventName) != null)
					pendingEvents.remove(event.eventName);
				pendingEvents.put(event.eventName, event);
				return;
			}
			if (event.isFinish) {
				Event pendingEvent = pendingEvents.get(event.eventName);
				if (pendingEvent != null) {
					// For example, a start at 100 s and a finish at 130 s give duration 30. A
					// finish with no pending start is dropped.
					pendingEvent.duration = event.timestamp - pendingEvent.timestamp;
					pendingEvents.remove(pendingEvent.eventName);
					event = pendingEvent;
				} else
					return;
			}
			// arg1 0 means upload directly. The == checks rely on NetworkUtil returning these
			// constants.
			if (msg.arg1 == 0 && uploadImmediately
					&& NetworkUtil.getNetworkType() != NetworkUtil.NET_NONE) {
				Logger.debug("upload event directly");
				UploadManager.uploadEvent(event);
			} else if (msg.arg1 == 0 && NetworkUtil.getNetworkType() == NetworkUtil.NET_WIFI) {
				Logger.debug("upload event directly");
				UploadManager.uploadEvent(event);
			} else
				storeEvent(event);
			break;
		case 3: // upload
			Logger.debug("execute upload message");
			synchronized (this) {
				scheduled = false;
				scheduledTime = 0;
			}
			UploadManager.uploadPending();
			break;
		case 2: // upload failed
			Logger.debug("event upload failed, save it");
			// Failed uploads go back into the cache matching the event's priority.
			storeEvent((Event) msg.obj);
			break;
		}
	}

	private EventCache getHighStorage() {
		if (highStorage == null) {
			highStorage = new EventCache(SdkConfig.storageHigh);
		}

		return highStorage;
	}

	private EventCache getLowStorage() {
		if (lowStorage == null) {
			lowStorage = new EventCache(SdkConfig.storageLow);
		}

		return lowStorage;
	}

	private void storeEvent(Event event) {
		EventCache manager = null;
		long lastUpload = 0;
		if (event.isHighPriority) {
			manager = getHighStorage();
			lastUpload = highLastUpload;
		} else {
			manager = getLowStorage();
			lastUpload = lowLastUpload;
		}
		if (manager == null) {
			Logger.error("failed to get storage");
			return;
		}
		// A new cache file starts the interval clock for that priority.
		if (manager.notExists()) {
			lastUpload = System.currentTimeMillis();
			if (event.isHighPriority) {
				highLastUpload = lastUpload;
			} else {
				lowLastUpload = lastUpload;
			}
		}
		// The path is captured before refreshFilePath, so the file just written is the one queued,
		// and later events go to a new file.
		String curFile = manager.getFilePath();

		Logger.debug("storage event " + event.eventName + " to file " + curFile);
		manager.store(event);
		// getInterval is in seconds and the clock difference is in milliseconds. For example, an
		// interval of 60 queues the file after more than 60000 ms.
		if (manager.getSize() >= AnalyseConfig.getCacheSize()
				|| (System.currentTimeMillis() - lastUpload) > AnalyseConfig.getInterval() * 1000) {
			manager.refreshFilePath();
			Logger.debug("storage " + curFile + " need upload");
			UploadManager.queueFile(curFile, event.isHighPriority);
		}
	}
}
