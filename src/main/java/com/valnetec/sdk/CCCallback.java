package com.valnetec.sdk;

/**
 * Receives SDK results; each JSON-carrying method gets a single JSON-formatted string.
 */
public interface CCCallback {

    /**
     *  the callback for login, the parameter is JSON formated
     */
    void onLoginCallback(String jsonParm);

    /**
     * the callback for the result of binding a facebook account
     */
    void onBindFacebookCallback(String jsonParm);

    /**
    *  the callback for certification, the parameter is JSON formated
    */
    void onCertCallback(String jsonParm);

    /**
     *  the callback for logout
     */
    void onLogoutCallback(String jsonParam);

}
