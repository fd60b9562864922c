/*
 * Holds process-wide app identity in a lazily created singleton that static getters read: context,
 * optional activity, app id, channel, version name and label. init fills it from the package
 * manager, then sets up AnalyseConfig, logs, calls DeviceInfo.getCkid, posts MessageTask(0) to
 * EventDispatcher and tracks an "init" state event. The getters return null until init has run.
 * getCommonParams builds the app block of each upload payload once and caches it.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	private static AppInfo instance = null;
	private Context context;
	private Activity activity = null;
	private String appId;
	private String channel;
	private String version;
	private String appName;

	private JSONObject commonParams = null;
	
	/**
	 * Any static accessor creates the singleton on first use.
	 */
	private static AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}
	
	public static boolean hasPermission(String permission) {
		Context context = getContext();
		if (context != null) {
			// Checks the permission for the calling pid and uid taken from Binder. Returns false
			// when no context has been supplied by init yet.
			int permissionFlag = context.getApplicationContext().checkPermission(permission,
					Binder.getCallingPid(), Binder.getCallingUid());
			return permissionFlag == PackageManager.PERMISSION_GRANTED;
		}
		return false;
	}
	
	public static Context getContext() {
		return getInstance().context;
	}

	public static Activity getActivity() {
		return getInstance().activity;
	}

	public static String getAppId() {
		return getInstance().appId;
	}

	public static String getChannel() {
		return getInstance().channel;
	}

	public static String getVersion() {
		return getInstance().version;
	}

	/**
	 * Built only on the first call and then returned as is, so later changes to appId, channel or
	 * version do not appear in it. The short numeric keys name each field in the payload.
	 */
	public static JSONObject getCommonParams() throws JSONException {
		AppInfo instance = getInstance();
		if (instance.commonParams == null) {
			instance.commonParams = new JSONObject();
			instance.commonParams.put("7", instance.appId);
			instance.commonParams.put("9", instance.channel);
			instance.commonParams.put("5", SdkConfig.version);
			instance.commonParams.put("48", instance.context.getPackageName());
			instance.commonParams.put("8", instance.version);
			try {
				// The app label is URL-encoded as UTF-8 so that non-ASCII names survive transport.
				// UTF-8 is a charset every Java platform supports.
				instance.commonParams.put("55", URLEncoder.encode(instance.appName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return instance.commonParams;
	}

	public static void init(Context context, String appId, String channel) {
		AppInfo inst = getInstance();

		inst.context = context;
		inst.appId = appId;
		inst.channel = channel;

		// If the package is not found, version and appName stay null and init continues.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			inst.version = packageInfo.versionName;
			inst.appName = packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The configuration is set up before any task is posted or any event is tracked below.
		AnalyseConfig.init(getAppId());
		Logger.info("init CCAnalyse success, version: 0.1.7, appId:" + inst.appId + ", channel: " + inst.channel);

		DeviceInfo.getCkid();
		EventDispatcher.post(new MessageTask(0));
		AnalyseHub.getAnalyse().trackState("init", true);
	}

	public static void initWithActivity(Activity activity, String appId, String channel) {
		// The activity is stored before init runs, so it is already visible when init posts its
		// first task.
		getInstance().activity = activity;
		AppInfo.init(activity, appId, channel);
	}
}
