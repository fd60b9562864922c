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
        EventTask task = new EventTask(PREFIX + "active", false);
        task.isFinish = true;
        task.priority = 1;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackState(String key, boolean keepInCache) {
        EventTask task = new EventTask(PREFIX + key, keepInCache);
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventFlag(String key, String event, boolean keepInCache) {
        EventTask task = new EventTask(PREFIX + key, event, keepInCache);
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventMap(String key, String event, Map<String, Object> attr, boolean keepInCache) {
        EventTask task = new EventTask(PREFIX + key, event, attr, keepInCache);
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackDuration(String key, long lasting, boolean keepInCache) {
        EventTask task = new EventTask(PREFIX + key, keepInCache);
        task.duration = lasting;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventValue(String key, String event, long value, boolean keepInCache) {
        EventTask task = new EventTask(PREFIX + key, event, keepInCache);
        task.duration = value;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void trackEventWithParams(String key, String event, Map<String, Object> attr, long lasting, boolean keepInCache) {
        EventTask task = new EventTask(PREFIX + key, event, attr, keepInCache);
        task.duration = lasting;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void beginEvent(String key, boolean flag) {
        EventTask task = new EventTask(PREFIX + key, flag);
        task.keepInCache = true;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void beginEvent(String key, String event, boolean flag) {
        EventTask task = new EventTask(PREFIX + key, event, flag);
        task.keepInCache = true;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void beginEvent(String key, String event, Map<String, Object> attr, boolean flag) {
        EventTask task = new EventTask(PREFIX + key, event, attr, flag);
        task.keepInCache = true;
        EventDispatcher.dispatch(task);
    }

    @Override
    public void endEvent(String key) {
        EventTask task = new EventTask(PREFIX + key, false);
        task.isFinish = true;
        EventDispatcher.dispatch(task);
    }
}
