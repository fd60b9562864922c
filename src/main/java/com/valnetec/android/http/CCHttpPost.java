package com.valnetec.android.http;

import com.valnetec.http.PostRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * POST of a form body (name=value&...); the entity carries the form content type.
 */
public class CCHttpPost extends CCHttpRequest {

	public CCHttpPost(String url, byte[] body) {
		super(new PostRequest(url, body));
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = super.getHttpEntity();
		// Only an AbstractHttpEntity gets the form type; other or null entities are returned
		// unchanged.
		if (entity instanceof AbstractHttpEntity) {
			((AbstractHttpEntity) entity).setContentType("application/x-www-form-urlencoded");
		}
		return entity;
	}
}
