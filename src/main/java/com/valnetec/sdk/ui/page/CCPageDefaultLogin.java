/*
 * A singleton login page that, when opened with the "cache" flag, waits two seconds and then runs
 * a guest login without any tap. The guest flow is a chain of HTTP callbacks. TouristCkid reads
 * the server's "st" value for this app id. It then calls TouristReg when st is "0", or
 * TouristLogin otherwise. A successful reply is saved as the logged-in user, written to the local
 * user cache, reported to analytics and passed to CCResult.loginCallBack. Errors shown by the page
 * are reported as a failed login callback through showErrorInfo.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.valnetec.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPageDefaultLogin extends CCPage
{
    /**
     * Created lazily on the first getInstance call and then reused, so field values such as
     * mIsCacheLogin carry over between openings of the page.
     */
    private static CCPageDefaultLogin mInstance;

    /**
     * Set by setParam from the "cache" key; when true, init schedules the automatic guest login.
     */
    private boolean mIsCacheLogin = false;

    private CCPageDefaultLogin()
    {
    }

    public static CCPageDefaultLogin getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageDefaultLogin();
        }
        return mInstance;
    }

    @Override
    public void init()
    {
        super.init();
        CCAnalyse.onEvent("OKLDIS", null, false);
        if (mIsCacheLogin)
        {
            // The 2000 ms delay leaves the page on screen for two seconds before gusetLoginClick
            // starts on its own.
            handlerCache.postDelayed(runnableCache, 2000);
        }
    }

    @Override
    protected void setParam(Bundle param)
    {
        super.setParam(param);
        // A missing key falls back to false, so only an explicit true turns on the delayed guest
        // login.
        mIsCacheLogin = param.getBoolean("cache", false);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * instance, so runnableCache runs on that thread.
     */
    private Handler handlerCache = new Handler();
    final Runnable runnableCache = new Runnable()
    {
        public void run()
        {
            gusetLoginClick();
        }
    };

    /**
     * Shows a loading dialog, then asks the server about the tourist account for this app id; the
     * nested callbacks decide whether to register or log in, and each end path closes the dialog.
     */
    private void gusetLoginClick()
    {
        CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_3"));
        final String appid = CCSystem.getInstance().getAppId();
        CCLoginModel.TouristCkid(appid, new CCISDKHttpCallBackHandler()
        {
            @Override
            public void onCallBack(String result)
            {
                // If the check call itself fails, only the loading dialog is closed and the chain
                // stops before any register or login request.
                if (foundModelError(result))
                {
                    CCDialogUtil.loadingDismiss();
                    return;
                }
                JSONObject obj = CCUtil.parseModelReturn(result).optJSONObject("data");
                // Only the exact string "0" takes the register branch; any other value, including
                // an empty one, goes to TouristLogin.
                String st = obj.optString("st");
                // 0：未注册，进入游客登录阶段；1：已注册，进入正常登录
                if ((st.equals("0")))
                {
                    CCLoginModel.TouristReg(appid, new CCISDKHttpCallBackHandler()
                    {
                        @Override
                        public void onCallBack(String result)
                        {
                            CCDialogUtil.loadingDismiss();
                            if (foundModelError(result))
                            {
                                // On failure, the server's "res" text is sent with a CMDUNL_F
                                // event tagged from GuestLogin; no login callback is made on this
                                // path.
                                JSONObject obj = CCUtil.parseModelReturn(result);
                                String msg = obj.optString("res");
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("from", "GuestLogin");
                                params.put("res", msg);
                                CCAnalyse.onEvent("CMDUNL_F", params, false);
                            }
                            else
                            {// 注册成功
                                onGuestLoginSucdess(result);
                            }
                        }
                    });

                }
                else
                {// 帐号已存在，直接走登陆:
                    CCLoginModel.TouristLogin(appid, new CCISDKHttpCallBackHandler()
                    {
                        @Override
                        public void onCallBack(String result)
                        {
                            CCDialogUtil.loadingDismiss();
                            if (foundModelError(result))
                            {
                                JSONObject obj = CCUtil.parseModelReturn(result);
                                String msg = obj.optString("res");
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("from", "GuestLogin");
                                params.put("res", msg);
                                CCAnalyse.onEvent("CMDUNL_F", params, false);
                            }
                            else
                            {// 登陆成功
                                onGuestLoginSucdess(result);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 游客登陆
     */
    private void onGuestLoginSucdess(String result)
    {
        JSONObject obj = CCUtil.parseModelReturn(result).optJSONObject("data");
        CCDialogUtil.loadingDismiss();
        // The reply is saved as the logged-in user before getLoginedUser reads it back, so user
        // and uid describe this response.
        CCSystem.getInstance().cleanFacebookTkn(result);
        CCSystem.getInstance().saveLoginedUser(result);
        CCUser user = CCSystem.getInstance().getLoginedUser();
        String uid = user.getUid();
        CCAnalyse.setUid(uid);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from", "CMDUNL_S");
        params.put("ltp", "5");
        CCAnalyse.onEvent("OKLOGIN_S", params, false);
        // 游客缓存
        saveCacheUser(result);

        String toastTitle = "";
        // The toast names the user by username, falling back to the phone number when the username
        // is empty.
        if (TextUtils.isEmpty(user.getUn()))
        {
            toastTitle = user.getPh();
        }
        else
        {
            toastTitle = user.getUn();
        }
        // The caller gets the success result before the success dialog is shown.
        CCResult.loginCallBack(CCResult.RESULT_SUCCESS, user, 0);
        CCDialogUtil.success(CCUtil.getResString(mContext, "cc_loading_2") + toastTitle, CCUtil.getResString(mContext, "cc_loading_11"));// 登陆成功
    }

    /**
     * Always stores the "data" object as the single cached user, and also adds it to the cached
     * user list when the top-level reply has a non-empty "un" or "ph"; a parse error is swallowed,
     * so caching never stops the login.
     */
    private void saveCacheUser(String data)
    {
        try
        {
            JSONObject object = new JSONObject(data);
            JSONObject saveobj = object.optJSONObject("data");
            if (saveobj == null)
            {
                return;
            }
            CCCacheManager.getInstance(mContext).saveCacheUserOne(saveobj);
            if (!TextUtils.isEmpty(object.optString("un")) || !TextUtils.isEmpty(object.optString("ph")))
            {
                CCCacheManager.getInstance(mContext).saveCacheUser(saveobj);
            }
        }
        catch (JSONException e)
        {
        }
    }

    @Override
    protected void showErrorInfo(int error)
    {
        // Any error code is passed through as RESULT_FAIL with no user attached.
        CCResult.loginCallBack(CCResult.RESULT_FAIL, null, error);
    }
}
