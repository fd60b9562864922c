/*
 * Build constants. storageHigh and storageLow name the EventCache stores for high- and
 * low-priority events.
 */
package com.valnetec.analyse;

public class SdkConfig {
	public static final boolean reportEnabled = true;
	public static final boolean testMode = false;
	public static final boolean debugMode = false;

	public static final String version = "0.1.7";

	public static final String storageHigh = "h";
	public static final String storageLow = "l";
}
