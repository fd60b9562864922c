/*
 * Sends a real-name check to the account server and hands the parsed answer to the caller's
 * handler. The check carries a user id, an identity card number and a name, followed by the
 * device's ckid and uniqid. These go out as one POST to the RealnameReg URL through
 * CCSDKHttpEnginer.
 */
package com.valnetec.sdkmodel;

import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCDeviceInfo;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CCRealnameRegModel {

    /**
     * 实名认证
     */
    public static void Realnamereg(String idCard, String name, String uid, final CCISDKHttpCallBackHandler handler) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("idc", idCard));
        params.add(new BasicNameValuePair("rn", name));

        CCDeviceInfo.getInstance().setDeviceInfo(params);

        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.RealnameReg), params), new CCBaseSDKResponseHandler() {
            @Override
            public void onCallBack(int scode, String ret) {
                // The status code scode is dropped. Only the body reaches the handler, turned into
                // the {error, res, data} JSON under the real-name request type.
                handler.onCallBack(CCResultUtil.parseServerReturn(CCResultUtil.IT_REALNAME_REG, ret));
            }
        });
    }
}
