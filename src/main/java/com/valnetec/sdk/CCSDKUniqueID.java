/*
 * Produces a device identifier and keeps it stable by storing a JSON record of android id, IMEI,
 * MAC, the identifier and a timestamp in two places. One copy goes to SharedPreferences. The other
 * is a file in the DCIM and Music public directories, or in the app cache directory when external
 * storage is not mounted. getUniqId reads both copies and gathers the current device values into
 * static fields. It then reuses a stored identifier whose record matches at least one current
 * value, re-syncing the other copy, or generates a new UUID and writes both copies. The result is
 * cached statically for the life of the process, while the static helpers such as getCkID and
 * getMacAddress query the device directly each time.
 */
package com.valnetec.sdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valnetec.android.http.CCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve device's identity information
 * 
 */
public class CCSDKUniqueID {

	private static final String TAG = CCSDKUniqueID.class.getName();

	/**
	 * The leading slash is needed because the name is appended directly to a directory path
	 * without a separator.
	 */
	private static final String ID_FILE_NAME = "/clog";
	private static final String COCO_SHAREDPREF_NAME = "coco_pref";
	private static final String COCO_UNIQUE_ID = "cocouid";

	/**
	 * These keys are read back from existing backups; if they changed, optString would return ""
	 * for old records, nothing would match and a new identifier would be generated.
	 */
	private static final String KEY_ANDROID_ID = "anid";
	private static final String KEY_MAC = "mac";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_UNIQ_ID = "uniqid";
	private static final String KEY_TIME = "time";

	/**
	 * These fields are static and shared by all instances. getUniqId fills mAnid, mImei and mMac
	 * before any compare or compose step, because those methods compare against and serialize
	 * these fields.
	 */
	private static String mUniqId = null;
	private static String mAnid = null;
	private static String mImei = null;
	private static String mMac = null;

	// 设备唯一码的本地备份存放在SharedPreference中，同时存放在外部存储卡的public文件夹中
	// (存储卡未挂载时改用应用的Cache路径)。两处都取不到备份时才生成新的唯一码。

	private SharedPreferences mPref = null;

	/**
	 * Both directories receive the same record on save; on read, the first directory holding a
	 * non-empty file wins.
	 */
	private String[] mPublicDirectories = new String[] {
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_MUSIC };

	// The identity is cached in memory after the first lookup.
	public String getUniqId(Context con) {
		if (!TextUtils.isEmpty(mUniqId)) {
			return mUniqId;
		}

		// Both backups are read before anything is written, so the case analysis below sees the
		// state as it was on entry.
		String strFileCache = getDeviceInfoFromPreference(con);
		String strSDcardCache = getDeviceInfoFromSdcard(con);

		mAnid = getAndroidID(con);
		mImei = getIMEI(con);
		mMac = getMacAddress(con);

		// The four branches cover: no backup at all, only the file backup, only the preference
		// backup, or both backups present.
		if ((TextUtils.isEmpty(strFileCache)) && (TextUtils.isEmpty(strSDcardCache))) {
			mUniqId = deviceUniqueIdentifier(mAnid, mImei);

			String deviceInfo = composeJsonString();
			if (!TextUtils.isEmpty(deviceInfo)) {
				// An empty record, which composeJsonString returns on JSONException, is not saved.
				saveDeviceInfoToPreference(con, deviceInfo);
				saveDeviceInfoToSDCard(con, deviceInfo);
			}

		} else if (TextUtils.isEmpty(strFileCache)) {
			// Only the file copy exists. If it fits this device, the preference is refilled with a
			// freshly composed record carrying a new timestamp, and the file is left untouched.
			String oldUniqID = compareSingleCache(strSDcardCache);

			if (!TextUtils.isEmpty(oldUniqID)) {
				mUniqId = oldUniqID;
				String composeJson = composeJsonString();
				saveDeviceInfoToPreference(con, composeJson);

			} else {
				mUniqId = deviceUniqueIdentifier(mAnid, mImei);
				String composeJson = composeJsonString();
				saveDeviceInfoToPreference(con, composeJson);
				saveDeviceInfoToSDCard(con, composeJson);
			}

		} else if (TextUtils.isEmpty(strSDcardCache)) {
			// Mirror of the branch above, with the preference copy as the source and the file copy
			// refilled.
			String oldUniqID = compareSingleCache(strFileCache);

			if (!TextUtils.isEmpty(oldUniqID)) {
				mUniqId = oldUniqID;
				String composeJson = composeJsonString();
				saveDeviceInfoToSDCard(con, composeJson);

			} else {
				mUniqId = deviceUniqueIdentifier(mAnid, mImei);
				String composeJson = composeJsonString();
				saveDeviceInfoToPreference(con, composeJson);
				saveDeviceInfoToSDCard(con, composeJson);
			}

		} else {
			// Both backups exist; compareBothCache sets mUniqId itself.
			compareBothCache(con, strSDcardCache, strFileCache);
		}

		return mUniqId;
	}

	/**
	 * compose device identification entities into json string
	 * 
	 */
	private String composeJsonString() {
		// The timestamp lets compareBothCache prefer the older record when both copies fit.
		// org.json's put drops a key whose value is null, so a null device value is simply absent
		// and reads back later as "".
		Long time = System.currentTimeMillis();
		String jsonString = "";

		try {
			JSONObject obj = new JSONObject();
			obj.put(KEY_ANDROID_ID, mAnid);
			obj.put(KEY_IMEI, mImei);
			obj.put(KEY_UNIQ_ID, mUniqId);
			obj.put(KEY_MAC, mMac);
			obj.put(KEY_TIME, time);
			jsonString = obj.toString();
		} catch (JSONException e) {
			CCLog.d(TAG + " compose json string error:" + (e.getMessage() != null ? e.getMessage() : ""));
		}

		return jsonString;
	}

	/**
	 * Returns the cached uniqid if at least one stored device entity still
	 * matches the current device, otherwise an empty string.
	 */
	private String compareSingleCache(String cacheData) {
		// A record fits if any one of android id, IMEI or MAC equals the current value and the
		// stored identifier is non-empty. Both sides being "" also counts as equal; for example, a
		// stored IMEI of "" matches getIMEI's "" when the permission is missing.
		String oldUniqID = "";
		try {
			JSONObject json = new JSONObject(cacheData);
			String oldAndroidID = json.optString(KEY_ANDROID_ID, "");
			String oldIMEI = json.optString(KEY_IMEI, "");
			String oldMac = json.optString(KEY_MAC, "");
			oldUniqID = json.optString(KEY_UNIQ_ID, "");
			if ((oldAndroidID.equals(mAnid) || oldIMEI.equals(mImei)
					|| oldMac.equals(mMac))
					&& !TextUtils.isEmpty(oldUniqID)) {

			} else {
				oldUniqID = "";
			}

		} catch (JSONException e) {
			// A parse failure happens before oldUniqID is reassigned, so the method returns "".
			CCLog.d(TAG + " cache data can not be changed to invalid json, error:"
					+ (e.getMessage() != null ? e.getMessage() : ""));
		}

		return oldUniqID;
	}

	/**
	 * Both the SD card and the preference hold a backup; picks the uniqid to
	 * keep and syncs the other backup, or generates a new one.
	 */
	private void compareBothCache(Context con, String strSDcardCache,
			String strFileCache) {
		try {
			JSONObject jsonSdcard = new JSONObject(strSDcardCache);
			JSONObject jsonFile = new JSONObject(strFileCache);

			String sdcardUniq = jsonSdcard.optString(KEY_UNIQ_ID, "");
			String fileUniq = jsonFile.optString(KEY_UNIQ_ID, "");

			// Equal identifiers are accepted at once, without checking device values and without
			// rewriting either copy.
			if (sdcardUniq.equals(fileUniq)) {
				mUniqId = sdcardUniq;
				return;
			}

			String anidSdcard = jsonSdcard.optString(KEY_ANDROID_ID, "");
			String imeiSdcard = jsonSdcard.optString(KEY_IMEI, "");
			String macSdcard = jsonSdcard.optString(KEY_MAC, "");
			// optLong returns 0 when the key is absent, so a record with no time looks oldest.
			Long timeSdcard = jsonSdcard.optLong(KEY_TIME);

			String anidFile = jsonFile.optString(KEY_ANDROID_ID, "");
			String imeiFile = jsonFile.optString(KEY_IMEI, "");
			String macFile = jsonFile.optString(KEY_MAC, "");
			long timeFile = jsonFile.optLong(KEY_TIME);

			// Both backups fit the current device.
			if ((anidSdcard.equals(mAnid) || imeiSdcard.equals(mImei) || macSdcard
					.equals(mMac))
					&& (anidFile.equals(mAnid) || imeiFile.equals(mImei) || macFile.equals(mMac))) {

				// The record with the smaller timestamp wins and is copied verbatim over the other
				// one. Example: timeSdcard = 1000 and timeFile = 2000 keeps the file id and
				// overwrites the preference. Equal times, including both 0, keep the preference
				// record.
				if (timeSdcard < timeFile) {
					mUniqId = jsonSdcard.optString(KEY_UNIQ_ID, "");
					saveDeviceInfoToPreference(con, strSDcardCache);
				} else {
					mUniqId = jsonFile.optString(KEY_UNIQ_ID, "");
					saveDeviceInfoToSDCard(con ,strFileCache);
				}
			} else if (anidSdcard.equals(mAnid) || imeiSdcard.equals(mImei)
					|| macSdcard.equals(mMac)) {
				mUniqId = jsonSdcard.optString(KEY_UNIQ_ID, "");
				saveDeviceInfoToPreference(con, strSDcardCache);

			} else if (anidFile.equals(mAnid) || imeiFile.equals(mImei)
					|| macFile.equals(mMac)) {
				mUniqId = jsonFile.optString(KEY_UNIQ_ID, "");
				saveDeviceInfoToSDCard(con, strFileCache);

			} else {
				// Neither record fits the current device, so a new identifier replaces both
				// copies.
				mUniqId = deviceUniqueIdentifier(mAnid, mImei);
				String deviceInfo = composeJsonString();
				saveDeviceInfoToPreference(con, deviceInfo);
				saveDeviceInfoToSDCard(con, deviceInfo);
			}

		} catch (JSONException e) {
			CCLog.d(TAG + " compare both cache data error:"
					+ (e.getMessage() == null ? "" : e.getMessage()));
			// A backup that is not JSON is rewritten from the other one, if that fits this device, else from a new id.
			mUniqId = compareSingleCache(strFileCache);
			if (TextUtils.isEmpty(mUniqId)) {
				mUniqId = compareSingleCache(strSDcardCache);
			}
			if (TextUtils.isEmpty(mUniqId)) {
				mUniqId = deviceUniqueIdentifier(mAnid, mImei);
			}
			String deviceInfo = composeJsonString();
			saveDeviceInfoToPreference(con, deviceInfo);
			saveDeviceInfoToSDCard(con, deviceInfo);
		}
	}


	
	/**
	 * The SharedPreferences handle is opened lazily and kept per instance; an absent key yields
	 * "".
	 */
	private String getDeviceInfoFromPreference(Context con) {
		if (mPref == null) {
			mPref = con.getSharedPreferences(COCO_SHAREDPREF_NAME,
					Context.MODE_PRIVATE);
		}

		return mPref.getString(COCO_UNIQUE_ID, "");
	}

	private void saveDeviceInfoToPreference(Context con, String deviceInfo) {
		if (!TextUtils.isEmpty(deviceInfo)) {

			if (mPref == null) {
				mPref = con.getSharedPreferences(COCO_SHAREDPREF_NAME,
						Context.MODE_PRIVATE);
			}

			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(COCO_UNIQUE_ID, deviceInfo);
			// commit writes synchronously, so the record is on disk before getUniqId returns.
			editor.commit();
		}
	}



	private String getDeviceInfoFromSdcard(Context con) {
		// When storage is mounted only the public directories are read; otherwise only the cache
		// directory is. A record written while storage was unmounted is therefore not found once
		// it is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    String deviceInfo;
                    for (String dir : mPublicDirectories) {
                        String pubPath = Environment.getExternalStoragePublicDirectory(dir).getAbsolutePath();
                        File file = new File(pubPath + ID_FILE_NAME);
                        if (file.exists()) {
                            deviceInfo = readDeviceInfoFromFile(file);
                            if (!TextUtils.isEmpty(deviceInfo)) {
                                return deviceInfo;
                            }
                        }
                    }

		} else {
			String baseDir = con.getCacheDir().getAbsolutePath();
			File file = new File(baseDir + ID_FILE_NAME);
			if (file.exists()) {
				String deviceInfo = readDeviceInfoFromFile(file);
				if (!TextUtils.isEmpty(deviceInfo)) {
					return deviceInfo;
				}
			}
		}

		return "";
	}

	/**
	 * Reads one byte at a time and decodes with the platform default charset. It returns "" on any
	 * I/O failure.
	 */
	private String readDeviceInfoFromFile(File f) {
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(f);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int i = 0;
			while ((i = fis.read()) != -1) {
				baos.write(i);
			}

			// The finally block still closes the stream after this return.
			return new String(baos.toByteArray());

		} catch (FileNotFoundException e) {
			CCLog.d(TAG + " File:" + f.getName() + " not found");

		} catch (IOException e) {
			CCLog.d(TAG + " IOException:" + (TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage()));

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					CCLog.d(TAG + ", " + (TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage()));
				}
			}
		}

		return "";
	}

	private void saveDeviceInfoToSDCard(Context con, String deviceInfo) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    for (String dir : mPublicDirectories) {
                        String pubPath = Environment.getExternalStoragePublicDirectory(dir).getAbsolutePath();
                        writeDeviceInfoToSDcard(pubPath, deviceInfo);
                    }
		} else {
			String baseDir = con.getCacheDir().getAbsolutePath();
			writeDeviceInfoToSDcard(baseDir, deviceInfo);
		}
	}

	/**
	 * createNewFile throws when the parent directory is missing; in that case nothing is written
	 * and the failure is only logged.
	 */
	private void writeDeviceInfoToSDcard(String path, String deviceInfo) {
		File file = new File(path + ID_FILE_NAME);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				CCLog.d(TAG  + " create new file failed.");
				return;
			}
		}

		FileOutputStream out = null;

		try {
			// Opening without append truncates the file, so the previous record is replaced rather
			// than extended.
			out = new FileOutputStream(file);
			out.write(deviceInfo.getBytes());

		} catch (Exception e) {
			CCLog.d(TAG + " write file failed.");

		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				CCLog.d(TAG + " close FileOutPutStream failed.");
			}

		}
	}

	/**
	 * Returns the first non-empty value from android id, then IMEI, then MAC. Only if all three
	 * are empty does it use Build.SERIAL on API 9 and above, or below that a random id persisted
	 * in the "Joy" preferences. That random id is "EMULATOR" plus 32 characters, 40 in total, and
	 * is reused on later calls.
	 */
	public static String getCkID(Context context) {
		
		String ckID = getAndroidID(context);
		if(TextUtils.isEmpty(ckID))
		{
			ckID = getIMEI(context);
		}
		else
		{
			return ckID;
		}
		
		if(TextUtils.isEmpty(ckID))
		{
			ckID = getMacAddress(context);
		}
		else
		{
			return ckID;
		}
				
		if(TextUtils.isEmpty(ckID))
		{
			if(Build.VERSION.SDK_INT >= 9)
				ckID = Build.SERIAL;
			else
			{
				StringBuffer buff = new StringBuffer();			
				buff.append("EMULATOR");	

				SharedPreferences settings = context.getSharedPreferences("Joy", 0);
				ckID = settings.getString("ckid", null);
				if(ckID == null || ckID.length() == 0)
				{ 				
					String constantChars = "1234567890abcdefghijklmnopqrstuvw";				
				    for(int i = 0; i < 32; i++)
					{
						// The random value lies in 0..99, and mod 30 maps it to 0..29, so only the
						// first 30 alphabet characters occur. For example, 57 maps to index 27,
						// which is 'r'.
						int randomChar = (int)(Math.random() * 100);				    
					    int ch = randomChar % 30;
					    buff.append(constantChars.charAt(ch));			   
					}
					ckID = buff.toString();				
					SharedPreferences.Editor editor = settings.edit();
				    editor.putString("ckid", ckID);				
				    editor.commit();
				}
			}
		}
		return ckID;
	}
		
	public static String getAndroidID(Context context) 
	{		
		// May return null; getCkID checks it with TextUtils.isEmpty, and deviceUniqueIdentifier
		// maps null to "".
		String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 	
		CCLog.e("androidId = " + androidId);
		return androidId;
	}

	public static String getIMEI(Context context) {
		try {
		// Without READ_PHONE_STATE, or if the call throws a RuntimeException, the result is "". A
		// null from getDeviceId is passed through unchanged.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				return tm.getDeviceId();
			}
		}
		} catch(RuntimeException e) {}
		return "";
	}
	
	public static String getIMSI(Context context)
	{
		try{
			if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if(tm != null) 
					return tm.getSubscriberId();
			}
		}
		catch(Exception e){}
		return "";
	}

	public static String getMacAddress(Context context) {
		String macAddress = "";
		try {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null)
				macAddress = info.getMacAddress();
		}
		} 
		catch(Exception e){}
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; null becomes "".
		return (macAddress == null) ?  "" : macAddress.replaceAll(":", "");
	}

    /**
     * The 0xffffffffL mask stops a negative IMEI hash from sign-extending over the android-id
     * bits. Example: android-id hash 0x12345678 and IMEI hash -1 give high bits
     * 0x12345678ffffffff. With both inputs empty, both hashes are 0, so the id starts
     * "00000000-0000-0000-".
     */
    private String deviceUniqueIdentifier(String androidID, String imei) {
        String androidIdOrEmpty = androidID == null ? "" : androidID;
        String imeiOrEmpty = imei == null ? "" : imei;
        long time = System.currentTimeMillis();

        // The high 64 bits are the android-id hash shifted left by 32 and the IMEI hash in the
        // low 32 bits. The low 64 bits are the current time, so repeated calls give different ids.
        UUID uuid = new UUID((long) androidIdOrEmpty.hashCode() << 32
                | (imeiOrEmpty.hashCode() & 0xffffffffL), time);

        return uuid.toString();
    }
    
}
