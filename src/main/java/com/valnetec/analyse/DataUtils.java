/*
 * Holds two helpers: turning a parameter map into a JSON object with URL-encoded keys and string
 * values, and hashing a string to a lowercase hex MD5 digest. mapToJson logs and skips any entry
 * whose encoding or put fails, so the result can hold fewer entries than the map.
 */
package com.valnetec.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class DataUtils {

	/**
	 * Non-string values are stored unencoded. For example, {"a b": "x y", "n": 3} yields
	 * {"a+b":"x+y","n":3}, because URLEncoder turns spaces into plus signs.
	 */
	public static synchronized JSONObject mapToJson(Map<String, Object> params) {
		JSONObject result = new JSONObject();
		Iterator<?> it = params.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, Object> entry = (Entry<String, Object>) it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			try {
				if (value instanceof String) {
					result.put(URLEncoder.encode(key, "UTF-8"),
							URLEncoder.encode((String) value, "UTF-8"));
				} else {
					result.put(URLEncoder.encode(key, "UTF-8"), value);
				}
			} catch (Exception e) {
				Logger.error("mapToJsonObj error, " + e.getMessage());
			}
		}

		return result;
	}

	public static String md5(String inputStr)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5"); // 确定计算方法
		} catch (Exception e) {
			Logger.debug("md5 exception " + e.getMessage());
			// Returns an empty string instead of throwing when the algorithm is unavailable.
			return "";
		}
		// Each char is cut to its low 8 bits, so only Latin-1 text is hashed as its real bytes;
		// other characters lose their high byte.
		char[] cs = inputStr.toCharArray();
		byte[] bs = new byte[cs.length];
		for (int i = 0; i < cs.length; i++) {
			bs[i] = (byte) cs[i];
		}
		byte[] output = md5.digest(bs);
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < output.length; i++) {
			int value = output[i] & 0xff;
			// Pads values below 16 so every byte gives two hex digits. For example, 0x0a becomes
			// "0a", and the 16-byte digest becomes 32 characters.
			if (value < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(value));
		}
		return hexString.toString();
	}

}
