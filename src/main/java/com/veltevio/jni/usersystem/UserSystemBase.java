/*
 * Gives channel user-system SDK classes their common base: it holds the host activity and a static
 * debug flag. Subclasses must implement initSDK, logout, purchase and extraAPI. The default login
 * only warns when the network is down, user center and pay types report nothing, and update passes
 * the URL to UpdateManager. gameEnd queues the native shutdown on the GL thread.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.download.UpdateManager;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserSystemBase implements UserSystemInterface, UserSystemConfig
{
    /**
     * Static so that the static LogD can read it, which means every instance shares one flag.
     */
    protected static boolean isDebugMode = false;

    protected Activity mActivity = null;

    @Override
    public void setActivity(Activity act)
    {
        mActivity = act;
    }

    @Override
    public Activity getActivity()
    {
        return mActivity;
    }

    @Override
    public void setDebugMode(boolean debug)
    {
        isDebugMode = debug;
    }

    @Override
    public abstract void initSDK();

    @Override
    public void login()
    {
        // Only shows a toast and does not stop anything; subclasses that call super still carry on
        // with their own login.
        if (!UtilsHelper.isNetworkAvailable())
        {
            Toast.makeText(
                mActivity,
                LanguageHelper.getString(ResourceUtils.getStringId(mActivity,
                    "gy_login_no_network")), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public abstract void logout();

    @Override
    public boolean hasUserCenter()
    {
        return false;
    }

    @Override
    public void openUserCenter()
    {
    }

    @Override
    public abstract void purchase(String jsonStr, int handle);

    @Override
    public USPayType[] getSupportPayType()
    {
        // Returning null means no pay types; UserSystemManager then fills every slot with -1.
        return null;
    }

    @Override
    public void update(final String updateUrl)
    {
        // Uses mActivity, so setActivity must have been called first.
        UpdateManager.getInstance(mActivity).startUpdate(updateUrl);
    }

    @Override
    public abstract void extraAPI(int flag, String mes);

    public String getRealAgent()
    {
    	return "";
    }

    public static void LogD(String msg)
    {
        // Debug messages are written at warn level and only while debug mode is on.
        if (isDebugMode)
        {
            Log.w(LOGD_TAG, msg);
        }
    }

    public static void LogE(String msg)
    {
        Log.e(LOGE_TAG, msg);
    }

    /**
     * 获得默认的回调JSON对象
     * 
     * @return
     * @throws JSONException
     */
    public static JSONObject getDefaultPayJson() throws JSONException
    {
        // Gives {"result": 0}, with 0 being USPayResult.SUCCESS, for subclasses to fill in
        // further.
        JSONObject json = new JSONObject();
        json.put(KEY_PURCHASE_RESULT, USPayResult.SUCCESS);
        return json;
    }

    @Override
    public void gameEnd()
    {
        // queueEvent runs nativeEnd on the GL render thread instead of on the caller's thread.
        Cocos2dxActivity.getGLView().queueEvent(
            new Runnable()
            {

                @Override
                public void run()
                {
                    Cocos2dxHelper.nativeEnd();
                }

            });
    }
}
