package com.pelvero.GYSDK;

/**
 * What a pay system reports: codes -2 (cancelled) and -1 (error) on failure.
 */
public interface IGYSDKPayResult {
    /**
     * Reached through the GYSDKCallback given to GYSDK.setup.
     */
    void onPaySuccess();

    void onPayFailed(int code, String reason);
}
