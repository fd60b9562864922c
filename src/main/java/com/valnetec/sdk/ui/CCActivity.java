/*
 * Hosts one account page at a time: the static to and back methods start a new instance with a
 * page name in the intent extras, and onCreate maps that name to a page singleton, sizes its view
 * from dimension resources and shows it. A static reference to the live instance lets the static
 * helpers finish the current screen before the next one appears, and finish clears it again. If
 * setIsCacheLogin was called beforehand, onCreate also replays the latest cached session with the
 * server and then reports success, routes to the bind page or shows the error on the page.
 * loginThree and showResult run a third-party login with its own dialog and retry loop from any
 * context. The back key, pause and resume, and activity results are forwarded to the page.
 */
package com.valnetec.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.CCAnalyse;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.page.CCPageBindEmail;
import com.valnetec.sdk.ui.page.CCPageCert;
import com.valnetec.sdk.ui.page.CCPageContactCustomer;
import com.valnetec.sdk.ui.page.CCPageDefaultLogin;
import com.valnetec.sdk.ui.page.CCPageRegistAgreement;
import com.valnetec.sdk.ui.page.CCPageRegistUser;
import com.valnetec.sdk.ui.page.CCPageResetEmailPWD;
import com.valnetec.sdk.ui.page.CCPageSetNewPassword;
import com.valnetec.sdk.ui.page.CCPageUserLogin;
import com.valnetec.sdk.ui.page.CCPageUserSelect;
import com.valnetec.sdk.ui.widget.CCDialog;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that hosts a CCPage.
 */
public class CCActivity extends Activity {
    /**
     * Page shown by this instance; it stays null when the intent name matches none of the known
     * pages, and then no content view is set.
     */
    private CCPage mPage = null;
    /**
     * Instance created last: set in onCreate and cleared in finish, so the static helpers can
     * reach the screen on top, and it is null between a finish and the next onCreate.
     */
    private static CCActivity sCurrent = null;
    String mWXResult = "";

    /**
     * One-shot flags read by initLogin, which resets both to false once it has checked the cache,
     * so they only affect the next page that is created.
     */
    private static boolean mIsCacheLogin = false;
    private static boolean mIsDefaultLogin = false;

    /**
     * This activity, kept for resource strings and the cache manager inside the anonymous login
     * callbacks.
     */
    private Context mContext = this;

    /**
     * Set when the user presses the extra button on the cache-login loading dialog; the next
     * LoginSid response is then ignored and the flag is reset.
     */
    private boolean mIsSwitchClicked = false;

    /**
     * 
     * @param name   Page name
     * @param param  Extra page parameters, or null
     */
    public static void to(String name, Bundle param) {
        // Defaults used when no instance is current: "no_from" as the source name and process type
        // 0.
        String fromName = "no_from";
        int processType = 0;
        // The previous page's name and process type are read before it is finished, so the new
        // page can return to it and inherit its flow type.
        if (null != sCurrent) {
            if (null != sCurrent.mPage) {
                fromName = sCurrent.mPage.getName();
                processType = sCurrent.mPage.getProcessType();
            }
            // finish also runs the page's onFinish and clears sCurrent; the next instance's
            // onCreate runs later on the main thread and sets sCurrent again.
            sCurrent.finish();
        }

        // The new instance is started from the game activity held by CCSystem, not from the
        // finishing one; if that is null, nothing starts.
        Context ctx = CCSystem.getInstance().getGameActivity();

        Intent intent = new Intent();
        // A null param becomes a fresh Bundle; a caller's bundle is filled in place, so its "name"
        // and "name_from" keys are overwritten.
        if (null == param) {
            param = new Bundle();
        }
        param.putString("name", name);
        param.putString("name_from", fromName);
        // A process type of 0, which is also what getInt returns for a missing key, counts as
        // unset and takes the inherited value. Example: a caller passing 2 keeps 2; a caller
        // passing nothing from a page with type 3 gets 3.
        if (0 == param.getInt("process_type")) {
            param.putInt("process_type", processType);
        }
        intent.putExtras(param);

        if (null != ctx) {
            intent.setClass(ctx, CCActivity.class);
            ctx.startActivity(intent);
        }

    }

    /**
     * Starts a new instance showing the named page with FLAG_ACTIVITY_NEW_TASK. No "name_from" is
     * put, so onCreate skips setParam for that page.
     */
    public static void back(String name) {

        Context ctx = CCSystem.getInstance().getGameActivity();
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ctx, CCActivity.class);
        ctx.startActivity(intent);
        // The back animations are looked up by resource name and applied to the outgoing instance,
        // which is then finished; this relies on sCurrent being set.
        sCurrent.overridePendingTransition(
                ctx.getResources().getIdentifier("cc_page_back_in", "anim", ctx.getPackageName()), ctx.getResources()
                        .getIdentifier("cc_page_back_out", "anim", ctx.getPackageName()));
        sCurrent.finish();

    }

    /**
     * Same as back(String), but the target is the page that opened the current one, taken from its
     * getFromName.
     */
    public static void back() {
        String toPage = sCurrent.mPage.getFromName();

        Context ctx = CCSystem.getInstance().getGameActivity();
        Intent intent = new Intent();
        intent.putExtra("name", toPage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ctx, CCActivity.class);
        ctx.startActivity(intent);
        sCurrent.overridePendingTransition(
                ctx.getResources().getIdentifier("cc_page_back_in", "anim", ctx.getPackageName()), ctx.getResources()
                        .getIdentifier("cc_page_back_out", "anim", ctx.getPackageName()));
        sCurrent.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any shared loading dialog left open by this screen, such as the cache-login
        // one.
        CCDialogUtil.loadingDismiss();
    }

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sCurrent and the CCSystem game context are set first, so static helpers and later
        // callbacks work with this instance.
        sCurrent = this;
        CCSystem.getInstance().setGameContext(this);

        // The page name is read from the extras; every start path in this class puts it.
        String name = getIntent().getStringExtra("name");
        String nameFrom = getIntent().getStringExtra("name_from");
        Bundle param = getIntent().getExtras();

        // "empty" shows no page: it only sends message 0 to CCDialogUtil's handler and returns
        // with mPage still null, so initLogin is not run.
        if (name.equals("empty")) {
            CCDialogUtil.handler.sendEmptyMessage(0);
            return;
        }
        else if (name.equals("cc_page_regist_user")) {
            mPage = CCPageRegistUser.getInstance();

        }
        else if (name.equals("cc_page_set_new_password")) {
            mPage = CCPageSetNewPassword.getInstance();

        }
        else if (name.equals("cc_page_registration_agreement")) {
            mPage = CCPageRegistAgreement.getInstance();

        }
        else if (name.equals("cc_page_contact_customer")) {
            mPage = CCPageContactCustomer.getInstance();

        }
        else if (name.equals("cc_page_user_login")) {
            mPage = CCPageUserLogin.getInstance();

        }
        else if ("cc_page_user_select".equalsIgnoreCase(name)) {
            mPage = CCPageUserSelect.getInstance();

        }
        else if (name.equals("cc_page_cert")) {
            mPage = CCPageCert.getInstance();

        }
        else if (name.equals("cc_page_default_login")) {
            mPage = CCPageDefaultLogin.getInstance();
        }
        else if (name.equals("cc_page_bind_email")) {
            mPage = CCPageBindEmail.getInstance();
        }
        else if (name.equals("cc_page_reset_email_pwd")) {
            mPage = CCPageResetEmailPWD.getInstance();
        }

        if (null != mPage) {
            // Parameters reach the page only when "name_from" is present, which to() always sets
            // and both back methods leave out.
            if (null != nameFrom) {
                mPage.setParam(param);
            }
            mPage.init();

            // The window size comes from the cc_window_height and cc_window_width dimensions, and
            // the page view is centered in it.
            int height = getResources().getDimensionPixelSize(
                    getResources().getIdentifier("cc_window_height", "dimen", getPackageName()));
            int width = getResources().getDimensionPixelSize(
                    getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;

            setContentView(mPage.getView(), lp);
            // Runs on every page creation but only acts when setIsCacheLogin(true) was called
            // earlier.
            initLogin();

            // Only the user login page gets its Facebook instance's onCreate, with this activity's
            // saved state.
            if (mPage instanceof CCPageUserLogin) {

                CCPageUserLogin page = (CCPageUserLogin) mPage;
                if (null != page.getFacebookInstance()) {
                    page.getFacebookInstance().onCreate(savedInstanceState);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the first back press (repeat count 0) goes to the page, and the page's onKeyBack
        // result decides whether the event is consumed; other keys and repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (null != mPage) {
                return mPage.onKeyBack();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ((null != mPage) && (null != mPage.getAutoHideErrorTimer())) {
            // MSG_ONPAUSE tells the page's auto-hide timer the page went to the background. onResume
            // sends MSG_ONRESUME to restart it.
            mPage.getAutoHideErrorTimer().sendEmptyMessage(CCPage.MSG_ONPAUSE);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((null != mPage) && (null != mPage.getAutoHideErrorTimer())) {

            mPage.getAutoHideErrorTimer().sendEmptyMessage(CCPage.MSG_ONRESUME);
        }
    }

    @Override
    public void finish() {
        // The page's onFinish runs before the activity finishes, and sCurrent is cleared
        // afterwards even when a newer instance has already been requested.
        if (null != mPage) {
            mPage.onFinish();
        }
        super.finish();
        sCurrent = null;
    }

    /**
     * May return null between a finish and the next onCreate.
     */
    public static CCActivity getCurrent() {
        return sCurrent;
    }

    /**
     * getMethod only finds public methods with no parameters, inherited ones included; lookup and
     * invocation exceptions reach the caller unchanged.
     */
    public Object invokeStaticMethod(String className, String methodName) throws Exception {
        Class<?> ownerClass = Class.forName(className);
        Method method = ownerClass.getMethod(methodName);
        return method.invoke(null);// null表示调用静态方法
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to the Facebook instance on the user login page so its login flow can
        // complete; other pages ignore results.
        if (mPage instanceof CCPageUserLogin) {

            CCPageUserLogin page = (CCPageUserLogin) mPage;
            if (null != page.getFacebookInstance()) {
                page.getFacebookInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Must be called before the next instance is created; initLogin reads and resets it.
     */
    public static void setIsCacheLogin(boolean value) {
        mIsCacheLogin = value;
    }

    /**
     * Chooses the loading dialog style in loginCache; it is reset together with the cache flag.
     */
    public static void setIsDefaultLogin(boolean value) {
        mIsDefaultLogin = value;
    }

    private void initLogin() {
        if (mIsCacheLogin) {
            // The latest cached user is read through the game activity's cache manager; if there
            // is none, no request is sent.
            CCCacheUser cacheUser = CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity())
                    .readLatestCacheUser();
            if (cacheUser != null) {
                loginCache(cacheUser);
            }
            // Both flags are cleared whether or not a cached user was found, so later pages do not
            // repeat the attempt.
            mIsCacheLogin = false;
            mIsDefaultLogin = false;
        }
    }

    /**
     * 自动登录
     */
    public void loginCache(final CCCacheUser cachedUser) {
        // The display name is the user name, or the phone when the name is empty.
        CCAnalyse.onEvent("CLDIS", null, false);
        CCLog.e("cachedUser = " + cachedUser.getUid());
        String show = "";
        if (TextUtils.isEmpty(cachedUser.getUn())) {
            show = cachedUser.getPh();
        }
        else {
            show = cachedUser.getUn();
        }

        // For a default login the loading dialog has no button; otherwise a third label adds one
        // whose callback closes the dialog and marks the switch as clicked.
        if (mIsDefaultLogin) {
            CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_2") + show,
                    CCUtil.getResString(mContext, "cc_loading_3"));
        }
        else {
            CCDialogUtil.loading(CCUtil.getResString(mContext, "cc_loading_2") + show,
                    CCUtil.getResString(mContext, "cc_loading_3"),
                    CCUtil.getResString(mContext, "cc_loading_5"),
                    new CCDialogUtil.CCDialogCallback() {

                        @Override
                        public void onCallback() {
                            CCAnalyse.onEvent("CLBASA", null, false);
                            CCDialogUtil.loadingDismiss();
                            mIsSwitchClicked = true;
                        }
                    });
        }

        // Replays the cached session id, uid and coco value; all further handling happens in the
        // callback below.
        CCLoginModel.LoginSid(cachedUser.getSid(), cachedUser.getUid(), cachedUser.getCoco(),
                new CCISDKHttpCallBackHandler() {

                    @Override
                    public void onCallBack(String result) {
                        // After a switch click the response is dropped entirely, with no cache
                        // update, callback or error shown, and the flag is reset so later logins
                        // are handled.
                        if (mIsSwitchClicked) {
                            mIsSwitchClicked = false;
                        }
                        else {
                            CCDialogUtil.loadingDismiss();
                            CCLog.e("LoginSid ... result = " + result);

                            // A missing error field defaults to DATA_ERROR, so a response without
                            // one counts as a failure.
                            int error = CCUtil.parseModelReturn(result).optInt("error", CCResultUtil.DATA_ERROR);

                            if (error == 0) {
                                // Empty strings are used when the data object is absent; the four
                                // server fields then overwrite the cached values.
                                String cert = "";
                                String adult = "";
                                String mal="";
                                String thd="";
                                JSONObject jo = CCUtil.parseModelReturn(result);
                                JSONObject data = jo.optJSONObject("data");
                                if (data != null) {
                                    cert = data.optString("iscert");
                                    adult = data.optString("isadult");
                                    mal=data.optString("mal");
                                    thd=data.optString("thd");
                                }
                                // The cached user is updated before the CCUser is built and saved,
                                // so both the session and the cache hold the server's current
                                // flags.
                                cachedUser.setCert(cert);
                                cachedUser.setAdult(adult);
                                cachedUser.setMal(mal);
                                cachedUser.setThd(thd);
                                
                                CCUser user = new CCUser();
                                user.set(cachedUser.getUid(), cachedUser.getUn(), cachedUser.getPh(),
                                        cachedUser.getCoco(), cachedUser.getSid(), cachedUser.getTkn(),
                                        cachedUser.getCert(), cachedUser.getAdult(),cachedUser.getMal(),cachedUser.getThd());
                                CCSystem.getInstance().setLoginedUser(user);
                                // The user is read back from CCSystem and used for the analytics
                                // uid, the bind check and the login callback.
                                CCUser loginedUser = CCSystem.getInstance().getLoginedUser();

                                String uid = loginedUser.getUid();
                                CCAnalyse.setUid(uid);

                                // ltp is empty when the response had no data object.
                                String ltp = data != null ? data.optString("ltp") : "";

                                Map<String, Object> mapSuccess = new HashMap<String, Object>();
                                mapSuccess.put("from", "CacheLogin");
                                mapSuccess.put("ltp", ltp);
                                CCAnalyse.onEvent("CMDUNL_S", mapSuccess, false);

                                // Writes the refreshed record through saveCacheUser before the
                                // page changes.
                                saveCacheUser(cachedUser);

                                // A cached guest ("gt" equals "1") who still needs a bound phone
                                // is sent to the e-mail bind page, whose bind or close gives the
                                // login callback.
                                if (cachedUser.getGt().equals("1")
                                        && CCUtil.isLoginNeedBindPhone(mContext, loginedUser)) {
                                    CCActivity.to("cc_page_bind_email", null);
                                }
                                else {
                                    // Same display-name rule as above, applied to the logged-in
                                    // user.
                                    String name = "";
                                    if (TextUtils.isEmpty(loginedUser.getUn())) {
                                        name = loginedUser.getPh();
                                    }
                                    else {
                                        name = loginedUser.getUn();
                                    }
                                    // The game's login callback receives success with error 0,
                                    // then a success dialog shows the name.
                                    CCResult.loginCallBack(CCResult.RESULT_SUCCESS, loginedUser,
                                            error);
                                    CCDialogUtil.success(CCUtil.getResString(mContext, "cc_loading_2") + name,
                                            CCUtil.getResString(mContext, "cc_loading_11"));

                                }

                            }
                            else {
                                // The cached user is deleted on any failure except
                                // NETWORK_DISCONNECTED, so an offline attempt keeps the cache for
                                // a later retry while a server rejection clears it.
                                if (error != CCResultUtil.NETWORK_DISCONNECTED) {
                                    CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity())
                                            .deleteCacheUser();
                                }

                                String res = CCUtil.parseModelReturn(result).optString("res");
                                Map<String, Object> mapFaild = new HashMap<String, Object>();
                                mapFaild.put("from", "CacheLogin");
                                mapFaild.put("res", res);
                                CCAnalyse.onEvent("CMDUNL_F", mapFaild, false);

                                // The error is shown on the current page; see showErrorInfo for
                                // which view is used.
                                showErrorInfo(error);
                            }
                        }
                    }
                });
    }

    /**
     * 登录
     *
     * @param context 上下文
     * @param openId 第三方的id
     * @param channelact
     */
    public static void loginThree(final Context context, final String openId, final String channelact) {
        // Shows a CCDialog at step 1 with a loading text, then sends the open id, channelact and
        // the current channel to the server.
        CCDialog.Builder buider = new CCDialog.Builder(context);
        buider.create(context).show();
        buider.setStep(1, "", "", CCUtil.getResString(context, "cc_loading_1"), "");
        CCLoginModel.LoginThirdAccount(openId, channelact, CCChannel.getChannel(),
                new CCISDKHttpCallBackHandler() {

                    @Override
                    public void onCallBack(String result) {
                        // The dialog is closed before the result is looked at, whatever it is.
                        buider.close();
                        int error = CCUtil.parseModelReturn(result).optInt("error", CCResultUtil.DATA_ERROR);
                        if (error == 0) {// save user info

                            // saveLoginedUser stores the user from the response, and the stored
                            // user is read back for analytics and the callback.
                            CCSystem.getInstance().saveLoginedUser(result);
                            CCUser loginedUser = CCSystem.getInstance().getLoginedUser();

                            String uid = loginedUser.getUid();
                            CCAnalyse.setUid(uid);

                            String ltp = CCUtil.parseModelReturn(result).optJSONObject("data")
                                    .optString("ltp");

                            Map<String, Object> fromList = new HashMap<String, Object>();
                            fromList.put("from", "CocoLogin");
                            fromList.put("ltp", ltp);
                            CCAnalyse.onEvent("CMDUNL_S", fromList, false);

                            String name = "";
                            if (TextUtils.isEmpty(loginedUser.getUn())) {
                                name = loginedUser.getPh();
                            }
                            else {
                                name = loginedUser.getUn();
                            }
                            // Success reaches the game's login callback before the success dialog
                            // is shown.
                            CCResult.loginCallBack(CCResult.RESULT_SUCCESS, loginedUser, error);
                            CCDialogUtil.success(CCUtil.getResString(context, "cc_loading_2") + name,
                                    CCUtil.getResString(context, "cc_loading_11"));

                        }
                        else {
                            // On failure the analytics event carries the server's res field, and
                            // showResult gets the same open id and channelact so a retry repeats
                            // the exact request.
                            String res = CCUtil.parseModelReturn(result).optString("res");
                            Map<String, Object> fromMap = new HashMap<String, Object>();
                            fromMap.put("from", "CocoLogin");
                            fromMap.put("res", res);
                            CCAnalyse.onEvent("CMDUNL_F", fromMap, false);
                            CCActivity.showResult(context, error, openId, channelact);
                        }
                    }
                });
    }

    /**
     * 提示登录失败弹出框，点击重试再重新登录
     */
    protected static void showResult(final Context context, int error, final String openId,
            final String channelact) {
        // Builds a two-button dialog: the positive button calls loginThree again with the same
        // arguments, so retries can repeat until success or cancel, and the negative one reports
        // RESULT_USER_CANCEL with a null user and 0.
        CCLog.i("xyz =====showResult =  " + error);
        AlertDialog.Builder ConfirmDialogBuilder = new AlertDialog.Builder(context);
        ConfirmDialogBuilder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CCActivity.loginThree(context, openId, channelact);
            }
        });
        ConfirmDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CCResult.loginCallBack(CCResult.RESULT_USER_CANCEL, null, 0);
            }
        });

        ConfirmDialogBuilder.setTitle("登陆失败");
        // The message depends only on whether the error is NETWORK_DISCONNECTED; every other code
        // gets the same third-party message.
        if (error == CCResultUtil.NETWORK_DISCONNECTED) {
            ConfirmDialogBuilder.setMessage("网络状态不好,请稍后重试");
        }
        else {
            ConfirmDialogBuilder.setMessage("第三方验证失败,请稍后重试");
        }

        ConfirmDialogBuilder.create().show();

    }

    /**
     * 保存登录的用户信息
     */
    private void saveCacheUser(CCCacheUser cacheUser) {
        // Nothing is saved when toJson returns null. The single-record store is always written,
        // and the second store only when the user has a name or a phone.
        JSONObject saveobj = cacheUser.toJson();
        if (saveobj != null) {
            CCCacheManager.getInstance(mContext).saveCacheUserOne(saveobj);
            if (!TextUtils.isEmpty(cacheUser.getUn()) || !TextUtils.isEmpty(cacheUser.getPh())) {
                CCCacheManager.getInstance(mContext).saveCacheUser(saveobj);
            }
        }
    }

    /**
     * 显示错误信息
     *
     * @param error
     */
    protected void showErrorInfo(int error) {

        CCLog.d("showErrorInfo, error code: " + error);
        // Both error views are hidden first, so only the one picked below is visible afterwards.
        if (null != mPage.mErrorInfoText) {
            mPage.mErrorInfoText.setVisibility(View.INVISIBLE);
        }
        if (null != mPage.mErrorInfoPage) {
            mPage.mErrorInfoPage.setVisibility(View.INVISIBLE);
        }

        // A code with no description is replaced by UNKNOWN_ERROR and its description, and the
        // switch below then uses the replaced code.
        String errorInfo = CCResultUtil.getErrorDescription(error);
        if (errorInfo == null) {
            error = CCResultUtil.UNKNOWN_ERROR;
            errorInfo = CCResultUtil.getErrorDescription(error);
        }
        final TextView view;
        // input errors go to the inline text, everything else to the page error view
        switch (error) {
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
                view = mPage.mErrorInfoText;
                break;
            default:
                view = mPage.mErrorInfoPage;
                break;

        }

        view.setText(errorInfo);
        view.setVisibility(View.VISIBLE);
        // The hide runnable is stored on the page, so the page's timer can post it again later.
        mPage.autoHideError = new Runnable() {

            public void run() {
                CCLog.d("autoHideError");
                view.setVisibility(View.INVISIBLE);
            }
        };

        CCLog.d("MSG  run mInBackGround :" + mPage.mInBackGround);
        // In the foreground the hide is posted 5000 ms later; in the background nothing is posted
        // here, and mNeedReShowError is set in both cases.
        if (!mPage.mInBackGround) {
            mPage.mNeedReShowError = true;
            mPage.mAutoHideErrorTimer.postDelayed(mPage.autoHideError, 5000);
        }
        else {
            mPage.mNeedReShowError = true;
        }
    }

    /**
     * 弹出toast
     */
    public void showToast(String str) {
        // Builds a custom long toast centered on screen with white text on a mostly opaque black
        // background.
        TextView textView = new TextView(this);
        textView.setText(str);
        // 通过颜色字符串初始化颜色
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // 通过颜色字符串初始化颜色
        textView.setBackgroundColor(Color.parseColor("#e0000000"));
        // 通过关联Id从资源文件中获取大小
        float textSize = getResources().getDimensionPixelSize(
                mContext.getResources().getIdentifier("cc_margin_10", "dimen", mContext.getPackageName()));
        // The size is in pixels, so it is set as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // 通过关联Id从资源文件中定义内边距
        float p = getResources().getDimensionPixelSize(
                mContext.getResources().getIdentifier("cc_margin_10", "dimen", mContext.getPackageName()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding((int) p, (int) p, (int) p, (int) p);// 左上右下
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);// 设置Toast显示的时间
        toast.setView(textView);// 设置toast显示框
        toast.setGravity(Gravity.CENTER, 0, 0);// 设置显示位置
        toast.show();// 开始显示

    }
}
