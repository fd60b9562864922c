/*
 * Declares the shared constants of the user-system layer: status codes, the actions the manager
 * dispatches, pay types, pay result codes, log tags and the JSON and Bundle keys that the SDK
 * classes read. Fields in an interface are implicitly public, static and final, so implementing
 * classes use them unqualified.
 */
package com.veltevio.jni.usersystem;

public interface UserSystemConfig
{
    enum USStatusCode
    {
        kStatusSuccess, kStatusFail, kStatusCancel, kStatusNotInit;
    }

    public static final String KEY_PURCHASE_RESULT = "result";

    /**
     * Each ordinal travels as Message.what and is decoded with values()[what], so reordering these
     * constants changes which method a message calls. kActionHasUserCenter and kActionGetPayType
     * are answered directly by UserSystemManager instead of being posted.
     */
    enum USAction
    {
        kActionLogin, kActionLogout, kActionHasUserCenter, kActionOpenUserCenter, kActionUpdate, kActionGetPayType, kActionPurchase, kActionExtraApi;
    }

    enum USPayType
    {
        /**
         * kPayTypeMaxCount is not a real type; its ordinal, 8, sets the length of the array from
         * getSupportPayType.
         */
        kPayTypeDefault, kPayTypeCoco, kPayTypeChinaMobile, kPayTypeChinaTelecom, kPayTypeChinaUnicom, kPayTypeAlipayQuick, kPayTypeAlipayWap, kPayTypeUnionPay, kPayTypeMaxCount;
    }

    class USPayResult
    {
        /**
         * SUCCESS (0) is the value placed under KEY_PURCHASE_RESULT by getDefaultPayJson.
         */
        public static int SUCCESS = 0;
        public static int FAILED = -1;
        public static int CANCELED = -2;
    }

    static final String LOGD_TAG = "GY US Debug";
    static final String LOGE_TAG = "GY US Error";

    static final String KEY_LOGIN_UID = "uid";
    static final String KEY_LOGIN_USER_NAME = "name";
    static final String KEY_LOGIN_AUTH_CODE = "acode";
    static final String KEY_LOGIN_US_TYPE = "us_type";
    static final String KEY_LOGIN_TOKEN_KEY = "tokenKey";

    static final String KEY_AMOUNT = "amount";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_CUSTOM_JSON = "customjson";
    static final String KEY_NOTIFY_URL = "notifyurl";

    static final String KEY_ORDER_ID = "orderid";

    static final String KEY_CP_ID = "cpid";
    static final String KEY_APP_ID = "appid";
    static final String KEY_APP_KEY = "appkey";
    static final String KEY_TOKEN_KEY = "tokenkey";
    static final String KEY_SECRET_KEY = "seckey";
    static final String KEY_UNITSERVER_ID = "unitserverid";

    static final String KEY_DEBUG_MODE = "debug";
    static final String KEY_APP_PARAMS = "appparams";

    static final String KEY_USER_ID = "userid";

    static final String KEY_SERVER_ID = "serverid";
    static final String KEY_SERVER_NAME = "servername";
    static final String KEY_ZONE_ID = "zoneid";
    static final String KEY_ZONE_NAME = "zonename";
    static final String KEY_ROLE_ID = "roleid";
    static final String KEY_ROLE_NAME = "rolename";
    static final String KEY_ROLE_LEVEL = "rolelevel";

    static final String KEY_PRODUCT_ID = "productid";
    static final String KEY_PRODUCT_NAME = "productname";

    static final String KEY_ITEM_INFO = "iteminfo";
    static final String KEY_CUSTOM_INFO = "custominfo";
    static final String KEY_ROLE_INFO = "roleinfo";
    static final String KEY_GOLD = "gold";
    static final int CHANNEL_ID_LENGTH = 6;
    /**
     * The Bundle key that UserSystemManager.update writes and handleMessage reads for
     * kActionUpdate.
     */
    static final String KEY_UPDATE_ADDRESS = "updateaddress";
    /**
     * Bundle keys for the int flag and the string message passed through extraAPI.
     */
    static final String KEY_EXTRAL_FLAG = "key_extral_flag";
    static final String KEY_EXTRAL_MSG = "key_extral_msg";
}
