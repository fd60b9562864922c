/*
 * Keeps cached login users, the current user and payment info as JSON text files under a base
 * directory chosen on every call: external storage if it is mounted and the joyCache folders exist
 * or can be made, otherwise the app's internal files directory. Each public method first calls
 * getAvailableMainPath, which rechecks and may create those folders, then reads or writes one
 * fixed file below it through CCFileUtil. The recent-user list lives in userCache as an object
 * whose "list" array is newest first and holds at most three users; the current user lives in
 * userCacheOne. parseUserJson turns any of these user objects into a CCCacheUser, and getInstance
 * shares one instance holding the Context from its first call.
 */
package com.valnetec.sdkmodel.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdkmodel.jni.CCJniUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件缓存管理类
 *
 */
public class CCCacheManager {

	public static String TAG = "CCCacheManager";

	/**
	 * Created by the first getInstance call; the Context passed on later calls is ignored.
	 */
	private static CCCacheManager mInstance;
	private Context context;

	/**
	 * Index 0 is the common parent; indexes 1 to 3 are the deepest folders the check methods test
	 * for.
	 */
	private static final String strPaths[] = { "/joyCache",
			"/joyCache/sdk", "/joyCache/sdk/temp",
			"/joyCache/sdk/headiconCache" };

	private CCCacheManager(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two instances.
	 */
	public static synchronized CCCacheManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new CCCacheManager(context);
		return mInstance;
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED and all three deepest folders exist
	 * afterwards; any exception while checking leaves the result false.
	 */
	private boolean checkSDCardDir() {
		boolean ok = false;
		String SDCardPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				SDCardPath = Environment.getExternalStorageDirectory()
						.toString();

				File deepestFileDirs = new File(SDCardPath
						+ strPaths[1]);
				File deepestFileDirs2 = new File(SDCardPath
						+ strPaths[2]);

				File deepestFileDirs3 = new File(SDCardPath
						+ strPaths[3]);

				// If all three deepest folders exist, their shared parents exist too, so nothing
				// has to be created.
				if (deepestFileDirs.exists() && deepestFileDirs2.exists()
						&& deepestFileDirs3.exists()) {
					ok = true;
				}
				else {
					// Creates each missing folder in order; the first mkdirs that fails returns
					// false at once and leaves any folders already made in place.
					for (int i = 0; i < strPaths.length; i++) {
						File cacheFileDir = new File(SDCardPath + strPaths[i]);
						if (!cacheFileDir.exists()) {
							boolean temp = cacheFileDir.mkdirs();
							if (!temp)
								return false;
						}
					}
					ok = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Same check as checkSDCardDir but under the internal files directory, with no mount test; an
	 * exception gives false.
	 */
	private boolean checkAppDataDir() {
		try {
			File file = context.getFilesDir();
			String dataPath = file.getAbsolutePath();

			File deepestFileDirs = new File(dataPath + strPaths[1]);

			File deepestFileDirs2 = new File(dataPath
					+ strPaths[2]);

			File deepestFileDirs3 = new File(dataPath
					+ strPaths[3]);

			if (deepestFileDirs.exists() && deepestFileDirs2.exists()
					&& deepestFileDirs3.exists()) {
				return true;
			} else {

				for (int i = 0; i < strPaths.length; i++) {
					File cacheFileDir = new File(dataPath + strPaths[i]);
					if (!cacheFileDir.exists()) {
						boolean temp = cacheFileDir.mkdirs();
						if (!temp)
							return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取可用的存储空间：
	 * 
	 * 优先级是：1.SDcard，2.手机存储空间
	 */
	public String getAvailableMainPath() {

		// Stays null when neither location can be prepared; callers that test with
		// TextUtils.isEmpty then return their default result.
		String path = null;

		if (checkSDCardDir()) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {

			if (checkAppDataDir()) {
				path = context.getFilesDir()
						.getAbsolutePath();
			}
		}
		return path;
	}


	/**
	 * 获取缓存的用户数量
	 */
	public int getCacheUserCount() {
		// Yields 0 when there is no base path, the file is empty, or a parse fails, for example
		// when "list" is absent and getJSONArray throws.
		int allCount = 0;
		String mainPath = getAvailableMainPath();
		if (TextUtils.isEmpty(mainPath)) {
			allCount = 0;
		} else {
			try {
				String all = CCFileUtil
						.readFile(mainPath + "/joyCache/sdk/userCache");
				if (!TextUtils.isEmpty(all)) {
					JSONArray list = new JSONObject(all).getJSONArray("list");
					if (list != null) {
						allCount = list.length();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allCount;
	}

	/**
	 * Prefers userCacheOne; only when that file is missing does it read joyUserCache_0_2, decode
	 * it with CCJniUtil and take the object at user[0]._data.account. Any failure along the way is
	 * caught and the method returns null.
	 */
	public CCCacheUser readLatestCacheUser() {
		CCCacheUser mCCUser = null;
		String mainPath = getAvailableMainPath();
		try {
			String all = null;
			if (new File(mainPath + "/joyCache/sdk/userCacheOne").exists()) {
				all = CCFileUtil.readFile(mainPath + "/joyCache/sdk/userCacheOne");
			} else if(new File(mainPath + "/joyCache/joyUserCache_0_2").exists()) {
					all = CCFileUtil.readFile_joy(mainPath + "/joyCache/joyUserCache_0_2");
					all = CCJniUtil.DecodeString(all, true);
					JSONObject jsData = new JSONObject(all);
					// A missing "user", "_data" or "account" level leads to a NullPointerException
					// here or below, which the outer catch turns into a null result.
					JSONObject jsUser = (JSONObject) jsData.optJSONArray("user").opt(0);
					JSONObject jsonData = jsUser.optJSONObject("_data");
					JSONObject jsonAccount = jsonData.optJSONObject("account");
					all = jsonAccount.toString();
			}
			// all is still null when neither file exists; parseUserJson may also return null if
			// the object has none of uid, coco or ph.
			if (all != null){
				JSONObject jsonUser = new JSONObject(all);
				mCCUser = parseUserJson(jsonUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCCUser;
	}

	/**
	 * 读取最近登陆的用户列表缓存
	 */
	public ArrayList<CCCacheUser> readAllCacheUser() {

		// Returns null, not an empty list, when nothing is cached or the list is empty; entries
		// that parseUserJson rejects are skipped.
		ArrayList<CCCacheUser> cacheUsers = null;
		String mainPath = getAvailableMainPath();

		if (TextUtils.isEmpty(mainPath)) {
			cacheUsers = null;
		} else {
			try {
				String all = CCFileUtil
						.readFile(mainPath + "/joyCache/sdk/userCache");
				if (!TextUtils.isEmpty(all)) {
					JSONArray list = new JSONObject(all).getJSONArray("list");
					if (list != null && list.length() > 0) {
						cacheUsers = new ArrayList<CCCacheUser>();
						for (int i = 0; i < list.length(); i++) {
							// An element that is not an object throws, and the list built so far,
							// holding the users parsed before it, is returned.
							JSONObject jsonUser = list.getJSONObject(i);
							if (jsonUser != null) {
								CCCacheUser mCCUser = parseUserJson(jsonUser);
								if (mCCUser != null)
									cacheUsers.add(mCCUser);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cacheUsers;
	}

	/**
	 * 删除一个缓存登录用户信息
	 */
	public boolean delOneCacheUser(CCCacheUser user) {
		// Removes the user from both stores: the current-user files are cleared when their uid
		// matches, and the entry is dropped from the recent list.
		boolean isSucess = false;
		if (user != null) {
			boolean isDel = false;
			try {
				String mainPath = getAvailableMainPath();
				if (TextUtils.isEmpty(mainPath)) {
					isSucess = false;
				} else {
					String all = CCFileUtil.readFile(mainPath
							+ "/joyCache/sdk/userCache");
					String allO = CCFileUtil.readFile(mainPath
							+ "/joyCache/sdk/userCacheOne");
					if (!TextUtils.isEmpty(allO)) {
						JSONObject json;
						try {
							json = new JSONObject(allO);
							// The result of deleteCacheUser does not change the return value; only
							// the list step decides it.
							if (user.getUid().equals(json.optString("uid"))) {
								deleteCacheUser();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// An empty list file means there is nothing to remove, which counts as
					// success.
					if (TextUtils.isEmpty(all)) {
						isSucess = true;
					} else {
						try {
							JSONArray listNew = new JSONArray();
							JSONObject jsonAll = new JSONObject(all);
							JSONArray list = jsonAll.getJSONArray("list");
							if (list != null && list.length() > 0) {
								// Copies every entry except the matching uid; with list [A, B, C],
								// deleting B rewrites the file as [A, C], and with no match
								// nothing is written and the result is true.
								for (int i = 0; i < list.length(); i++) {
									JSONObject jsonBody = list
											.getJSONObject(i);
									if (user.getUid().equals(
											jsonBody.optString("uid"))) {
										isDel = true;
									} else {
										listNew.put(jsonBody);
									}
								}
								if (isDel) { // 如果确实有删除哪个用户，则会将新的list写入cache中
									jsonAll.remove("list");
									jsonAll.put("list", listNew);
									isSucess = CCFileUtil.writeData(context,
											jsonAll.toString(), mainPath
													+ "/joyCache/sdk/userCache");
								} else {
									isSucess = true;
								}

							} else {
								isSucess = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * 保存缓存的用户数据
	 * 
	 * @param user
	 * @return
	 */
	public boolean saveCacheUser(JSONObject user) {
		// Puts the given user first, followed by at most two older users whose uid differs, so a
		// user saved again moves to the front instead of appearing twice. With old list [A, B, C],
		// saving D writes [D, A, B] and saving B writes [B, A, C].
		boolean isSucess = false;
		if (user != null) {
			try {
				String mainPath = getAvailableMainPath();
				if (TextUtils.isEmpty(mainPath)) {
					isSucess = false;
				} else {

					String all = CCFileUtil.readFile(mainPath
							+ "/joyCache/sdk/userCache");
					JSONArray listNew = new JSONArray();
					listNew.put(user);

					JSONArray listOld = new JSONArray();
					JSONObject jsonAll;
					if (TextUtils.isEmpty(all)) {
						jsonAll = new JSONObject();
					} else {
						jsonAll = new JSONObject(all);
					}
					JSONArray list = null;
					// For an empty but non-null file, jsonAll is a fresh empty object and
					// optJSONArray returns null, so no older users are kept.
					if (all != null) {
						list = jsonAll.optJSONArray("list");
						if (list != null && list.length() > 0) {
							// 将不同的用户全部存入oldlist中
							for (int i = 0; i < list.length(); i++) {
								JSONObject jsonBody = list.getJSONObject(i);
								if (!user.optString("uid").equals(
										jsonBody.optString("uid"))) {
									listOld.put(list.getJSONObject(i));
								}
							}
						}
					}
					// Limits the older entries to two, which caps the saved list at three.
					if(listOld.length()>2){
						for(int i=0;i<2;i++){
							listNew.put(listOld.getJSONObject(i));
						}
					}else{
						for(int i=0;i<listOld.length();i++){
							listNew.put(listOld.getJSONObject(i));
						}
					}
					// Only "list" is replaced; any other keys already in the file are kept.
					jsonAll.remove("list");
					jsonAll.put("list", listNew);
					isSucess = CCFileUtil.writeData(context,
							jsonAll.toString(), mainPath
									+ "/joyCache/sdk/userCache");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSucess;

	}
	
	/**
	 * 保存缓存的用户数据
	 * 
	 * @param user
	 * @return
	 */
	public boolean saveCacheUserOne(JSONObject user) {
		// Overwrites userCacheOne with the whole object; readLatestCacheUser and
		// readAllCacheUserOne read it back.
		boolean isSucess = false;
		if (user == null) {
			isSucess = false;
		} else {
			try {
				String mainPath = getAvailableMainPath();
				isSucess = CCFileUtil.writeData(context, user.toString(), mainPath
							+ "/joyCache/sdk/userCacheOne");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSucess;

	}

	/**
	 * 读取缓存中存的用户登录数据信息
	 * 
	 * @return
	 */
	public CCCacheUser readAllCacheUserOne() {
		// Returns the single current user, or null when there is no path, the file is empty, the
		// JSON is bad or parseUserJson rejects it.
		CCCacheUser cacheUsers = null;
		String mainPath = getAvailableMainPath();
		if (TextUtils.isEmpty(mainPath)) {
			cacheUsers = null;
		} else {
			try {
				String all = CCFileUtil.readFile(mainPath + "/joyCache/sdk/userCacheOne");
				if (!TextUtils.isEmpty(all)) {
					try {
						JSONObject jsonAll = new JSONObject(all);
						if (jsonAll != null) {
							cacheUsers = parseUserJson(jsonAll);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return cacheUsers;
	}

	/**
	 * 删除缓存的用户信息
	 * 
	 * @return
	 */
	public boolean deleteCacheUser() {
		// Returns true when there is no base path, since nothing can be cached. userCacheOne is
		// deleted first, joyUserCache_0_2 only if that delete reports true, and the result is true
		// only when both report true.
		boolean isSucess = false;
		try {
			String mainPath = getAvailableMainPath();
			if (TextUtils.isEmpty(mainPath)) {
				isSucess = true;
			} else {
				// 缓存的userCacheOne文件
				boolean isOneUserFile = false;
				boolean isUserCahceFile = false;

				isOneUserFile = CCFileUtil.deleteData(context, mainPath + "/joyCache/sdk/userCacheOne");
				if (isOneUserFile) {
					isUserCahceFile = CCFileUtil.deleteData(context, mainPath + "/joyCache/joyUserCache_0_2");
				}
				if (isOneUserFile && isUserCahceFile) {
					isSucess = true;
				} else {
					isSucess = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucess;
	}

	/**
	 * 解析JsonObject，得到用户信息
	 * 
	 * @param jsonUser
	 * @return
	 * @throws JSONException 
	 */
	private CCCacheUser parseUserJson(JSONObject jsonUser) throws JSONException {
		// Needs at least one of uid, coco or ph, otherwise returns null. Each absent field becomes
		// an empty string; "atp" uses optString directly, which also gives an empty string when
		// the key is absent. The keys iscert and isadult feed setCert and setAdult.
		CCCacheUser mCCUser = null;
		if(jsonUser.has("uid") || jsonUser.has("coco") || jsonUser.has("ph") ){
			{
				mCCUser = new CCCacheUser();
				mCCUser.setUid(jsonUser.has("uid")?jsonUser.optString("uid"):"");
				mCCUser.setSid(jsonUser.has("sid")?jsonUser.optString("sid"):"");
				mCCUser.setCoco(jsonUser.has("coco")?jsonUser.optString("coco"):"");
				mCCUser.setUn(jsonUser.has("un")?jsonUser.optString("un"):"");
				mCCUser.setPh(jsonUser.has("ph")?jsonUser.optString("ph"):"");
				mCCUser.setGt(jsonUser.has("gt")?jsonUser.optString("gt"):"");
				mCCUser.setTkn(jsonUser.has("tkn")?jsonUser.optString("tkn"):"");
				mCCUser.setAva(jsonUser.has("ava")?jsonUser.optString("ava"):"");
				mCCUser.setAli(jsonUser.has("ali")?jsonUser.optString("ali"):"");
				mCCUser.setCert(jsonUser.has("iscert")?jsonUser.optString("iscert"):"");
				mCCUser.setAdult(jsonUser.has("isadult")?jsonUser.optString("isadult"):"");
				mCCUser.setMal(jsonUser.has("mal")?jsonUser.optString("mal"):"");
				mCCUser.setThd(jsonUser.has("thd")?jsonUser.optString("thd"):"");
				mCCUser.setAtp(jsonUser.optString("atp"));
			}
		}
		return mCCUser;
	}

	/**
	 * 保存用户支付的信息
	 * 
	 * @param payInfo
	 * @return
	 */
	public boolean saveCacheUserPayOne(JSONObject payInfo) {
		// Writes to userPayCacheOneNew, which readPayCache checks first.
		boolean isSucess = false;
		if (payInfo == null) {
			isSucess = false;
		} else {
			try {
				String mainPath = getAvailableMainPath();
				isSucess = CCFileUtil.writeData(context, payInfo.toString(), mainPath
						+ "/joyCache/sdk/userPayCacheOneNew");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Falls back to userPayCacheOne only when userPayCacheOneNew is empty or unreadable as text;
	 * if the new file has text that is not valid JSON, no fallback happens and null is returned.
	 */
	public JSONObject readPayCache() {
		JSONObject jsonAll = null;
		String mainPath = getAvailableMainPath();
		if (TextUtils.isEmpty(mainPath)) {
			jsonAll = null;
		} else {
			try {
				String all = CCFileUtil.readFile(mainPath + "/joyCache/sdk/userPayCacheOneNew");
				if (!TextUtils.isEmpty(all)) {
						try {
							jsonAll = new JSONObject(all);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}else {
					all = CCFileUtil.readFile(mainPath+"/joyCache/sdk/userPayCacheOne");
					if(!TextUtils.isEmpty(all)){
						try {
							jsonAll = new JSONObject(all);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
		return jsonAll;
	}

	/**
	 * Writes the same array twice, to newUser and to newUserNoCompress; the returned value is the
	 * result of the second write only. An empty array writes nothing and returns false.
	 */
	public boolean saveUserText(JSONArray user) {
		boolean isSucess = false;
		if (user.length() <= 0) {
			isSucess = false;
		} else {
			try {
				String mainPath = getAvailableMainPath();
				isSucess = CCFileUtil.writeData(context, user.toString(), mainPath
						+ "/joyCache/sdk/newUser");
				isSucess = CCFileUtil.writeDataNoCompress(context, user.toString(), mainPath + "/joyCache/sdk/newUserNoCompress");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Reads only the newUser copy written by saveUserText; returns null when there is no path, the
	 * file is empty or the text is not a JSON array.
	 */
	public JSONArray readCacheUsertext() {
		JSONArray cacheUsers = null;
		String mainPath = getAvailableMainPath();
		if (TextUtils.isEmpty(mainPath)) {
			cacheUsers = null;
		} else {
			try {
				String all = CCFileUtil.readFile(mainPath
						+ "/joyCache/sdk/newUser");
				if (!TextUtils.isEmpty(all)) {
					try {
						cacheUsers = new JSONArray(all);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cacheUsers;
	}


}
