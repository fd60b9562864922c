/*
 * Gathers device, locale, telephony, network and screen details into public fields of one object.
 * initDeviceInfo must run first with an Activity: it stores that Activity in saveActivity, fills
 * the identifier fields through getMACAddress and Ckid, derives smsCardState from the IMSI prefix,
 * reads the display size, and ends by calling checkNetworkStatus, which can be called again later
 * to refresh netStatus. parseICCID classifies a SIM serial by its issuer digits and passes the
 * rest to one of three private parsers that turn region digits into small integer codes.
 */
package audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceInfo 
{
	/**
	 * These build and locale values are read once, when the object is constructed, not when
	 * initDeviceInfo runs.
	 */
	public String osversion    = android.os.Build.VERSION.RELEASE;		// OS版本号
	public String sdkversion   = android.os.Build.VERSION.SDK_INT + "";	// SDK版本
	public String productname  = android.os.Build.MODEL;				// 手机型号
	public String product      = android.os.Build.PRODUCT;				// 产品名称
	public String manu         = android.os.Build.MANUFACTURER;		// 生产商
	public String country      = Locale.getDefault().getCountry();		// 国家缩写
	public String lang         = Locale.getDefault().getLanguage();		// 系统当前使用语言
	public String uuid         = "";									// Android ID
	public String ckid         = "";									// 设备唯一标识
	public String mac  		   = "";									// mac 地址
	public String tel 		   = "";									// 手机号
	public String imei 		   = "";									// IMEI串号
	public String imsi 		   = "";									// IMSI串号
	public String iccid		   = "";									// ICCID串号
	public int smsCardState    = 0;///0：未知 1：移动   2：联通  3：电信
	/**
	 * The 768 by 1024 defaults stay in place until initDeviceInfo overwrites them with the real
	 * display size.
	 */
	public int deviceWidth     = 768;							// 屏幕宽度
	public int deviceHeight    = 1024;							// 屏幕高度
	/**
	 * Stays 0 until checkNetworkStatus sets it to 1, 2 or 6.
	 */
	public int netStatus       = 0;							// 网络状态
	
	/**
	 * Set by initDeviceInfo; checkNetworkStatus reads it, and falls back to 6 while it is still
	 * null.
	 */
	public Activity saveActivity = null;
	
	////////获取mac地址/////
    public String getMACAddress(Context context)
	{
		// Returns null for a null context, an empty string when Wi-Fi reports no address, and
		// otherwise the address with its colons removed, for example "aa:bb:cc:dd:ee:ff" becomes
		// "aabbccddeeff".
		if (context == null)
			return null;
		else
		{
			WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String mac = wifiInfo.getMacAddress();
			if (!"".equals(mac) && null != mac)
			{
				return mac.replace(":", "");
			}
			return "";
		}
	}
    
    
	////获取设备标识／/
	
	public String Ckid(Context context)
	{
		// Tries each source in turn and returns the first non-empty one: Android ID, telephony
		// device ID, Wi-Fi MAC address (its colons are kept here, unlike getMACAddress), the
		// ril.serialnumber system property, and finally a generated ID kept in preferences.
		String id = null;
		id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !"".equals(id))
			return id;
		else
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
			if (id != null && !"".equals(id))
				return id;
			else
			{
				WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				id = wifiInfo.getMacAddress();
				if (id != null && !"".equals(id))
					return id;
				else
				{
					if (android.os.Build.VERSION.SDK_INT >= 9){
                        id = "";
                        try{
                            // SystemProperties is read through reflection; any exception is
                            // swallowed and leaves id as the empty string, so control moves on to
                            // the stored-ID step.
                            Class c = Class.forName("android.os.SystemProperties");//  通过Class获取SystemProperties
                            Method get = c.getMethod("get", String.class);//  获取Get方法
                            id = (String) get.invoke(c, "ril.serialnumber");//  调用SystemProperties获取ril.serialnumber的值
                        }catch (Exception e){}
                    }
                   
                    if (id == null || "".equals(id))
                    {
                		StringBuffer buff = new StringBuffer();
    					buff.append("EMULATOR");
    						
    					// The generated ID is saved in the "Joy" preferences under "ckid", so
    					// later calls and app restarts return the same value instead of creating a
    					// new one.
    					SharedPreferences joy_setting = context.getSharedPreferences("Joy", 0);
    					id = joy_setting.getString("ckid", null);
    					if (id == null || id.equals(""))
    					{
    						// Each of the 32 characters uses (int)(random*100) % 30, an index from
    						// 0 to 29, so only the first 30 characters of s can appear; the result
    						// is "EMULATOR" followed by 32 characters, 40 in all.
    						String s = "1234567890abcdefghijklmnopqrstuvw";
    						for (int i = 0; i < 32; i++)
    						{
    							int ran = (int)(Math.random()*100);
    							ran = ran % 30;
    							buff.append(s.charAt(ran));
    						}
    						id = buff.toString();
    						SharedPreferences.Editor edit = joy_setting.edit();
    						edit.putString("ckid", id);
    						// commit writes the value synchronously before the ID is returned.
    						edit.commit();
    					}
                    }
				}
				return id;
			}
		}
	}
	
	/*
	 * check Network Status
	 */
	public void checkNetworkStatus(){
		// Without a saved Activity there is no way to reach the connectivity service, so the
		// status is set to the same value as having no connection.
		if (saveActivity == null)
		{
			netStatus = 6;
			return;
		}
		
		ConnectivityManager connMgr = (ConnectivityManager)saveActivity.getSystemService(Activity.CONNECTIVITY_SERVICE); 
		android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is 1.
		if(wifi != null && wifi.isAvailable() && wifi.isConnected()){
			netStatus = 1;
		}
		else if(mobile != null && mobile.isAvailable() && mobile.isConnected()){
			netStatus = 2;
		}
		else
			netStatus = 6;
	}
	
	public void initDeviceInfo(Activity act)
    {
		// This must happen before checkNetworkStatus runs at the end of this method, because that
		// method reads saveActivity.
		saveActivity = act;
		uuid = android.provider.Settings.Secure.getString(act.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		
		tel = tm.getLine1Number();
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		mac = getMACAddress(act);
		ckid = Ckid(act);
		
		iccid = tm.getSimSerialNumber();
		parseICCID(iccid);
		String misp;
		// Only the first five IMSI digits are compared; for example a prefix of "46001" gives 2.
		// When the IMSI is null, has five or fewer characters, or has an unlisted prefix,
		// smsCardState keeps its previous value, which is 0 on a new object.
		if (imsi != null && 5 < imsi.length())
		{
			misp = imsi.substring(0, 5);
			if (misp.equals("46002") || misp.equals("46000") || misp.equals("46007"))
			{
				smsCardState = 1;
			}
			else if (misp.equals("46001"))
			{
				smsCardState = 2;
			}
			else if (misp.equals("46003"))
			{
				smsCardState = 3;
			}
		}
		
    	DisplayMetrics dm = new DisplayMetrics();
            
    	// Width and height are stored in pixels as reported for the default display.
    	act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	deviceWidth = dm.widthPixels;
    	deviceHeight = dm.heightPixels;
    	
    	checkNetworkStatus();
    }
	
	/**
	 * Returns -1 for a null or empty serial, 0 when the first four digits match but the issuer
	 * digits are not listed, and otherwise the result of the chosen sub-parser. For example
	 * "898601…" has "01" at indexes 4 and 5, so parseCNCC receives everything from index 6 onward.
	 */
	public int parseICCID(String strIccid)
	{
		String strTemp = null;
		int nResult = -1;
		if (strIccid != null && strIccid.length() > 0)
		{
			strTemp = strIccid.substring(0, 4);	// 申请厂商
			if (strTemp.equals("8986"))			// 中国标识
			{
				strTemp = strIccid.substring(4, 6);	// 发卡机构编码
				//CMCC
				if (strTemp.equals("00") || strTemp.equals("02") || strTemp.equals("07"))//00 02 07均为CMCC
				{
					strTemp = strIccid.substring(6, strIccid.length());	// 截取发卡机构编码之后的部分
					nResult = parseCMCC(strTemp);
				}
				//CNCC
				else if (strTemp.equals("01"))
				{
					strTemp = strIccid.substring(6, strIccid.length());	// 截取发卡机构编码之后的部分
					nResult = parseCNCC(strTemp);
				}
				//CTCC
				else if (strTemp.equals("03"))
				{
					strTemp = strIccid.substring(6, strIccid.length());	// 截取发卡机构编码之后的部分
					nResult = parseCTCC(strTemp);
				}
				// 未知机构
				else
				{
					nResult = 0;
				}
			}
			// 接国际标识解析
			else
			{
				// 国际标识
				parseCMCC(strTemp);
			}
		}
		return nResult;
	}
	
	// 中国移动：取第3－4位作为数字返回
	private int parseCMCC(String strID)
	{
		String strTemp = null;
		int nResult = -1;
		// Needs more than four characters. It parses the two characters at indexes 2 and 3, so
		// "xx05…" returns 5; non-digit input prints a stack trace and returns -1.
		if (strID != null && strID.length() > 4)
		{
			strTemp = strID.substring(2, 4);	// 中国移动标识
			
			try {
				nResult = Integer.parseInt(strTemp);
            } catch(Exception e) {
                e.printStackTrace();
            }
		}
		return nResult;
	}
	
	///中国联通
	private int parseCNCC(String strID)
	{
		String strTemp = null;
		int nResult = -1;
		// Needs at least six characters. The character at index 2 picks the width: if it is "8",
		// the two digits at indexes 3 and 4 are used, otherwise the three digits at indexes 3 to
		// 5, so "xx8 11…" gives 11 and "xx0010…" gives 10.
		if (strID != null && strID.length() >= 6)
		{
			strTemp = strID.substring(2, 3);	// 中国联通标识
			if (strTemp.equals("8"))
			{
				strTemp = strID.substring(3, 5);	// 中国联通标识
			}
			else
			{
				strTemp = strID.substring(3, 6);	// 中国联通标识
			}
			
			try {
				nResult = Integer.parseInt(strTemp);
            } catch(Exception e) {
                e.printStackTrace();
            }
			
			// 将区域代码映射为内部编号，未知代码为0
			if (10 == nResult)
			{
				nResult = 5;
			}
			else if (11 == nResult)
			{
				nResult = 1;
			}
			else if (13 == nResult)
			{
				nResult = 2;
			}
			else if (17 == nResult)
			{
				nResult = 15;
			}
			else if (18 == nResult)
			{
				nResult = 3;
			}
			else if (19 == nResult)
			{
				nResult = 4;
			}
			else if (30 == nResult)
			{
				nResult = 12;
			}
			else if (31 == nResult)
			{
				nResult = 9;
			}
			else if (34 == nResult)
			{
				nResult = 10;
			}
			else if (36 == nResult)
			{
				nResult = 11;
			}
			else if (38 == nResult)
			{
				nResult = 13;
			}
			else if (50 == nResult)
			{
				nResult = 21;
			}
			else if (51 == nResult)
			{
				nResult = 19;
			}
			else if (59 == nResult)
			{
				nResult = 20;
			}
			else if (70 == nResult)
			{
				nResult = 28;
			}
			else if (71 == nResult)
			{
				nResult = 17;
			}
			else if (74 == nResult)
			{
				nResult = 18;
			}
			else if (75 == nResult)
			{
				nResult = 14;
			}
			else if (76 == nResult)
			{
				nResult = 16;
			}
			else if (79 == nResult)
			{
				nResult = 25;
			}
			else if (81 == nResult)
			{
				nResult = 22;
			}
			else if (83 == nResult)
			{
				nResult = 31;
			}
			else if (84 == nResult)
			{
				nResult = 26;
			}
			else if (85 == nResult)
			{
				nResult = 23;
			}
			else if (86 == nResult)
			{
				nResult = 24;
			}
			else if (87 == nResult)
			{
				nResult = 27;
			}
			else if (88 == nResult)
			{
				nResult = 29;
			}
			else if (89 == nResult)
			{
				nResult = 30;
			}
			else if (90 == nResult)
			{
				nResult = 7;
			}
			else if (91 == nResult)
			{
				nResult = 6;
			}
			else if (97 == nResult)
			{
				nResult = 8;
			}
			else
			{
				nResult = 0;
			}
		}
		return nResult;
	}
	
	
	///中国电信
	private int parseCTCC(String strID)
	{
		String strTemp = null;
		int nResult = -1;
		// Parses the three characters at indexes 3 to 5; leading zeros disappear, so "010" becomes
		// 10 and "021" becomes 21. This is why the two-digit cases below sit beside the
		// three-digit ranges.
		if (strID != null && strID.length() >= 6)
		{
			strTemp = strID.substring(3, 6);	// 中国电信标识
			try {
				nResult = Integer.parseInt(strTemp);
            } catch(Exception e) {
                e.printStackTrace();
            }
			
			// 将区域代码映射为内部编号，未知代码为0
			if (10 == nResult)
			{
				nResult = 1;
			}
			else if (21 == nResult)
			{
				nResult = 9;
			}
			else if (22 == nResult)
			{
				nResult = 2;
			}
			else if (23 == nResult)
			{
				nResult = 31;
			}
			else if (310 <= nResult && 340 >= nResult)
			{
				nResult = 3;
			}
			else if (349 <= nResult && 359 >= nResult)
			{
				nResult = 4;
			}
			else if (470 <= nResult && 483 >= nResult)
			{
				nResult = 5;
			}
			else if ((410 <= nResult && 429 >= nResult) || (24 == nResult))
			{
				nResult = 6;
			}
			else if (431 <= nResult && 448 >= nResult)
			{
				nResult = 7;
			}
			else if (451 <= nResult && 469 >= nResult)
			{
				nResult = 8;
			}
			else if ((510 <= nResult && 527 >= nResult) || (25 == nResult))
			{
				nResult = 10;
			}
			else if (570 <= nResult && 580 >= nResult)
			{
				nResult = 11;
			}
			else if (550 <= nResult && 566 >= nResult)
			{
				nResult = 12;
			}
			else if (591 <= nResult && 599 >= nResult)
			{
				nResult = 13;
			}
			else if ((790 <= nResult && 799 >= nResult) || (701 == nResult))
			{
				nResult = 14;
			}
			else if ((530 <= nResult && 546 >= nResult) || (631 <= nResult && 635 >= nResult))
			{
				nResult = 15;
			}
			else if (370 <= nResult && 398 >= nResult)
			{
				nResult = 16;
			}
			else if ((710 <= nResult && 728 >= nResult) || (27 == nResult))
			{
				nResult = 17;
			}
			else if (730 <= nResult && 746 >= nResult)
			{
				nResult = 18;
			}
			else if ((660 <= nResult && 668 >= nResult) || (750 <= nResult && 769 >= nResult) || (20 == nResult))
			{
				nResult = 19;
			}
			else if (770 <= nResult && 779 >= nResult)
			{
				nResult = 20;
			}
			else if (898 == nResult)
			{
				nResult = 21;
			}
			else if ((812 <= nResult && 839 >= nResult) || (28 == nResult))
			{
				nResult = 22;
			}
			else if (851 <= nResult && 859 >= nResult)
			{
				nResult = 23;
			}
			else if ((691 <= nResult && 692 >= nResult) || (870 <= nResult && 888 >= nResult))
			{
				nResult = 24;
			}
			else if (891 <= nResult && 897 >= nResult)
			{
				nResult = 25;
			}
			else if ((910 <= nResult && 919 >= nResult) || (29 == nResult))
			{
				nResult = 26;
			}
			else if (930 <= nResult && 943 >= nResult)
			{
				nResult = 27;
			}
			else if (951 <= nResult && 955 >= nResult)
			{
				nResult = 29;
			}
			else if (970 <= nResult && 979 >= nResult)
			{
				nResult = 28;
			}
			else if ((901 <= nResult && 909 >= nResult) || (990 <= nResult && 999 >= nResult))
			{
				nResult = 30;
			}
			else
			{
				nResult = 0;
			}
		}
		return nResult;
	}
}
