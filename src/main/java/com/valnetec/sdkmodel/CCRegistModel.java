/*
 * Builds and sends the SDK's account requests: username, phone, device-id and email registration,
 * code checks, email captcha, email binding, password reset, a device-id lookup and a platform
 * phone query. Most methods fill a list of short form keys, hand it to the CCDeviceInfo singleton,
 * and post it as a form body to the endpoint that CCHttpURLs picks for the current server type.
 * The reply goes through a CCBaseSDKResponseHandler, which passes the text to
 * CCResultUtil.parseServerReturn with a per-operation tag and forwards the result to the caller's
 * handler. The methods are void, so callers get results only through that callback.
 */
package com.valnetec.sdkmodel;

import com.valnetec.android.http.CCHttpGet;
import com.valnetec.android.http.CCLog;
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

public class CCRegistModel {

    /**
     * Registers a username/password account on the Regist endpoint. tp "1" marks this kind and is
     * shared with RegistEmail, while RegistPhone sends "2" and RegistMid sends "3".
     */
    public static void RegistUnPwd(String un, String pwd, String appid, final CCISDKHttpCallBackHandler handler) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Only the 32-character lowercase hex MD5 of the password is put in the form. If hashing
        // fails, getMd5 returns the plain text unchanged, and that text is what gets sent.
        final String md5 = CCHttpURLs.getMd5(pwd);

        params.add(new BasicNameValuePair("un", un));
        params.add(new BasicNameValuePair("pwd", md5));
        params.add(new BasicNameValuePair("aid", appid));
        params.add(new BasicNameValuePair("tp", "1"));

        // params only becomes bytes when CCSDKHttpPost is built on the next statement, so anything
        // setDeviceInfo leaves in the list is sent along with the form fields.
        CCDeviceInfo.getInstance().setDeviceInfo(params);


        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Regist), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                // scode is dropped here. On a failed request CCBaseSDKResponseHandler passes an
                // empty string, and that is what parseServerReturn receives as ret.
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_REGIST_UN, ret));
            }
        });
    }

    /**
     * Registers by phone number and the code the user entered (key ath), with tp "2". The code is
     * sent as typed, not hashed.
     */
    public static void RegistPhone(String phone, String code, String appid, final CCISDKHttpCallBackHandler handler) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("ph", phone));
        params.add(new BasicNameValuePair("ath", code));
        params.add(new BasicNameValuePair("aid", appid));
        params.add(new BasicNameValuePair("tp", "2"));

        CCDeviceInfo.getInstance().setDeviceInfo(params);


        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Regist), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_REGIST_PH, ret));
            }
        });

    }

    /**
     * Sends the same ph, ath and aid keys as RegistPhone, but with no tp and to the Validation
     * endpoint. The reply is tagged IT_VALIDATION instead of a registration tag.
     */
    public static void ValidationQuery(String phone, String code, String appid, final CCISDKHttpCallBackHandler handler) {

        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("ph", phone));
        params.add(new BasicNameValuePair("ath", code));
        params.add(new BasicNameValuePair("aid", appid));

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Validation), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_VALIDATION, ret));
            }
        });
    }

    /**
     * Sends aid as its only own field to the GetMid endpoint and tags the reply IT_MID.
     */
    public static void ObtainMid(String aid, final CCISDKHttpCallBackHandler handler) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("aid", aid));

        CCDeviceInfo.getInstance().setDeviceInfo(params);


        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.GetMid), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_MID, ret));
            }
        });
    }

    /**
     * Registers by the device id mid, using tp "3" on the same Regist endpoint as the other
     * registrations.
     */
    public static void RegistMid(String mid, String aid, final CCISDKHttpCallBackHandler handler) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("mid", mid));
        params.add(new BasicNameValuePair("aid", aid));
        params.add(new BasicNameValuePair("tp", "3"));

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Regist), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_REGIST_MID, ret));
            }
        });
    }

    /**
     * A plain GET with no form fields and no CCDeviceInfo call. Its URL is the same for every
     * server type, as the CCHttpURLs table shows.
     */
    public static void GetIspPhone(final CCISDKHttpCallBackHandler handler) {
        CCSDKHttpEnginer.sendNetworkRequest(new CCHttpGet(CCHttpURLs.getURL(CCHttpURLs.URL.GetIspPhone)), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_ISP, ret));
            }
        });
    }

    /**
     * 获取邮箱验证码
     */
    public static void ObtainCaptcha(String email, String type, final String localeType, final CCISDKHttpCallBackHandler handler){
        CCLog.e("ObtainCaptcha....and localeType = " + localeType);

        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // The address goes under key mal. The caller's type and locale are sent as tp and lang
        // without any checks.
        params.add(new BasicNameValuePair("mal", email));
        params.add(new BasicNameValuePair("tp", type));
        params.add(new BasicNameValuePair("lang", localeType));// locale类型

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Prosmal), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                CCLog.e("scode = " + scode + ", arg1 = " + ret);
                // All four email operations tag their replies IT_CAPTCHA_EMAIL, so
                // parseServerReturn gets the same tag for captcha, bind, email registration and
                // reset replies.
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_EMAIL, ret));
            }
        });
    }

    /**
     * 绑定邮箱
     */
    public static void BindEmail(String uid, String email, String cap, String pwd, String type, final CCISDKHttpCallBackHandler handler){
        CCLog.e("BindEmail....");

        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        final String md5 = CCHttpURLs.getMd5(pwd);

        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("mal", email));
        params.add(new BasicNameValuePair("vc", cap));
        params.add(new BasicNameValuePair("pwd", md5));
        // Binding sends its kind under key type rather than tp, which the registration calls use.
        params.add(new BasicNameValuePair("type", type));

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Bindemail), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                CCLog.e("scode = " + scode + ", arg1 = " + ret);
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_EMAIL, ret));
            }
        });
    }

    /**
     * Posts to the same Regist endpoint with the same tp "1" as RegistUnPwd. The email address
     * goes under un and the captcha under vc.
     */
    public static void RegistEmail(String aid, String email, String cap, String pwd, final CCISDKHttpCallBackHandler handler){
        CCLog.e("RegistEmail....aid = " + aid + ", un = " + email + ", vc = " + cap + ", tp = 1");
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        final String md5 = CCHttpURLs.getMd5(pwd);

        params.add(new BasicNameValuePair("aid", aid));
        params.add(new BasicNameValuePair("un", email));
        params.add(new BasicNameValuePair("vc", cap));
        params.add(new BasicNameValuePair("pwd", md5));
        params.add(new BasicNameValuePair("tp", "1"));

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Regist), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                CCLog.e("scode = " + scode + ", arg1 = " + ret);
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_EMAIL, ret));
            }
        });
    }

    /**
     * 重置密码
     */
    public static void ResetEmailPWD(String email, String cap, String pwd, String type, final CCISDKHttpCallBackHandler handler){
        CCLog.e("ResetEmailPWD....");
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        final String md5 = CCHttpURLs.getMd5(pwd);

        params.add(new BasicNameValuePair("mal", email));
        params.add(new BasicNameValuePair("vc", cap));
        // Reset sends the hashed new password under npwd rather than pwd, and posts to the Rpwd
        // endpoint.
        params.add(new BasicNameValuePair("npwd", md5));
        params.add(new BasicNameValuePair("type", type));

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.Rpwd), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                CCLog.e("scode = " + scode + ", arg1 = " + ret);
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_CAPTCHA_EMAIL, ret));
            }
        });
    }

}
