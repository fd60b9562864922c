// Stand-in for the Facebook SDK (a sign-in service, not rebuilt). A login starts the sign-in
// activity for result; whoever plays the user answers it with RESULT_OK and the extras "id",
// "name", "email" (or RESULT_CANCELED, or an "error" extra), and that result, handed to
// CallbackManager.onActivityResult, signs that user in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static LoginManager sInstance;
    private Set<String> mAsked = new HashSet<String>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mAsked = new HashSet<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", mAsked.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            callback.onCancel();
            return;
        }
        String id = data.getStringExtra("id");
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", id);
            profile.putOpt("name", data.getStringExtra("name"));
            profile.putOpt("email", data.getStringExtra("email"));
        } catch (JSONException e) {
        }
        GraphRequest.putProfile(id, profile);
        String appId = FacebookSdk.getApplicationContext() == null ? ""
                : FacebookSdk.getApplicationContext().getPackageName();
        AccessToken token = new AccessToken("fb-" + id + "-" + System.nanoTime(), appId, id);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, mAsked));
    }
}
