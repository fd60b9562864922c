/*
 * Runs the account login screen. init finds the widgets by resource name, fills a spinner from the
 * cached-user list and wires the click handlers and the Facebook login callback. Password,
 * Facebook and cached-session logins each call an asynchronous CCLoginModel method. Its callback
 * either shows the error, or saves the logged-in user, stores it in the cache, sends analytics
 * events and fires CCResult.loginCallBack. The cacheuser list is shared by the spinner adapter,
 * the delete handler and item selection, and initSpinnerAdapter must fill it before the adapter is
 * attached.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.facebok.CCFacebook;
import com.valnetec.sdk.facebok.CCLoginCallback;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialog;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.ui.widget.CCSpinner;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that picking a cached user in the spinner copies that
 * user's display name into the name field.
 */
public class CCPageUserLogin extends CCPage implements AdapterView.OnItemSelectedListener{


    private Button mBtnLogin;
    private EditText mTvName;
    private EditText mTvPwd;
    //缓存用户下拉框
    private CCSpinner mSpinner;
    //缓存用户下拉框适配器
    private ListAdapter spinnerAdapter;
    /**
     * Created lazily by the first getInstance call and returned by every later call; nothing in
     * this class clears it.
     */
    private static CCPageUserLogin mInstance;
    /**
     * Stored into mProcessType at the start of init.
     */
    public static final int CACHE_LOGIN =0;
    /**
     * Row layout resource id, resolved in initSpinnerAdapter and used by ListAdapter.getView to
     * inflate rows.
     */
    private int layoutID;
    //缓存的用户列表
    private List<CCCacheUser> cacheuser = new ArrayList<CCCacheUser>();
    /**
     * Toggle that opens the spinner; setSpstatus hides it whenever the cached-user list is empty.
     */
    private View mVShowCacheList;
    //switch click
    private boolean mIsSwitchClicked = false;
    //是否进来要自动登录
    private boolean mIsCacheLogin = false;

    /**
     * Returns the shared page, making it on first use; a page created with new elsewhere is not
     * this instance.
     */
    public static  CCPageUserLogin getInstance(){
        if(mInstance == null){
            mInstance = new CCPageUserLogin();
        }
        return  mInstance;
    }

    @Override
    public void init() {

        // Assigned before super.init() so the value is already set while the base init runs.
        mProcessType = CACHE_LOGIN;

        super.init();
        CCAnalyse.onEvent("ULDIS",null,false);
        // Widgets are found by entry name through getIdentifier against mContext's package; an
        // unknown name gives id 0, and findViewById then returns null.
        mTvName = (EditText) mContentView.findViewById(mContext.getResources().getIdentifier("ed_name", "id", mContext.getPackageName()));
        mTvPwd = (EditText) mContentView.findViewById(mContext.getResources().getIdentifier("ed_pwd", "id", mContext.getPackageName()));
        mBtnLogin = (Button) mContentView.findViewById(mContext.getResources().getIdentifier("ed_loginbutn", "id", mContext.getPackageName()));
        mSpinner = (CCSpinner) mContentView.findViewById(mContext.getResources().getIdentifier("cache_user_list", "id", mContext.getPackageName()));
        mVShowCacheList = mContentView.findViewById(mContext.getResources().getIdentifier("user_list_able", "id", mContext.getPackageName()));
        faceBookLoginButton = (LoginButton)mContentView.findViewById(mContext.getResources().getIdentifier("facebook_login", "id", mContext.getPackageName()));

        mWidgetsToRelease.add(mTvName);
        mWidgetsToRelease.add(mTvPwd);
        mWidgetsToRelease.add(mBtnLogin);

        // Each name registered here comes back through onClick, which branches on the clicked
        // view's resource entry name.
        setButtonListener("ed_loginbutn");
        setButtonListener("login_question");
        setButtonListener("login_tourist");
        setButtonListener("menu_view");
        setButtonListener("fowget_pwd");
        setButtonListener("contacts");
        setButtonListener("user_login_regist");
        setButtonListener("user_list_able");
        // Must run before setAdapter below, because it creates spinnerAdapter and loads cacheuser;
        // without it the spinner would get a null adapter.
        initSpinnerAdapter();
        //附加适配器到控件上
        mSpinner.setAdapter(spinnerAdapter);
        mSpinner.setOnItemSelectedListener(this);

        // Selects the first entry without animation; when onItemSelected reports it, the name
        // field gets that user's name, and with an empty list the position check there ignores it.
        mSpinner.setSelection(0,false);

        // mIsCacheLogin comes from setParam, so it only applies if setParam ran before this init;
        // it is cleared at once so a later init does not trigger readLatestCacheUser again.
        if(mIsCacheLogin){
            //自动登录最新的
            CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).readLatestCacheUser();
            mIsCacheLogin = false;
        }
        // facebook login
        initFaceBook();
    }


    @Override
    public void onClick(View v) {

        // The base class handles the click first; the branches below then dispatch on the widget's
        // resource entry name.
        super.onClick(v);

        // Names are matched exactly with equals, except user_list_able and v_user_delete, which
        // are matched ignoring case.
        String id =   CCUtil.getWidgetName(mContext,v.getId());

        if(id.equals("ed_loginbutn")){
            CCAnalyse.onEvent("ULBALA",null,false);
            // Raw field text is passed on; onLogin trims it and validates it.
            onLogin(mTvName.getText().toString(),mTvPwd.getText().toString());
        }else
        if(id.equals("login_question")){
            CCAnalyse.onEvent("ULBALP",null,false);
            showMenu();
        }else
        if("user_list_able".equalsIgnoreCase(id)){
            // Opens the spinner's drop-down as if the spinner itself had been tapped.
            mSpinner.performClick();
        }else
        if("v_user_delete".equalsIgnoreCase(id)){
           // The tag holds the row position set in ListAdapter.getView; with two cached users, a
           // tag of 2 fails the size check and nothing is deleted.
           int index = Integer.parseInt(v.getTag().toString());
            if (index < cacheuser.size()) {
                CCCacheUser user = cacheuser.get(index);
                // The entry leaves the in-memory list before notifyDataSetChanged so the adapter's
                // count matches, and only then is it removed from the persistent cache;
                // setSpstatus hides the toggle once the last entry is gone.
                cacheuser.remove(index);
                spinnerAdapter.notifyDataSetChanged();
                CCCacheManager.getInstance(mContext).delOneCacheUser(user);
                //设置spinner的显示按钮
                setSpstatus();
            }
        }
        else if(id.equals("user_login_regist")){
            CCAnalyse.onEvent("ULBARA",null,false);
            //进入注册页面
            CCActivity.to("cc_page_regist_user",null);
        }
        else if(id.equals("login_tourist")){
            CCAnalyse.onEvent("GUESTL",null,false);
            //游客登录
            touristLogin();
        }
    }

    /**
     * Returns null until init has run initFaceBook.
     */
    public CCFacebook getFacebookInstance(){return mCcFacebook;}

    private CCFacebook mCcFacebook;
    private LoginButton faceBookLoginButton;

    private  void  initFaceBook(){
        // The callback below receives the Facebook result; success starts a server login with the
        // Facebook account fields.
        mCcFacebook = new CCFacebook(mContext, faceBookLoginButton, new CCLoginCallback() {
            @Override
            public void onSucceed(CCCacheUser user) {
                // The Facebook name, id and mail become the name, mail and id arguments of
                // LoginThirdAccount below.
                String userName = user.getTun();
                String userId = user.getTuid();
                String tmail = user.getTmail();

                // One builder serves the whole request: shown at step 1 as a loading view, then
                // switched to step 4 or closed by the response callback.
                final CCDialog.Builder buider = new CCDialog.Builder(mContext);
                buider.create(mContext).show();
                buider.setStep(1,"","",CCUtil.getResString(mContext,"cc_loading_1"),"");
                // The request is asynchronous; the THPLAU_S event below is sent as soon as the
                // request is issued, before any response arrives.
                CCLoginModel.LoginThirdAccount(userName, tmail, userId, "", "", 0, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
                    @Override
                    public void onCallBack(String response) {
                        CCLog.e("LoginThirdAccount result = " + response);
                        // A missing error field counts as CCResultUtil.DATA_ERROR. MORE_COCOID is
                        // tested first because, unlike other errors, it leaves the dialog open at
                        // step 4 with a button that closes it.
                        int err = CCUtil.parseModelReturn(response).optInt("error", CCResultUtil.DATA_ERROR);
                        //登录失败
                        if (err == CCResultUtil.MORE_COCOID) {
                            buider.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    buider.close();
                                }
                            });
                            buider.setStep(4, CCUtil.getResString(mContext, "cc_user_login_more_cocoid_btn"), CCUtil.getResString(mContext, "cc_user_login_more_cocoid"), "", "");

                        }else
                        if (foundModelError(response)) { //有错误
                            // On any other model error the dialog closes and only the THDPL_F
                            // event is recorded, with thd "7".
                            buider.close();
                            CCUtil.parseModelReturn(response).optString("res");

                            Map<String,Object> pam = new HashMap<>();
                            pam.put("from","FaceBookLogin");
                            pam.put("thd","7");
                            CCAnalyse.onEvent("THDPL_F",pam,false);

                        }else{//登录成功
                            buider.close();

                            // Must come before getLoginedUser below, which reads the user saved
                            // here.
                            CCSystem.getInstance().saveLoginedUser(response);

                            CCUtil.parseModelReturn(response).optJSONObject("data").optString("ltp");

                            Map<String,Object> pam = new HashMap<>();
                            pam.put("from","FaceBookLogin");
                            pam.put("thd","8");
                            CCAnalyse.onEvent("THDPL_S",pam,false);

                            //保存cache user ，为了登录cache
                            saveCacheUser(response);
                            CCUser  user = CCSystem.getInstance().getLoginedUser();
                            // The display name falls back to the phone when the username is empty;
                            // un "" with ph "555" shows "555".
                            String name =  TextUtils.isEmpty(user.getUn())? user.getPh():user.getUn();

                            //static login callback
                            CCResult.loginCallBack(CCResult.RESULT_SUCCESS,user,true,0);

                            CCDialogUtil.success(CCUtil.getResString(mContext,"cc_loading_2")+name, CCUtil.getResString(mContext,"cc_loading_11"));
                            // Sets the first-login flag for this user.
                            CCUtil.saveFirstLoginFlag(mContext, user);
                            // Only the Facebook path closes the current activity after success;
                            // the password login leaves it open.
                            if(null!=CCActivity.getCurrent()){
                                CCActivity.getCurrent().finish();
                            }

                        }

                    }
                });
                // Records that Facebook authorization succeeded, independent of how the server
                // login turns out.
                Map<String,Object> pam = new HashMap<>();
                pam.put("from","FaceBookLogin");
                pam.put("thd","8");
                CCAnalyse.onEvent("THPLAU_S", pam, false);
            }

            // A failed Facebook authorization only records THPLAU_F; no dialog or message is shown
            // from here.
            @Override
            public void onFailed(int code, String msg) {
                //登录失败
                Map<String,Object> pam = new HashMap<>();
                pam.put("from","FaceBookLogin");
                pam.put("thd","8");
                CCAnalyse.onEvent("THPLAU_F",pam,false);

            }
        });
    }



    /**
     * 选择缓存用户
     * @param parent。
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position past the end of the list, for example after entries were
        // deleted.
        if (position < cacheuser.size()) {
            CCCacheUser user = cacheuser.get(position);
            mTvName.setText(getUserShowName(user));
        }
    }

    /**
     * Left empty so the name field keeps whatever it last held.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 设置spinner是否显示
      */
    private void setSpstatus(){
        // The toggle view may be absent from the layout, in which case visibility is not managed.
        if(mVShowCacheList != null){
            boolean show = cacheuser.size()>0;
            mVShowCacheList.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }


    /**
     * 获取用户的显示名称
     * @param user
     * @return
     */
    private String getUserShowName(CCCacheUser user){
        // Falls back to the phone only when un is exactly the empty string; a null un is returned
        // as null, because "".equalsIgnoreCase(null) is false.
        String show = user.getUn();
        if("".equalsIgnoreCase(show)){
            show = user.getPh();
        }
        return show;
    }


    /**
     * 显示菜单
     */
    private void showMenu(){

        // The dialog is built from the named widgets, and its listener routes clicks by the
        // clicked view's resource entry name.
        CCDialog  dialog = CCDialog.Build(CCActivity.getCurrent(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String id = CCUtil.getWidgetName(mContext,view.getId());

                if("fowget_pwd".equals(id)){
                    //handle click  忘记密码
                    CCAnalyse.onEvent("ULBAFP",null,false);
                    Bundle param = new Bundle();
                    // Tells the reset page it was opened for a password reset.
                    param.putInt("process_type",PROCESS_RESET_PWD);
                    CCActivity.to("cc_page_reset_email_pwd",param);


                }else if("contacts".equals(id)){
                    //handle click 反馈
                    CCAnalyse.onEvent("ULBACS",null,false);
                    CCActivity.to("cc_page_contact_customer",null);

                }


            }
        }, new String[]{"fowget_pwd","contacts","dialog_bg"});

        dialog.show();
    }


    /**
     * 合法性校验,以及登录
     * @param userName
     * @param pwd
     */
    private void onLogin(String userName,String pwd){

        //for client param check 填写用户名和密码
        userName = userName.trim();
        // The password is trimmed too, so outer spaces do not count: "  abc12 " becomes "abc12",
        // length 5, and fails the length check.
        pwd = pwd.trim();



        // Empty fields are tested before length, and neither local error sends a request.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
           showErrorInfo(CCResultUtil.UN_PWD_EMPTY);
        } else if(pwd.length() < 6){
           showErrorInfo(CCResultUtil.UN_PWD_ERROR_LOCAL);
         }else {
            //等待页面，并且交给SDKModel处理
           final  CCDialog.Builder buider = new CCDialog.Builder(mContext);
            // Unlike the Facebook path, this dialog is created on the current activity rather than
            // on mContext.
            buider.create(CCActivity.getCurrent()).show();
            buider.setStep(1,"","",CCUtil.getResString(mContext,"cc_loading_1"),"");

            // CheckPhone returning 0 marks the name as a phone number, which selects LTP_PH; any
            // other value logs in with LTP_UN.
            int type = CCUtil.CheckPhone(userName);
            //0 表示电话
            boolean isCheckMobile = (type == 0);
            CCLoginModel.LoginPassword(userName, pwd,isCheckMobile?CCLoginModel.LTP_PH:CCLoginModel.LTP_UN, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
                @Override
                public void onCallBack(String response) {


                    //有错误
                    int err = CCUtil.parseModelReturn(response).optInt("error", CCResultUtil.DATA_ERROR);
                    // Same handling as the Facebook path: MORE_COCOID keeps the dialog at step 4
                    // with a closing button.
                    if (err == CCResultUtil.MORE_COCOID ) {
                        buider.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buider.close();
                            }
                        });
                        buider.setStep(4, CCUtil.getResString(mContext, "cc_user_login_more_cocoid_btn"), CCUtil.getResString(mContext, "cc_user_login_more_cocoid"), "", "");

                    }else if (foundModelError(response)) { //有错误
                        buider.close();
                        String res = CCUtil.parseModelReturn(response).optString("res");
                        Map<String,Object> pam = new HashMap<>();
                        pam.put("from","CocoLogin");
                        pam.put("res",res);
                        CCAnalyse.onEvent("CMDUNL_F",pam,false);
                    }else{//登录成功
                        buider.close();
                        //-----保存账号密码
                        CCSystem.getInstance().cleanFacebookTkn(response);
                        CCSystem.getInstance().saveLoginedUser(response);
                        //------通知成功 ，再次改变状态-------------------------
                        CCUser  user = CCSystem.getInstance().getLoginedUser();

                        String uid = user.getUid();
                        // Later analytics events are tagged with this user id.
                        CCAnalyse.setUid(uid);

                        // The login type ltp is read from the response's data object and sent with
                        // CMDUNL_S.
                        JSONObject obj = CCUtil.parseModelReturn(response).optJSONObject("data");
                        String ltp = obj.optString("ltp");

                        Map<String,Object> pam = new HashMap<>();
                        pam.put("from","CocoLogin");
                        pam.put("ltp",ltp);
                        CCAnalyse.onEvent("CMDUNL_S",pam,false);

                        // Stores the account so it appears in the cached-user spinner on later
                        // visits.
                        saveCacheUser(response);
                        String name =  TextUtils.isEmpty(user.getUn())? user.getPh():user.getUn();
                        //static login callback
                        CCResult.loginCallBack(CCResult.RESULT_SUCCESS,user,0);
                        // Shows the success dialog with the display name; this path does not
                        // finish the activity.
                        CCDialogUtil.success(CCUtil.getResString(mContext,"cc_loading_2")+name, CCUtil.getResString(mContext,"cc_loading_11"));
                    }


                }
            });
        }

    }

    /**
     * 保存用户信息
     * @param data
     */
    private void saveCacheUser(String data){

        //----保存用户名密码-----------------------------------
        try {
            // The full response is parsed and only its data object is persisted, through both
            // saveCacheUserOne and saveCacheUser. Unparseable JSON or a missing data object saves
            // nothing and raises nothing.
            JSONObject obj = new JSONObject(data);
            JSONObject saveobj = obj.optJSONObject("data");
            if(saveobj != null){
                CCCacheManager.getInstance(mContext).saveCacheUserOne(saveobj);
                CCCacheManager.getInstance(mContext).saveCacheUser(saveobj);
            }
        }catch(JSONException e){

        }
        //-----------end-------------------------------------
    }


    @Override
    protected void setParam(Bundle param){
        // The base class processes the bundle first; the cache flag it carries is then read, and
        // it defaults to false when absent.
        super.setParam(param);
        mIsCacheLogin = param.getBoolean("cache",false);
    }


    /**
     * 本地用户缓存登录
     */
    public void loginCache(final CCCacheUser cacheUser){
        // Logs in again with a cached session without asking for a password.
        CCAnalyse.onEvent("CLDIS",null,false);
        String name =  TextUtils.isEmpty(cacheUser.getUn())? cacheUser.getPh():cacheUser.getUn();
        // The loading dialog's cancel callback sets mIsSwitchClicked, which makes the pending
        // response below be ignored.
        CCDialogUtil.loading(CCUtil.getResString(mContext,"cc_loading_2")+name, CCUtil.getResString(mContext,"cc_loading_3"), CCUtil.getResString(mContext,"cc_loading_5"), new CCDialogUtil.CCDialogCallback() {

            @Override
            public void onCallback() {
                //tip:cancel the handler ,new login user.
                //点击取消后，取消登录
                //取消、点击之前用户后，mIsSwitchClicked变为true,按照最新用户登录
                CCAnalyse.onEvent("CLBASA", null,false);
                CCDialogUtil.loadingDismiss();
                mIsSwitchClicked = true;
            }
        });


        // Sends the cached sid, uid and coco; the response decides whether the cache is kept.
        CCLoginModel.LoginSid( cacheUser.getSid(),cacheUser.getUid(), cacheUser.getCoco(), new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String response) {
                //如果点击了切换账号，不处理此次回调事件
                if(mIsSwitchClicked){
                    // The flag is reset so only this one response is dropped; the loading dialog
                    // was already dismissed by the cancel callback.
                    mIsSwitchClicked = false;
                    return;
                }else
                    //关闭loading
                    CCDialogUtil.loadingDismiss();

                // A missing error field counts as CCResultUtil.DATA_ERROR and lands in the error
                // branch below.
                int error_code = CCUtil.parseModelReturn(response).optInt("error", CCResultUtil.DATA_ERROR);
                //2: 解析错误，1是网络错误
                switch (error_code){
                    // On success the logged-in user is built from the cached fields, not from the
                    // response, and then set synchronously.
                    case 0: {
                        //成功。。。。。。。。。。。。。。。
                        //异步的，要新建用户
                        CCUser user = new CCUser();
                        //setLoginedUser, 同步的
                        user.set(
                                cacheUser.getUid(),
                                cacheUser.getUn(),
                                cacheUser.getPh(),
                                cacheUser.getCoco(),
                                cacheUser.getSid(),
                                cacheUser.getTkn(),
                                cacheUser.getCert(),
                                cacheUser.getAdult(),
                                cacheUser.getMal(),
                                cacheUser.getThd()
                        );
                        // getLoginedUser below reads the user set here, so this order is required.
                        CCSystem.getInstance().setLoginedUser(user);
                        CCLog.e("sid login user = "+user.toJson().toString());

                        //----login successful ,回调s---------------------
                        CCUser  user_s = CCSystem.getInstance().getLoginedUser();
                        String uid = user_s.getUid();
                        CCAnalyse.setUid(uid);
                        JSONObject obj = CCUtil.parseModelReturn(response).optJSONObject("data");
                        // Only the login type ltp is taken from the response, for the CMDUNL_S
                        // event.
                        String ltp = obj.optString("ltp");

                        Map<String,Object> pam = new HashMap<>();
                        pam.put("from","CacheLogin");
                        pam.put("ltp",ltp);
                        CCAnalyse.onEvent("CMDUNL_S",pam,false);

                        String name =  TextUtils.isEmpty(user_s.getUn())? user_s.getPh():user_s.getUn();
                        //static login callback
                        CCResult.loginCallBack(CCResult.RESULT_SUCCESS,user_s,0);
                        CCDialogUtil.success(CCUtil.getResString(mContext,"cc_loading_2")+name, CCUtil.getResString(mContext,"cc_loading_11"));
                        break;
                    }
                    // Case 1 falls through into the shared block, so every nonzero code runs the
                    // same handling.
                    case 1:
                        //网络异常，按照当前缓存设置登录，不能删除。。。。。。。。。。。。。
                        //fall through
                        default:
                        case 2:
                            //其他异常,但是不是sid过期的存在。。。。。。。。。。。。。。。。
                            //删除缓存
                            if (error_code != CCResultUtil.NETWORK_DISCONNECTED) {
                                // The cached user data is deleted for every nonzero code except
                                // CCResultUtil.NETWORK_DISCONNECTED, so a lost connection keeps
                                // the cache for a later retry.
                                CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).deleteCacheUser();
                            }
                            //添加错误统计
                            String res = CCUtil.parseModelReturn(response).optString("res");
                            Map<String,Object> pam = new HashMap<>();
                            pam.put("from","CacheLogin");
                            pam.put("res",res);
                            CCAnalyse.onEvent("CMDUNL_F",pam,false);

                            // The error message is shown after the CMDUNL_F event has recorded the
                            // server's res text.
                            showErrorInfo(error_code);
                            break;

                }
            }

        });


    }



    /**
     * Guest login opens the default login page with the cache flag set to true.
     */
    private void touristLogin() {
        Bundle param = new Bundle();
        param.putBoolean("cache", true);
        CCActivity.to("cc_page_default_login", param);
    }

    /**
     * 设置seekSpinner参数
     */
    private void initSpinnerAdapter(){

        // Resolved on every init, since each init builds a new adapter.
        layoutID = mContext.getResources().getIdentifier("cc_item_cache_user_list","layout",mContext.getPackageName());
        spinnerAdapter = new ListAdapter();
        // If readAllCacheUser returns null, cacheuser is not cleared and keeps its earlier
        // contents.
        ArrayList<CCCacheUser> list = CCCacheManager.getInstance(mContext).readAllCacheUser();
        if(list!=null){

            cacheuser.clear();
            cacheuser.addAll(list);
        }

        // Updates the toggle's visibility to match the freshly loaded list.
        setSpstatus();
    }




    /**
     * 为spinner适配
     */
    private class ListAdapter extends BaseAdapter implements SpinnerAdapter{


        /**
         * Reads the live cacheuser list, so every change to it needs notifyDataSetChanged to
         * redraw.
         */
        @Override
        public int getCount() {

            return cacheuser.size();
        }

        @Override
        public CCCacheUser getItem(int position) {
            return  cacheuser.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id; ids therefore shift after a deletion.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CCCacheUser user = getItem(position);
            View pview = convertView;
            // Reuses the recycled row when one is given and inflates layoutID only when there is
            // none.
            if (pview == null) {
                pview = View.inflate(mContext,layoutID, null);
           }

           int id =  mContext.getResources().getIdentifier("tv_username","id",mContext.getPackageName());
           TextView usertv =  (TextView)pview.findViewById(id);
            // The name text is set only for a non-null entry, so a reused row with a null user
            // keeps its old text.
            if(user != null)
                usertv.setText(getUserShowName(user));

            //绑定删除按钮事件
            View  vhide  = pview.findViewById(mContext.getResources().getIdentifier("v_user_delete","id",mContext.getPackageName()));
            // The tag is set again on every getView, so a reused row always carries its current
            // position for the delete branch in onClick.
            if(vhide != null){
                vhide.setOnClickListener(CCPageUserLogin.this);
                vhide.setTag(position);
            }
            return pview;
        }
    }

}
