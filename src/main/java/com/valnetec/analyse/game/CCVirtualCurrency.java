/*
 * Tracks a "reward" event carrying the virtual currency amount, the reason and the currency name,
 * which is stored under the "type" key.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseHub;

import java.util.HashMap;
import java.util.Map;

public class CCVirtualCurrency {
	public static void onReward(double vcAmount, String reason, String virtualCurrencyName) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("vcAmount", vcAmount);
		eventMap.put("reason", reason);
		eventMap.put("type", virtualCurrencyName);
		AnalyseHub.getAnalyse().track("reward", "", eventMap, true);
	}

}
