/*
 * Holds the device's ckid and unique id, which init reads from CCSDKUniqueID through an activity.
 * setDeviceInfo appends them as the ckid and uniqid fields of a request's parameter list.
 */
package com.valnetec.sdkmodel.util;

import android.app.Activity;

import com.valnetec.sdk.CCSDKUniqueID;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The device's identity, added to each account request; the server finds a guest account by the
 * ckid.
 */
public class CCDeviceInfo {

    private static CCDeviceInfo mInstance = null;

    /**
     * Both stay empty until init runs, so requests sent before then carry empty device fields.
     */
    private String mCkid = "";
    private String mUniqId = "";

    public static synchronized CCDeviceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new CCDeviceInfo();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mCkid = CCSDKUniqueID.getCkID(activity);
        mUniqId = new CCSDKUniqueID().getUniqId(activity);
    }

    public String getCkid() {
        return mCkid;
    }

    /**
     * Appends rather than sets, so calling it twice on one list adds each pair twice.
     */
    public void setDeviceInfo(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("ckid", mCkid));
        params.add(new BasicNameValuePair("uniqid", mUniqId));
    }
}
