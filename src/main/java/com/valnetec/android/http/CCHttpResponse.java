package com.valnetec.android.http;

import java.nio.charset.Charset;

/**
 * The result of one request: success (status 200 or 212), the status and the body.
 */
public class CCHttpResponse {

	private boolean mSuccess;
	private int mStatusCode;
	private byte[] mData;

	public CCHttpResponse(boolean success, int statusCode, byte[] data) {
		mSuccess = success;
		mStatusCode = statusCode;
		mData = data;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Decodes the body as UTF-8 on every call; data must not be null.
	 */
	public String getDataStr() {
		return new String(mData, Charset.forName("UTF-8"));
	}
}
