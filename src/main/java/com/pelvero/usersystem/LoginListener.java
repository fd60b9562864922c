/*
 * Receives each account result as a JSON string, maps its "state" to a status with statusOf, and
 * sends it to the engine through UserSystemCallback under a user-system action. A login passes on
 * a reduced JSON, while bind, certificate and logout results pass the raw string. A successful
 * login also records the account on the application and on the user system.
 */
package com.pelvero.usersystem;

import com.dorvivel.legendofwarriors.GYApplication;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.sdk.CCCallback;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.veltevio.jni.usersystem.UserSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the account SDK's results into user-system callbacks to the engine.
 */
public class LoginListener implements CCCallback, UserSystemConfig {
    private static LoginListener sInstance;

    public static synchronized LoginListener getInstance() {
        if (sInstance == null) {
            sInstance = new LoginListener();
        }
        return sInstance;
    }

    /**
     * "0" success, "-1" cancelled by the user, any other state failed.
     */
    static USStatusCode statusOf(JSONObject result) {
        // Example: {"state":"0"} gives success, {"state":"-1"} cancel, and {"state":"2"} or no
        // state at all (optString gives "") fail. A numeric 0 also counts as success, because
        // optString turns it into "0".
        String state = result.optString("state");
        if ("0".equals(state)) {
            return USStatusCode.kStatusSuccess;
        }
        return "-1".equals(state) ? USStatusCode.kStatusCancel : USStatusCode.kStatusFail;
    }

    @Override
    public void onLoginCallback(String jsonParm) {
        LogUtil.showLog("onLoginCallback " + jsonParm);
        try {
            JSONObject result = new JSONObject(jsonParm);
            USStatusCode status = statusOf(result);
            // A bind-email page answers through the login callback too.
            if (GYApplication.getInstance().isBindEmail()) {
                // The flag is cleared before replying, so only this one login callback goes to the
                // extra API, and it carries the raw string.
                GYApplication.getInstance().setBindEmail(false);
                UserSystemCallback.getInstance().nativeCallback(USAction.kActionExtraApi, status, jsonParm);
                return;
            }
            JSONObject json = new JSONObject();
            if (status == USStatusCode.kStatusSuccess) {
                // On success the engine gets the uid, user name and token under the
                // UserSystemConfig keys. The uid also becomes the application's last account and a
                // new CCAccount, which is set on the user system. That step requires the manager's
                // user system to be a UserSystem.
                String coco = result.optString("coco");
                json.put(KEY_LOGIN_UID, coco);
                json.put(KEY_LOGIN_USER_NAME, result.optString("un"));
                json.put(KEY_LOGIN_TOKEN_KEY, result.optString("tkn"));
                GYApplication.getInstance().setLastCoco(coco);
                CCAccount account = CCAccount.createAccount(coco);
                account.setName(result.optString("un"));
                ((UserSystem) UserSystemManager.sharedInstance().getUserSystem()).setCCAccount(account);
            } else {
                // On cancel or failure only the info text is passed on.
                json.put("info", result.optString("info"));
            }
            UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogin, status, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindFacebookCallback(String jsonParm) {
        sendResult(USAction.kActionExtraApi, jsonParm);
    }

    @Override
    public void onCertCallback(String jsonParm) {
        sendResult(USAction.kActionExtraApi, jsonParm);
    }

    @Override
    public void onLogoutCallback(String jsonParam) {
        sendResult(USAction.kActionLogout, jsonParam);
    }

    /**
     * Shared by the bind, certificate and logout results. The status follows the same state rule,
     * the raw string goes through unchanged, and invalid JSON sends nothing.
     */
    private void sendResult(USAction action, String jsonParm) {
        LogUtil.showLog(action + " " + jsonParm);
        try {
            UserSystemCallback.getInstance().nativeCallback(action, statusOf(new JSONObject(jsonParm)), jsonParm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
