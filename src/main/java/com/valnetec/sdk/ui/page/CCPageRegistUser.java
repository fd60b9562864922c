/*
 * A singleton page that registers a new account by email. The user first requests a captcha with
 * purpose "1", which also starts a 120-second countdown that locks the captcha button. The user
 * then submits the email, captcha and password. Both actions require the agreement box to be
 * ticked and a valid email. Registration also rejects empty fields, passwords shorter than 6
 * characters and passwords with disallowed characters. A successful reply is saved as the
 * logged-in user and cached, then reported through CCResult.loginCallBack; closing the page
 * cancels the timer and reports a user cancel.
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

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCRegistModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCResultUtil;

public class CCPageRegistUser extends CCPage
{
    private static CCPageRegistUser mInstance;

    public static CCPageRegistUser getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageRegistUser();
        }
        return mInstance;
    }

    private EditText mEmail;
    private EditText mCaptcha;
    private EditText mPassword;
    private CheckBox mEula;
    private CheckBox mShowPwd;
    private Button mGetCaptchaBtn;
    private Button mRegistBtn;
    private TextView mShowPwdText;
    private View m_Title;
    /**
     * Counts down 120000 ms in 1000 ms steps; one timer object is kept for the page and restarted
     * on each captcha request.
     */
    private CountDownTime mTime = new CountDownTime(120000, 1000);

    @Override
    public void init()
    {
        super.init();
        // Views are found by resource name through getIdentifier, so these names must match the
        // ids in the layout.
        mEmail = (EditText) mContentView.findViewById(mContext.getResources().getIdentifier("et_email", "id", mContext.getPackageName()));
        mCaptcha = (EditText) mContentView.findViewById(mContext.getResources().getIdentifier("et_captcha", "id", mContext.getPackageName()));
        mPassword = (EditText) mContentView.findViewById(mContext.getResources().getIdentifier("et_password", "id", mContext.getPackageName()));
        mShowPwdText = (TextView) mContentView.findViewById(mContext.getResources().getIdentifier("tv_show_pwd", "id", mContext.getPackageName()));
        mShowPwd = (CheckBox) mContentView.findViewById(mContext.getResources().getIdentifier("cb_show_pwd", "id", mContext.getPackageName()));
        mEula = (CheckBox) mContentView.findViewById(mContext.getResources().getIdentifier("cb_eula", "id", mContext.getPackageName()));
        mGetCaptchaBtn = (Button) mContentView.findViewById(mContext.getResources().getIdentifier("bt_get_captcha", "id", mContext.getPackageName()));
        mRegistBtn = (Button) mContentView.findViewById(mContext.getResources().getIdentifier("bt_regist", "id", mContext.getPackageName()));

        mWidgetsToRelease.add(mEmail);
        mWidgetsToRelease.add(mCaptcha);
        mWidgetsToRelease.add(mPassword);
        mWidgetsToRelease.add(mShowPwd);
        mWidgetsToRelease.add(mEula);
        mWidgetsToRelease.add(mGetCaptchaBtn);
        mWidgetsToRelease.add(mRegistBtn);
        // Listeners are attached by resource name; onClick maps the clicked view back to the same
        // name to choose an action.
        setButtonListener("bt_get_captcha");
        setButtonListener("bt_regist");
        setButtonListener("et_password");
        setButtonListener("tv_show_pwd");
        setButtonListener("cb_show_pwd");
        setButtonListener("cb_eula");
        setButtonListener("bt_eula");
        setButtonListener("tv_eula");

        m_Title = mContentView.findViewById(mContext.getResources().getIdentifier("title", "id", mContext.getPackageName()));
        int back = mContext.getResources().getIdentifier("btn_back", "id", mContext.getPackageName());
        View btn_back = m_Title.findViewById(back);
    }

    @Override
    protected void setParam(Bundle param)
    {
        super.setParam(param);
    }

    @Override
    public void onClick(View v)
    {
        // Every click first cancels the pending auto-hide and hides both error views, so an old
        // error never stays over the next action.
        if (mAutoHideErrorTimer != null && autoHideError != null)
        {
            mAutoHideErrorTimer.removeCallbacks(autoHideError);
        }
        if (mErrorInfoText != null)
        {
            CCLog.d("onClick hideErrorInfoText");
            mErrorInfoText.setVisibility(View.INVISIBLE);
        }
        if (mErrorInfoPage != null)
        {
            CCLog.d("onClick hideErrorInfoPage");
            mErrorInfoPage.setVisibility(View.INVISIBLE);
        }
        // Dispatch is by the resource name of the clicked view, so renaming an id in the layout
        // needs the same change here.
        String id = CCUtil.getWidgetName(mContext, v.getId());

        if (id.equals("btn_back"))
        {
            onBack();
        }
        else if (id.equals("bt_get_captcha"))
        {
            GetCaptcha();
        }
        else if (id.equals("cb_show_pwd") || id.equals("tv_show_pwd"))
        {
            CCUtil.onClickShowPwd(v, mShowPwd, mShowPwdText, mPassword);
        }
        else if (id.equals("tv_eula"))
        {
            // Tapping the agreement label toggles the box, the same as tapping the box itself.
            mEula.setChecked(!mEula.isChecked());
        }
        else if (id.equals("bt_eula"))
        {
            // Opens the agreement page by its page name with no parameters.
            CCActivity.to("cc_page_registration_agreement", null);
        }
        else if (id.equals("bt_regist"))
        {
            doRegist();
        }
        else if (id.equals("btn_close"))
        {
            onClose();
        }
    }

    /**
     * Checks the agreement box and the email format before asking the server to send a captcha to
     * that address.
     */
    private void GetCaptcha()
    {
        CCLog.e("GetCaptcha...");
        if (!mEula.isChecked())
        {
            CCLog.e("mEula...no checked");
            showErrorInfo(CCResultUtil.NEED_ACCEPT_EULA);
            // The error is shown and the box is ticked for the user, so the next tap passes this
            // check.
            mEula.setChecked(true);
            return;
        }
        String email = mEmail.getText().toString().trim();
        int erro = CCUtil.CheckEmail(email);
        if (erro != 0)
        {
            CCLog.e("email invalide");
            showErrorInfo(CCResultUtil.EMAIL_ERROR);
            return;
        }
        CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_1"));
        // The countdown starts as the request is sent and runs for its full length whatever the
        // reply.
        mTime.start();
        // Purpose "1" is used here; the password-reset page makes the same call with "2".
        CCRegistModel.ObtainCaptcha(email, "1", CCUtil.getLocaleType(), new CCISDKHttpCallBackHandler()
        {
            @Override
            public void onCallBack(final String result)
            {
                CCDialogUtil.loadingDismiss();
                CCLog.e("result = " + result);
                // A successful reply needs no further handling; the user types the received code
                // into the captcha field.
                if (foundModelError(result))
                {
                    return;
                }
            }
        });
    }

    /**
     * Inner class so the ticks can update the outer page's captcha button directly.
     */
    class CountDownTime extends CountDownTimer
    {

        public CountDownTime(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            mGetCaptchaBtn.setClickable(false);
            // Whole seconds are shown: for example, 45500 ms left gives 45500 / 1000 = 45 followed
            // by the cc_verify_phone_4 text.
            mGetCaptchaBtn.setText(millisUntilFinished / 1000 + CCUtil.getResString(mContext, "cc_verify_phone_4"));
        }

        @Override
        public void onFinish()
        {
            // When the count ends, the button can be tapped again and gets its original label
            // back.
            mGetCaptchaBtn.setClickable(true);
            mGetCaptchaBtn.setText(CCUtil.getResString(mContext, "cc_user_bind_email_captcha"));
        }
    }

    /**
     * Runs its checks in this order and stops at the first failure, showing that failure's code:
     * agreement, empty fields, email format, length, then allowed characters.
     */
    private void doRegist()
    {
        CCLog.e("doRegist...");

        String email = mEmail.getText().toString().trim();
        String captcha = mCaptcha.getText().toString().trim();
        // The password is trimmed before checking, so "  abc12  " counts as 5 characters and fails
        // the length rule.
        String pwd = mPassword.getText().toString().trim();
        if (!mEula.isChecked())
        {
            CCLog.e("mEula...no checked");
            showErrorInfo(CCResultUtil.NEED_ACCEPT_EULA);
            // As in GetCaptcha, the box is ticked for the user after the error.
            mEula.setChecked(true);
            return;
        }
        if ((TextUtils.isEmpty(email) || TextUtils.isEmpty(captcha) || TextUtils.isEmpty(pwd)))
        {
            showErrorInfo(CCResultUtil.UN_CAP_PWD_EMPTY);
            return;
        }

        int erro = CCUtil.CheckEmail(email);
        if (erro != 0)
        {
            CCLog.e("email invalide");
            showErrorInfo(CCResultUtil.EMAIL_ERROR);
            return;
        }

        // The minimum length is 6; "abc123" passes this step and then goes to the character check.
        if (pwd.length() < 6)
        {
            showErrorInfo(CCResultUtil.PASSWORD_LENGTH_ERROR);
            return;
        }
        erro = CCUtil.CheckPassWordChar(pwd);
        if (erro != 0)
        {
            CCLog.e("pwdError invalide");
            showErrorInfo(CCResultUtil.PASSWORD_INVALID);
            return;
        }

        CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_1"));
        final String aid = CCSystem.getInstance().getAppId();
        // The request carries the app id together with the three trimmed form values.
        CCRegistModel.RegistEmail(aid, email, captcha, pwd, new CCISDKHttpCallBackHandler()
        {
            @Override
            public void onCallBack(final String result)
            {
                CCDialogUtil.loadingDismiss();
                CCLog.e("result = " + result);
                if (foundModelError(result))
                {
                    return;
                }

                // The reply is saved as the logged-in user before getLoginedUser is read, so the
                // callback gets the account just registered.
                CCSystem.getInstance().cleanFacebookTkn(result);
                CCSystem.getInstance().saveLoginedUser(result);
                CCUtil.saveCacheUser(result);
                CCResult.loginCallBack(CCResult.RESULT_SUCCESS, CCSystem.getInstance().getLoginedUser(), 0);
                return;
            }
        });
    }

    @Override
    protected void onClose()
    {
        // Stops the countdown so its ticks no longer update the button after close, then reports a
        // user cancel.
        mTime.cancel();
        CCResult.loginCallBack(CCResult.RESULT_USER_CANCEL, null, 0);
    }
}
