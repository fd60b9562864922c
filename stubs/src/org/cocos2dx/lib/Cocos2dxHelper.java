// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): keeps what the game hands the engine.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    public static String sMainAcvityPath;
    private static Cocos2dxBaseAppInterface sAppDelegate;
    private static String sResourceDirname;
    private static Object sPushDelegate;

    public static void setAppDelegate(Cocos2dxBaseAppInterface delegate) {
        sAppDelegate = delegate;
    }

    public static Cocos2dxBaseAppInterface getAppDelegate() {
        return sAppDelegate;
    }

    public static void setResourceDirname(String dirname) {
        sResourceDirname = dirname;
    }

    public static String getResourceDirname() {
        return sResourceDirname;
    }

    public static void setPushDelegate(Object delegate) {
        sPushDelegate = delegate;
    }

    public static Object getPushDelegate() {
        return sPushDelegate;
    }

    /** The engine's end: the stand-in has no engine to stop, so it only says so. */
    public static void nativeEnd() {
        Log.i("Cocos2dxHelper", "nativeEnd");
        System.out.println("engine: nativeEnd");
    }
}
