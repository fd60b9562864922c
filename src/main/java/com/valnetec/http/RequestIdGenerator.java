/*
 * Hands out request ids in the range 1 to 10000 from one shared static counter.
 */
package com.valnetec.http;

/**
 * 获取请求id
 * 
 *
 */
public class RequestIdGenerator {

	private static int counter = 1;
	private static int MAX_ID = 10000;
	
	/**
	 * 获取id
	 * @return
	 */
	public static int nextId() {
		// First call: counter 2 gives 3. Counter 9999 gives 10000 and counter 10000 gives 1, so
		// ids wrap and repeat.
		return (++counter)%MAX_ID+1;
	}
	
}
