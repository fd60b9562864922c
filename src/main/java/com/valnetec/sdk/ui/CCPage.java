/*
 * Base for SDK pages. init inflates the layout named by the page's name parameter from the game
 * context, wires the shared back, close and error widgets to this listener, and records widgets
 * for release. init reads mName, so setParam must run before it. showErrorInfo shows one of two
 * error text views and posts a task on mAutoHideErrorTimer that hides it after five seconds;
 * MSG_ONPAUSE and MSG_ONRESUME messages sent to that handler hold and restart this countdown.
 * onClick, onKeyBack, onBack and onClose route navigation, and subclasses override onClick and
 * onClose.
 */
package com.valnetec.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.widget.CCPageTitle;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.util.CCResultUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ui page base class
 * */
public abstract class CCPage implements View.OnClickListener {

    /**
     * Bundle keys read by setParam.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_NAME_FROM = "name_from";
    public static final String KEY_PROCESS_TYPE = "process_type";

    /**
     * Values for KEY_PROCESS_TYPE; setParam reads it with getInt, so a bundle without the key
     * yields 0, which is PROCESS_NONE.
     */
    public static final int PROCESS_NONE = 0;
    public static final int PROCESS_REGIST_1CLICK = 1;
    public static final int PROCESS_REGIST_CAPTCHA = 2;
    public static final int PROCESS_RESET_PWD = 3;

    /**
     * Message what codes handled by mAutoHideErrorTimer; outside code reaches that handler through
     * getAutoHideErrorTimer.
     */
    public static final int MSG_ONPAUSE = 0;
    public static final int MSG_ONRESUME = 1;

    /* ui base view */
    protected Context mContext;
    protected View mContentView;            // Ui content view.
    protected CCPageTitle mTitle;           // Title widget.
    protected TextView mErrorInfoText;      // Text line error info widget.
    protected TextView mErrorInfoPage;      // Page error info widget.

    protected Bundle mPageParams;

    /**
     * mInBackGround is true between MSG_ONPAUSE and MSG_ONRESUME; mNeedReShowError is set by
     * showErrorInfo so the hide task can be posted again after a resume.
     */
    protected boolean mInBackGround = false;
    protected boolean mNeedReShowError = false;
    protected int mProcessType = PROCESS_NONE;       // Process type.

    /**
     * Used by init as the layout resource name and by onKeyBack to pick which pages close.
     */
    private String mName;                   // Ui layout name.
    private String mFromName;               // Name of the page this one was opened from.
    /**
     * Replaced on every showErrorInfo call, so removeCallbacks only cancels the hide task for the
     * latest error.
     */
    protected Runnable autoHideError;
    /**
     * Filled by init in this class and subclasses; onFinish empties it and drops the content view.
     */
    protected List<View> mWidgetsToRelease = new ArrayList<View>();

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * page.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mAutoHideErrorTimer = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ONPAUSE:
                    CCLog.d("MSG mInBackGround : "+mInBackGround);
                    // Removing the pending hide keeps the error on screen while in the background;
                    // the flag set by showErrorInfo lets the resume branch restart the full five
                    // seconds.
                    mInBackGround = true;
                    mAutoHideErrorTimer.removeCallbacks(autoHideError);
                    break;

                case MSG_ONRESUME:
                    CCLog.d("MSG mNeedReShowError : "+mNeedReShowError);
                    mInBackGround = false;
                    // The flag is cleared after reposting, so a later resume with no new error
                    // posts nothing.
                    if(mNeedReShowError){
                        mAutoHideErrorTimer.postDelayed(autoHideError,5000);
                        mNeedReShowError = false;
                    }
                    break;

                default:
                    break;
            }

        };
    };

    /**
     * Initial page method
     */
    public void init() {

        CCLog.d(mName + " process type: " + mProcessType);

        mContext = CCSystem.getInstance().getGameContext();
        // getIdentifier returns 0 when no layout has this name, and inflating id 0 throws, so
        // mName must match a layout in the host package.
        int layoutID = mContext.getResources().getIdentifier(mName, "layout",
                mContext.getPackageName());

        // Inflated with no parent; the host takes the view through getView.
        mContentView = LayoutInflater.from(mContext).inflate(layoutID, null);

        // Stops a multi-touch gesture from being split across children, so two buttons tapped
        // together do not both receive events. The cast needs the layout root to be a ViewGroup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((ViewGroup) mContentView).setMotionEventSplittingEnabled(false);
        }

        // setButtonListener skips ids the layout lacks, so a page may omit any of these four
        // widgets.
        setButtonListener("btn_back");
        setButtonListener("btn_close");
        setButtonListener("errorinfo_text");
        setButtonListener("errorinfo_page");
        // Any of these three may be null when the layout lacks the id; a null mTitle makes
        // onKeyBack finish the activity.
        mTitle = (CCPageTitle) mContentView.findViewById(mContext
                .getResources().getIdentifier("title", "id",
                        mContext.getPackageName()));
        mErrorInfoText = (TextView) mContentView.findViewById(mContext
                .getResources().getIdentifier("errorinfo_text", "id",
                        mContext.getPackageName()));
        mErrorInfoPage = (TextView) mContentView.findViewById(mContext
                .getResources().getIdentifier("errorinfo_page", "id",
                        mContext.getPackageName()));

        mWidgetsToRelease.add(mTitle);
        mWidgetsToRelease.add(mErrorInfoText);
        mWidgetsToRelease.add(mErrorInfoPage);
    }

    /**
     * Global set ui button clicked event listener for page close/back button
     * 
     * @param widgetIdStr
     *            widget id
     */
    protected void setButtonListener(String widgetIdStr) {

        View v = mContentView.findViewById(mContext.getResources()
                .getIdentifier(widgetIdStr, "id",
                        mContext.getPackageName()));

        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Found model error code
     * 
     * @param httpstr response json string
     * */
    protected boolean foundModelError(String httpstr) {

        // Returns true when the reply carries an error, which has then already been shown to the
        // user.
        boolean ok = false;

        JSONObject json = CCUtil.parseModelReturn(httpstr);

        // A reply without an "error" field counts as DATA_ERROR; only an explicit 0 counts as
        // success.
        int error = json.optInt("error", CCResultUtil.DATA_ERROR);
        if (error != 0) {
            showErrorInfo(error);
            ok = true;
        }

        return ok;
    }

    /**
     * Show error info
     * 
     * @param error error code
     * */
    protected void showErrorInfo(int error) {

        CCLog.d("showErrorInfo, error code: " + error);

        // Both views are hidden first so only one error is visible at a time.
        if (mErrorInfoText != null) {
            mErrorInfoText.setVisibility(View.INVISIBLE);
        }

        if (mErrorInfoPage != null) {
            mErrorInfoPage.setVisibility(View.INVISIBLE);
        }

        String errorInfo = CCResultUtil.getErrorDescription(error);
        // A code with no description falls back to UNKNOWN_ERROR, and that code, not the original,
        // decides the view below.
        if (errorInfo == null) {
            error = CCResultUtil.UNKNOWN_ERROR;
            errorInfo = CCResultUtil.getErrorDescription(error);
        }

        TextView view;
        // The listed codes go to the inline text line; every other code goes to the page-level
        // view.
        switch (error) {
            case 1000:
            case 1001:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 13:
            case 1016:
            case 1013:
            case 1014:
            case 1015:
                view = mErrorInfoText;
                break;
            default:
                view = mErrorInfoPage;
                break;
        }

        view.setText(errorInfo);
        view.setVisibility(View.VISIBLE);

        // Final copy so the hide task captures the view chosen for this error.
        final TextView v = view;
        autoHideError = new Runnable() {

            @Override
            public void run() {
                CCLog.d("autoHideError");
                v.setVisibility(View.INVISIBLE);
            }
        };

        CCLog.d("MSG  run mInBackGround :"+mInBackGround);

        // The flag is set in both branches. In the foreground the hide is posted now, and if a
        // pause removes it, resume posts it again. In the background only the flag is set, and
        // MSG_ONRESUME posts the hide.
        if(!mInBackGround){
            mNeedReShowError = true;
            mAutoHideErrorTimer.postDelayed(autoHideError, 5000); // Error display duration
        }else{
            mNeedReShowError = true;
        }
    }

    /**
     * Close ui
     * */
    protected void onClose(){

        // Sends an analytics event, then reports a user cancel to the login callback; subclasses
        // override this to report through other callbacks.
        CCAnalyse.onEvent("CLBA", null, false);

        CCResult.loginCallBack(CCResult.RESULT_USER_CANCEL, null, 0);
    }

    /**
     * Back ui
     * */
    protected void onBack(){

        CCActivity.back();
    }

    public boolean onKeyBack() {

        // Always returns true, so the back key is consumed. Title type both or only_back calls
        // onBack. only_close calls onClose, but pages in the ui.page package close only for the
        // two layout names checked and otherwise ignore the key. Any other type does nothing.
        if (mTitle == null) {
            CCActivity.getCurrent().finish();
        } else if (mTitle.getType().equals("both")
                || mTitle.getType().equals("only_back")) {
            onBack();
        } else if (mTitle.getType().equals("only_close")) {
            if (getClass().getPackage().getName().equals("com.valnetec.sdk.ui.page")) {
                if (mName.equals("cc_page_user_login_akey")) {
                    onClose();
                }else if (mName.equals("cc_page_regist_captcha")) {
                    onClose();
                }
            } else {
                onClose();
            }
        }

        return true;
    }

    /**
     * A bundle missing the name keys leaves mName and mFromName null.
     */
    protected void setParam(Bundle param) {
        mName = param.getString(KEY_NAME);
        mFromName = param.getString(KEY_NAME_FROM);
        mProcessType = param.getInt(KEY_PROCESS_TYPE);
    }

    @Override
    public void onClick(View v) {

        // Any tap cancels the pending hide and clears both error views before the click is
        // dispatched.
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

        // Resource entry name of the clicked view, compared with the ids wired in init.
        String id = CCUtil.getWidgetName(mContext, v.getId());

        if (id.equals("btn_back")) {
            onBack();
        } else if (id.equals("btn_close")) {
            onClose();
        }
    }

    /**
     * After this, getView returns null until setView or init runs again.
     */
    public void onFinish() {

        for (View view : mWidgetsToRelease) {
        }
        mWidgetsToRelease.clear();
        mContentView = null;
    }

    public View getView() {

        return mContentView;
    }

    public void setView(View view) {

        mContentView = view;
    }

    public String getName() {

        return mName;
    }

    public String getFromName() {

        return mFromName;
    }

    public int getProcessType() {

        return mProcessType;
    }

    /**
     * Lets the host send MSG_ONPAUSE and MSG_ONRESUME so error hiding follows the page's
     * visibility.
     */
    public Handler getAutoHideErrorTimer() { return mAutoHideErrorTimer; }
}
