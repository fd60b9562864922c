/*
 * Connects the game's user-system bridge to two SDKs: CCSdk handles login, logout and account
 * binding and reports to the LoginListener singleton, while GYSDK takes payments and logs role and
 * payment events. State shared with the rest of the app lives in GYApplication, including a
 * first-login flag that picks the login variant; logout clears that flag along with the email-bind
 * flag. Purchase outcomes reach the script only through runPayResultScriptCallback, either from
 * the GYSDK callback that initSDK registers or from a parse failure in purchase. extraAPI
 * dispatches logging and binding requests by the flag codes in ConstantDefines.
 */
package com.pelvero.usersystem;

import android.os.Bundle;

import com.valnetec.analyse.game.CCAccount;
import com.valnetec.sdk.CCSdk;
import com.dorvivel.legendofwarriors.GYApplication;
import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.GYSDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSystem extends UserSystemBase {

    CCAccount mAccount = null;

    public void setCCAccount(CCAccount account) {
        mAccount = account;
    }

	/**
	 * Initialises CCSdk with the activity and app identifiers, then builds the GYSDK callback;
	 * only its two pay methods act, and both send their result through runPayResultScriptCallback.
	 */
	@Override
	public void initSDK() {
        CCSdk.init(this.mActivity, "YOUR_APP_ID", "YOUR_CHANNEL_ID", "YOUR_APP_KEY");
		GYSDKCallback cb = new GYSDKCallback(){

            @Override
            public void onLoginSuccess(Bundle info) {
            }

            @Override
            public void onLoginFailed(int code, String reason) {
            }

            @Override
            public void onLogoutSuccess() {
            }

            @Override
            public void onPaySuccess() {
                LogUtil.showLog("支付成功了");
                runPayResultScriptCallback(1);
            }

            @Override
            public void onPayFailed(int code, String reason) {
                // Code -2 is logged as a cancel and other codes as failures with the reason, but
                // both branches pass the code on unchanged, so a cancel reaches the script as
                // {"result":-2}.
                if(code == -2){
                    LogUtil.showLog("支付取消了。");
                    runPayResultScriptCallback(code);
                }else{
                    LogUtil.showLog("支付失败了。 code:" + code + " reason:" + reason);
                    runPayResultScriptCallback(code);
                }
            }};
            
        // The callback is registered here, so GYSDK pay results reach the script only after
        // initSDK has run.
        GYSDK.getInstance().setup(this.mActivity, cb);
		GYSDK.getInstance().setPhpLogKey("YOUR_PHP_LOG_KEY");
	}

	@Override
	public void login() {
		// The base login runs first; the first-login flag then picks loginDefault, and after
		// logout has cleared the flag CCSdk.login is used instead.
		super.login();

        if (GYApplication.getInstance().isFirstLogin()) {
            LogUtil.showLog("正常登录");
            CCSdk.loginDefault(this.mActivity, LoginListener.getInstance());
        }
        else {
            LogUtil.showLog("切换账号后的登录");
            CCSdk.login(this.mActivity, LoginListener.getInstance());
        }
	}

	@Override
	public void logout() {
        // Resets the shared email-bind and first-login flags and the stored value so that the next
        // login call takes the account-switch path.
        GYApplication.getInstance().setBindEmail(false);
        GYApplication.getInstance().setFirstLogin(false);
        GYApplication.getInstance().setLastCoco("");

        CCSdk.logout(LoginListener.getInstance());
	}

	@Override
	public void purchase(String productInfo, int handle) {
		
		// A null productInfo is only logged; no result is sent back to the script.
		if (productInfo == null) {
            LogUtil.showLog("productInfo expected!");
        } else {
        	try {
    			// Every field is required: a missing key or wrong type makes getString, getInt or
    			// getDouble throw JSONException, which skips the payment and reports result -1.
    			JSONObject jsonObj = new JSONObject(productInfo);
    			
        		String userName = jsonObj.getString("userName");
        		String roleId = jsonObj.getString("roleId");
        		String roleName = jsonObj.getString("roleName");
        		// The JSON key uServerId is stored under serverId in the bundle.
        		String serverId = jsonObj.getString("uServerId");
        		String serverName = jsonObj.getString("serverName");
        		int roleLevel = jsonObj.getInt("roleLevel");
        		String orderId = jsonObj.getString("orderId");
        		String produceId = jsonObj.getString("productId");
        		int productCount = jsonObj.getInt("productCount");
        		String productName = jsonObj.getString("productName");
        		String productDesc = jsonObj.getString("productDesc");
        		double payMoney = jsonObj.getDouble("payMoney");
        		String notifyURL = jsonObj.getString("notifyURL");

                Bundle data = new Bundle();
		        data.putString("productId", produceId);			// 商品id
		        data.putString("orderId", orderId);			// 游戏内生成的订单号
		        data.putString("userName", userName);	// 用户昵称
		        data.putString("roleId", roleId);		// 游戏内角色id
		        data.putString("roleName", roleName);	// 游戏内角色名称
		        data.putInt("roleLevel", roleLevel);			// 游戏内角色等级
		        data.putString("serverId", serverId);	// 游戏内区服id
		        data.putString("serverName", serverName);	// 游戏内区服名称
		        data.putInt("productCount", productCount);//购买数量
		        data.putString("productName", productName);//商品名称
		        data.putString("productDesc", productDesc);//商品描述
		        data.putDouble("payMoney", payMoney);//支付金额
		        data.putString("notifyURL", notifyURL);//通知支付结果接口
		        // Currency and platform are fixed here, not read from productInfo.
		        data.putString("currency", "USD");//货币
                data.putString("platform", "cocogoogle");//渠道

        		// The payment starts first, and the same bundle is then logged as a pay request;
        		// the outcome arrives later through the callback set in initSDK.
        		GYSDK.getInstance().pay(data);
		        //记录支付请求
                GYSDK.getInstance().logPayRequest(data);

		        LogUtil.showLog(data.toString());
        	}catch(JSONException e) {
        		e.printStackTrace();
        		runPayResultScriptCallback(-1);
        	}
        }

	}

	@Override
	public void extraAPI(int flag, String msg) {
		
		LogUtil.showLog(String.format("flag: %d, msg:%s", flag, msg));
		
		switch(flag) {
            case ConstantDefines.SDK_RECORD_CREATE_ROLE:
            case ConstantDefines.SDK_RECORD_ENTER_SERVER:
            case ConstantDefines.SDK_RECORD_LEVEL_UPDATE:
            {
            	//userId, roleId, roleName, roleLevel, uServerId, serverName
            	try {
            		// A missing field or invalid msg throws JSONException, which is only printed,
            		// so no role event is logged and nothing is reported back.
            		JSONObject jsonObj = new JSONObject(msg);
	        		String userId = jsonObj.getString("userId");
	        		String serverId = jsonObj.getString("uServerId");
	        		String serverName = jsonObj.getString("serverName");
	        		String roleId = jsonObj.getString("roleId");
	        		String roleName = jsonObj.getString("roleName");
	        		int roleLevel = jsonObj.getInt("roleLevel");

	        		Bundle data = new Bundle();
			        data.putString("userId", userId);		// 用户uid
			        data.putString("roleId", roleId);		// 游戏内角色id
			        data.putString("roleName", roleName);	// 游戏内角色名称
			        data.putInt("roleLevel", roleLevel);			// 游戏内角色等级
			        data.putString("serverId", serverId);	// 游戏内区服id
			        data.putString("serverName", serverName);	// 游戏内区服名称

            		// The label follows the flag: 100 keeps create role, 101 gives enter server
            		// and 102 gives level up.
            		String action = "create role";
            		if (flag == ConstantDefines.SDK_RECORD_ENTER_SERVER) {
            			action = "enter server";
            		}else if (flag == ConstantDefines.SDK_RECORD_LEVEL_UPDATE) {
            			action = "level up";
            		}
            		LogUtil.showLog("GYSDK.getInstance().logRoleInfo");
            		GYSDK.getInstance().logRoleInfo(action, data);
            	} catch(JSONException e) {
            		e.printStackTrace();
            	}
            }
                break;
            case ConstantDefines.SDK_RECORD_PAY:
            {
            	//orderId rmb rechargeNum
            	try {
            		// 支付金额、订单号、钻石数量
            		JSONObject jsonObj = new JSONObject(msg);
            		String orderId = jsonObj.getString("orderId");
            		// The amount arrives under rmb and is passed on as payMoney; for example
            		// {"orderId":"A1","rmb":4.99,"rechargeNum":500} logs payMoney 4.99.
            		double payMoney = jsonObj.getDouble("rmb");
            		int rechargeNum = jsonObj.getInt("rechargeNum");

            		Bundle data = new Bundle();
	        		data.putString("orderId", orderId);
	        		data.putDouble("payMoney", payMoney);
	        		data.putInt("rechargeNum", rechargeNum);

	        		GYSDK.getInstance().logPaySuccess(data);
            	} catch(JSONException e) {
            		e.printStackTrace();
            	}
            }
                break;
            case ConstantDefines.SDK_BIND_EMAIL: {
                // The bind flag in GYApplication is set before CCSdk is asked to bind; logout
                // resets it to false.
                GYApplication.getInstance().setBindEmail(true);
                CCSdk.bindEmail(LoginListener.getInstance());
            }
                break;
            case ConstantDefines.SDK_BIND_FACEBOOK: {
                CCSdk.bindFacebook(LoginListener.getInstance());
            }
                break;
            // Flags 103, 105, 150, 200 and 201, and any unknown value, land here and are ignored.
            default:
                break;
		}
	}

    /**
     * The status is always kStatusSuccess and the outcome sits in result: 1 for success, the SDK
     * code on failure, or -1 when productInfo could not be parsed.
     */
    private void runPayResultScriptCallback(int flag) {
        try {
            JSONObject _json = new JSONObject();
            _json.put("result", flag);
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionPurchase, UserSystemConfig.USStatusCode.kStatusSuccess, _json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
