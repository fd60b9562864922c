// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): keeps the application context.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context sContext;

    public static void sdkInitialize(Context context) {
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
