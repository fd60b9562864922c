/*
 * Turns each tracking call into an EventTask whose key is prefixed with "cc_" and hands it to
 * EventDispatcher. Begin calls mark their tasks keepInCache, while endEvent and activityPause mark
 * them isFinish. Duration and value calls store their number in task.duration. Activity resume and
 * pause bracket a single "cc_active" event: resume opens it with high priority and pause closes
 * it.
 */
package com.valnetec.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * 事件统计接口
 *
 */
public class AnalyseTracker2 implements AnalyseTracker {
    private final static String PREFIX = "cc_";

    @Override
    public void activityResume(Activity activity) {
        Logger.debug("Activity onResume");
        beginEvent("active", true);
    }

    @Override
    public void activityPause(Activity activity) {
        Logger.debug("Activity onPause");
        // Closes the event opened by activityResume. It matches endEvent("active") but also sets
        // priority to 1.
        EventTask task = new EventTask(PREFIX + "active", false);
        task.isFinish = true;
        task.priority = 1;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackState(String key, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, highPriority);
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventFlag(String key, String label, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, label, highPriority);
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventMap(String key, String label, Map<String, Object> attr, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, label, attr, highPriority);
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackDuration(String key, long lasting, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, highPriority);
        // For example, trackDuration("load", 1200, false) dispatches "cc_load" with duration 1200.
        task.duration = lasting;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventValue(String key, String label, long value, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, label, highPriority);
        // The numeric value reuses the duration field; no separate value field is set.
        task.duration = value;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventWithParams(String key, String label, Map<String, Object> attr, long lasting, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, label, attr, highPriority);
        task.duration = lasting;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void beginEvent(String key, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, highPriority);
        // An opening task: the matching endEvent sends the same prefixed key with isFinish set.
        task.keepInCache = true;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void beginEvent(String key, String label, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, label, highPriority);
        task.keepInCache = true;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void beginEvent(String key, String label, Map<String, Object> attr, boolean highPriority) {
        EventTask task = new EventTask(PREFIX + key, label, attr, highPriority);
        task.keepInCache = true;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void endEvent(String key) {
        // Only the key identifies the event being ended. The label and attributes given to
        // beginEvent are not repeated, and priority is false.
        EventTask task = new EventTask(PREFIX + key, false);
        task.isFinish = true;
        EventDispatcher.dispatch(task);
    }
}
