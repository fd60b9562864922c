/*
 * Builds a GET request whose parameters are appended to the URL as a query string each time getUrl
 * is called. getEntity always returns null.
 */
package com.valnetec.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 请求get
 * 
 *
 */
public class GetRequest extends BaseRequest {
	
	private String url = null;
	
	private Map<String, Object> params = null;

	public GetRequest(String url) {
		this.url = url;
	}
	
	@Override
	public String getUrl() {
		String urlString = url;
		if(params != null && params.size() != 0) {
			urlString = urlString + "?";
			for(String key : params.keySet()) {
				try {
					urlString = urlString + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return urlString;
	}

	@Override
	public int getMethodType() {
		return GET;
	}
	
	@Override
	public HttpEntity getEntity() {
		return null;
	}
	
	public void setParams(Map<String, Object> p) {
		params = p;
	}
	
	/**
	 * 
	 * @param name
	 * @param v
	 */
	public void addParam(String name, Object v) {
		if(params == null) {
			// The map is created lazily, so addParam works even after setParams(null). HashMap
			// keeps no insertion order for the query.
			params = new HashMap<String, Object>();;
		} 
		try {
			params.put(name, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
