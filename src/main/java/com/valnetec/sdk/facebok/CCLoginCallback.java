/*
 * Receives the Facebook login outcome: a user or status and message.
 */
package com.valnetec.sdk.facebok;

import com.valnetec.sdk.CCCacheUser;

/**
 * facebook 授权回调
 */
public interface CCLoginCallback {

    void onSucceed(CCCacheUser ccUser);

    void onFailed(int status,String msg);


}
