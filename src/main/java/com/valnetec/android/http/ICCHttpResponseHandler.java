/*
 * Receives a request's CCHttpResponse, both on success and on failure.
 */
package com.valnetec.android.http;

public interface ICCHttpResponseHandler {

	void onRequestSuccess(CCHttpResponse response, String data);

	void onRequestFail(CCHttpResponse response);
}
