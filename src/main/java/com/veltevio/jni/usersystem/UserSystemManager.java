/*
 * Acts as a singleton Handler that turns static calls into messages and runs them on its looper
 * thread against the UserSystemBase that load created. load must run first, because it sets the
 * activity and channel ID and creates, configures and initializes the user system. Asynchronous
 * actions pass through invokeMainThreadMethod and handleMessage, with the action ordinal as the
 * message code and a Bundle for arguments. hasUserCenter, getSupportPayType and getRealAgent
 * instead call the user system directly and return at once.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.utils.UtilsHelper;

public class UserSystemManager extends Handler implements UserSystemConfig
{
    /**
     * Created lazily without locking; the Handler() constructor binds it to the Looper of the
     * thread that first calls sharedInstance.
     */
    private static UserSystemManager sManager = null;

    protected static String mChannelID = "";
    protected static Activity mActivity = null;
    protected static String mProductInfo = "";
    protected static UserSystemBase mUserSystem = null;

    public static UserSystemManager sharedInstance()
    {
        if (sManager == null)
        {
            sManager = new UserSystemManager();
        }
        return sManager;
    }

    public UserSystemBase getUserSystem()
    {
        return mUserSystem;
    }

    public void load(Activity activity) throws Exception
    {
        mActivity = activity;
        // Logged below for diagnosis.
        mChannelID = UtilsHelper.getChannelID();
        ApplicationInfo appi = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
            PackageManager.GET_META_DATA);
        // getBoolean returns false when the key is missing, and metaData itself is null when the
        // manifest has no meta-data; either way debug mode is off.
        boolean isDebugMode = appi.metaData != null && appi.metaData.getBoolean("fanren-debug");
        UserSystemBase.LogE("channelID = \"" + mChannelID + "\"");
        UserSystemBase.LogE("Loading usersystem on debugmode = " + isDebugMode);
        // If the factory returns null, the next line throws NullPointerException, which load
        // passes to its caller.
        mUserSystem = UserSystemFactory.create();
        mUserSystem.setActivity(mActivity);
        mUserSystem.setDebugMode(isDebugMode);
        mUserSystem.initSDK();
    }

    protected static void invokeMainThreadMethod(USAction interfaceID, Bundle params)
    {
        Message msg = UserSystemManager.sharedInstance().obtainMessage();
        // The ordinal is the message code; handleMessage maps it back with USAction.values().
        msg.what = interfaceID.ordinal();
        msg.obj = params;
        UserSystemManager.sharedInstance().sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg)
    {
        USAction methodID = USAction.values()[msg.what];
        Bundle content = (Bundle)msg.obj;
        try
        {
            // Exceptions thrown by the SDK are caught and printed, so a failing call does not
            // leave handleMessage.
            switch (methodID)
            {
                case kActionLogin:
                    mUserSystem.login();
                    break;
                case kActionLogout:
                    mUserSystem.logout();
                    break;
                case kActionOpenUserCenter:
                    mUserSystem.openUserCenter();
                    break;
                case kActionUpdate:
                    // The content is non-null here and for kActionExtraApi, because update and
                    // extraAPI always build a Bundle; the null-bundle actions never read it.
                    String address = content.getString(KEY_UPDATE_ADDRESS);
                    mUserSystem.update(address);
                    break;
                case kActionPurchase:
                    // Reads the JSON saved by the static purchase, not the Bundle, and always
                    // passes 0 as the handle; a second purchase posted before this runs overwrites
                    // mProductInfo, so both messages use the later JSON.
                    mUserSystem.purchase(mProductInfo, 0);
                    break;
                case kActionExtraApi:
                	int flag = content.getInt(KEY_EXTRAL_FLAG);
                	String mes = content.getString(KEY_EXTRAL_MSG);
                	mUserSystem.extraAPI(flag, mes);
                    break;

                // Actions with no case, such as kActionHasUserCenter, are only logged.
                default:
                    Log.e(LOGE_TAG, "unsupported method: " + methodID.name());
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void login()
    {
        invokeMainThreadMethod(USAction.kActionLogin, null);
    }

    public static void logout()
    {
        invokeMainThreadMethod(USAction.kActionLogout, null);
    }

    public static boolean hasUserCenter()
    {
        // Answered on the caller's thread, and false before load has created a user system.
        return mUserSystem != null && mUserSystem.hasUserCenter();
    }

    public static void openUserCenter()
    {
        invokeMainThreadMethod(USAction.kActionOpenUserCenter, null);
    }

    public static void update(String updateAddress)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_UPDATE_ADDRESS, updateAddress);
        invokeMainThreadMethod(USAction.kActionUpdate, bundle);
    }

    public static int[] getSupportPayType()
    {
        USPayType[] types = mUserSystem.getSupportPayType();
        // Always eight slots. Example: if the SDK returns {kPayTypeAlipayQuick}, the result is [5,
        // -1, -1, -1, -1, -1, -1, -1], and any entries past eight are dropped.
        int[] intTypes = new int[USPayType.kPayTypeMaxCount.ordinal()];
        for (int i = 0; i < USPayType.kPayTypeMaxCount.ordinal(); ++i)
        {
            if (types != null && i < types.length)
            {
                intTypes[i] = types[i].ordinal();
            }
            else
            {
                intTypes[i] = -1;
            }
        }

        return intTypes;
    }

    public static void purchase(String productJson, int handler)
    {
        // The JSON goes through this static field instead of the Bundle, and the handler argument
        // is not forwarded.
        mProductInfo = productJson;
        Bundle bundle = new Bundle();
        invokeMainThreadMethod(USAction.kActionPurchase, bundle);
    }

    public static void extraAPI(int flag, String mes)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EXTRAL_FLAG, flag);
        bundle.putString(KEY_EXTRAL_MSG,mes);
        invokeMainThreadMethod(USAction.kActionExtraApi, bundle);
    }

    public static String getRealAgent()
    {
    	// Called on the caller's thread; the base implementation returns an empty string.
    	return mUserSystem.getRealAgent();
    }

    
}
