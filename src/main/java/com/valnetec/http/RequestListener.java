/*
 * Callback for issuing a request, with or without a ResponseListener to receive its outcome.
 */
package com.valnetec.http;

/**
 * 请求监听
 *
 */
public interface RequestListener {
	
	public void onRequest(BaseRequest request);
	
	public void onRequestWithListener(BaseRequest request, ResponseListener listener);
	
}
