// Stand-in for the AppsFlyer SDK (an attribution/ad service, not rebuilt): event names.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
