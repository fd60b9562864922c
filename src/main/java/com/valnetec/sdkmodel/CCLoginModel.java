/*
 * Builds form parameters for login, guest, phone-binding and verification-code requests, posts
 * them to a URL taken from CCHttpURLs, and passes the parsed server reply to the caller's handler.
 * Every public method follows the same path: it fills a list of name-value pairs and wraps the
 * list in a CCSDKHttpPost. It then sends the post through CCSDKHttpEnginer with an anonymous
 * response handler. That handler runs CCResultUtil.parseServerReturn with a type constant and
 * forwards the resulting string. All methods except TouristCkid also pass the list to
 * CCDeviceInfo.setDeviceInfo first. Only LoginSid uses the shared static fields, to wait until
 * both a 3-second timer and the server reply are done before answering.
 */
package com.valnetec.sdkmodel;

import android.os.Handler;

import com.valnetec.android.http.CCLog;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCDeviceInfo;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CCLoginModel {
	
	/**
	 * LoginPassword compares its ltp only against LTP_UN: 1 sends the id under key "un", while 2,
	 * 3 or any other value sends it under "ph".
	 */
	public static final int LTP_UN = 1;
	public static final int LTP_PH = 2;
	/**
	 * Same value as the literal "3" that LoginAKey sends as ltp.
	 */
	public static final int LTP_AKEY = 3;
	
	//用于sid直登时保存服务器返回值
	private static boolean isServerReturned = false;
	/**
	 * Set by the delayed Runnable in LoginSid; together with isServerReturned it decides which of
	 * the two events delivers the result.
	 */
	private static  boolean isTimerFinished = false;
	/**
	 * Holds the parsed LoginSid reply between the server answer and the timer's end; reset to ""
	 * at the start of each LoginSid call.
	 */
	private static String modelReturnString = "";

	
	/**
	 * 账号密码登录
	 * @param id 用户名或手机号码
	 * @param pwd 密码
	 * @param ltp 1-用户名，其他-手机号码
	 * @param appid
	 * @param handler
	 */
	public static void LoginPassword(String id, String pwd, int ltp, String appid, final CCISDKHttpCallBackHandler handler){
		// The password is hashed with CCHttpURLs.getMd5 and only the hash goes into the request;
		// the plain pwd is never added to the list.
		String pwdString = CCHttpURLs.getMd5(pwd);
		ArrayList<NameValuePair> loginPwdParameter = new ArrayList<NameValuePair>();
		String idKey=null;
		// Any ltp other than LTP_UN falls to the "ph" branch, so an unexpected value such as 0
		// still sends the id as a phone number.
		if(ltp==LTP_UN){
			//用账号登陆
			idKey = "un";
		}else{
			//用手机号码登录
			idKey = "ph";
		}
		// The ltp number is sent as given, so ltp=2 produces ph=id, pwd=hash, aid=appid, ltp=2.
		loginPwdParameter.add(new BasicNameValuePair(idKey, id));
		loginPwdParameter.add(new BasicNameValuePair("pwd", pwdString));
		loginPwdParameter.add(new BasicNameValuePair("aid", appid));
		loginPwdParameter.add(new BasicNameValuePair("ltp", String.valueOf(ltp)));
		CCLog.e("LoginPassword ------ " + "idKey = " +idKey + ", aid = " +appid + ", ltp = " + ltp + ", id = " + id);
		// Called after the login fields are in the list and before the request is built, so
		// anything setDeviceInfo puts into the list goes out with the post.
		CCDeviceInfo.getInstance().setDeviceInfo(loginPwdParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Login), loginPwdParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				CCLog.e("LoginPassword ------ " +"scode = " +scode + ", arg1 = " + result);
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		// The method returns nothing; the login outcome reaches the caller only through handler.
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 第三方登录(渠道账号)
	 * @param tuid
	 * @param appid
	 * @param cid
	 * @param handler
	 */
	public static void LoginThirdAccount(String tuid, String appid, String cid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> thirdAccountParameter = new ArrayList<NameValuePair>();
		thirdAccountParameter.add(new BasicNameValuePair("aid", appid));
		thirdAccountParameter.add(new BasicNameValuePair("cid", cid));
		// Both tun and un take the channel value from CCChannel.getThreeUn(); tuid is the only
		// channel identity the caller supplies.
		thirdAccountParameter.add(new BasicNameValuePair("tun", CCChannel.getThreeUn()));
		thirdAccountParameter.add(new BasicNameValuePair("tuid", tuid));
		thirdAccountParameter.add(new BasicNameValuePair("un", CCChannel.getThreeUn()));
		thirdAccountParameter.add(new BasicNameValuePair("ltp", "6"));
		// thd 9 marks this channel-account path; the other LoginThirdAccount overload sends 7 or 8
		// to the same Login URL with ltp 6.
		thirdAccountParameter.add(new BasicNameValuePair("thd", "9"));
		CCDeviceInfo.getInstance().setDeviceInfo(thirdAccountParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Login), thirdAccountParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 第三方登录
	 * @param tun
	 * @param tmail
	 * @param tuid
	 * @param coco 与userid都非空时才上传
	 * @param userid
	 * @param loginType 0-thd为7，其他-thd为8
	 * @param appid
	 * @param handler
	 */
	public static void LoginThirdAccount(String tun, String tmail, String tuid, String coco, String userid,int loginType,String appid, final CCISDKHttpCallBackHandler handler){
		CCLog.e("CCChannel.getThreeUn() = " +CCChannel.getThreeUn());
		ArrayList<NameValuePair> thirdAccountParameter = new ArrayList<NameValuePair>();
		thirdAccountParameter.add(new BasicNameValuePair("aid", appid));
		thirdAccountParameter.add(new BasicNameValuePair("tun", tun));
		thirdAccountParameter.add(new BasicNameValuePair("tuid", tuid));
		thirdAccountParameter.add(new BasicNameValuePair("tmail", tmail));
		// Unlike the channel overload, un is always sent empty here and tun comes from the caller.
		thirdAccountParameter.add(new BasicNameValuePair("un", ""));
		thirdAccountParameter.add(new BasicNameValuePair("ltp", "6"));
		// coco and userid are sent only as a pair, and only when both are non-null and non-empty;
		// for example, coco="x" with userid="" sends neither.
		if(coco!=null &&coco.length()>0&&userid!=null&&userid.length()>0){
			CCLog.e("coco & userid is not null");
			thirdAccountParameter.add(new BasicNameValuePair("coco", coco));
			thirdAccountParameter.add(new BasicNameValuePair("userid", userid));
		}else{
			CCLog.e("coco & userid is null");
		}
		// Only loginType 0 gives thd 7; every other value, negative ones included, gives thd 8.
		if(loginType == 0){
			thirdAccountParameter.add(new BasicNameValuePair("thd", "7"));
		}else{
			thirdAccountParameter.add(new BasicNameValuePair("thd", "8"));
		}
		CCDeviceInfo.getInstance().setDeviceInfo(thirdAccountParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Login), thirdAccountParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				CCLog.e("scode = " +scode +", " + "arg1 = " + result);
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 一键登录
	 * @param mid
	 * @param ltp 未使用，固定上传3
	 * @param appid
	 * @param handler
	 */
	public static void LoginAKey(String mid, int ltp, String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> phoneParameter = new ArrayList<NameValuePair>();
		phoneParameter.add(new BasicNameValuePair("mid", mid));
		phoneParameter.add(new BasicNameValuePair("aid", appid));
		// The ltp argument is ignored and "3" is always sent, so callers cannot change the login
		// type here.
		phoneParameter.add(new BasicNameValuePair("ltp", "3"));
		CCDeviceInfo.getInstance().setDeviceInfo(phoneParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Login), phoneParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 验证码登录
	 * 
	 * @param ph
	 * @param code
	 * @param appid
	 * @param handler
	 * 
	 * 说明：手机快速登录
	 * 
	 */
	public static void LoginCode(String ph, String code, String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> codeParameter = new ArrayList<NameValuePair>();
		codeParameter.add(new BasicNameValuePair("ph", ph));
		codeParameter.add(new BasicNameValuePair("aid", appid));
		// The verification code goes under key "ath", the same key BindPhone uses, and ltp is
		// fixed at 8.
		codeParameter.add(new BasicNameValuePair("ath", code));
		codeParameter.add(new BasicNameValuePair("ltp", "8"));
		CCDeviceInfo.getInstance().setDeviceInfo(codeParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Login), codeParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 游客查询
	 * @param appid
	 * @param handler
	 */
	public static void TouristCkid(String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> visitorLoginParameter = new ArrayList<NameValuePair>();
		// The request carries only the ckid from CCDeviceInfo; setDeviceInfo is not called, so no
		// other device fields are added here.
		visitorLoginParameter.add(new BasicNameValuePair("ckid", CCDeviceInfo.getInstance().getCkid()));
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.TouristCkid), visitorLoginParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				CCLog.e("TouristCkid ------ " +"scode = " +scode +", arg1 = " + result);
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 游客注册
	 * @param appid
	 * @param handler
	 */
	public static void TouristReg(String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> visitorLoginParameter = new ArrayList<NameValuePair>();
		// gt is always "1" for guest registration, posted to the TouristReg URL rather than Login.
		visitorLoginParameter.add(new BasicNameValuePair("gt", "1"));
		visitorLoginParameter.add(new BasicNameValuePair("aid", appid));
		CCDeviceInfo.getInstance().setDeviceInfo(visitorLoginParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.TouristReg), visitorLoginParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				CCLog.e("TouristReg ------ " +"scode = " +scode +", arg1 = " + result);
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 游客登录
	 * @param appid
	 * @param handler
	 */
	public static void TouristLogin(String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> loginPwdParameter = new ArrayList<NameValuePair>();
		// Guest login posts ltp 5 to its own TouristLogin URL, not to the Login URL used by the
		// other login methods.
		loginPwdParameter.add(new BasicNameValuePair("ltp", "5"));
		loginPwdParameter.add(new BasicNameValuePair("aid", appid));
		CCLog.e("TouristLogin ------ " +"appid = " +appid);
		CCDeviceInfo.getInstance().setDeviceInfo(loginPwdParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.TouristLogin), loginPwdParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				CCLog.e("TouristLogin ------ " +"scode = " +scode + ", arg1 = " + result);
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 绑定手机号
	 * @param phone
	 * @param uid
	 * @param ath 验证码
	 * @param isGuest
	 * @param appid
	 * @param handler
	 * //普通用户：1,游客：5。以此区分是哪一种账户绑定手机号
	 */
	public static void BindPhone(String phone, String uid, String ath, boolean isGuest, String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> bindTaoBaoParameter = new ArrayList<NameValuePair>();
		bindTaoBaoParameter.add(new BasicNameValuePair("ph", phone));
		bindTaoBaoParameter.add(new BasicNameValuePair("uid", uid));
		bindTaoBaoParameter.add(new BasicNameValuePair("ath", ath));
		// tp tells the server which kind of account is binding: "5" when isGuest is true, "1"
		// otherwise.
		bindTaoBaoParameter.add(new BasicNameValuePair("tp", isGuest ? "5" : "1"));
		bindTaoBaoParameter.add(new BasicNameValuePair("aid", appid));
		CCDeviceInfo.getInstance().setDeviceInfo(bindTaoBaoParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.BindPhone), bindTaoBaoParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	/**
	 * 获取验证码(Proauthp)
	 * 
	 * @param phone
	 * @param appid
	 * @param handler
	 */
	public static void ProauthpCode(String phone, String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> loginCodeParameter = new ArrayList<NameValuePair>();
		loginCodeParameter.add(new BasicNameValuePair("ph", phone));
		loginCodeParameter.add(new BasicNameValuePair("aid", appid));
		CCDeviceInfo.getInstance().setDeviceInfo(loginCodeParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Proauthp), loginCodeParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				// Replies to Proauthp are parsed as IT_CAPTCHA_BEFORE_LOGIN, unlike Proauthr,
				// which uses the after-login type.
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_BEFORE_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	//获取验证码(Proauthp)，附带atp
	public static void ProauthpCode(String phone, String appid, String atp, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> loginCodeParameter = new ArrayList<NameValuePair>();
		loginCodeParameter.add(new BasicNameValuePair("ph", phone));
		loginCodeParameter.add(new BasicNameValuePair("aid", appid));
		// Same request as the two-argument overload plus atp, which is passed through unchanged.
		loginCodeParameter.add(new BasicNameValuePair("atp", atp));
		CCDeviceInfo.getInstance().setDeviceInfo(loginCodeParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Proauthp), loginCodeParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_BEFORE_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
	
	
	/**
	 * 获取验证码(Proauthr)
	 * 
	 * @param phone
	 * @param appid
	 * @param handler
	 */
	public static void ProauthrCode(String phone, String appid, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> requestCodeParameter = new ArrayList<NameValuePair>();
		requestCodeParameter.add(new BasicNameValuePair("ph", phone));
		requestCodeParameter.add(new BasicNameValuePair("aid", appid));
		CCDeviceInfo.getInstance().setDeviceInfo(requestCodeParameter);
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Proauthr), requestCodeParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				// Parsed as IT_CAPTCHA_AFTER_LOGIN; otherwise this request has the same shape as
				// ProauthpCode without atp.
				handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_AFTER_LOGIN, result));
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}	
	
	/**
	 * 账号sdk sid登录
	 * @param sid
	 * @param uid
	 * @param coco
	 * @param handler
	 */
	public static void LoginSid(String sid, String uid, String coco, final CCISDKHttpCallBackHandler handler){
		ArrayList<NameValuePair> loginPwdParameter = new ArrayList<NameValuePair>();
		loginPwdParameter.add(new BasicNameValuePair("sid", sid));
		loginPwdParameter.add(new BasicNameValuePair("uid", uid));
		loginPwdParameter.add(new BasicNameValuePair("coco", coco));
		// st is always "1"; unlike the other logins, no aid is sent with a sid login.
		loginPwdParameter.add(new BasicNameValuePair("st", "1"));
		CCDeviceInfo.getInstance().setDeviceInfo(loginPwdParameter);
		
		//服务器返回且3秒计时结束后才回调
		isServerReturned = false;
		isTimerFinished = false;
		modelReturnString = "";
		
		// new Handler() binds to the calling thread's Looper, so LoginSid must run on a thread
		// that has one, such as the main thread, or Android throws at this line.
		final Handler timer = new Handler();
		timer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Whichever event happens second delivers the result: a reply at 1s is delivered
				// here at 3s, while a reply at 5s is delivered by the response handler.
				isTimerFinished = true;
				if(isServerReturned){
					handler.onCallBack(modelReturnString);
				}
			}
		}, 3000);
		
		CCSDKHttpPost request = new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.LoginSid), loginPwdParameter);
		CCBaseSDKResponseHandler responseHandler = new CCBaseSDKResponseHandler(){
			@Override
			public void onCallBack(int scode, String result) {
				CCLog.e("sidLogin ------ " +"scode = " +scode + ", arg1 = " + result);
				isServerReturned = true;
				// The parsed reply is stored before the timer check so that a timer firing later
				// can hand the same string to the caller.
				modelReturnString = CCResultUtil.parseServerReturn(CCResultUtil.IT_LOGIN_SID, result);
				// If the timer has not finished yet, nothing is sent now; the Runnable will call
				// handler once it sees isServerReturned set to true.
				if(isTimerFinished){
					handler.onCallBack(modelReturnString);
				}
			}
		};
		CCSDKHttpEnginer.sendNetworkRequest(request, responseHandler);
	}
}
