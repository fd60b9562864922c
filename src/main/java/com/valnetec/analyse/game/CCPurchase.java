/*
 * Tracks item events: onPurchase sends "purchase" with the item, count and price in virtual
 * currency, and onUse sends "use" with the item and count, each as a fresh map given to track.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseHub;

import java.util.HashMap;
import java.util.Map;

public class CCPurchase {

	public static void onPurchase(String item, int number, double priceInVC) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("item", item);
		eventMap.put("number", number);
		eventMap.put("priceInVC", priceInVC);
		AnalyseHub.getAnalyse().track("purchase", "", eventMap, true);
	}

	public static void onUse(String item, int number) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("item", item);
		eventMap.put("number", number);
		AnalyseHub.getAnalyse().track("use", "", eventMap, true);
	}

}
