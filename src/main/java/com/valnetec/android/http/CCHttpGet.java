/*
 * A CCHttpRequest wrapping a GetRequest for the url, with default timeouts.
 */
package com.valnetec.android.http;

import com.valnetec.http.GetRequest;

public class CCHttpGet extends CCHttpRequest {

	public CCHttpGet(String url) {
		super(new GetRequest(url));
	}
}
