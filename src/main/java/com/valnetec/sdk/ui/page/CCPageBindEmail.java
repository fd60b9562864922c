/*
 * Binds an email address to the logged-in account. GetCaptcha checks the agreement box and the
 * email format, starts a 120-second countdown that disables the captcha button, and requests a
 * code; a failed reply stops the countdown and restores the button. doBind validates login,
 * agreement, fields and password, then sends the bind request. On success it copies the returned
 * address into the logged-in user and the latest cached user before reporting success through the
 * login callback. One instance is shared through getInstance, so its fields and countdown persist
 * between uses.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.ui.widget.CCPageTitle;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCRegistModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPageBindEmail extends CCPage {

    /**
     * Created on the first getInstance call and reused afterward; each init reassigns the widget
     * fields.
     */
    private static CCPageBindEmail mInstance = null;

    public static CCPageBindEmail getInstance() {
        if (mInstance == null) {
            mInstance = new CCPageBindEmail();
        }
        return mInstance;
    }

    private EditText mEmail;
    private EditText mCaptcha;
    private EditText mPassword;
    private TextView mShowPwdText;
    private CheckBox mShowPwd;
    private CheckBox mEula;
    private Button   mGetCaptchaBtn;
    private Button   mBindBtn;

    private CCPageTitle m_Title;
    /**
     * 120000 ms in 1000 ms ticks, so the button counts down from 119 seconds. The same timer
     * object is reused, and start restarts it.
     */
    private CountDownTime mTime   = new CountDownTime(120000, 1000);

    @Override
    public void init() {
        super.init();
        // Each widget is found by its resource entry name; a widget of a different type makes the
        // cast throw ClassCastException.
        mEmail           = (EditText)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("et_email", "id", mContext.getPackageName()));

        mCaptcha         = (EditText)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("et_captcha", "id", mContext.getPackageName()));

        mPassword        = (EditText)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("et_password", "id", mContext.getPackageName()));

        mShowPwdText     = (TextView)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("tv_show_pwd", "id", mContext.getPackageName()));

        mShowPwd         = (CheckBox)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("cb_show_pwd", "id", mContext.getPackageName()));

        mEula            = (CheckBox)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("cb_eula", "id", mContext.getPackageName()));

        mGetCaptchaBtn      = (Button)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("bt_get_captcha", "id", mContext.getPackageName()));

        mBindBtn       = (Button)  mContentView.findViewById(mContext.getResources()
                .getIdentifier("bt_bind_email", "id", mContext.getPackageName()));

        //添加释放列表
        mWidgetsToRelease.add(mEmail);
        mWidgetsToRelease.add(mCaptcha);
        mWidgetsToRelease.add(mPassword);
        mWidgetsToRelease.add(mShowPwd);
        mWidgetsToRelease.add(mEula);
        mWidgetsToRelease.add(mGetCaptchaBtn);
        mWidgetsToRelease.add(mBindBtn);

        //设置监听方法
        setButtonListener("bt_get_captcha");//验证码
        // Clicks on ids that onClick does not test, such as et_password, only hide the error
        // views.
        setButtonListener("bt_bind_email");//绑定邮箱
        setButtonListener("et_password");//请输入密码
        setButtonListener("tv_show_pwd");//显示密码
        setButtonListener("cb_show_pwd");//显示密码
        setButtonListener("cb_eula");//已阅读用户协议并同意
        setButtonListener("bt_eula");//用户协议
        setButtonListener("tv_eula");//游戏用户协议

        m_Title = (CCPageTitle) mContentView.findViewById(mContext
                .getResources().getIdentifier("title", "id",
                        mContext.getPackageName()));

        // mTitle comes from the base init. only_close sends onKeyBack to its close branch, which
        // in this package calls onClose only for the two layout names it checks.
        mTitle.setType("only_close");//隐藏返回按钮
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
            CCLog.d("onClick hideErrorInfoText");
            mErrorInfoText.setVisibility(View.INVISIBLE);
        }
        if (mErrorInfoPage != null) {
            CCLog.d("onClick hideErrorInfoPage");
            mErrorInfoPage.setVisibility(View.INVISIBLE);
        }

        String id = CCUtil.getWidgetName(mContext, v.getId());

        if (id.equals("btn_back")) {
            onBack();
        } else if (id.equals("bt_get_captcha")) {
            GetCaptcha();//验证码
        } else if (id.equals("cb_show_pwd") || id.equals("tv_show_pwd")) {
            CCUtil.onClickShowPwd(v,mShowPwd,mShowPwdText,mPassword);//显示密码
        } else if (id.equals("tv_eula")) {
            // Tapping the label toggles the checkbox as if the box itself were tapped.
            mEula.setChecked(!mEula.isChecked());
        } else if (id.equals("bt_eula")) {//游戏用户协议
            CCActivity.to("cc_page_registration_agreement", null);
        } else if (id.equals("bt_bind_email")) {//绑定邮箱
            doBind();
        } else if (id.equals("btn_close")) {
            onClose();
        }
    }

    /**
     * 获取验证码
     * */
    private void GetCaptcha() {
        CCLog.e("GetCaptcha...");
        // When the box is unchecked, the error is shown and the box is checked for the user, so
        // the next tap proceeds; no request is sent this time.
        if (mEula.isChecked() == false) {
            CCLog.e("mEula...no checked");
            showErrorInfo(CCResultUtil.NEED_ACCEPT_EULA);
            mEula.setChecked(true);
        } else {
            String email = mEmail.getText().toString().trim();

            // A non-zero result from CheckEmail means the address was rejected.
            int code = CCUtil.CheckEmail(email);
            if (code != 0) {
                CCLog.e("email invalide");
                showErrorInfo(CCResultUtil.EMAIL_ERROR);
            } else {

                CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_1"));
                // The countdown starts before the reply arrives, and its ticks keep the button
                // unclickable while the request is pending.
                mTime.start();

                CCRegistModel.ObtainCaptcha(email, "1", CCUtil.getLocaleType(),new CCISDKHttpCallBackHandler() {
                    @Override
                    public void onCallBack(String result) {
                        CCDialogUtil.loadingDismiss();
                        CCLog.e("result = " + result);
                        // Only a failed reply cancels the countdown and restores the label and
                        // clickability; on success the countdown runs to its end.
                        if (foundModelError(result)) {
                            mTime.cancel();
                            mGetCaptchaBtn.setText(CCUtil.getResString(mContext, "cc_user_bind_email_captcha"));
                            mGetCaptchaBtn.setClickable(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * 绑定
     * */
    private void doBind(){
        CCLog.e("doBind...");

        String email   = mEmail.getText().toString().trim();
        String captcha = mCaptcha.getText().toString().trim();
        String pwd = mPassword.getText().toString().trim();
        // Stays empty when no user is logged in, so the first check below reports NO_LOGIN.
        String uid = "";
        if (CCSystem.getInstance().getLoginedUser() != null) {
            uid = CCSystem.getInstance().getLoginedUser().getUid();
        }

        // Checks run in order: login, agreement, empty fields, email format, length of at least 6,
        // then allowed characters; the first failure shows its error and stops. For example, a
        // valid email and captcha with the trimmed password "abc12" gives PASSWORD_LENGTH_ERROR.
        if (uid == null || uid.length() < 1) {
            showErrorInfo(CCResultUtil.NO_LOGIN);
        } else if (mEula.isChecked() == false) {
            CCLog.e("mEula...no checked");
            showErrorInfo(CCResultUtil.NEED_ACCEPT_EULA);
            mEula.setChecked(true);
        } else if (TextUtils.isEmpty(email)||TextUtils.isEmpty(captcha)||TextUtils.isEmpty(pwd)) {
            showErrorInfo(CCResultUtil.UN_CAP_PWD_EMPTY);
        } else {
            int code = CCUtil.CheckEmail(email);
            if (code != 0) {
                CCLog.e("email invalide");
                showErrorInfo(CCResultUtil.EMAIL_ERROR);
            }else if (pwd.length() < 6){
                showErrorInfo(CCResultUtil.PASSWORD_LENGTH_ERROR);
            }else {
                code = CCUtil.CheckPassWordChar(pwd);
                if (code != 0) {
                    CCLog.e("pwdError invalide");
                    showErrorInfo(CCResultUtil.PASSWORD_INVALID);
                } else {
                    CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_1"));
                    // The uid is read again from the logged-in user here, not taken from the local
                    // checked above.
                    CCRegistModel.BindEmail(CCSystem.getInstance().getLoginedUser().getUid(), email, captcha, pwd, "1",
                            new CCISDKHttpCallBackHandler() {
                                @Override
                                public void onCallBack(String result) {
                                    CCDialogUtil.loadingDismiss();
                                    CCLog.e("result = " + result);

                                    // Only runs when the reply's error field is 0.
                                    if (!foundModelError(result)) {

                                        // Shadows the outer email; the address comes from data.mal
                                        // in the reply. A missing field throws JSONException and
                                        // leaves it empty, which leads to BIND_EMAIL_FAIL.
                                        String email = "";
                                        try {

                                            JSONObject jobj = (new JSONObject(result)).getJSONObject("data");
                                            email = jobj.getString("mal");
                                        } catch (JSONException e) {
                                            // missing mail is reported below
                                        }
                                        if (email.length()>0) {
                                            CCSystem.getInstance().getLoginedUser().setMal(email);
                                            CCSystem.getInstance().getLoginedUser().setUn(email);

                                            CCCacheUser cacheUser = CCCacheManager.getInstance(
                                                    CCSystem.getInstance().getGameActivity())
                                                    .readLatestCacheUser();
                                            //绑定邮箱后清除gt（手机标识）
                                            cacheUser.setMal(email);
                                            // The latest cached user gets the same address as its
                                            // mail and user name before it is saved.
                                            cacheUser.setUn(email);
                                            cacheUser.setGt("0");
                                            CCUtil.saveCacheUser(cacheUser);

                                            // Success goes through the login callback, carrying
                                            // the updated logged-in user.
                                            CCResult.loginCallBack(
                                                    CCResult.RESULT_SUCCESS,CCSystem.getInstance().getLoginedUser(), 0);
                                        }else {
                                            showErrorInfo(CCResultUtil.BIND_EMAIL_FAIL);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onClose() {

        // Cancelling the countdown stops its ticks from updating the button after close. The
        // cancel goes to the login callback without the analytics event the base onClose sends.
        mTime.cancel();
        CCResult.loginCallBack(CCResult.RESULT_USER_CANCEL, null, 0);
    }

    // 获取验证码倒计时
    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCaptchaBtn.setClickable(false);
            // Whole seconds left followed by a resource string, so 57300 ms left shows 57 then
            // that string.
            mGetCaptchaBtn.setText(millisUntilFinished / 1000
                    +CCUtil.getResString(mContext,"cc_verify_phone_4"));
        }

        @Override
        public void onFinish() {
            // Restores the label and clickability when the full 120 seconds pass.
            mGetCaptchaBtn.setClickable(true);
            mGetCaptchaBtn.setText(CCUtil.getResString(mContext, "cc_user_bind_email_captcha"));
        }

    }

}
