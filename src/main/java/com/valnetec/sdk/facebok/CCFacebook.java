/*
 * Wraps a Facebook LoginButton so the host gets either a filled CCCacheUser or a status and
 * message through CCLoginCallback. onCreate must run first: it creates the CallbackManager, sets
 * read permissions and registers the callback. The host activity must forward its results to
 * onActivityResult. On success, an asynchronous Graph "me" request fetches id, name and email
 * before onSucceed fires. Cancel reports status 1 and errors report 0. onCreate also logs a Base64
 * SHA digest of the signing certificates of a fixed package.
 */
package com.valnetec.sdk.facebok;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.core.CCSystem;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.json.JSONObject;

/**
 * facebook登陆授权
 * 
 */
public class CCFacebook {
    private static final String TAG = "CCFacebook";

    /**
     * Stays null until onCreate, so calling onActivityResult first throws NullPointerException.
     */
    CallbackManager callbackManager;
    private Context mContext;

    private LoginButton loginButton;

    private CCLoginCallback loginCallback;

    /**
     * Replaced with a new instance on each successful Graph response and cleared on a login error.
     */
    private CCCacheUser ccUser;

    public CCFacebook(Context context, LoginButton loginButton, CCLoginCallback loginCallback) {
        mContext = context;
        this.loginButton = loginButton;
        this.loginCallback = loginCallback;
    }

    public void onCreate(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();

        // Permissions configured on CCSystem win; otherwise only email is requested.
        if (CCSystem.getInstance().fbPermissions != null) {
            loginButton.setReadPermissions(CCSystem.getInstance().fbPermissions);
        } else {
            loginButton.setReadPermissions("email");
        }

        // 注册回调函数
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // 获取授权的权限
                Set<String> perSet = loginResult.getRecentlyGrantedPermissions();
                for (String name : perSet) {
                    Log.e("ooooo", "name = " + name);
                }
                AccessToken accessToken = loginResult.getAccessToken();
                System.out.println("ID:" + accessToken.getUserId());
                System.out.println("ApplicationId:" + accessToken.getApplicationId());

                // The login itself succeeded here, but onSucceed waits for this Graph callback, so
                // a failed Graph call ends in onFailed instead.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed graph call gives no object; it is reported as an error (0).
                        if (object == null) {
                            loginCallback.onFailed(0, "Graph request failed");
                            return;
                        }
                        Log.e("ooooo", "object = " + object.toString());

                        // optString falls back to "", so an email the user did not grant ends up
                        // as an empty tmail rather than null.
                        String email = object.optString("email", "");
                        // The id is read and discarded; the user id comes from the access token
                        // instead.
                        object.optString("id", "");
                        String name = object.optString("name", "");
                        ccUser = new CCCacheUser();

                        // Token and user id come from the AccessToken, while name and email come
                        // from the Graph response.
                        ccUser.setTkn(accessToken.getToken());
                        ccUser.setTuid(accessToken.getUserId()); //用户id
                        ccUser.setTun(name);//用户昵称，用户名
                        ccUser.setTmail(email);//用户邮箱
                        loginCallback.onSucceed(ccUser);

                    }
                });
                Bundle parameters = new Bundle();
                // Restricts the Graph response to these three fields, which are the only ones read
                // above.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // Runs off the caller's thread; onCompleted fires later, after onSuccess has
                // returned.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Status 1 separates a user cancel from errors, which use 0.
                loginCallback.onFailed(1,"用户取消");
                Log.e(TAG, "facebook login cancel");
            }

            @Override
            public void onError(FacebookException exception) {

                // Drops any user kept from an earlier success so it is not reused after a failed
                // login.
                ccUser = null;
                loginCallback.onFailed(0,"Exception == " + exception);

                Log.e(TAG, "facebook login error and Exception = " + exception);
            }
        });

        // If the package is absent or SHA is unavailable, nothing is logged and the exception is
        // swallowed, so login setup is unaffected.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo("com.facebook.test", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or the login result never
     * reaches the registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
