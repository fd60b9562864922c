package com.valnetec.http;

import org.apache.http.HttpEntity;

/**
 * http基础请求
 * 
 *
 */
public abstract class BaseRequest {

	/**
	 * get请求
	 */
	public static final int GET = 1;
	/**
	 * post请求
	 */
	public static final int POST = 2;
	
	/**
	 * The id is assigned once, when the object is constructed, and identifies this request in the
	 * result Bundle.
	 */
	private int id = RequestIdGenerator.nextId();
	
	/**
	 * 请求的id
	 * @return
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * 获取url
	 * @return
	 */
	public abstract String getUrl();
	
	/**
	 * 请求的类型
	 * @return
	 */
	public abstract int getMethodType(); 
	
	/**
	 * 请求body
	 * @return
	 */
	public abstract HttpEntity getEntity();
	
}
