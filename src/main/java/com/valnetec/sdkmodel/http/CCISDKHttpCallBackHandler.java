package com.valnetec.sdkmodel.http;

/**
 * Receives a model call's answer as the JSON of CCResultUtil.parseServerReturn ({error, res, data}).
 */
public interface CCISDKHttpCallBackHandler {

    /**
     * result is the parsed JSON, never the raw server body.
     */
    void onCallBack(String result);
}
