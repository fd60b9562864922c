package com.veltevio.utils;

import android.app.Activity;

/**
 * Localized texts of the game's string resources.
 */
public class LanguageHelper
{
    private static Activity sActivity;

    public static void initFromJava(Activity activity)
    {
        sActivity = activity;
    }

    public static String getString(int id)
    {
        // initFromJava must run first; id is a resource id of the app.
        return sActivity.getString(id);
    }
}
