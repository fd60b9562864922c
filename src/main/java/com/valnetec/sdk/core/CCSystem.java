/*
 * Holds the SDK's process-wide state: app and channel ids, the game activity, the logged-in user,
 * the active callbacks and the Handlers of the threads that started a flow. One of the init
 * overloads must run first, and each one ends in initCoco. initCoco records the ids, initialises
 * the result, device, statistics, analytics and network helpers, starts the Facebook SDK and logs
 * out any Facebook session left over. Login flows then write the user through saveLoginedUser or
 * setLoginedUser and persist it with CCCacheManager. Lifecycle hooks forward pause and resume to
 * CCAnalyse; only getInstance is synchronized, and the fields are not.
 */
package com.valnetec.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valnetec.sdk.CCCallback;
import com.valnetec.CCAnalyse;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCDateStatistical;
import com.valnetec.sdkmodel.util.CCDeviceInfo;
import com.valnetec.sdkmodel.util.CCDeviceMethod;
import com.valnetec.sdkmodel.util.CCNetworkLatency;
import com.valnetec.sdkmodel.util.CCResultUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SDK 系统类.<br>
 */
public class CCSystem {

    // 缓存调试标记
    public static final boolean isDebug = false;

    /**
     * Returned by getVersion and written to the init log line.
     */
    public static final String SDK_VERSION = "1.2.7b";

    public static final boolean DEBUG_MODE = false;
    /**
     * Applied to CCHttpURLs as the first step of initCoco, before any other helper is initialised.
     */
    public static final CCHttpURLs.SERVERTYPE SERVER_TYPE = CCHttpURLs.SERVERTYPE.OnLine;
    private static CCSystem mInstance = null;
    private String mAppId;
    private String mSubChannel;
    private String mChannelId;
    private Activity mGameActivity;
    private Context mGameContext;
    private CCCallback mCallback = null;
    private CCCallback mCertCallback = null;
    private Handler mCallerHandler;
    private Handler mCertCallerHandler;
    private CCUser mLoginedUser;

    /**
     * Stays null until setFacebookPermissions runs; while it is null, bindFacebook requests only
     * the default permissions.
     */
    public ArrayList<String> fbPermissions;

    public static synchronized CCSystem getInstance() {
        if (mInstance == null) {
            mInstance = new CCSystem();
        }
        return mInstance;
    }

    /**
     * 初始化SDK, 在游戏启动的时候调用.
     * 当manifest中cocos_cid_tag为"0"时, 优先使用CCChannel中的渠道号和子渠道号.
     *
     * @param activity       游戏的主Activity
     * @param cocosAppID     Cocos给的应用ID,字符串类型
     * @param cocosChannelID Cocos给的渠道号, 字符串类型
     * @param subChannel     子渠道号
     */
    public void init(Activity activity, String cocosAppID, String cocosChannelID, String subChannel) {
        String tagValue = CCChannel.getMetaDataValue(activity, "cocos_cid_tag");
        CCChannel.init(activity);
        // The manifest tag decides which ids win: with "0", a non-empty channel or sub-channel
        // from CCChannel replaces the caller's value, and an empty one keeps it. Any other tag
        // keeps both caller values.
        if ("0".equals(tagValue)) {
            String mChannel = CCChannel.getChannel();
            String mSubchannel = CCChannel.getSubChannel();
            if (!TextUtils.isEmpty(mChannel)) {
                cocosChannelID = mChannel;
            }
            if (!TextUtils.isEmpty(mSubchannel)) {
                subChannel = mSubchannel;
            }
        }

        initCoco(activity, cocosAppID, cocosChannelID, subChannel);
    }

    public void init(Activity activity, String cocosAppID, String cocosChannelID) {
        String tagValue = CCChannel.getMetaDataValue(activity, "cocos_cid_tag");
        CCChannel.init(activity);
        if ("0".equals(tagValue)) {
            String mChannel = CCChannel.getChannel();
            if (!TextUtils.isEmpty(mChannel)) {
                cocosChannelID = mChannel;
            }
        }
        // In this overload, the sub-channel always comes from CCChannel, whatever the tag says.
        String mSubchannel = CCChannel.getSubChannel();

        initCoco(activity, cocosAppID, cocosChannelID, mSubchannel);
    }

    /**
     * 集成Coco SDK接入, appid从manifest中获取, channelID从CCChannel中获取
     *
     * @param activity
     */
    public void init(final Activity activity) {
        CCChannel.init(activity);

        // In this overload, every id comes from the manifest or from CCChannel, so it works only
        // when those are configured.
        String cocosAppID = CCDeviceMethod.getInstance(activity).getAppIdFromManifest();
        String cocosChannelID = CCChannel.getChannel();
        String subChannel = CCChannel.getSubChannel();

        initCoco(activity, cocosAppID, cocosChannelID, subChannel);
    }

    private void initCoco(Activity activity, String cocosAppID, String cocosChannelID,
                          String subChannel) {
        CCHttpURLs.SetServerType(SERVER_TYPE);
        mGameActivity = activity;
        mAppId = cocosAppID;
        mChannelId = cocosChannelID;
        mSubChannel = subChannel;
        // Keeps CCChannel's static sub-channel equal to the value chosen here, which may differ
        // from what CCChannel read.
        CCChannel.mSubchannel = subChannel;
        CCResultUtil.init(mGameActivity);
        CCDeviceInfo.getInstance().init(activity);
        CCDateStatistical.init(cocosAppID, cocosChannelID);
        CCAnalyse.initContext(activity, cocosAppID, cocosChannelID);
        CCAnalyse.setDebugMode(DEBUG_MODE);
        CCNetworkLatency.setApplicationContext(activity);

        CCLog.i("CocoSDK v" + SDK_VERSION + " initialized,activity " + activity + " Appid: "
                + mAppId + ", ChannelId: " + mChannelId + ", subChannel: " + subChannel + ",TAG: " + CCChannel.getTAG());

        // The Facebook SDK must be initialised before AccessToken and LoginManager are used in the
        // cleanup call that follows.
        FacebookSdk.sdkInitialize(mGameActivity.getApplicationContext());
        getInstance().cleanFacebookTkn();
    }

    /**
     * 登录用户与返回结果中的用户不同时, 清除facebook登录状态
     *
     * @param result
     */
    public void cleanFacebookTkn(String result) {
        // Logs Facebook out only when a user is already logged in and the result's uid differs
        // from that user; for example, a logged-in "12" against a result "34" logs out, and no
        // logged-in user means no action.
        JSONObject jo = CCUtil.parseModelReturn(result);
        JSONObject data = jo.optJSONObject("data");
        if (mLoginedUser != null && !data.optString("uid").equals(mLoginedUser.getUid())) {
            cleanFacebookTkn();
        }
    }

    public void cleanFacebookTkn() {
        // Calls logOut only when an access token is current, so the call is skipped when no
        // Facebook session exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    // ----------下面是ANDROID生命周期的处理方法--------
    public void onPause(Activity activity) {
        CCAnalyse.onPause(activity);
    }

    public void onResume(Activity activity) {
        CCAnalyse.onResume(activity);
        // Hides the floating dialog on resume if one was created.
        if (CCDialogUtil.suspensionDialog != null) {
            CCDialogUtil.suspensionDialog.hide();
        }
    }

    // ----------下面是获得常用对象的方法--------
    public Activity getGameActivity() {
        return mGameActivity;
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    public void setGameContext(Activity activity) {
        // Kept apart from mGameActivity, so getGameContext returns null until this setter is
        // called.
        mGameContext = activity;
    }

    public Context getGameContext() {
        return mGameContext;
    }

    public CCUser getLoginedUser() {
        return mLoginedUser;
    }

    public void setLoginedUser(CCUser user) {
        mLoginedUser = user;
    }

    /**
     * 保存登录用户及cache数据
     *
     * @param result
     */
    public void saveLoginedUser(String result) {
        // Missing fields become empty strings through optString. The one-user cache is always
        // written, but the second cache is written only when a name or phone exists; for example,
        // a guest with empty un and ph is saved only through saveCacheUserOne.
        JSONObject data = CCUtil.parseModelReturn(result).optJSONObject("data");
        CCUser user = new CCUser();
        user.set(data.optString("uid"), data.optString("un"), data.optString("ph"),
                data.optString("coco"), data.optString("sid"), data.optString("tkn"),
                data.optString("iscert"), data.optString("isadult"), data.optString("mal"),
                data.optString("thd"));
        setLoginedUser(user);
        CCCacheManager.getInstance(getInstance().getGameActivity()).saveCacheUserOne(data);
        if (!TextUtils.isEmpty(data.optString("un"))
                || !TextUtils.isEmpty(data.optString("ph"))) {
            CCCacheManager.getInstance(getInstance().getGameActivity()).saveCacheUser(data);
        }
    }

    /**
     * 更新手机号码
     *
     * @param phone
     */
    public void updateLoginedUserPhone(String phone) {
        // Requires a logged-in user; it builds a copy with the new phone and writes both caches
        // without the name/phone check that saveLoginedUser applies.
        CCUser user = new CCUser();
        user.set(mLoginedUser.getUid(), mLoginedUser.getUn(), phone, mLoginedUser.getCoco(),
                mLoginedUser.getSid(), mLoginedUser.getTkn(), mLoginedUser.getCert(),
                mLoginedUser.getAdult(), mLoginedUser.getMal(), mLoginedUser.getThd());
        setLoginedUser(user);
        CCCacheManager.getInstance(getInstance().getGameActivity()).saveCacheUserOne(user.toJson());
        CCCacheManager.getInstance(getInstance().getGameActivity()).saveCacheUser(user.toJson());
    }

    public CCCallback getCallback() {
        // Login, binding and reset flows each replace this callback; the cert callback and its
        // Handler are kept separately.
        return mCallback;
    }

    public void setCallback(CCCallback callback) {
        mCallback = callback;
    }

    public CCCallback getCertCallback() {
        return mCertCallback;
    }

    public void setCertCallback(CCCallback callback) {
        mCertCallback = callback;
    }

    // ----------下面是得到分配的APPID,ChannelID--------
    public String getAppId() {
        return mAppId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    // ----------下面是得到调用程序的Handler--------
    public Handler getCallerHandler() {
        return mCallerHandler;
    }

    public void setCallerHandler(Handler callerHandler) {
        // Each CCSDKManager flow replaces this Handler with one bound to the thread that started
        // that flow.
        this.mCallerHandler = callerHandler;
    }

    public Handler getCertCallerHandler() {
        return mCertCallerHandler;
    }

    public void setCertCallerHandler(Handler callerhandler) {
        this.mCertCallerHandler = callerhandler;
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    public String getSubChannel() {
        return mSubChannel;
    }

}
