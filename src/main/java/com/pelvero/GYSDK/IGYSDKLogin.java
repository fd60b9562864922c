/*
 * Starts and ends a login; GYSDK returns its instance from getLoginSystem.
 */
package com.pelvero.GYSDK;

public interface IGYSDKLogin {
    void login();

    void logout();
}
