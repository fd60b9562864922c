/*
 * Turns raw server replies into one JSON string with error, res and data keys, and gives local
 * error codes their resource descriptions. parseServerReturn checks for an empty reply, then
 * parses the JSON. It passes any numeric res through errorTransform, and a few server codes map
 * differently depending on the interface type. init must be called with a Context before
 * getErrorDescription can return text. It fills the shared static errorStringMap from string
 * resources named "cc_error_" plus the code. parseServerReturn does not depend on init.
 */
package com.valnetec.sdkmodel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valnetec.android.http.CCLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CCResultUtil {

    /**
     * 接口类型，用于错误码转换
     */
    public final static int IT_REGIST_UN = 0;
    public final static int IT_REGIST_PH = 1;
    public final static int IT_REGIST_MID = 2;
    public final static int IT_VALIDATION = 3;
    public final static int IT_MID = 4;
    public final static int IT_ISP = 5;
    /**
     * IT_LOGIN, IT_CAPTCHA_BEFORE_LOGIN, IT_CAPTCHA_AFTER_LOGIN and IT_REALNAME_REG are the only
     * types that change errorTransform's result, and only for server codes 140, 213 and 216.
     */
    public final static int IT_LOGIN = 6;
    public final static int IT_LOGIN_SID = 7;
    public final static int IT_CAPTCHA_BEFORE_LOGIN = 8;
    public final static int IT_CAPTCHA_AFTER_LOGIN = 9;
    public final static int IT_PWD_BEFORE_LOGIN = 10;
    public final static int IT_PWD_AFTER_LOGIN = 11;
    public final static int IT_REALNAME_REG = 12;
    public final static int IT_CAPTCHA_EMAIL = 13;

    /**
     * 其他的
     */
    public final static int IT_OTHER = 99;

    /**
     * 服务器返回的正确数据
     */
    public static final int NO_ERROR = 0;
    /**
     * 网络异常时的res值
     */
    public static final String RES_NETWORK_DISCONNECTED = "-1";
    /**
     * 发送短信错误
     */
    public static final String RES_SEND_SMS_FAIL = "-2";
    /**
     * 返回异常码
     */
    public static final String RES_OTHER = "-3";

    /**
     * 访问服务器失败，网络异常
     */
    public static final int NETWORK_DISCONNECTED = 1;
    /**
     * 服务器返回字符串解析异常
     */
    public static final int DATA_ERROR = 2;
    /**
     * 未知的错误码
     */
    public static final int UNKNOWN_ERROR = 3;

    /**
     * 受限于图形验证码后台限制次数
     */
    public static final int CAPTCHA_GET_FREQUENTLY = 10;
    /**
     * 【122】app无权限使用该会话接口
     */
    public static final int APPID_FORBIDDEN = 11;
    /**
     * 【213】图形验证码错误
     */

    public static final int CAPTCHA_ERROR = 13;
    /**
     * 【214】此请求中的token已过期，需要重新获取该场景对应的token
     */
    public static final int CAPTCHA_EXPIRED = 14;

    /**
     * 该手机号已被注册，请直接登录。
     */

    public static final int PHONE_REGISTED = 12;
    /**
     * 【216】图形验证码错误或者短信验证码错误
     */
    public static final int PHONE_ERROR = 18;
    /**
     * 手机号码格式有误！
     */
    public static final int PHONE_INVALID = 1003;
    /**
     * 该手机已绑定可可号，请使用该可可号登录那个账号！
     */

    public static final int PHONE_BINDED = 15;
    /**
     * 【141】该手机已绑定可可号，
     */
    public static final int PHONE_NOPWD = 16;
    /**
     * 【142】该账号未注册过
     */
    public static final int USER_NO_EXIST = 19;
    /**
     * 【126】【129】session错误
     */
    public static final int SID_ERROR = 23;
    /**
     * 【115】缺少必填参数
     */
    public static final int INVALID_PARAM = 17;
    /**
     * Codes 1005 to 1009 are never returned by errorTransform. They only have descriptions
     * registered in init.
     */
    public static final int PASSWORD_INVALID = 1009;
    public static final int PASSWORD_LENGTH_ERROR = 1008;
    public static final int UN_PWD_ERROR_LOCAL = 1007;
    public static final int USERNAME_INVALID = 1006;
    public static final int USERNAME_LENGTH_ERROR = 1005;
    /**
     * 【108】【109】密码校验失败
     */
    public static final int UN_PWD_ERROR = 22;
    /**
     * 【119】此用户已被禁止登录游戏
     */
    public static final int USER_FORBIDDEN = 25;
    /**
     * 【101】用户已存在
     */
    public static final int USER_EXIST = 24;
    /**
     * 【208】用户不在线
     */
    public static final int USER_OFFLINE = 21;

    /**
     * 【111】mid错误
     */
    public static final int CKID_ERROR = 1031;
    /**
     * 【112】可可号和验证码不匹配
     */
    public static final int CKID_USED = 1032;

    /**
     * 【118】该设备已经在禁止列表
     */
    public static final int DEVICE_FORBIDDEN = 20;
    /**
     * init registers no description for 26 or 27, so getErrorDescription returns null for them.
     */
    public static final int SMS_SEND_FAIL = 26;
    /**
     * 【140】返回了更多的CocoID列表
     */
    public static final int MORE_COCOID = 27;
    public static final int NEED_ACCEPT_EULA = 1000;
    public static final int CAPTCHA_INVALID = 1001;
    public static final int PASSWORD_EMPTY = 1011;
    public static final int UN_PWD_EMPTY = 1004;
    public static final int CARDNUM_EMPTY = 1010;
    // 实名登录错误
    public static final int REALNAME_ERROR = 1014;
    public static final int IDCARD_ERROR = 1013;
    // 邮箱信息错误
    public static final int EMAIL_ERROR = 1015;
    // 账号密码为空
    public static final int UN_CAP_PWD_EMPTY = 1016;
    /**
     * This is a separate code from NO_LOGIN_ (1041), and each has its own resource string.
     */
    public static final int NO_LOGIN = 1017;
    // 【117】无效的登录方式（ISP参数错误）
    public static final int INVALID_UN = 28;

    public static final int EMAIL_CAPTCHA_ERROR = 1021;

    // 绑定邮箱错误码
    public static final int BIND_EMAIL_FAIL = 1018;
    public static final int EMAIL_BINDED = 1022;
    public static final int EMAIL_ADD_ERROR = 1023;

    // 【203】用户不存在
    public static final int USER_NOEXIST = 1024;

    // 发邮件错误码
    public static final int SEND_MAIL_FAIL = 1025;

    // Facebook错误码
    public static final int FACEBOOK_BINDED = 1030;

    /**
     * Like BIND_EMAIL_FAIL, this code has no entry in errorStringMap.
     */
    public static final int AKEY_LOGIN_FAIL = 1012;
    // 游戏初始化错误
    public static final int NO_INIT = 1040;
    // 没有登陆
    public static final int NO_LOGIN_ = 1041;
    // Facebook登陆成功
    public static final int FACEBOOK_SUCCESS = 1042;
    // Facebook登陆失败
    public static final int FACEBOOK_FAIL = 1043;
    /**
     * 错误描述集合
     */
    public static SparseArray<String> errorStringMap = new SparseArray<String>();
    /**
     * 系统上下文，错误码解析时可能使用
     */
    private static Context context;
    /**
     * 服务器返回字符串的key
     */
    public static final String KEY_DATA = "data";
    /**
     * parseServerReturn uses KEY_DATA, KEY_RES and KEY_ERROR as the three top-level keys of every
     * string it returns.
     */
    public static final String KEY_RES = "res";
    public static final String KEY_ERROR = "error";

    /**
     * 初始化，必须由相应的Activity在适当的时机初始化一次
     *
     * @param cTx Context上下文
     */
    public static void init(Context cTx) {
        // Stored statically for getResString. Each string is resolved once, here, in the locale
        // active at that moment, so a later locale change does not update the map. Calling init
        // again overwrites the entries with newly resolved strings.
        context = cTx;
        errorStringMap.append(NETWORK_DISCONNECTED, getResString("cc_error_1"));
        errorStringMap.append(DATA_ERROR, getResString("cc_error_2"));
        errorStringMap.append(UNKNOWN_ERROR, getResString("cc_error_3"));

        errorStringMap.append(CAPTCHA_GET_FREQUENTLY,
                getResString("cc_error_10"));
        errorStringMap.append(APPID_FORBIDDEN, getResString("cc_error_11"));
        errorStringMap.append(PHONE_REGISTED, getResString("cc_error_12"));
        errorStringMap.append(CAPTCHA_ERROR, getResString("cc_error_13"));
        errorStringMap.append(CAPTCHA_EXPIRED, getResString("cc_error_14"));
        errorStringMap.append(PHONE_BINDED, getResString("cc_error_15"));
        errorStringMap.append(PHONE_NOPWD, getResString("cc_error_16"));
        errorStringMap.append(INVALID_PARAM, getResString("cc_error_17"));
        errorStringMap.append(PHONE_ERROR, getResString("cc_error_18"));
        errorStringMap.append(USER_NO_EXIST, getResString("cc_error_19"));
        errorStringMap.append(DEVICE_FORBIDDEN, getResString("cc_error_20"));
        errorStringMap.append(USER_OFFLINE, getResString("cc_error_21"));
        errorStringMap.append(UN_PWD_ERROR, getResString("cc_error_22"));
        errorStringMap.append(SID_ERROR, getResString("cc_error_23"));
        errorStringMap.append(USER_EXIST, getResString("cc_error_24"));
        errorStringMap.append(USER_FORBIDDEN, getResString("cc_error_25"));
        errorStringMap.append(INVALID_UN, getResString("cc_error_28"));

        errorStringMap.append(NEED_ACCEPT_EULA, getResString("cc_error_1000"));
        errorStringMap.append(CAPTCHA_INVALID, getResString("cc_error_1001"));

        // 手机号码
        errorStringMap.append(PHONE_INVALID, getResString("cc_error_1003"));

        errorStringMap.append(USERNAME_LENGTH_ERROR,
                getResString("cc_error_1005"));
        // The keys are appended out of order (1005 before 1004). SparseArray.append then falls
        // back to a normal sorted insert, so lookups still work.
        errorStringMap.append(UN_PWD_EMPTY, getResString("cc_error_1004"));
        errorStringMap.append(USERNAME_INVALID, getResString("cc_error_1006"));
        errorStringMap.append(UN_PWD_ERROR_LOCAL,
                getResString("cc_error_1007"));
        errorStringMap.append(PASSWORD_LENGTH_ERROR,
                getResString("cc_error_1008"));
        errorStringMap.append(PASSWORD_INVALID,
                getResString("cc_error_1009"));
        errorStringMap.append(CARDNUM_EMPTY, getResString("cc_error_1010"));

        errorStringMap.append(PASSWORD_EMPTY, getResString("cc_error_1011"));

        errorStringMap.append(IDCARD_ERROR, getResString("cc_error_1013"));
        errorStringMap.append(REALNAME_ERROR, getResString("cc_error_1014"));
        errorStringMap.append(EMAIL_ERROR, getResString("cc_error_1015"));
        errorStringMap.append(UN_CAP_PWD_EMPTY,
                getResString("cc_error_1016"));
        errorStringMap.append(NO_LOGIN, getResString("cc_error_1017"));

        errorStringMap.append(EMAIL_CAPTCHA_ERROR,
                getResString("cc_error_1021"));
        errorStringMap.append(EMAIL_BINDED, getResString("cc_error_1022"));
        errorStringMap.append(EMAIL_ADD_ERROR, getResString("cc_error_1023"));
        errorStringMap.append(USER_NOEXIST, getResString("cc_error_1024"));
        errorStringMap.append(SEND_MAIL_FAIL, getResString("cc_error_1025"));

        errorStringMap.append(FACEBOOK_BINDED, getResString("cc_error_1030"));

        errorStringMap.append(CKID_ERROR, getResString("cc_error_1031"));
        errorStringMap.append(CKID_USED, getResString("cc_error_1032"));

        errorStringMap.append(NO_INIT, getResString("cc_error_1040"));

        errorStringMap.append(NO_LOGIN_, getResString("cc_error_1041"));

        errorStringMap.append(FACEBOOK_SUCCESS,
                getResString("cc_error_1042"));

        errorStringMap.append(FACEBOOK_FAIL, getResString("cc_error_1043"));
    }

    /**
     * 获取错误码的字符串资源
     *
     * @param resId string资源的名称
     * @return context为空时返回空字符串
     */
    private static String getResString(String resId) {
        // With no Context, every description is the empty string. A resource name that does not
        // exist makes getIdentifier return 0, and getString then throws, which aborts init.
        String myHint = "";
        if (context != null) {

            // Logs the current locale on every lookup, so init logs it once per entry.
            CCLog.e("context.getResources().getConfiguration().locale = "
                    + context.getResources().getConfiguration().locale);
            myHint = context.getResources().getString(
                    context.getResources().getIdentifier(resId, "string",
                            context.getPackageName()));
        }
        return myHint;
    }

    /**
     * 将服务器返回的res转换为本地错误码
     *
     * @param interfaceType 接口类型
     * @param serviceError  服务器返回的res
     * @return 本地错误码
     */
    private static int errorTransform(int interfaceType, int serviceError) {
        // Maps server res codes to local codes. Examples: 102 or 143 gives PHONE_REGISTED (12); -1
        // gives DATA_ERROR (2); 226 gives NETWORK_DISCONNECTED (1); any unlisted code, such as
        // 300, falls through to UNKNOWN_ERROR (3).
        switch (serviceError) {
            case -1:
                return DATA_ERROR;
            case 0:
                return NO_ERROR;
            case 101:
                return USER_EXIST;
            case 102:
            case 143:
                return PHONE_REGISTED;
            case 108:
            case 109:
                //密码排序校验失败
                //密码字符校验失败
                return UN_PWD_ERROR;
            case 111:
                return CKID_ERROR;
            case 112:
                return CKID_USED;
            case 115:
                return INVALID_PARAM;
            case 117:
                return INVALID_UN;
            case 118:
                return DEVICE_FORBIDDEN;
            case 119:
                return USER_FORBIDDEN;
            case 120:
                return EMAIL_CAPTCHA_ERROR;
            case 122:
                return APPID_FORBIDDEN;
            case 123:

                return EMAIL_BINDED;
            case 124:
                return EMAIL_ADD_ERROR;

            case 126:
            case 129:
                return SID_ERROR;
            case 140:
                // Code 140 gives MORE_COCOID (27) only for IT_LOGIN; every other type gets
                // PHONE_REGISTED (12).
                switch (interfaceType) {
                    case IT_LOGIN:
                        return MORE_COCOID;
                    default:
                        return PHONE_REGISTED;
                }
            case 141:
                return PHONE_NOPWD;
            case 142:
                return USER_NO_EXIST;
            case 203:
                return USER_NOEXIST;
            case 208:
                return USER_OFFLINE;
            case 213:
                // Code 213 gives CAPTCHA_GET_FREQUENTLY (10) for either captcha interface type and
                // CAPTCHA_ERROR (13) otherwise.
                switch (interfaceType) {
                    case IT_CAPTCHA_BEFORE_LOGIN:
                    case IT_CAPTCHA_AFTER_LOGIN:
                        return CAPTCHA_GET_FREQUENTLY;
                    default:
                        return CAPTCHA_ERROR;
                }

            case 214:
                return CAPTCHA_EXPIRED;
            case 215:
            case 223:
                return FACEBOOK_BINDED;
            case 216:
                // Code 216 gives IDCARD_ERROR (1013) for IT_REALNAME_REG and PHONE_ERROR (18) for
                // every other type.
                switch (interfaceType) {
                    case IT_REALNAME_REG:
                        return IDCARD_ERROR;

                    default:
                        return PHONE_ERROR;
                }
            case 226:
                return NETWORK_DISCONNECTED;
            case 228:
                return SEND_MAIL_FAIL;
        }
        return UNKNOWN_ERROR;// 其他的情况暂返回未知异常类型
    }

    public static String parseServerReturn(int interfaceType,
                                           String serverExeResult) {
        int errorType = NO_ERROR;
        String resType = "0";
        // A null or empty reply is taken as a network failure and returns {error:1,res:-1,data:{}}
        // without any parsing.
        if (TextUtils.isEmpty(serverExeResult)) {
            errorType = NETWORK_DISCONNECTED;
            resType = RES_NETWORK_DISCONNECTED;

        }
        // The keys are left unquoted. JSONObject accepts unquoted names when it reparses this
        // string as resultJson.
        String returnStr = "{" + KEY_ERROR + ":" + errorType + "," + KEY_RES
                + ":" + resType + "," + KEY_DATA + ":" + "{}" + "}";
        if (errorType != NO_ERROR) {
            return returnStr;
        }
        try {

            // Throws JSONException when the reply is not a JSON object, which leads to the
            // DATA_ERROR result below.
            JSONObject dataJson = new JSONObject(serverExeResult);
            JSONObject resultJson = new JSONObject(returnStr);
            // When res is present, data stays {} (except for 141) and error and res are rewritten.
            // For example, {"res":"213"} with IT_LOGIN becomes error 13, res 213. When res is
            // absent, the whole reply becomes data and error and res stay 0.
            if (dataJson.has("res")) {
                // Integer.valueOf throws NumberFormatException on a non-numeric or empty res; the
                // handler below takes it as malformed data.
                int res = Integer.valueOf((dataJson.optString("res",
                        RES_OTHER)));

                int error = errorTransform(interfaceType, res);
                resultJson.put(KEY_ERROR, error);
                resultJson.put(KEY_RES, res);
                // For 141 the data object gets uid, mid and un, where un is taken from ph. A
                // missing field becomes "" through optString.
                if (res == 141) {
                    JSONObject userJson = new JSONObject();
                    userJson.put("uid", dataJson.optString("uid"));

                    userJson.put("mid", dataJson.optString("mid"));
                    // 用户名是手机号

                    userJson.put("un", dataJson.optString("ph"));
                    resultJson.put(KEY_DATA, userJson);

                }

            } else {
                resultJson.put(KEY_DATA, dataJson);
            }
            // Reserialised through resultJson, so the returned string has quoted keys. The
            // early-return and error strings keep the hand-built unquoted form.
            returnStr = resultJson.toString();
        } catch (JSONException | NumberFormatException e) {
            // Malformed JSON or res yields DATA_ERROR with res RES_OTHER (-3).
            returnStr = "{" + KEY_ERROR + ":" + DATA_ERROR + "," + KEY_RES
                    + ":" + RES_OTHER + "," + KEY_DATA + ":" + "{}" + "}";

            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * 获取错误码描述
     *
     * @param errorType 错误码
     * @return 错误描述
     */
    public static String getErrorDescription(int errorType) {
        // Returns null for any code never appended, and for every code before init. After an init
        // with a null Context, it returns "".
        return errorStringMap.get(errorType);
    }
}
