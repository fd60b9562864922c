package com.valnetec.sdkmodel.http;

import com.valnetec.android.http.CCHttpResponse;
import com.valnetec.android.http.CCLog;
import com.valnetec.android.http.ICCHttpResponseHandler;
import com.valnetec.sdkmodel.jni.CCJniUtil;

public abstract class CCBaseSDKResponseHandler implements ICCHttpResponseHandler {

    public abstract void onCallBack(int scode, String ret);

    @Override
    public void onRequestSuccess(CCHttpResponse arg0, String arg1) {
        String ret = "";

        // 状态码212表示返回内容已加密
        if (arg0.getStatusCode() == 212) {
            ret = CCJniUtil.DecodeString(arg1, false);
        } else {
            ret = arg1;
        }

        onCallBack(0, ret);
    }

    @Override
    public void onRequestFail(CCHttpResponse arg0) {
        CCLog.e("arg0 = " + arg0.getDataStr());
        onCallBack(arg0.getStatusCode(), "");
    }
}
