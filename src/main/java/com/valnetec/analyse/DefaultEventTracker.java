/*
 * Turns each tracking call into an EventTask and passes it to EventDispatcher.dispatch, but only
 * while AnalyseConfig does not report the app as disabled. When the app is disabled, the call is
 * dropped and only a debug line is logged. Tasks differ by which constructor fills id, label and
 * params, and by one field set before dispatch: keepInCache for begin events, isFinish for
 * endEvent, and duration for the duration and value methods. The activity lifecycle callbacks only
 * log.
 */
package com.valnetec.analyse;

import android.app.Activity;

import java.util.Map;

public class DefaultEventTracker implements AnalyseTracker {

	@Override
	public void activityResume(Activity activity) {
		Logger.debug("Activity onResume");
	}

	@Override
	public void activityPause(Activity activity) {
		Logger.debug("Activity onPause");
	}

	@Override
    public void trackState(String id, boolean highPriority) {
		if(isAnalyseEnabled()) {
			// A plain state event carries only the id and priority, with no label, params or
			// duration.
			EventDispatcher.dispatch(new EventTask(id, highPriority));
		}
    }

	@Override
    public void trackEventFlag(String id, String label, boolean highPriority) {
		if(isAnalyseEnabled()) {
			EventDispatcher.dispatch(new EventTask(id, label, highPriority));
		}
    }

	@Override
	public void trackEventMap(String id, String label, Map<String, Object> params, boolean highPriority) {
		if(isAnalyseEnabled()) {
		    EventDispatcher.dispatch(new EventTask(id, label, params, highPriority));
		}
	}

	/**
	 * keepInCache marks begin-type events, and the matching end event arrives through endEvent.
	 */
	@Override
	public void beginEvent(String id, boolean highPriority) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(id, highPriority);
	        task.keepInCache = true;
	    	EventDispatcher.dispatch(task);
		}
	}

    @Override
	public void beginEvent(String id, String label, boolean highPriority) {
		if(isAnalyseEnabled()) {
	    	EventTask task = new EventTask(id, label, highPriority);
	        task.keepInCache = true;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void beginEvent(String id, String label, Map<String, Object> params, boolean highPriority) {
		if(isAnalyseEnabled()) {
	    	EventTask task = new EventTask(id, label, params, highPriority);
	        task.keepInCache = true;
	    	EventDispatcher.dispatch(task);
		}
	}

	/**
	 * The task carries isFinish true and highPriority false.
	 */
	@Override
	public void endEvent(String eventId) {
		if(isAnalyseEnabled()) {
			// Only the id is carried; the label and params given to the matching beginEvent are
			// not repeated here.
			EventTask task = new EventTask(eventId, false);
	        task.isFinish = true;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void trackDuration(String id, long millisecond, boolean highPriority) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(id, highPriority);
	        // The caller's millisecond value becomes the task's duration; the task is marked
	        // neither as begin nor as finish.
	        task.duration = millisecond;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void trackEventValue(String eventId, String label, long millisecond, boolean highPriority) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(eventId, label, highPriority);
	        task.duration = millisecond;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void trackEventWithParams(String eventId, String label, Map<String, Object> params, long millisecond, boolean highPriority) {
		if(isAnalyseEnabled()) {
	    	EventTask task = new EventTask(eventId, label, params, highPriority);
	        task.duration = millisecond;
	    	EventDispatcher.dispatch(task);
		}
	}

	// 统计未被禁用时返回true
	private boolean isAnalyseEnabled() {
		// The config is read on every tracking call, so a change takes effect on the next call
		// without rebuilding the tracker.
		boolean disabled = AnalyseConfig.isAppDisabled();
		if(disabled) {
			Logger.debug("App analyse disabled");
		}
		// Each public tracking method returns quietly when this is false, so a disabled app
		// produces no tasks and no error.
		return !disabled;
	}

}
