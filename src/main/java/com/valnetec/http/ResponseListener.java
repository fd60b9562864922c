/*
 * Receives a request's outcome as either a failure or the response text, each with its
 * RequestEntry.
 */
package com.valnetec.http;

/**
 * 返回监听
 *
 */
public interface ResponseListener {

	public void onFailure(RequestEntry request);
	
	public void onResponseData(RequestEntry request, String responseString);
	
}
