package com.veltevio.utils;

import android.app.Activity;

/**
 * Memory figures for the native side, read through the activity it is given.
 */
public class MemoryInfoHelper
{
    private static Activity sActivity;

    public static void initFromJava(Activity activity)
    {
        // Each call replaces the activity held before.
        sActivity = activity;
    }
}
