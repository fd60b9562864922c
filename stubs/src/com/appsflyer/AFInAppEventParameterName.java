// Stand-in for the AppsFlyer SDK (an attribution/ad service, not rebuilt): event parameter names.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
