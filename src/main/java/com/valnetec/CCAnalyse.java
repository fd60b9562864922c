/*
 * Static entry points for analytics that forward each call to AnalyseHub. The init variants set up
 * the hub with an activity or context, plus an optional app key and channel, and isInit reports
 * whether that has happened. onResume and onPause pass lifecycle calls on. The event methods hand
 * event ids, parameter maps, durations and priority flags to the tracker returned by
 * getSandboxAnalyse.
 */
package com.valnetec;

import android.app.Activity;
import android.content.Context;

import com.valnetec.analyse.AnalyseHub;
import com.valnetec.analyse.Logger;
import com.valnetec.analyse.game.CCAccount;

import java.util.Map;

/**
 * 统计
 */
public class CCAnalyse {

	public static void setDebugMode(boolean logEnable) {
		// Only switches the analytics Logger's debug output; the value is passed straight through.
		Logger.setDebugEnabled(logEnable);
	}

	public static void init(Activity context) {
		AnalyseHub.init(context);
	}

    public static boolean isInit() {
        return AnalyseHub.isInitialized();
    }

	public static void init(Activity context, String appKey, String channel) {
		AnalyseHub.init(context, appKey, channel);
	}

	/**
	 * Same as the keyed init, but it accepts any Context, so it can be called where no Activity is
	 * at hand.
	 */
	public static void initContext(Context context, String appKey, String channel) {
		AnalyseHub.init(context, appKey, channel);
	}

	/**
	 * Sets the account that later events carry.
	 */
	public static void setUid(String uid) {
		AnalyseHub.setAccount(CCAccount.createAccount(uid));
	}

	public static void onPause(Activity context) {
		AnalyseHub.onPause(context);
	}

	public static void onResume(Activity context) {
		AnalyseHub.onResume(context);
	}

	public static void onEvent(String eventId, boolean highPriority) {
		AnalyseHub.getSandboxAnalyse().trackState(eventId, highPriority);
	}

	public static void onEvent(String eventId, Map<String, Object> params, boolean highPriority) {
        // The label is sent as an empty string because this facade takes no label; the params map
        // is passed on as given.
        AnalyseHub.getSandboxAnalyse().trackEventMap(eventId, "", params, highPriority);
    }

	public static void onEventBegin(String eventId, boolean highPriority) {
		AnalyseHub.getSandboxAnalyse().beginEvent(eventId, highPriority);
	}

	public static void onEventBegin(String eventId, Map<String, Object> params, boolean highPriority) {
		AnalyseHub.getSandboxAnalyse().beginEvent(eventId, "", params, highPriority);
	}

	/**
	 * Forwards to endEvent, which dispatches a task with isFinish set and highPriority false.
	 */
	public static void onEventEnd(String eventId) {
		AnalyseHub.getSandboxAnalyse().endEvent(eventId);
	}

	public static void onEventDuration(String eventId, long millis, boolean highPriority) {
		// The caller supplies the elapsed time in milliseconds; it is passed on, not measured
		// here.
		AnalyseHub.getSandboxAnalyse().trackDuration(eventId, millis, highPriority);
	}

	public static void onEventDuration(String eventId, Map<String, Object> params, long millis, boolean highPriority) {
	    // Like onEventDuration without params, but the map and an empty label go along with the
	    // duration.
	    AnalyseHub.getSandboxAnalyse().trackEventWithParams(eventId, "", params, millis, highPriority);
	}
}
