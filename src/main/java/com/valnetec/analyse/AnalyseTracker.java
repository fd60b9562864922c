package com.valnetec.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * Tracking entry points. The evaluation flag is passed through on every call. activityResume and
 * activityPause are expected in pairs for each activity.
 */
public interface AnalyseTracker {

	public void endEvent(String eventId);
	
	public void trackDuration(String eventId, long duration, boolean evaluation);
	
	public void trackEventWithParams(String eventId, String eventValue, Map<String, Object> params, long duration, boolean evaluation);
	
	public void trackEventMap(String eventId, String eventValue, Map<String, Object> params, boolean evaluation);
	
	public void trackEventFlag(String eventId, String eventValue, boolean evaluation);
	
	public void trackState(String eventId, boolean evaluation);
	
	public void beginEvent(String eventId, String eventValue, Map<String, Object> params, boolean evaluation);
	
	public void beginEvent(String eventId, String eventValue, boolean evaluation);
	
	public void trackEventValue(String eventId, String eventValue, long duration, boolean evaluation);
	
	public void beginEvent(String eventId, boolean evaluation);
	
	public void activityResume(Activity activity);
	
	public void activityPause(Activity activity);

	default void track(String eventId, boolean evaluation) {
		trackState(eventId, evaluation);
	}

	default void track(String eventId, String eventValue, Map<String, Object> params, boolean evaluation) {
		trackEventMap(eventId, eventValue, params, evaluation);
	}
	
}
