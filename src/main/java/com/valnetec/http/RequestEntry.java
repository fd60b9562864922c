/*
 * Pairs a request with a retry count, both replaceable through setters. ResponseListener callbacks
 * receive this pair.
 */
package com.valnetec.http;

/**
 * 请求实体
 * 
 *
 */
public class RequestEntry {

	protected BaseRequest request;
	protected int retries;
	
	public RequestEntry(BaseRequest request, int retries) {
		this.request = request;
		this.retries = retries;
	}
	
	public BaseRequest getRequest() {
		return request;
	}
	
	public void setRequest(BaseRequest request) {
		this.request = request;
	}
	
	public int getRetries() {
		return retries;
	}
	
	public void setRetries(int retries) {
		this.retries = retries;
	}
	
}
