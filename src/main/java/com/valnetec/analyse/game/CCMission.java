/*
 * Sends mission progress events to the analytics hub: each method puts the mission id, plus the
 * cause for a failure, into a fresh map and passes it to track under "mission", "missionSucc" or
 * "missionFailed".
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseHub;

import java.util.HashMap;
import java.util.Map;

public class CCMission {

	public static void onMissionBegin(String missionId) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("missionId", missionId);
		AnalyseHub.getAnalyse().track("mission", "", eventMap, true);
	}

	public static void onMissionCompleted(String missionId) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("missionId", missionId);
		AnalyseHub.getAnalyse().track("missionSucc", "", eventMap, true);
	}

	public static void onMissionFailed(String missionId, String cause) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("missionId", missionId);
		eventMap.put("cause", cause);
		AnalyseHub.getAnalyse().track("missionFailed", "", eventMap, true);
	}

}
