/*
 * Turns a login or certification outcome into a JSON string and delivers it to the game's
 * registered callback. Each method first asks the current SDK screen to finish; the needDelay
 * login variant can skip this step. It then posts the work to a handler held by CCSystem, so the
 * callback runs on that handler's thread rather than the caller's. The payload carries the state
 * code, plus the user's fields on success or an error description on failure. After delivery the
 * stored callback is cleared unless the state was the invalid-call code.
 */
package com.valnetec.sdk.util;

import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdkmodel.util.CCResultUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CCResult {

	/**
	 * Callers must pass exactly these strings as resultState, because the methods compare them
	 * with equals.
	 */
	public final static String RESULT_SUCCESS = "0";
	public final static String RESULT_INVALID_CALL = "-2";
	public final static String RESULT_USER_CANCEL = "-1";
	public final static String RESULT_FAIL = "-3";

	/**
	 * 登陆回调
	 * 
	 * @param resultState
	 *            调用结果， 0成功，-1用户取消，-2调用无效，-3调用失败
	 * @param user
	 *            登录用户对象
	 */
	public static void loginCallBack(final String resultState, final CCUser user, final int error) {
		// The screen is asked to finish on the calling thread, before the callback is queued.
		if (CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}
		CCSystem.getInstance().getCallerHandler().post(new Runnable() {
			@Override
			public void run() {
				CCLog.d("login start callback on thread: " + Thread.currentThread().getName());

				// The callback is read when the runnable runs, not when it is posted, so it picks
				// up whatever is registered at that moment.
				CCCallback callback = CCSystem.getInstance().getCallback();

				JSONObject result = new JSONObject();
				try {
					result.put("state", resultState);
					// Example: state "0" with a non-null user gives keys state, un, coco, tkn,
					// cert, adult, mal and fb. State "0" with a null user gives only state.
					if (resultState.equals(CCResult.RESULT_SUCCESS) && user != null) {
						result.put("un", user.getUn());
						result.put("coco", user.getCoco());
						result.put("tkn", user.getTkn());
						result.put("cert", user.getCert());
						result.put("adult", user.getAdult());
						result.put("mal", user.isBindedEmail());
						result.put("fb", user.isBindedFacebook());
					} else if (resultState.equals(CCResult.RESULT_FAIL)) {
						result.put("info", CCResultUtil.getErrorDescription(error));
					}
				} catch (JSONException e) {
					// If a put fails, the keys already added are still sent.
					e.printStackTrace();
				}
				CCLog.i("CocoSDK callback: state = " + resultState);
				if(callback != null) {
				    callback.onLoginCallback(result.toString());
				} else {
					CCLog.i("CocoSDK callback: callback object is NULL!!!");
				}
				// Clearing is skipped only for -2, which leaves the callback in place for a later
				// result. Every other state unregisters it after one delivery.
				if (!resultState.equals(CCResult.RESULT_INVALID_CALL)) {
					CCSystem.getInstance().setCallback(null);
				}
			}
		});
	}

	/**
	 * 登陆回调，needDelay为true时不关闭当前界面
	 * 
	 * @param resultState
	 *            调用结果， 0成功，-1用户取消，-2调用无效，-3调用失败
	 * @param user
	 *            登录用户对象
	 */
	public static void loginCallBack(final String resultState, final CCUser user, boolean needDelay, final int error) {
		// Apart from this guard, the body matches the three-argument loginCallBack.
		if (!needDelay && CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}
		CCSystem.getInstance().getCallerHandler().post(new Runnable() {
			@Override
			public void run() {
				CCLog.d("login start callback on thread: " + Thread.currentThread().getName());

				CCCallback callback = CCSystem.getInstance().getCallback();

				JSONObject result = new JSONObject();
				try {
					result.put("state", resultState);
					if (resultState.equals(CCResult.RESULT_SUCCESS) && user != null) {
						result.put("un", user.getUn());
						result.put("coco", user.getCoco());
						result.put("tkn", user.getTkn());
						result.put("cert", user.getCert());
						result.put("adult", user.getAdult());
						result.put("mal", user.isBindedEmail());
						result.put("fb", user.isBindedFacebook());
					} else if (resultState.equals(CCResult.RESULT_FAIL)) {
						result.put("info", CCResultUtil.getErrorDescription(error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CCLog.i("CocoSDK callback: state = " + resultState);
				if (callback != null) {
					callback.onLoginCallback(result.toString());
				} else {
					CCLog.i("CocoSDK callback: callback object is NULL!!!");
				}
				if (!resultState.equals(CCResult.RESULT_INVALID_CALL)) {
					CCSystem.getInstance().setCallback(null);
				}
			}
		});
	}

	/**
	 * 认证回调，同登陆回调
	 * 
	 * @param resultState
	 *            调用结果， 0成功，-1用户取消，-2调用无效，-3调用失败
	 * @param user
	 *            登录用户对象
	 */
	public static void certCallBack(final String resultState, final CCUser user, final int error) {
		if (CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}
		// Certification has its own handler and callback slot in CCSystem, separate from login,
		// and calls onCertCallback instead of onLoginCallback.
		CCSystem.getInstance().getCertCallerHandler().post(new Runnable() {
			@Override
			public void run() {
				CCCallback certCallback = CCSystem.getInstance().getCertCallback();
				CCLog.e("certCallback = " + certCallback);

				JSONObject result = new JSONObject();
				try {
					result.put("state", resultState);
					if (resultState.equals(CCResult.RESULT_SUCCESS) && user != null) {
						result.put("un", user.getUn());
						result.put("coco", user.getCoco());
						result.put("tkn", user.getTkn());
						result.put("cert", user.getCert());
						result.put("adult", user.getAdult());
						result.put("mal", user.isBindedEmail());
						result.put("fb", user.isBindedFacebook());
					} else if (resultState.equals(CCResult.RESULT_FAIL)) {
						result.put("info", CCResultUtil.getErrorDescription(error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (certCallback != null) {
					certCallback.onCertCallback(result.toString());
				} else {
					CCLog.i("CocoSDK callback: callback object is NULL!!!");
				}
				if (!resultState.equals(CCResult.RESULT_INVALID_CALL)) {
					// Only the certification slot is cleared; the login callback is left
					// untouched.
					CCSystem.getInstance().setCertCallback(null);
				}
			}
		});
	}

}
