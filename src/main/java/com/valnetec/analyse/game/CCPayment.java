/*
 * Reports the charge flow as three tracked events, "payRequest", "paySucc" and "payFailed", and
 * each of them carries the order id under the same "orderId" key.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseHub;

import java.util.HashMap;
import java.util.Map;

public class CCPayment {

	public final static String SMS = "sms";
	public final static String SMS_CARD = "smscard";
	public final static String CREDIT_CARD = "creditcard";
	public final static String CARD = "card";
	public final static String YinLian = "yinlian";
	public final static String TaoBao = "taobao";
	
	/**
	 * The map renames some arguments: itemId goes under "iapId", currency under "type" and payType
	 * under "payChannel". The two amounts are boxed and stored as Double values.
	 */
	public static void onChargeRequest(String orderId, String itemId,
			double cAmount, String currency, double vcAmount, String payType) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("orderId", orderId);
		eventMap.put("iapId", itemId);
		eventMap.put("cAmount", cAmount);
		eventMap.put("type", currency);
		eventMap.put("vcAmount", vcAmount);
		eventMap.put("payChannel", payType);
		AnalyseHub.getAnalyse().track("payRequest", "", eventMap, true);
	}

	public static void onChargeSuccess(String orderId) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("orderId", orderId);
		AnalyseHub.getAnalyse().track("paySucc", "", eventMap, true);
	}

	public static void onChargeFailed(String orderId, String reason) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("orderId", orderId);
		eventMap.put("reason", reason);
		AnalyseHub.getAnalyse().track("payFailed", "", eventMap, true);
	}
}
