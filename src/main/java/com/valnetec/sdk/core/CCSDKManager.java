/*
 * Runs the SDK's account flows on behalf of the game: login with or without the login page,
 * logout, email binding, password reset and Facebook binding. Most flows first store a Handler
 * bound to the calling thread in CCSystem as the caller handler. They then post work to the main
 * looper, where the caller's callback replaces whatever callback CCSystem held before. Login,
 * email and password results are reported through CCResult.loginCallBack, while Facebook binding
 * and logout answer the passed callback directly with a JSON string whose "state" field holds the
 * outcome. Login paths read the latest cached user from CCCacheManager and then open the login
 * page, revalidate that cached session on the server, or fall through to guest login.
 */
package com.valnetec.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coco SDK管理类. <br>
 */
public class CCSDKManager {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static CCSDKManager mInstance = null;

    /**
     * Created on the first bindFacebook call and reused after that; the Facebook callback
     * registered against it fires only if the host activity forwards its activity results to this
     * manager.
     */
    public CallbackManager callbackManager = null;

    public static synchronized CCSDKManager getInstance() {
        if (null == mInstance) {
            mInstance = new CCSDKManager();
        }
        return mInstance;
    }

    /**
     * SDK login
     *
     * @param activity
     * @param callback
     */
    public void login(final Activity activity, final CCCallback callback) {
        CCLog.i("CCSDK login");
        // The no-argument Handler binds to the calling thread's Looper, so login must be called
        // from a thread that has one, such as the UI thread, or the constructor throws.
        Handler callerHandler = new Handler();
        CCSystem.getInstance().setCallerHandler(callerHandler);
        // Opening SDK pages has to happen on the UI thread, so the rest of the work is posted to
        // the main looper whatever thread the game called from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // Starts true and is set to false only when a cached user exists; the login page
            // receives it under the "cache" key.
            private boolean mBCache = true;

            @Override
            public void run() {

                if (CCSystem.getInstance().getCallback() != null) {
                    CCSystem.getInstance().setCallback(null);
                }

                // From here on this flow's results go through the callback held in CCSystem, and
                // any callback left by an earlier, unfinished flow is dropped.
                CCSystem.getInstance().setCallback(callback);
                CCSystem.getInstance().setGameActivity(activity);

                // Reads the cache through the activity that was stored one line earlier, so it
                // uses the activity passed to this call rather than the one from init.
                CCCacheUser cache = CCCacheManager.getInstance(
                        CCSystem.getInstance().getGameActivity()).readLatestCacheUser();
                if (cache != null) {
                    this.mBCache = false;
                    CCActivity.setIsCacheLogin(true);
                }

                Bundle args = new Bundle();
                args.putBoolean("cache", this.mBCache);
                // With a cached user, the page gets cache=false and the activity is flagged for
                // cache login; with no cached user, it gets cache=true and no flag.
                CCActivity.to("cc_page_user_login", args);
            }
        });
    }

    /**
     * SDK loginDefault
     *
     * @param activity
     * @param callback
     */
    public void loginDefault(final Activity activity, final CCCallback callback) {
        // Same setup as login, but no page is shown: a cached user is revalidated with loginCache,
        // otherwise the guest flow registers or logs in a tourist account, and either path ends in
        // CCResult.loginCallBack.
        CCLog.i("CCSDK loginDefault");

        Handler callerHandler = new Handler();
        CCSystem.getInstance().setCallerHandler(callerHandler);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (CCSystem.getInstance().getCallback() != null) {
                    CCSystem.getInstance().setCallback(null);
                    CCLog.e("callback is not null.....");
                }
                CCSystem.getInstance().setCallback(callback);
                CCSystem.getInstance().setGameActivity(activity);
                CCCacheUser cache = CCCacheManager.getInstance(
                        CCSystem.getInstance().getGameActivity()).readLatestCacheUser();
                if (cache != null) {
                    // The cached session is checked on the server rather than trusted as is; a
                    // rejected session clears the cache, so the next call falls through to guest
                    // login.
                    loginCache(cache);
                } else {
                    gusetLogin();
                }
            }
        });
    }

    /**
     * SDKlogout
     *
     * @param callback
     */
    public void logout(CCCallback callback) {
        CCLog.i("CCSDK logout");
        // Both the in-memory user and the cached user are cleared, so a later login or
        // loginDefault finds no cache and starts a fresh login.
        CCSystem.getInstance().setLoginedUser(null);
        CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).deleteCacheUser();
        // The reported state comes from the user read back after clearing, not from the callback's
        // presence; with a null callback the user is still cleared, but nothing is reported.
        CCUser user = CCSystem.getInstance().getLoginedUser();
        if (callback != null) {
            JSONObject param = new JSONObject();
            try {
                if (user == null)
                    param.put("state", CCResult.RESULT_SUCCESS);
                else
                    param.put("state", CCResult.RESULT_FAIL);
            } catch (JSONException e) {
            }
            callback.onLogoutCallback(param.toString());
        }
    }

    /**
     * 绑定邮箱
     *
     * @param callback
     */
    public void bindEmail(final CCCallback callback) {
        // A null callback returns at once, before any Handler or callback state in CCSystem is
        // touched.
        if (callback == null) {
            CCLog.e("callback 不能为空");
            return;
        }
        Handler callerHandler = new Handler();
        CCSystem.getInstance().setCallerHandler(callerHandler);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (CCSystem.getInstance().getCallback() != null) {
                    CCSystem.getInstance().setCallback(null);
                }
                CCSystem.getInstance().setCallback(callback);

                // A null game activity means neither init nor a login call has stored one, so the
                // request fails with NO_INIT and no page opens.
                if (CCSystem.getInstance().getGameActivity() == null) {
                    CCResult.loginCallBack(CCResult.RESULT_FAIL, null, CCResultUtil.NO_INIT);
                    CCLog.e("未初始化...");
                } else {
                    // The bind page opens only for a logged-in user whose uid is non-empty;
                    // otherwise the failure is sent with NO_LOGIN.
                    if (CCSystem.getInstance().getLoginedUser() != null
                            && CCSystem.getInstance().getLoginedUser().getUid().length() > 0) {
                        CCActivity.to("cc_page_bind_email", null);
                    } else {
                        CCLog.e(".........." + CCSystem.getInstance().getCallback());
                        CCResult.loginCallBack(CCResult.RESULT_FAIL, null, CCResultUtil.NO_LOGIN);
                        CCLog.e("未登录...");
                    }
                }
            }
        });
    }

    /**
     * 找回密码
     *
     * @param callback
     */
    public void resetPassword(final CCCallback callback) {
        if (callback == null) {
            CCLog.e("callback 不能为空");
            return;
        }
        Handler callerHandler = new Handler();
        CCSystem.getInstance().setCallerHandler(callerHandler);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (CCSystem.getInstance().getCallback() != null) {
                    CCSystem.getInstance().setCallback(null);
                }
                CCSystem.getInstance().setCallback(callback);

                // Unlike email binding, the reset page needs only an initialised SDK and no
                // logged-in user.
                if (CCSystem.getInstance().getGameActivity() == null) {
                    CCResult.loginCallBack(CCResult.RESULT_FAIL, null, CCResultUtil.NO_INIT);
                    CCLog.e("未初始化...");
                } else {
                    CCActivity.to("cc_page_reset_email_pwd", null);
                }
            }
        });
    }

    /**
     * facebook绑定权限
     *
     * @param arr
     */
    public void setFacebookPermissions(ArrayList<String> arr) {
        // Each call appends to the shared list, so calling it twice adds "public_profile" and
        // "email" twice; for example, ["user_friends"] becomes [user_friends, public_profile,
        // email].
        if (CCSystem.getInstance().fbPermissions == null) {
            CCSystem.getInstance().fbPermissions = new ArrayList<String>();
        }
        if (arr != null && arr.size() > 0) {
            for (String str : arr) {
                CCSystem.getInstance().fbPermissions.add(str);
            }
        }
        CCSystem.getInstance().fbPermissions.add("public_profile");
        CCSystem.getInstance().fbPermissions.add("email");
    }

    /**
     * 绑定facebook
     *
     * @param callback
     */
    public void bindFacebook(final CCCallback callback) {
        // Results go only to the callback passed here, as JSON: state "0" on success, "-1" on
        // cancel and "-2" with an "info" description on any failure.
        if (callback == null) {
            CCLog.e("callback 不能为空");
            return;
        }
        if (CCSystem.getInstance().getGameActivity() == null) {
            JSONObject jo = new JSONObject();
            try {
                jo.putOpt("state", "-2");
                jo.putOpt("info", CCResultUtil.getErrorDescription(CCResultUtil.NO_INIT));
            } catch (JSONException e) {
            }
            callback.onBindFacebookCallback(jo.toString());
            CCLog.e("未初始化...");
        } else {
            if (CCSystem.getInstance().getLoginedUser() != null
                    && CCSystem.getInstance().getLoginedUser().getUid().length() > 0) {
                // Logging out of Facebook first clears the current access token, so the binding
                // always starts a new Facebook login instead of reusing an earlier session.
                LoginManager.getInstance().logOut();
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }
                // Falls back to the two default permissions when setFacebookPermissions was never
                // called.
                if (CCSystem.getInstance().fbPermissions != null) {
                    LoginManager.getInstance().logInWithReadPermissions(
                            CCSystem.getInstance().getGameActivity(),
                            CCSystem.getInstance().fbPermissions);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(
                            CCSystem.getInstance().getGameActivity(),
                            Arrays.asList("public_profile", "email"));
                }

                // The callback is registered after the login starts; it is called only once the
                // activity result reaches callbackManager, so this order still catches the
                // outcome.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // uid is the Facebook user id taken from the new token, while coco
                                // and userid belong to the SDK account that is already logged in
                                // and are captured now, before the async Graph call.
                                AccessToken ac = loginResult.getAccessToken();
                                final String uid = ac.getUserId();
                                final String coco = CCSystem.getInstance().getLoginedUser().getCoco();
                                final String userid = CCSystem.getInstance().getLoginedUser().getUid();
                                CCLog.e("userid = " + userid);
                                CCLog.e("coco = " + coco);
                                CCLog.e("un = " + CCSystem.getInstance().getLoginedUser().getUn());

                                // The Graph "me" request runs asynchronously; object is null on a
                                // failed response, which is reported as a Facebook error (1043).
                                GraphRequest request = GraphRequest.newMeRequest(
                                        ac,
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object,
                                                                    GraphResponse response) {
                                                if (object == null) {
                                                    onError(new FacebookException("Graph request failed"));
                                                    return;
                                                }
                                                Log.e("ooooo", "object = " + object.toString());
                                                // Missing profile fields default to empty strings;
                                                // for example, a profile without an email still goes
                                                // to the server, with an empty email.
                                                String email = object.optString("email", "");
                                                String fid = object.optString("id", "");
                                                String fn = object.optString("name", "");
                                                // The server links the Facebook id to the SDK
                                                // account identified by userid and coco, under this
                                                // app's id.
                                                CCLoginModel.LoginThirdAccount(fn, email, uid, coco, userid,
                                                        0, CCSystem.getInstance()
                                                                .getAppId(),
                                                        new CCISDKHttpCallBackHandler() {

                                                            @Override
                                                            public void onCallBack(
                                                                    String result) {
                                                                CCLog.e("result = " + result);
                                                                JSONObject jo = CCUtil
                                                                        .parseModelReturn(result);
                                                                // A reply without an "error" key counts as
                                                                // DATA_ERROR, so a malformed response is reported as
                                                                // a failure instead of a success.
                                                                int error = jo.optInt("error", CCResultUtil.DATA_ERROR);
                                                                if (error != 0) {
                                                                    JSONObject job = new JSONObject();
                                                                    try {
                                                                        job.putOpt("state", "-2");
                                                                        job.putOpt(
                                                                                "info",
                                                                                CCResultUtil
                                                                                        .getErrorDescription(error));
                                                                    } catch (JSONException e) {
                                                                    }
                                                                    callback.onBindFacebookCallback(job.toString());
                                                                } else {
                                                                    // On success, the in-memory user's thd is set to "7"
                                                                    // and the raw server result is written to the user
                                                                    // cache before the caller is told.
                                                                    CCSystem.getInstance()
                                                                            .getLoginedUser()
                                                                            .setThd("7");
                                                                    CCUtil.saveCacheUser(result);
                                                                    JSONObject job = new JSONObject();
                                                                    try {
                                                                        job.putOpt("state", "0");
                                                                        job.putOpt(
                                                                                "info",
                                                                                CCResultUtil
                                                                                        .getErrorDescription(CCResultUtil.FACEBOOK_SUCCESS));
                                                                    } catch (JSONException e) {
                                                                    }
                                                                    callback.onBindFacebookCallback(job.toString());
                                                                }
                                                            }

                                                        });
                                            }

                                        });
                                // Limits the "me" request to id, name and email; these parameters
                                // must be set before executeAsync sends the request.
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id,name,email");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled Facebook login reports state "-1" without an "info"
                                // field.
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.putOpt("state", "-1");
                                } catch (JSONException e1) {
                                }
                                callback.onBindFacebookCallback(jo.toString());
                            }

                            @Override
                            public void onError(FacebookException error) {
                                CCLog.e("FacebookException = " + error);
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.putOpt("state", "-2");
                                    jo.putOpt("info", CCResultUtil.getErrorDescription(CCResultUtil.FACEBOOK_FAIL));
                                } catch (JSONException e1) {
                                }
                                callback.onBindFacebookCallback(jo.toString());
                            }

                        });

            } else {
                // Reached when the SDK is initialised but no user with a non-empty uid is logged
                // in.
                JSONObject jo = new JSONObject();
                try {
                    jo.putOpt("state", "-2");
                    jo.putOpt("info", CCResultUtil.getErrorDescription(CCResultUtil.NO_LOGIN_));
                } catch (JSONException e) {
                }
                callback.onBindFacebookCallback(jo.toString());
                CCLog.e("未登录...");
            }
        }
    }

    /**
     * 使用cache缓存数据登录
     *
     * @param cache
     */
    public void loginCache(final CCCacheUser cache) {
        // Revalidates a cached session by sending its sid, uid and coco to the server; the outcome
        // goes through CCResult.loginCallBack.
        CCLog.e("cachedUser = " + cache.getUid());
        CCLoginModel
                .LoginSid(cache.getSid(), cache.getUid(), cache.getCoco(), new CCISDKHttpCallBackHandler() {
                    @Override
                    public void onCallBack(String result) {
                        CCLog.e("LoginSid ... result = " + result);
                        JSONObject jo = CCUtil.parseModelReturn(result);
                        int error = jo.optInt("error", CCResultUtil.DATA_ERROR);
                        if (error == 0) {
                            String cert = "";
                            String adult = "";
                            String mal = "";
                            String thd = "";
                            // A reply with no "data" object leaves cert, adult, mal and thd blank
                            // instead of failing; the refreshed flags then overwrite the cached
                            // copy.
                            JSONObject data = jo.optJSONObject("data");
                            if (data != null) {
                                cert = data.optString("iscert");
                                adult = data.optString("isadult");
                                mal = data.optString("mal");
                                thd = data.optString("thd");
                            }
                            cache.setCert(cert);
                            cache.setAdult(adult);
                            cache.setMal(mal);
                            cache.setThd(thd);
                            CCUser user = new CCUser();
                            user.set(cache.getUid(), cache.getUn(), cache.getPh(),
                                    cache.getCoco(), cache.getSid(), cache.getTkn(),
                                    cache.getCert(), cache.getAdult(), cache.getMal(),
                                    cache.getThd());
                            // The user is rebuilt from the cache, made the logged-in user, and the
                            // updated cache is saved before the success callback fires.
                            CCSystem.getInstance().setLoginedUser(user);
                            CCUser loginedUser = CCSystem.getInstance().getLoginedUser();
                            CCUtil.saveCacheUser(cache);
                            CCResult.loginCallBack(CCResult.RESULT_SUCCESS, loginedUser, error);
                        } else {
                            // error 1 keeps the cached user
                            if (error != CCResultUtil.NETWORK_DISCONNECTED) {
                                // Any other failure, such as an expired session, deletes the
                                // cached user, so the next loginDefault goes to guest login.
                                CCCacheManager.getInstance(
                                        CCSystem.getInstance().getGameActivity())
                                        .deleteCacheUser();
                            }
                            CCResult.loginCallBack(CCResult.RESULT_FAIL, null, error);
                        }

                    }

                });
    }

    /**
     * Checks the tourist state for this app id: st "0" leads to TouristReg, and any other value
     * leads to TouristLogin. Both paths end in onGuestLoginSucdess or a failure callback.
     */
    private void gusetLogin() {
        final String appid = CCSystem.getInstance().getAppId();
        CCLoginModel.TouristCkid(appid, new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String result) {
                JSONObject jo = CCUtil.parseModelReturn(result);
                int error = jo.optInt("error", CCResultUtil.DATA_ERROR);
                if (error != 0) {
                    CCResult.loginCallBack(CCResult.RESULT_FAIL, null, error);
                } else {
                    String st = CCUtil.parseModelReturn(result).optJSONObject("data")
                            .optString("st");
                    // For example, st "0" registers a new tourist account, while "1" or an empty
                    // string logs in the existing one.
                    if (st.equals("0")) {
                        CCLoginModel.TouristReg(appid, new CCISDKHttpCallBackHandler() {
                            @Override
                            public void onCallBack(String result) {
                                JSONObject jo = CCUtil.parseModelReturn(result);
                                int error = jo.optInt("error", CCResultUtil.DATA_ERROR);
                                if (error != 0) {
                                    CCResult.loginCallBack(CCResult.RESULT_FAIL, null, error);
                                } else {
                                    onGuestLoginSucdess(result);
                                }
                            }

                        });
                    } else {
                        CCLoginModel.TouristLogin(appid, new CCISDKHttpCallBackHandler() {
                            @Override
                            public void onCallBack(String result) {
                                JSONObject jo = CCUtil.parseModelReturn(result);
                                int error = jo.optInt("error", CCResultUtil.DATA_ERROR);
                                if (error != 0) {
                                    CCResult.loginCallBack(CCResult.RESULT_FAIL, null, error);
                                } else {
                                    onGuestLoginSucdess(result);
                                }
                            }

                        });
                    }
                }
            }
        });
    }

    /**
     * The Facebook check must run before saveLoginedUser: it compares the result's uid with the
     * previous logged-in user, and after saving, the two would always match.
     */
    private void onGuestLoginSucdess(String result) {
        CCSystem.getInstance().cleanFacebookTkn(result);
        CCSystem.getInstance().saveLoginedUser(result);
        CCUser loginedUser = CCSystem.getInstance().getLoginedUser();
        // The raw result is also passed to CCUtil.saveCacheUser, in addition to the cache writes
        // that saveLoginedUser performs.
        CCUtil.saveCacheUser(result);
        CCResult.loginCallBack(CCResult.RESULT_SUCCESS, loginedUser, 0);
    }

}
