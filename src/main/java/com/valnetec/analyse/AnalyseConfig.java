/*
 * Static accessors for the analytics settings, read from the "analyse" section of the shared
 * settings object, with a built-in default for each key. init must run before any getter, because
 * every getter dereferences config, which stays null until then. refresh reloads the backing
 * settings.
 */
package com.valnetec.analyse;

public class AnalyseConfig {
	private static final String SECTION = "analyse";

	private static final String KEY_SIZE = "size";
	private static final String KEY_URL = "url";
	private static final String KEY_DISCARD = "discard";
	private static final String KEY_INTERVAL = "interval";
	private static final String KEY_RETRY = "retry";
	private static final String KEY_DISABLE = "disable";
	private static final String KEY_WIFI = "wifi";
	private static final String KEY_DISABLE_APP = "disableapp";

	/**
	 * Set by init and shared by every getter.
	 */
	private static Settings2 config = null;

	public static void init(String appId) {
		SettingManager.init(appId);
		config = SettingManager.getInstance();
	}

	public static int getCacheSize() {
		return config.getInt(SECTION, KEY_SIZE, 10240);
	}

	public static String getUrl() {
		return config.getString(SECTION, KEY_URL, "http://stats.example/as");
	}

	public static int getDiscardTime() {
		// The default is seven days in seconds: 7 * 24 * 3600 = 604800.
		return config.getInt(SECTION, KEY_DISCARD, 7 * 24 * 3600);
	}

	public static int getInterval() {
		return config.getInt(SECTION, KEY_INTERVAL, 5 * 60);
	}

	public static int getRetryInterval() {
		// The value is in seconds. UploadManager and FileUploadCallback multiply it by 1000 for
		// the scheduler, so the default 300 becomes 300000 ms.
		return config.getInt(SECTION, KEY_RETRY, 5 * 60);
	}

	public static boolean isDisabled() {
		return config.getBoolean(SECTION, KEY_DISABLE, false);
	}

	public static boolean isWifiOnly() {
		return config.getBoolean(SECTION, KEY_WIFI, false);
	}

	public static boolean isAppDisabled() {
		return config.getBoolean(SECTION, KEY_DISABLE_APP, false);
	}

	public static void refresh() {
		config.refresh();
	}
}
