/*
 * Real-name verification page. It reads an ID number and a name, checks the number's format
 * locally, then sends both with the logged-in uid. A reply carrying both iscert and isadult is
 * stored on the logged-in user, saved to cache, and reported as success through the cert callback;
 * any failed or incomplete reply shows IDCARD_ERROR. Closing reports a user cancel through the
 * same callback. The page is a single instance created on first use.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCRealnameRegModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页
 * */
public class CCPageCert extends CCPage {
    private static CCPageCert mInstance = null;

    public static CCPageCert getInstance() {
        if (mInstance == null) {
            mInstance = new CCPageCert();
        }
        return mInstance;
    }

    private EditText mCard;
    /**
     * Holds the real-name input; the base class's layout name is a separate private field read
     * through getName.
     */
    private EditText mName;
    private Button mRegBtn;

    private View m_Title;

    @Override
    public void init() {
        super.init();

        mCard = (EditText) mContentView.findViewById(mContext.getResources()
                .getIdentifier("et_iCard", "id", mContext.getPackageName()));
        mName = (EditText) mContentView.findViewById(mContext.getResources()
                .getIdentifier("et_Name", "id", mContext.getPackageName()));
        mRegBtn = (Button) mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_reg", "id", mContext.getPackageName()));

        // 添加释放列表
        mWidgetsToRelease.add(mCard);
        mWidgetsToRelease.add(mName);
        mWidgetsToRelease.add(mRegBtn);

        // 设置监听方法
        setButtonListener("et_iCard");
        setButtonListener("et_Name");
        setButtonListener("ed_reg");

        m_Title = mContentView.findViewById(mContext
                .getResources().getIdentifier("title", "id",
                        mContext.getPackageName()));
        // Hides the back button inside the title view so only close remains on screen.
        int titleid= mContext.getResources().getIdentifier("btn_back", "id",
                mContext.getPackageName());
        m_Title.findViewById(titleid).setVisibility(View.INVISIBLE);

    }

    @Override
    protected void setParam(Bundle param) {
        super.setParam(param);
    }

    @Override
    public void onClick(View v) {
        if (mAutoHideErrorTimer != null && autoHideError != null) {
            mAutoHideErrorTimer.removeCallbacks(autoHideError);
        }

        if (mErrorInfoText != null) {
            CCLog.d("onClick hideErrorInfo");
            mErrorInfoText.setVisibility(View.INVISIBLE);
        }
        if (mErrorInfoPage != null) {
            CCLog.d("onClick hideErrorInfo");
            mErrorInfoPage.setVisibility(View.INVISIBLE);
        }

        String id = CCUtil.getWidgetName(mContext, v.getId());

        if (id.equals("btn_back")) {
            onBack();
        } else if (id.equals("ed_reg")) {
            doReg();//实名认证
        } else if (id.equals("btn_close")) {
            onClose();
        }
    }

    private void doReg() {
        // Uppercased so a trailing lowercase x passes validateIDCard.
        String IDCard = mCard.getText().toString().toUpperCase();
        String realName = mName.getText().toString();

        // The ID number is checked before the name, so a bad number is reported even when the name
        // is empty.
        if (!validateIDCard(IDCard)) {
            showErrorInfo(CCResultUtil.IDCARD_ERROR);
        } else if (realName == null ||realName.length() <1) {
            showErrorInfo(CCResultUtil.REALNAME_ERROR);
        } else {
            String uid = CCSystem.getInstance().getLoginedUser().getUid();
            CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_1"));

            CCRealnameRegModel.Realnamereg(IDCard, realName, uid, new CCISDKHttpCallBackHandler(){
                @Override
                public void onCallBack(String result) {
                    CCDialogUtil.loadingDismiss();
                    // The server's error text shown by foundModelError is immediately replaced
                    // with IDCARD_ERROR.
                    if(foundModelError(result)) {
                        showErrorInfo(CCResultUtil.IDCARD_ERROR);
                    } else {


                        String iscer = "";
                        String isa = "";

                        // If iscert is missing, both values stay empty; if isadult is missing,
                        // iscer is reset, so either missing field leads to IDCARD_ERROR.
                        try {

                            JSONObject jobj = (new JSONObject(result)).getJSONObject("data");
                            iscer = jobj.getString("iscert");
                            isa = jobj.getString("isadult");
                        } catch (JSONException e) {
                            iscer = "";
                        }

                        if (iscer.length()>0 && isa.length()>0) {

                            CCUser user = CCSystem.getInstance().getLoginedUser();

                            user.setCert(iscer);
                            user.setAdult(isa);

                            // The whole updated user is saved as JSON to the cache.
                            CCCacheManager.getInstance(CCSystem.getInstance().getGameContext())
                                    .saveCacheUserOne(user.toJson());

                            CCResult.certCallBack(CCResult.RESULT_SUCCESS, user, 0);
                        }else{
                            showErrorInfo(CCResultUtil.IDCARD_ERROR);
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onClose(){
        CCResult.certCallBack(CCResult.RESULT_USER_CANCEL, null, 0);
    }

    /**
     * Accepts exactly 18 characters: 17 digits, then a digit or X. "12345678901234567X" passes,
     * "1234567890123456X7" fails in the loop, and a 17-character value fails the length check.
     */
    private Boolean validateIDCard(String IDCard) {

        if( IDCard==null || IDCard.length()!=18 ) {

            return(false);

        }

        // 前17位必须是数字
        for (int i=0;i<17;i++) {

            if(!Character.isDigit(IDCard.charAt(i))) {
                return(false);
            }

        }

        // 最后一位是数字或X
        return Character.isDigit(IDCard.charAt(17)) || IDCard.endsWith("X");

    }

}
