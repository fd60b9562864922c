package com.valnetec.android.http;

import com.valnetec.http.BaseRequest;
import com.valnetec.http.RequestEntry;

import org.apache.http.HttpEntity;

/**
 * A request for CCNetworkTask: the analytics http request it carries (id, url, method 1 GET or
 * 2 POST, body), the number of sends and the timeouts.
 */
public class CCHttpRequest extends RequestEntry {

	/**
	 * Defaults come from CCNetworkTask and this class never changes them, so every request uses
	 * those timeouts.
	 */
	private int mConnecttionTomeOut = CCNetworkTask.CONNECTTION_TIMEOUT;
	private int mSocketTimeOut = CCNetworkTask.SOCKET_TIMEOUT;

	public CCHttpRequest(BaseRequest request) {
		// 3 is the count passed to RequestEntry.
		super(request, 3);
	}

	public int getmId() {
		return getRequest().getId();
	}

	public int getRetryCount() {
		return getRetries();
	}

	public int getConnecttionTomeOut() {
		return mConnecttionTomeOut;
	}

	public int getSocketTimeOut() {
		return mSocketTimeOut;
	}

	public int getmMethod() {
		return getRequest().getMethodType();
	}

	public String getmUrl() {
		return getRequest().getUrl();
	}

	public HttpEntity getHttpEntity() {
		return getRequest().getEntity();
	}
}
