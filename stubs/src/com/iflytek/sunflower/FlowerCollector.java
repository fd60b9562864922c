// Stand-in for the iflytek speech SDK's usage collector (a cloud service): logs the calls.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    private static final String TAG = "FlowerCollector";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }
}
