/*
 * Holds the endpoint table and the request helpers used by the SDK's HTTP calls. The static block
 * fills SERVER_MAP so each URL key has three addresses ordered offline, sandbox, online, matching
 * the order of SERVER_LIST. getURL finds the index of SERVER_TYPE in that list and reads that
 * slot, so SetServerType must run before the first getURL. The other static methods build form
 * strings and sorted query strings, compute an MD5 hex digest and swap the bytes of a string.
 */
package com.valnetec.sdkmodel.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CCHttpURLs {

	/**
	 * Stays null until SetServerType is called. While it is null, getURL's indexOf gives -1 and
	 * the array read throws.
	 */
	public static SERVERTYPE SERVER_TYPE;

    /**
     * Its order is the column order of every SERVER_MAP array. Reordering it, or adding a type
     * without a matching column, makes getURL return the wrong address or throw.
     */
    public static List<SERVERTYPE> SERVER_LIST = new ArrayList<SERVERTYPE>();

	private static final Map<URL, String[]> SERVER_MAP = new HashMap<URL, String[]>();

	private static final String SANDBOX_URL = "http://203.0.113.2:8008";//沙箱
	private static final String OFLINE_URL = "http://203.0.113.1";//测试服务器
	private static final String ONLINE_URL = "http://sl.ucenter.example";//正式服务器
	
	public static void SetServerType(SERVERTYPE type){
		SERVER_TYPE = type;
	}

    public static enum SERVERTYPE{
        /**
         * name is only the display text returned by toString. getURL looks up the constant itself,
         * never this text.
         */
        OffLine("线下"),SandBox("沙箱"), OnLine("线上");

        private String name;
        SERVERTYPE(String name){
            this.name = name;
        }

        @Override
        public String toString() {
            return String.valueOf(this.name);
        }
    }

	public static enum URL{
		Login,				 //登录
		LoginSid,            //登录验证
		GetMid,				 //获取设备ID
		Regist,				//注册
		GetIspPhone,		//获取平台手机号
		Validation,			//验证码
		Propwd,
		Prolpwd,
		Proauthp,
		Proauthr,
		TouristReg,			//游客注册
		TouristCkid,		//游客帐号查询
		TouristLogin,		//游客帐号登录
		BindPhone,
		RealnameReg,		//实名注册
		Prosmal,
		Bindemail,
		Rpwd,
	}

	static {

        SERVER_LIST.add(SERVERTYPE.OffLine);
        SERVER_LIST.add(SERVERTYPE.SandBox);
        SERVER_LIST.add(SERVERTYPE.OnLine);

        SERVER_MAP.put(URL.Login,       new String[]{OFLINE_URL+"/1/usr/prolog", SANDBOX_URL+"/1/usr/prolog", ONLINE_URL + "/1/usr/prolog"});
        SERVER_MAP.put(URL.LoginSid,    new String[]{OFLINE_URL+"/1/chk/olsid", SANDBOX_URL+"/1/chk/olsid", ONLINE_URL + "/1/chk/olsid"});
        SERVER_MAP.put(URL.GetMid,      new String[]{OFLINE_URL+"/1/req/lmid", SANDBOX_URL+"/1/req/lmid", ONLINE_URL + "/1/req/lmid"});
        SERVER_MAP.put(URL.Regist,      new String[]{OFLINE_URL+"/1/usr/proreg", SANDBOX_URL+"/1/usr/proreg", ONLINE_URL + "/1/usr/proreg"});
        // GetIspPhone has the same fixed host in all three columns, so the server type does not
        // change it.
        SERVER_MAP.put(URL.GetIspPhone, new String[]{"http://capi.platform.example/sconsole/apilist", "http://capi.platform.example/sconsole/apilist", "http://capi.platform.example/sconsole/apilist"});

        SERVER_MAP.put(URL.Validation, new String[]{OFLINE_URL+"/1/usr/proauth", SANDBOX_URL+"/1/usr/proauth", ONLINE_URL + "/1/usr/proauth"});

        SERVER_MAP.put(URL.Propwd,    new String[]{OFLINE_URL+"/1/usr/propwd", SANDBOX_URL+"/1/usr/propwd", ONLINE_URL + "/1/usr/propwd"});
        SERVER_MAP.put(URL.Prolpwd,   new String[]{OFLINE_URL+"/1/usr/prolpwd", SANDBOX_URL+"/1/usr/prolpwd", ONLINE_URL + "/1/usr/prolpwd"});
        SERVER_MAP.put(URL.Proauthp,  new String[]{OFLINE_URL+"/1/usr/proauthp", SANDBOX_URL+"/1/usr/proauthp", ONLINE_URL + "/1/usr/proauthp"});
        SERVER_MAP.put(URL.Proauthr,  new String[]{OFLINE_URL+"/1/usr/proauthr", SANDBOX_URL+"/1/usr/proauthr", ONLINE_URL + "/1/usr/proauthr"});
        SERVER_MAP.put(URL.TouristReg,   new String[]{OFLINE_URL+"/1/usr/reg", SANDBOX_URL+"/1/usr/reg", ONLINE_URL + "/1/usr/reg"});
        SERVER_MAP.put(URL.TouristCkid,   new String[]{OFLINE_URL+"/1/chk/ckid", SANDBOX_URL+"/1/chk/ckid", ONLINE_URL + "/1/chk/ckid"});
        SERVER_MAP.put(URL.TouristLogin,   new String[]{OFLINE_URL+"/1/usr/login", SANDBOX_URL+"/1/usr/login", ONLINE_URL + "/1/usr/login"});
        SERVER_MAP.put(URL.BindPhone,   new String[]{OFLINE_URL+"/1/req/probp", SANDBOX_URL+"/1/req/probp", ONLINE_URL + "/1/req/probp"});
        SERVER_MAP.put(URL.RealnameReg,   new String[]{OFLINE_URL+"/1/usr/cert", SANDBOX_URL+"/1/usr/cert", ONLINE_URL + "/1/usr/cert"});
        SERVER_MAP.put(URL.Prosmal,   new String[]{OFLINE_URL+"/1/usr/prosmal", SANDBOX_URL+"/1/usr/prosmal", ONLINE_URL + "/1/usr/prosmal"});
		SERVER_MAP.put(URL.Bindemail,   new String[]{OFLINE_URL+"/1/usr/bindemail", SANDBOX_URL+"/1/usr/bindemail", ONLINE_URL + "/1/usr/bindemail"});
		SERVER_MAP.put(URL.Rpwd,   new String[]{OFLINE_URL+"/1/usr/rpwd", SANDBOX_URL+"/1/usr/rpwd", ONLINE_URL + "/1/usr/rpwd"});
	}

	public static String getURL(URL u) {
        // Example: with SERVER_TYPE SandBox the index is 1, so getURL(URL.Regist) returns
        // SANDBOX_URL + "/1/usr/proreg". A key with no map entry leaves urlArr null and throws.
        int index = SERVER_LIST.indexOf(SERVER_TYPE);
		String[] urlArr = SERVER_MAP.get(u);
        return urlArr[index];
	}
	
	public static List<NameValuePair> cc(String... ps) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		return list;
	}

	/**
	 * Joins the pairs as name=value separated by &, with no leading or trailing separator and no
	 * escaping. A null or empty list gives an empty string. Example: [un=a, tp=1] becomes
	 * "un=a&tp=1".
	 */
	public static String MakeParams(List<NameValuePair> ps){
        StringBuffer params = new StringBuffer();
        if(ps!=null){
        	for (int j = 0; j < ps.size(); j++) {
        		if(j!=0)
        			params.append("&");
				params.append(ps.get(j).getName());
				params.append("=");
				params.append(ps.get(j).getValue());
			}
        }
        return params.toString();
	}

	public static String ckEncode(String s){

        // Swaps adjacent byte pairs from the start and leaves the tail alone. Example: 10 bytes
        // use offset 5, so i runs 0, 2, 4 and bytes 6 to 9 stay; 9 bytes use offset 4, so i runs
        // 0, 2, 4 and bytes 6 to 8 stay. Inputs of 4 bytes or fewer come back unchanged. getBytes
        // and new String both use the platform charset.
        byte[] b = s.getBytes();
        int offset=0;
        if(b.length%2==0){
        	// 长度为双数时最后4个字节不变，单数时最后3个字节不变。
        	offset = 5;
        }else{
        	offset = 4;
        }
        for(int i=0;i< b.length-offset;i+=2){
            byte temp=b[i];
            b[i] =b[i+1];
            b[i+1]=temp;
        }
        return new String(b);
    }

    /**
     * Sorts the keys so the output does not depend on HashMap order. It then writes key=value
     * pairs, URL-encoding each value in the platform default charset, with an & after every pair
     * including the last. Example: {b=2, a="x y"} gives "a=x+y&b=2&". A null value makes
     * URLEncoder.encode throw.
     */
    public static String Hash2Str(HashMap<String, String> InfoMap){
        String []arr=new String [InfoMap.size()];
        Object [] obja=InfoMap.keySet().toArray();
        for(int i=0;i<obja.length;i++)
            arr[i]=obja[i].toString();
        java.util.Arrays.sort(arr);
        final StringBuffer sb = new StringBuffer();
        for(int i=0;i<arr.length;i++){
            sb.append(arr[i]+"="+ URLEncoder.encode(InfoMap.get(arr[i])));
            sb.append("&");
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 of the key's UTF-8 bytes as 32 lowercase hex characters; padding with "0"
     * keeps bytes below 16 at two digits. If MD5 or UTF-8 is unavailable, the input is returned
     * unchanged. A null key throws.
     */
    public static String getMd5(String key){
        String Md5Key = key;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] inputByteArray = key.getBytes("UTF-8");
            messageDigest.update(inputByteArray);
            byte[] resultByteArray = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<resultByteArray.length;i++){
                int val = resultByteArray[i]&0xff;
                if(val <16){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            Md5Key = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Md5Key;
    }

}
