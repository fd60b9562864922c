package com.veltevio.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app package.
 */
public class ResourceUtils
{
    public static int getStringId(Context context, String name)
    {
        // Returns 0 when no string of that name exists.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
