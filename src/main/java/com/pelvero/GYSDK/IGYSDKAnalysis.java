package com.pelvero.GYSDK;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * An analyser registered by class with GYSDK.registerAnalyser; it needs a public no-argument
 * constructor.
 */
public interface IGYSDKAnalysis {
    /**
     * Called once by GYSDK.setup right after construction. The Activity overload comes from
     * GYSDK.onCreate.
     */
    void onCreate(Application app);

    void onCreate(Activity act);

    void onResume(Activity act);

    void onPause(Activity act);

    void logRoleInfo(String action, Bundle roleInfo);

    void logPayRequest(Bundle payInfo);

    void logPaySuccess(Bundle payInfo);
}
