/*
 * Holds one player's account fields and builds their JSONObject in getAccountInfo, rebuilding it
 * only after a setter has changed something. accountLogin and accountLogout set or clear the
 * AnalyseHub account and track a "login" or "logout" event around that change.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseHub;
import com.valnetec.analyse.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CCAccount {

	public static final String ACCOUNT_TYPE_ANONYMOUS = "ANONYMOUS";
	public static final String ACCOUNT_TYPE_REGISTED = "REGISTERED";
	public static final String ACCOUNT_TYPE_SINA_WEIBO = "SINA_WEIBO";
	public static final String ACCOUNT_TYPE_TENCENT_WEIBO = "TENCENT_WEIBO";
	public static final String ACCOUNT_TYPE_QQ = "TypeQQ";
	public static final String ACCOUNT_TYPE_TYPE1 = "TypeTYPE1";
	public static final String ACCOUNT_TYPE_TYPE2 = "TypeTYPE2";
	public static final String ACCOUNT_TYPE_TYPE3 = "TypeTYPE3";
	public static final String ACCOUNT_TYPE_TYPE4 = "TypeTYPE4";
	public static final String ACCOUNT_TYPE_TYPE5 = "TypeTYPE5";

	public static CCAccount createAccount(String id) {
		return new CCAccount(id);
	}

	/**
	 * A null account is ignored: no account is set and no event is tracked.
	 */
	public static void accountLogin(CCAccount account) {
		if (account != null) {
			AnalyseHub.setAccount(account);
			AnalyseHub.getAnalyse().track("login", true);
		}
	}

	public static void accountLogout() {
		if (AnalyseHub.getAccount() != null) {
			// Tracked before the account is cleared, so the hub still holds this account during
			// the track call.
			AnalyseHub.getAnalyse().track("logout", true);
			AnalyseHub.setAccount(null);
		}
	}

	protected CCAccount(String account) {
		mAccount = account;
	}

	private String mAccount = "";
	private String mName = "";
	private String mGameServer = "";
	private int mLevel = 0;
	private String mType = "";
	/**
	 * Starts true so the first getAccountInfo call builds the object; every setter sets it again.
	 */
	private boolean mDirty = true;
	private JSONObject mAccountInfo = null;

	public synchronized void setName(String name) {
		mName = name;
		mDirty = true;
	}

	public synchronized void setGameServer(String server) {
		mGameServer = server;
		mDirty = true;
	}

	public synchronized void setLevel(int level) {
		mLevel = level;
		mDirty = true;
	}

	public synchronized void setAccountType(String type) {
		mType = type;
		mDirty = true;
	}

	/**
	 * Synchronized with the setters and cached until one of them runs. Text fields are URL-encoded
	 * as UTF-8, so a name "a b" becomes "a+b", and the level is stored as a string, so 12 becomes
	 * "12".
	 */
	public synchronized JSONObject getAccountInfo() {
		if (mDirty) {
			// Cleared before the puts, so if one of them throws, the partly filled object stays
			// cached and is returned until a setter marks it dirty again.
			mDirty = false;
			mAccountInfo = new JSONObject();

			try {
				mAccountInfo.put("28",
						URLEncoder.encode(mAccount, "UTF-8"));
				mAccountInfo.put("29", mType);
				mAccountInfo.put("30",
						URLEncoder.encode(mName, "UTF-8"));
				mAccountInfo.put("31",
						String.valueOf(mLevel));
				mAccountInfo.put("34",
						URLEncoder.encode(mGameServer, "UTF-8"));

			} catch (JSONException e) {
				Logger.debug("failed to put account info " + e.getMessage());

			} catch (UnsupportedEncodingException e) {
				Logger.debug("failed to put account info 2 " + e.getMessage());
			}
		}
		return mAccountInfo;
	}
}
