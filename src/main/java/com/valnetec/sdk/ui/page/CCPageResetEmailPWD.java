/*
 * A singleton page that resets an account password through an email captcha, and on success logs
 * the user in. It asks the server for a captcha with purpose "2" and starts a 120-second countdown
 * on the captcha button. The email, captcha and new password are then sent to ResetEmailPWD. Both
 * steps first require the agreement box and a valid email. The reset step also rejects empty
 * fields, passwords shorter than 6 characters and disallowed characters. The title bar shows back
 * and close buttons only in the reset-password process. A successful reply is saved and cached,
 * reported through CCResult.loginCallBack, and then shown in a success dialog.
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
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.ui.widget.CCPageTitle;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCRegistModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCResultUtil;

public class CCPageResetEmailPWD extends CCPage
{
    private static CCPageResetEmailPWD mInstance;

    public static CCPageResetEmailPWD getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageResetEmailPWD();
        }
        return mInstance;
    }

    private EditText mEmail;
    private EditText mCaptcha;
    private EditText mPassword;
    private CheckBox mEula;
    private CheckBox mShowPwd;
    private Button mGetCaptchaBtn;
    private Button mBindBtn;
    private TextView mShowPwdText;
    private CCPageTitle m_Title;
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
        mBindBtn = (Button) mContentView.findViewById(mContext.getResources().getIdentifier("bt_bind_email", "id", mContext.getPackageName()));

        mWidgetsToRelease.add(mEmail);
        mWidgetsToRelease.add(mCaptcha);
        mWidgetsToRelease.add(mPassword);
        mWidgetsToRelease.add(mShowPwd);
        mWidgetsToRelease.add(mEula);
        mWidgetsToRelease.add(mGetCaptchaBtn);
        mWidgetsToRelease.add(mBindBtn);
        // Listeners are attached by resource name; onClick maps the clicked view back to the same
        // name to choose an action.
        setButtonListener("bt_get_captcha");
        setButtonListener("bt_bind_email");
        setButtonListener("et_password");
        setButtonListener("tv_show_pwd");
        setButtonListener("cb_show_pwd");
        setButtonListener("cb_eula");
        setButtonListener("bt_eula");
        setButtonListener("tv_eula");

        // The title view is cast to CCPageTitle so its button set can be chosen from mProcessType.
        m_Title = (CCPageTitle) mContentView.findViewById(mContext.getResources().getIdentifier("title", "id", mContext.getPackageName()));
        // process type 3 shows both back and close buttons
        if (mProcessType == PROCESS_RESET_PWD)
        {
            m_Title.setType("both");
        }
        else
        {
            // Any other process type shows only the close button.
            m_Title.setType("only_close");
        }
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
        // Dispatch is by the resource name of the clicked view; the submit button here is named
        // bt_bind_email, and it runs doReset.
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
            // Opens the same agreement page that the registration page uses.
            CCActivity.to("cc_page_registration_agreement", null);
        }
        else if (id.equals("bt_bind_email"))
        {
            doReset();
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
        String localeType = CCUtil.getLocaleType();
        // Purpose "2" is used here, where the registration page passes "1"; the locale type goes
        // with the request.
        CCRegistModel.ObtainCaptcha(email, "2", localeType, new CCISDKHttpCallBackHandler()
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
            // Whole seconds are shown: for example, 9999 ms left gives 9999 / 1000 = 9 followed by
            // the cc_verify_phone_4 text.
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
    private void doReset()
    {
        CCLog.e("doReset...");

        String email = mEmail.getText().toString().trim();
        String captcha = mCaptcha.getText().toString().trim();
        // The new password is trimmed before checking, so surrounding spaces do not count toward
        // the 6-character minimum.
        String pwd = mPassword.getText().toString().trim();
        if (!mEula.isChecked())
        {
            CCLog.e("mEula...no checked");
            showErrorInfo(CCResultUtil.NEED_ACCEPT_EULA);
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

        // The minimum length is 6; a 5-character password shows PASSWORD_LENGTH_ERROR and never
        // reaches the server.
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
        // Unlike registration, no app id is sent; the call carries the email, captcha, new
        // password and the value "2".
        CCRegistModel.ResetEmailPWD(email, captcha, pwd, "2", new CCISDKHttpCallBackHandler()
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

                // The reply is saved as the logged-in user before getLoginedUser is read, so user
                // describes the account just reset.
                CCSystem.getInstance().cleanFacebookTkn(result);
                CCSystem.getInstance().saveLoginedUser(result);
                CCUser user = CCSystem.getInstance().getLoginedUser();
                CCUtil.saveCacheUser(result);

                String toastTitle = "";
                // The dialog names the user by username, falling back to the phone number when the
                // username is empty.
                if (TextUtils.isEmpty(user.getUn()))
                {
                    toastTitle = user.getPh();
                }
                else
                {
                    toastTitle = user.getUn();
                }
                // The caller gets the success result before the success dialog with the
                // cc_loading_9 text is shown.
                CCResult.loginCallBack(CCResult.RESULT_SUCCESS, user, 0);
                CCDialogUtil.success(CCUtil.getResString(mContext, "cc_loading_2") + toastTitle, CCUtil.getResString(mContext, "cc_loading_9"));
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
