/*
 * Forwards a user-system result to the native side. The call is logged, then queued on the GL view
 * so that nativeUserSystemCallback runs on the GL thread.
 */
package com.veltevio.jni.usersystem;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Hands user-system results to the engine, queued on the GL view like the other native reports.
 */
public class UserSystemCallback implements UserSystemConfig
{
    private static UserSystemCallback sInstance;

    public static synchronized UserSystemCallback getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new UserSystemCallback();
        }
        return sInstance;
    }

    public void nativeCallback(final USAction action, final USStatusCode status, final String json)
    {
        UserSystemBase.LogD("nativeCallback " + action + " " + status + " " + json);
        Cocos2dxActivity.getGLView().queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                // The enums cross as ordinals, so the native side relies on the declaration order
                // of USAction and USStatusCode; reordering their constants changes the numbers it
                // receives.
                nativeUserSystemCallback(action.ordinal(), status.ordinal(), json);
            }
        });
    }

    private static native void nativeUserSystemCallback(int action, int status, String json);
}
