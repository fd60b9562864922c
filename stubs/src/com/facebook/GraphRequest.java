// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the Graph "me" request answers
// with the profile that the login named for the token's user, limited to the asked fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final Map<String, JSONObject> sProfiles = new HashMap<String, JSONObject>();
    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    /** Kept by the login stand-in: the profile of a user who signed in. */
    public static void putProfile(String userId, JSONObject profile) {
        sProfiles.put(userId, profile);
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                JSONObject profile = sProfiles.get(mToken.getUserId());
                if (profile != null) {
                    me = new JSONObject();
                    String fields = mParameters.getString("fields", "id,name");
                    for (String field : fields.split(",")) {
                        try {
                            me.putOpt(field, profile.opt(field));
                        } catch (JSONException e) {
                        }
                    }
                }
                mCallback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
