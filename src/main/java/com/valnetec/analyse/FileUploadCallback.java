/*
 * Handles the response for the upload of one cached event file and remembers which priority queue
 * the file came from, so a failure can requeue it there.
 */
package com.valnetec.analyse;

final class FileUploadCallback implements com.valnetec.http.ResponseListener {
	final String filename;
	final boolean highPriority;

	FileUploadCallback(String filename, boolean priority) {
		this.filename = filename;
		highPriority = priority;
	}

	@Override
	public void onResponseData(com.valnetec.http.RequestEntry request, String response) {
		Logger.debug("upload file " + filename + " success");
		// On success the file is deleted. Another upload pass is then scheduled one second later
		// while either queue still holds names.
		StorageUtil.deleteFile(filename);
		if (!UploadManager.highPriorityFiles.isEmpty() || !UploadManager.lowPriorityFiles.isEmpty()) {
			UploadManager.scheduleUpload(1000);
		}
	}

	@Override
	public void onFailure(com.valnetec.http.RequestEntry request) {
		if (highPriority) {
			// A failed file goes back to the head of its own queue, so it is retried first, after
			// the configured retry interval converted from seconds to milliseconds.
			UploadManager.highPriorityFiles.add(0, filename);
		} else {
			UploadManager.lowPriorityFiles.add(0, filename);
		}

		int retryInterval = AnalyseConfig.getRetryInterval();
		Logger.debug("upload file " + filename + " failed for net\uff0c retry in " + retryInterval + " seconds");
		UploadManager.scheduleUpload(retryInterval * 1000);
	}
}
