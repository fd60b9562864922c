// Stand-in for the iflytek speech SDK (a cloud service): its log switch.
package com.iflytek.cloud;

public class Setting {
    private static boolean sShowLog = true;

    public static void setShowLog(boolean show) {
        sShowLog = show;
    }

    public static boolean getShowLog() {
        return sShowLog;
    }
}
