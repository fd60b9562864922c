/*
 * Extends GetRequest to send a POST whose body is the raw byte array wrapped in a ByteArrayEntity.
 * Parameters added through GetRequest still go into the URL.
 */
package com.valnetec.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * http post请求
 * 
 *
 */
public class PostRequest extends GetRequest {

	//post参数
	private byte[] body = null;
	
	public PostRequest(String url, byte[] body) {
		super(url);
		this.body = body;
	}
	
	@Override
	public int getMethodType() {
		return POST;
	}
	
	@Override
	public HttpEntity getEntity() {
		HttpEntity entity = null;
		// A null body gives a null entity, so the POST goes out without a body.
		if (body != null) {
			try {
				entity = new ByteArrayEntity(body);
			} catch (Exception e) {
				entity = null;
				e.printStackTrace();
			}
		}
		return entity;
	}
	
}
