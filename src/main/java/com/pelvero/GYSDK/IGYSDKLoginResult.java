package com.pelvero.GYSDK;

import android.os.Bundle;

/**
 * What a login system reports: codes -2 (cancelled) and -1 (error) on failure.
 */
public interface IGYSDKLoginResult {
    /**
     * Reached through the GYSDKCallback given to GYSDK.setup.
     */
    void onLoginSuccess(Bundle info);

    void onLoginFailed(int code, String reason);

    void onLogoutSuccess();
}
