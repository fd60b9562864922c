/*
 * Produces a stable device identifier and keeps it in three places: the static cachedUid, a JSON
 * record in private shared preferences, and a file named clog. The file sits in the public DCIM
 * and Music directories, or in the app cache directory when external storage is not mounted.
 * getUid reads both stored records and collects the android id, IMEI and MAC. It accepts a stored
 * uid only when at least one stored identifier equals the current one, and copies the surviving
 * record to whichever store lacks it. When no record fits, generateUuid makes a new id that is
 * written to both stores.
 */
package com.valnetec.analyse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UidProvider {
	/**
	 * The preference under this key holds the whole JSON record, not just the uid.
	 */
	private static final String PREF_UID_KEY = "cocouid";
	
	/**
	 * These directories are probed in this order when reading; writes go to every one of them.
	 */
	private String[] storageDirs = { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC };
	
	private static final String TAG = UidProvider.class.getName();
	private static final String PREF_NAME = "coco_pref";
	/**
	 * Appended straight to a directory path, so the file itself is named clog.
	 */
	private static final String CACHE_DIR = "/clog";
	
	private static final String KEY_ANID = "anid";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_UNIQID = "uniqid";
	private static final String KEY_MAC = "mac";
	private static final String KEY_TIME = "time";
	
	/**
	 * Static, so the uid is resolved once per process and shared by all instances. The device
	 * identifiers are also static so that buildCacheJson and the matching helpers can read them.
	 */
	private static String cachedUid = null;
    private static String cachedAnid = null;
    private static String cachedImei = null;
    private static String cachedMac = null;
    
    /**
     * Opened lazily by readPrefUid or savePrefUid.
     */
    private SharedPreferences prefs= null;
	
	public UidProvider() {
	}
	
	/**
	 * Returns the cached uid at once if there is one. Otherwise it picks one of four cases by
	 * which stored records are empty. Example: only the file record exists and its imei equals the
	 * device's, so that uid is kept and copied into preferences.
	 */
	public String getUid(Context context) {
		String uid = "";
		if(! TextUtils.isEmpty(cachedUid)) {
			uid = cachedUid;
		} else {
			
			//1, read cache file
			String prefCachedUid = readPrefUid(context);
			String sdcardCachedUid = readSdcardCache(context);
			
			//2, get anid/imei mac from device
			cachedAnid  = getAndroidId(context);
			cachedImei = getImei(context);
			cachedMac = getMacAddress(context);
			
			//3, check uid
			if(TextUtils.isEmpty(prefCachedUid) && TextUtils.isEmpty(sdcardCachedUid)) {
				// both cache file are not found, generate a new uuid
				cachedUid = generateUuid(cachedAnid,cachedImei);
				String data = buildCacheJson();
				if(! TextUtils.isEmpty(data)) {
					savePrefUid(context, data);
					writeCaches(context, data);
				}
			} else if(TextUtils.isEmpty(prefCachedUid)) {
				//pref cache is not found
				String uidInfo = parseCacheUid(sdcardCachedUid);
				if (!TextUtils.isEmpty(uidInfo)) {
					cachedUid = uidInfo;
					savePrefUid(context, buildCacheJson());
				} else {
					cachedUid = generateUuid(cachedAnid, cachedImei);
					String data = buildCacheJson();
			        savePrefUid(context, data);
			        writeCaches(context, data);
				}
			} else if(TextUtils.isEmpty(sdcardCachedUid)) {
				//sdcard cache is not found
				String uidInfo = parseCacheUid(prefCachedUid);
				if (!TextUtils.isEmpty(uidInfo)) {
					cachedUid = uidInfo;
					writeCaches(context, buildCacheJson());
				} else {
					cachedUid = generateUuid(cachedAnid, cachedImei);
					String data = buildCacheJson();
					savePrefUid(context, data);
			        writeCaches(context, data);
				}
			} else {
				// both cache file exist, two cache file exists simultaneously
	            resolveCaches(context, sdcardCachedUid, prefCachedUid);
			}
			uid = cachedUid;
		}
		
		return uid;
	}
	
	/**
	 * Captures the current static values plus the write time in milliseconds; resolveCaches
	 * compares that time to find the older record. A null identifier is left out, since org.json's
	 * put with a null value removes the key, and it reads back as an empty string.
	 */
	private String buildCacheJson() {
		String result = "";
		Long time = System.currentTimeMillis();
		
		try {
			JSONObject jsonObj = new JSONObject();
		    jsonObj.put(KEY_ANID, cachedAnid);
		    jsonObj.put(KEY_IMEI, cachedImei);
		    jsonObj.put(KEY_UNIQID, cachedUid);
		    jsonObj.put(KEY_MAC, cachedMac);
		    jsonObj.put(KEY_TIME, time);
		    result = jsonObj.toString();
		} catch (JSONException e) {
			Log.d(TAG, "compose json string error:"+ (e.getMessage() != null ?e.getMessage() : ""));
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Returns the stored uniqid only if the stored anid, imei or mac equals the device's current
	 * value; otherwise it returns empty. Missing keys read as empty strings, so an absent field
	 * matches a current empty value but never a null one.
	 */
	private String parseCacheUid(String cacheData) {
		String result = "";
		try{
	        JSONObject jsonObj = new JSONObject(cacheData);
	        String anid = jsonObj.optString(KEY_ANID, "");
	        String imei = jsonObj.optString(KEY_IMEI, "");
	        String mac = jsonObj.optString(KEY_MAC, "");
	        String uniqid = jsonObj.optString(KEY_UNIQID, "");
	        
	        // For example, a record whose MAC has changed but whose android id is the same still
	        // matches.
	        if(anid.equals(cachedAnid) || imei.equals(cachedImei) || mac.equals(cachedMac)) {
	            if(!TextUtils.isEmpty(uniqid)) {
	                result = uniqid;
	            }
	        } else {
	        	result = "";
	        }
		}catch (JSONException e) {
			Log.d(TAG, "cache data can not be changed to invalid json, error:" + (e.getMessage() != null ? e.getMessage() : ""));
		}
		
		return result;
	}
	
	/**
	 * Reached only when both records are non-empty. If both hold the same uniqid it is kept
	 * without rewriting anything. Otherwise each record is tested with the same match rule as
	 * parseCacheUid, and the winning record's raw text is copied over the other store.
	 */
	private void resolveCaches(Context context, String sdcardCachedUid, String prefCachedUid) {
		try {
			JSONObject sdJsonObj = new JSONObject(sdcardCachedUid);
			JSONObject prefJsonObj = new JSONObject(prefCachedUid); 
			String sdUniqid = sdJsonObj.optString(KEY_UNIQID, "");
			String prefUniqid = prefJsonObj.optString(KEY_UNIQID, "");
			if(sdUniqid.equals(prefUniqid)) {
				//uidinfo of both files are the same, didn't overlap
				cachedUid = sdUniqid;
			} else {
				String sdAnid = sdJsonObj.optString(KEY_ANID, "");
				String sdImei = sdJsonObj.optString(KEY_IMEI, "");
				String sdMac = sdJsonObj.optString(KEY_MAC, "");
				Long sdTime = sdJsonObj.optLong(KEY_TIME);
				
				String prefAnid = prefJsonObj.optString(KEY_ANID, "");
		        String prefImei = prefJsonObj.optString(KEY_IMEI, "");
		        String prefMac = prefJsonObj.optString(KEY_MAC, "");
		        long prefTime = prefJsonObj.optLong(KEY_TIME);
		        
		        // both caches match the device: keep the older one
		        if((sdAnid.equals(cachedAnid) || sdImei.equals(cachedImei) || sdMac.equals(cachedMac))
		                && (prefAnid.equals(cachedAnid) || prefImei.equals(cachedImei) || prefMac.equals(cachedMac))) {
		        	// A missing time reads as 0, so that record counts as older, and ties go to
		        	// the preference record. Example: a file time of 1000 against a preference
		        	// time of 2000 keeps the file's uid.
		        	if(sdTime < prefTime) {
		        		//sdcard cache file overlapping
		        		cachedUid = sdJsonObj.optString(KEY_UNIQID, "");
		        		savePrefUid(context, sdcardCachedUid);
		        	} else {
		        		//pref cache file overlapping
		        		cachedUid = prefJsonObj.optString(KEY_UNIQID, "");
		        		writeCaches(context, prefCachedUid);
		        	}
		        } else if(sdAnid.equals(cachedAnid) || sdImei.equals(cachedImei) || sdMac.equals(cachedMac)) {
		        	//when match condition of sdcard cache json object satisfies
		        	cachedUid = sdJsonObj.optString(KEY_UNIQID, "");
		        	savePrefUid(context, sdcardCachedUid);
		        } else if(prefAnid.equals(cachedAnid) || prefImei.equals(cachedImei) || prefMac.equals(cachedMac)) {
		        	//when match condition of pref cache json object satisfies
		        	cachedUid = prefJsonObj.optString(KEY_UNIQID, "");
		        	writeCaches(context, prefCachedUid);
		        } else {
		        	//when neither cache data satisfies , generate unique uid value for this phone
		        	cachedUid = generateUuid(cachedAnid, cachedImei);
		        	String data = buildCacheJson();
		        	savePrefUid(context, data);
		        	writeCaches(context, data);
		        }
			}
		} catch (JSONException je) {
			Log.d(TAG, "compare both cache data error:" + (je.getMessage() == null ? "" : je.getMessage()));
			// A copy that is not JSON is rewritten from the other one, if that fits this device, else from a new id.
			cachedUid = parseCacheUid(prefCachedUid);
			if(TextUtils.isEmpty(cachedUid)) {
				cachedUid = parseCacheUid(sdcardCachedUid);
			}
			if(TextUtils.isEmpty(cachedUid)) {
				cachedUid = generateUuid(cachedAnid, cachedImei);
			}
			String data = buildCacheJson();
			savePrefUid(context, data);
			writeCaches(context, data);
		}
	}
	
	/**
	 * Returns the raw JSON text, or empty when nothing is stored.
	 */
	private String readPrefUid(Context context) {
		String result = "";
		if(prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		result = prefs.getString(PREF_UID_KEY, "");
		
		return result;
	}
	
	private void savePrefUid(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			if (prefs == null) {
		        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		    }
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(PREF_UID_KEY, text);
		    // commit writes synchronously, so the record is stored before getUid returns.
		    editor.commit();
		}
	}
	
	/**
	 * Returns the first non-empty clog file found in DCIM, then Music. The app cache directory is
	 * read only when external storage is not mounted.
	 */
	private String readSdcardCache(Context context) {
		String content = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			for(String dirpath : storageDirs) {
	            File cacheFile = null;
	            String absolutePath = Environment.getExternalStoragePublicDirectory(dirpath).getAbsolutePath();
		        cacheFile = new File(absolutePath + CACHE_DIR);
	            if(cacheFile.exists()) {
		            content = readFile(cacheFile);
		            if(! TextUtils.isEmpty(content)) {
		                break;
		            }
	            }
			}
		} else {
		    String absolutePath = context.getCacheDir().getAbsolutePath();
		    File cacheFile = new File(absolutePath + CACHE_DIR);
		    if(cacheFile.exists()) {
		        content = readFile(cacheFile);
		    }
		}
		return content;
	}
	
	/**
	 * Reads byte by byte and decodes with the platform default charset. On any read error the
	 * result stays empty rather than partial.
	 */
	private String readFile(File cacheFile) {

        FileInputStream fis = null;
        String result = "";
        try {
            fis = new FileInputStream(cacheFile);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int b;
            while((b=fis.read()) != -1) {
                os.write(b);
            }
            result = new String(os.toByteArray());
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File:"+cacheFile.getName() + " not found");
		}catch (IOException e) {
			Log.d(TAG, "IOException:" + (TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage()));
		}finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Log.d(TAG, TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage());
				}
			}
		}
        return result;
	}
	
	/**
	 * Writes the same text to every public directory, so both copies stay identical.
	 */
	private void writeCaches(Context context, String content) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			for(String dirpath : storageDirs) {
				String absDirPath = Environment.getExternalStoragePublicDirectory(dirpath).getAbsolutePath();
				writeFile(absDirPath, content);
			}
		} else {
			String absDirPath = context.getCacheDir().getAbsolutePath();
			writeFile(absDirPath, content);
		}

	}
	
	/**
	 * Creates the file if needed, then overwrites it whole, since the stream does not append. If
	 * the file cannot be created, the method logs this and returns without writing.
	 */
	private void writeFile(String absDirPath, String content) {
		File sdCacheFile = new File(absDirPath + CACHE_DIR);
	    if(!sdCacheFile.exists()) {
	    	try {
	    		sdCacheFile.createNewFile();
	    	}catch(IOException ioe) {
	    		Log.d(TAG, "create new file failed.");
	    		return;
	    	}
	    }
	    FileOutputStream fos = null;
	    try {
	    	fos = new FileOutputStream(sdCacheFile);
	    	fos.write(content.getBytes());
	    }catch(Exception e) {
	    	Log.d(TAG,  "write file failed.");
	    }finally {
	    	try {
				if (fos != null) {
		            fos.close();
		        }
	    	}catch(Exception closeException) {
	    		Log.d(TAG, "close FileOutPutStream failed.");
	    	}  
	    }
	}
	
	private String getAndroidId(Context context) {
		// A null result is kept in cachedAnid and later matches no stored value.
		return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	private String getImei(Context context) {
		String result = "";
		// Without READ_PHONE_STATE the IMEI is empty; getMacAddress likewise returns empty without
		// ACCESS_WIFI_STATE.
		int permission = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
        if(permission == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm == null) {
                Log.d(TAG, "get TELEPHONY_SERVICE failed.");
                return "";
            }
            result = tm.getDeviceId();
        }
        
        return result;
	}
	
	private String getMacAddress(Context context) {
		int permission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE);
        if(permission == PackageManager.PERMISSION_GRANTED) {
	        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	        if(info != null) {
	        	String mac = info.getMacAddress();
	        	// Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
	        	return mac == null ? "" : mac.replaceAll(":", "");
	        }
        }
        return "";
	}
	
	/**
	 * The high 64 bits combine the two string hashes and the low 64 bits hold the current time in
	 * milliseconds. Ids made from the same identifiers therefore differ only by their creation
	 * time.
	 */
	private String generateUuid(String anid, String imei) {
		UUID id;
	    // Null identifiers are treated as empty strings so that hashCode can be called on them.
	    String androidId = anid == null ? "" : anid;
	    String deviceId = imei == null ? "" : imei;
	    // The IMEI hash fills the low 32 bits only, so a negative hash keeps the android id part.
	    id = new UUID((long) androidId.hashCode() << 32 | (deviceId.hashCode() & 0xffffffffL), System.currentTimeMillis());
	    return id.toString();
	}
}
