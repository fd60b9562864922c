/*
 * Handles the response for a single live event upload. Success is only logged. Failure hands the
 * event to UploadManager.saveEvent, which posts it for storage.
 */
package com.valnetec.analyse;

final class EventUploadCallback implements com.valnetec.http.ResponseListener {
	final Event event;

	EventUploadCallback(Event event) {
		this.event = event;
	}

	@Override
	public void onResponseData(com.valnetec.http.RequestEntry request, String response) {
		Logger.debug("upload event " + event.eventName + " success");
	}

	@Override
	public void onFailure(com.valnetec.http.RequestEntry request) {
		Logger.debug("upload event failed 2 " + event.eventName + ", save it");
		UploadManager.saveEvent(event);
	}
}
