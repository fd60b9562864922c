package com.valnetec.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * Every tracking call first checks AnalyseConfig and dispatches an EventTask only while analytics
 * is enabled for the app.
 */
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
    public void trackState(String id, boolean success) {
		if(isAnalyseEnabled()) {
			EventDispatcher.dispatch(new EventTask(id, success));
		}
    }

	@Override
    public void trackEventFlag(String id, String channel, boolean success) {
		if(isAnalyseEnabled()) {
			EventDispatcher.dispatch(new EventTask(id, channel, success));
		}
    }

	@Override
	public void trackEventMap(String id, String channel, Map<String, Object> params, boolean success) {
		if(isAnalyseEnabled()) {
		    EventDispatcher.dispatch(new EventTask(id, channel, params, success));
		}
	}

	/**
	 * keepInCache marks begin-type events, and the matching end event arrives through endEvent.
	 */
	@Override
	public void beginEvent(String id, boolean success) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(id, success);
	        task.keepInCache = true;
	    	EventDispatcher.dispatch(task);
		}
	}

    @Override
	public void beginEvent(String id, String channel, boolean success) {
		if(isAnalyseEnabled()) {
	    	EventTask task = new EventTask(id, channel, success);
	        task.keepInCache = true;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void beginEvent(String id, String channel, Map<String, Object> params, boolean success) {
		if(isAnalyseEnabled()) {
	    	EventTask task = new EventTask(id, channel, params, success);
	        task.keepInCache = true;
	    	EventDispatcher.dispatch(task);
		}
	}

	/**
	 * The task carries isFinish true and success false, whatever the caller's outcome.
	 */
	@Override
	public void endEvent(String eventId) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(eventId, false);
	        task.isFinish = true;
	    	EventDispatcher.dispatch(task);
		}
	}

	/**
	 * The duration is copied into the task unchanged, in milliseconds.
	 */
	@Override
	public void trackDuration(String id, long millisecond, boolean success) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(id, success);
	        task.duration = millisecond;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void trackEventValue(String eventId, String channel, long millisecond, boolean success) {
		if(isAnalyseEnabled()) {
			EventTask task = new EventTask(eventId, channel, success);
	        task.duration = millisecond;
	    	EventDispatcher.dispatch(task);
		}
	}

	@Override
	public void trackEventWithParams(String eventId, String channel, Map<String, Object> params, long millisecond, boolean success) {
		if(isAnalyseEnabled()) {
	    	EventTask task = new EventTask(eventId, channel, params, success);
	        task.duration = millisecond;
	    	EventDispatcher.dispatch(task);
		}
	}

	// 统计未被禁用时返回true
	private boolean isAnalyseEnabled() {
		boolean disabled = AnalyseConfig.isAppDisabled();
		if(disabled) {
			Logger.debug("App analyse disabled");
		}
		return !disabled;
	}

}
