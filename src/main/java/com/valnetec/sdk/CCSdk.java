package com.valnetec.sdk;

import android.app.Activity;
import android.content.Intent;

import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSDKManager;
import com.valnetec.sdk.core.CCSystem;

import java.util.ArrayList;

/**
 * @ClassName CCSdk
 * @Description 提供给应用方使用
 */
public class CCSdk {

    /**
     * @param activity  Activity
     * @param appId     应用ID
     * @param channelId 渠道ID
     * @param subChannel  子渠道
     * @Description 初始化
     */
    public static void init(Activity activity, String appId, String channelId, String subChannel) {
        // Every init overload hands off to the same CCSystem singleton; the shorter overloads pass
        // fewer identifiers.
        CCSystem.getInstance().init(activity, appId, channelId, subChannel);
        return;
    }

    /**
     * @param activity  Activity
     * @param appId     应用ID
     * @param channelId 渠道ID
     * @Description 初始化
     */
    public static void init(Activity activity, String appId, String channelId) {
        CCSystem.getInstance().init(activity, appId, channelId);
        return;
    }

    /**
     * @param activity Activity
     * @Description 初始化
     */
    public static void init(Activity activity) {
        CCSystem.getInstance().init(activity);
        return;
    }

    /**
     * @param activity Activity
     * @Description 应用进入后台时调用
     */
    public static void onPause(Activity activity) {
        // Pause and resume each forward the Activity to CCSystem; call them from the matching
        // Activity lifecycle methods.
        CCSystem.getInstance().onPause(activity);
        return;
    }

    /**
     * @param activity Activity
     * @Description 应用进入前台时调用
     */
    public static void onResume(Activity activity) {
        CCSystem.getInstance().onResume(activity);
        return;
    }

    /**
     * @param activity     Activity
     * @param callback CCCallback 回调
     * @Description 登录
     */
    public static void login(Activity activity, CCCallback callback) {
        // Login and the account calls below go to the CCSDKManager singleton, while lifecycle and
        // version go to CCSystem.
        CCSDKManager.getInstance().login(activity, callback);
        return;
    }

    /**
     * @param activity Activity
     * @param callback CCCallback 回调
     * @Description 默认登录
     */
    public static void loginDefault(Activity activity, CCCallback callback) {
        CCSDKManager.getInstance().loginDefault(activity, callback);
        return;
    }

    /**
     * @param callback CCCallback 回调
     * @Description 登出
     */
    public static void logout(final CCCallback callback) {
        CCSDKManager.getInstance().logout(callback);
        return;
    }

    /**
     * @param callback CCCallback 回调
     * @Description 绑定邮箱
     */
    public static void bindEmail(final CCCallback callback) {
        CCSDKManager.getInstance().bindEmail(callback);
        return;
    }

    /**
     * @param list
     * @Description 设置Facebook授权所申请的权限
     */
    public static void setFacebookPermissions(ArrayList<String> list) {
        // The list is handed over as given, so the permission set should be chosen before a
        // Facebook login or bind starts.
        CCSDKManager.getInstance().setFacebookPermissions(list);
        return;
    }

    /**
     * @param callback CCCallback 回调
     * @Description 绑定Facebook
     */
    public static void bindFacebook(final CCCallback callback) {
        CCSDKManager.getInstance().bindFacebook(callback);
        return;
    }

    /**
     * @param callback CCCallback 回调
     * @Description 重设密码
     */
    public static void resetPassword(final CCCallback callback) {
        CCSDKManager.getInstance().resetPassword(callback);
        return;
    }

    /**
     * @return String SDK当前版本信息
     */
    public static String getVersion() {
        return CCSystem.getInstance().getVersion();
    }

    /**
     * Sets the log tag on the channel class itself, so the value is shared by every later caller.
     */
    public static void setTag(String TAG) {
        CCChannel.setTAG(TAG);
        return;
    }

    /**
     * Only forwards the result when a callback manager has been created; before that the result is
     * silently dropped, so the host Activity must pass its own onActivityResult here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (CCSDKManager.getInstance().callbackManager != null)
            CCSDKManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
        return;
    }
}
