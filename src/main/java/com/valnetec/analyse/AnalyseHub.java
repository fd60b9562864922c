/*
 * Static entry point for event statistics. It reads the app and channel ids from manifest
 * meta-data, initialises AppInfo once, and forwards activity resume and pause to a tracker that is
 * created on first use. The initialized flag guards the whole class: a second init only logs an
 * error, and onResume and onPause do nothing until an init call has succeeded. The Activity form
 * of init also reads the sandbox meta-data and reports a first resume at once; the Context form
 * does neither.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.analyse.game.CCAccount;

/**
 * 事件统计Hub
 *
 */
public class AnalyseHub {

    /**
     * A separate DefaultEventTracker, built only when getSandboxAnalyse is first called; the
     * activity callbacks here never feed it.
     */
    private static AnalyseTracker sandboxAnalyse = null;
    private static AnalyseTracker analyse = null;
    private static boolean initialized = false;
    private static CCAccount account = null;
    private static String sandboxValue = "";

    /**
     * 检查是否成功初始化
     *
     * @return true if init ok
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化Analyse收集事件前的操作
     *
     * @param context Context
     */
    public static void init(Activity context) {
        String appId = readMetaData(context, "coco_aid");
        String channelId = readMetaData(context, "coco_cid");

        // An empty app id, from missing meta-data or a failed lookup, stops init and leaves
        // initialized false. A missing channel id is simply passed on as "".
        if (appId.length() == 0) {
            Logger.error("init CCAnalyse failed, coco_id must be defined in AndroidManifest.xml");
        } else {
            init(context, appId, channelId);
        }
    }

    public static void init(Activity context, String aid, String cid) {
        if (initialized) {
            Logger.error("Coco Analyse alread init");
        } else {
            // The sandbox value is read only on this Activity path; after the Context overload it
            // stays "".
            sandboxValue = readMetaData(context, "coco_sandbox");
            AppInfo.initWithActivity(context, aid, cid);
            initialized = true;
            // Because the flag is now set, this immediately sends the first resume, which opens
            // the active event through the tracker.
            onResume(context);
        }
    }

    public static String getSandbox() {
        return sandboxValue;
    }
    /**
     * This init has the same once-only guard but no sandbox lookup and no initial resume, so
     * activity tracking starts only when onResume is called later.
     */
    public static void init(Context context, String aid, String cid) {
        if (initialized) {
            Logger.error("Coco Analyse alread init");
        } else {
            AppInfo.init(context, aid, cid);
            initialized = true;
        }
    }

    /**
     * 通过onResume获取Activity
     *
     * @param activity Activity
     */
    public static void onResume(Activity activity) {
        if (initialized) {
            getAnalyse().activityResume(activity);
        }
    }

    /**
     * 通过onPause获取Activity
     *
     * @param activity Activity
     */
    public static void onPause(Activity activity) {
        if (initialized) {
            getAnalyse().activityPause(activity);
        }
    }

    /**
     * 获取事件统计接口
     *
     * @return AnalyseTracker
     */
    public static AnalyseTracker getAnalyse() {
        // Created on first use, even before init; getAnalyse itself does not check the initialized
        // flag.
        if (analyse == null) {
            analyse = new AnalyseTracker2();
        }
        return analyse;
    }

    /**
     * 获取事件统计接口
     *
     * @return AnalyseTracker
     */
    public static AnalyseTracker getSandboxAnalyse() {
        if (sandboxAnalyse == null) {
            sandboxAnalyse = new DefaultEventTracker();
        }
        return sandboxAnalyse;
    }
    /**
     * read meta-data value from AndroidManifest.xml
     */
    public static String readMetaData(Context context, String key) {
        // Returns "" when the package lookup fails, when there is no meta-data bundle, or when the
        // key is absent. Non-string values, such as integers, come back through toString.
        PackageManager pm = context.getPackageManager();
        String value = "";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object obj = appInfo.metaData.get(key);
                value = obj == null ? "" : obj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return value;
    }

    public static void setAccount(CCAccount acc) {
        account = acc;
    }

    public static CCAccount getAccount() {
        return account;
    }
}
