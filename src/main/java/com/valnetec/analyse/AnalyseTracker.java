/*
 * Declares the tracking calls an analytics implementation provides: one-shot events with a label,
 * a parameter map, a value or a duration, events opened with beginEvent and keyed by id, and
 * activity lifecycle hooks. The two track defaults forward to trackState and trackEventMap, so
 * implementers get them without overriding.
 */
package com.valnetec.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * Tracking entry points. The highPriority flag is passed through on every call. activityResume and
 * activityPause are expected in pairs for each activity.
 */
public interface AnalyseTracker {

	public void endEvent(String eventId);
	
	public void trackDuration(String eventId, long duration, boolean highPriority);
	
	public void trackEventWithParams(String eventId, String label, Map<String, Object> params, long duration, boolean highPriority);
	
	public void trackEventMap(String eventId, String label, Map<String, Object> params, boolean highPriority);
	
	public void trackEventFlag(String eventId, String label, boolean highPriority);
	
	public void trackState(String eventId, boolean highPriority);
	
	public void beginEvent(String eventId, String label, Map<String, Object> params, boolean highPriority);
	
	public void beginEvent(String eventId, String label, boolean highPriority);
	
	public void trackEventValue(String eventId, String label, long duration, boolean highPriority);
	
	public void beginEvent(String eventId, boolean highPriority);
	
	public void activityResume(Activity activity);
	
	public void activityPause(Activity activity);

	/**
	 * The overloads resolve by argument list: this two-argument form routes to trackState.
	 */
	default void track(String eventId, boolean highPriority) {
		trackState(eventId, highPriority);
	}

	/**
	 * This four-argument form routes to trackEventMap with the same label and map.
	 */
	default void track(String eventId, String label, Map<String, Object> params, boolean highPriority) {
		trackEventMap(eventId, label, params, highPriority);
	}
	
}
