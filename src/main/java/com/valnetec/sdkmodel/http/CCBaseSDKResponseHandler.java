/*
 * Merges the HTTP layer's success and failure callbacks into one onCallBack(scode, ret). On
 * success scode is 0 and ret is the body, decoded through CCJniUtil when the status equals
 * CCNetworkTask.EC_OK and passed as is otherwise. On failure scode is the response status and ret
 * is an empty string.
 */
package com.valnetec.sdkmodel.http;

import com.valnetec.android.http.CCHttpResponse;
import com.valnetec.android.http.CCLog;
import com.valnetec.android.http.CCNetworkTask;
import com.valnetec.android.http.ICCHttpResponseHandler;
import com.valnetec.sdkmodel.jni.CCJniUtil;

public abstract class CCBaseSDKResponseHandler implements ICCHttpResponseHandler {

    public abstract void onCallBack(int scode, String ret);

    @Override
    public void onRequestSuccess(CCHttpResponse response, String data) {
        String ret = "";

        // 状态码212表示返回内容已加密
        if (response.getStatusCode() == CCNetworkTask.EC_OK) {
            ret = CCJniUtil.DecodeString(data, false);
        } else {
            ret = data;
        }

        onCallBack(0, ret);
    }

    @Override
    public void onRequestFail(CCHttpResponse response) {
        CCLog.e("response = " + response.getDataStr());
        onCallBack(response.getStatusCode(), "");
    }
}
