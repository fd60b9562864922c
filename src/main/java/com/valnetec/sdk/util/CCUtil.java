/*
 * Static helpers used by the SDK's screens and flows. One group looks up app resources by name,
 * either through Resources.getIdentifier or by reflecting over the host package's generated R
 * classes. Others turn JSON replies from the model layer into result codes, and check user names,
 * passwords, phone numbers and e-mail addresses, returning 0 or a CCResultUtil error code. The
 * rest toggle password visibility, read assets and streams, and store cached users and per-user
 * flags through CCCacheManager and SharedPreferences. Many helpers catch exceptions and return an
 * empty or default value instead of throwing.
 */
package com.valnetec.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CCUtil {

	public static String getResString(Context context, String str) {
		String resultString = "";
		// A null context returns the empty string without any lookup.
		if (context != null) {
			resultString = context.getResources().getString(context.getResources().getIdentifier(str, "string", context.getPackageName()));
		}
		return resultString;
	}
	
	/**
	 * Maps a view id back to its field name by scanning the public fields of the host package's
	 * R$id class. It returns the first match, or the empty string when nothing matches or the
	 * class cannot be loaded.
	 */
	public static String getWidgetName(Context context, int id)
	{
		String name = "";
		try
		{
			CCLog.e("context.getPackageName() = " + context.getPackageName());
			Class idclazz = Class.forName(context.getPackageName()+".R$id");
			Field[] fields = idclazz.getFields();
			for ( Field f : fields )
			{
				if (getFieldIntValue(f) == id)
				{
					name = f.getName();
					break;
				}
			}
		} catch ( Throwable t)
		{
			t.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Reads a static int field. Any failure, such as the wrong type or a non-static field, is
	 * swallowed and gives -1.
	 */
	private static int getFieldIntValue(Field f)
	{
		int val = -1;
		try
		{
			val = f.getInt(null);
		} catch (Throwable t)
		{
		}
		return val;
	}
	
	/**
	 * Finds a declare-styleable attribute array by its exact R$styleable field name. Returns null
	 * if there is no such field or on any reflection error.
	 */
	public final static int[] getStyleableArray(Context context, String name)
	{
		int[] styleable = null;
		try
		{
			Class cls = Class.forName(context.getPackageName()+".R$styleable");
			Field[] fields2 = cls.getFields();
			for ( Field f : fields2 )
			{
				if (f.getName().equals(name))
				{
					styleable = (int[])f.get(null);
					break;
				}
			}
		} catch ( Throwable t )
		{
			t.printStackTrace();
		}
		return styleable;
	}
	
	public final static int getStyleableAttrIndex(Context context, String styleName, String attrName)
	{
		int attrIndex =0;
		try
		{
			Class cls = Class.forName(context.getPackageName()+".R$styleable");
			Field[] fields = cls.getFields();
			// Index fields are named style_attr. For example, styleName "MyView" and attrName
			// "color" look up MyView_color. Returns 0 when the field is not found or on error.
			String attrFullName = styleName + "_" + attrName;
			for ( Field f : fields )
			{
				if (f.getName().equals(attrFullName))
				{
					attrIndex = f.getInt(null);
					break;
				}
			}
		} catch ( Throwable t )
		{
			t.printStackTrace();
		}
		return attrIndex;
	}

	public static JSONObject parseModelReturn(String reSult) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Malformed input is logged and an empty object is returned, so callers can chain opt
			// calls without a null check.
			jsonObject = new JSONObject(reSult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public static int parseModelRes( String result, int defaultvalue )
	{
		// Reads result.error, and when that is 0 falls back to result.res. Examples:
		// {"result":{"error":0,"res":5}} gives 5, {"result":{"error":1012}} gives 1012, and a
		// reply with no result object gives defaultvalue.
		JSONObject resultobj = parseModelReturn(result).optJSONObject("result");
		int error = defaultvalue;
		if(resultobj != null)
		{
			error = resultobj.optInt("error", defaultvalue);
			// A missing error key yields defaultvalue, so with a defaultvalue of 0 the res field
			// is read as well.
			if(error == 0)
			{
				error = resultobj.optInt("res", 0);
			}
		}
		return error;
	}

	public static void onClickShowPwd(View showPwdClick, CheckBox showPwdCb, TextView showPwdTv, EditText pwd) {
		// Clicks on other views are ignored. A click on the checkbox has already toggled it, but a
		// click on the label must toggle it here.
		if (showPwdClick == showPwdCb || showPwdClick == showPwdTv) {
			boolean isChecked = showPwdCb.isChecked();
			if (showPwdClick == showPwdTv) {
				isChecked = !isChecked ? true : false;
				showPwdCb.setChecked(isChecked);
			}
			// The selection is saved before setInputType and restored afterwards, so the cursor
			// stays where the user left it.
			int selStart = pwd.getSelectionStart();
			int selEnd = pwd.getSelectionEnd();
			if (isChecked) {
				pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			pwd.setSelection(selStart, selEnd);
		}
	}


	/**
	 * 字符校验
	 * 
	 * @param strToCheck
	 * @return true表示strToCheck中所有字符都在strIgnore中
	 */
	public static boolean CheckValidChar(String strToCheck, String strIgnore) {
		boolean bValid = true;
		// An empty strToCheck passes because the loop never runs. The loop stops at the first
		// character missing from strIgnore; for example, "ab1" against "ab" fails on '1'.
		for (char ch : strToCheck.toCharArray()) {
			if (strIgnore.indexOf(ch) >= 0) {
				bValid = true;
				continue;
			} else {
				bValid = false;
				break;
			}
		}
		return bValid;
	}

	/**
	 * 检查用户名是否同时含有数字和英文字母
	 * 
	 * @param username
	 * @return
	 */
	public static boolean containsNumberAndLetter(String username) {
		boolean hasNum = false;
		boolean hasAlp = false;
		boolean correct = false;

		// Only ASCII digits and letters count. For example, "abc1" returns true on reaching '1',
		// and "abc_" returns false.
		for (char c : username.toCharArray()) {

			String temp = String.valueOf(c);

			if (CheckValidChar(temp, "0123456789")) {
				hasNum = true;
			} else if (CheckValidChar(temp, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")) {
				hasAlp = true;
			}
			if (hasNum == true && hasAlp == true) {
				correct = true;
				break;
			}
		}
		return correct;
	}

	/**
	 * 密码字符检查
	 * 
	 * @param password
	 * @return 0为成功, 1009为密码错误，只能含有英文字母、数字及自带符号
	 */
	public static int CheckPassWordChar(String password) {
		// The allowed set has no space, so "pass word" fails. An empty password returns 0, and
		// length is not checked here.
		if (!CheckValidChar(password, "!\"#$%&`()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_\'abcdefghijklmnopqrstuvwxyz{|}~")) {
			return CCResultUtil.PASSWORD_INVALID;
		}
		return 0;
	}

	/**
	 * 用户名字符检查
	 * 
	 * @param userName
	 * @return 0为成功, 1006为用户名错误，只能含有英文字母、数字及下划线，且须同时含有字母和数字
	 */
	public static int CheckUserNameChar(String userName) {
		// An empty name passes the character test but fails the digit-and-letter test. For
		// example, "user_1" gives 0 and "user_" gives USERNAME_INVALID.
		if (!CheckValidChar(userName, "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") || !containsNumberAndLetter(userName)) {
			return CCResultUtil.USERNAME_INVALID;
		}
		return 0;
	}

	/**
	 * 验证手机号
	 * 
	 * @param phoneNum
	 * @return 0为成功, 1003为手机号码错误
	 */
	public static int CheckPhone(String phoneNum) {
		// Only length and the first character are tested. For example, "12345678901" passes and
		// "02345678901" fails.
		if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11 || phoneNum.charAt(0) != '1') {
			return CCResultUtil.PHONE_INVALID;
		}
		return 0;
	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return 0为成功,1015为邮箱格式不对
	 */
	public static int CheckEmail(String email) {
		int result = CCResultUtil.EMAIL_ERROR;
		try {
			String check = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			if (matcher.matches()) {
				result = 0;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 获取文件内容
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static String getFromAssets(Context context, String path) {
		// Lines are joined with no separator, so a two-line asset "a" then "b" returns "ab". Any
		// failure, such as a missing asset, returns the empty string. Both readers are closed by
		// the try block.
		try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(path));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 检查权限
	 * 
	 * @param context
	 * @return true : 有权限 false ： 无权限
	 */
	public static boolean getSendSms(Context context) {
		PackageManager pm = context.getPackageManager();
		// Reports only whether this package holds the permission; it does not request it.
		return PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.SEND_SMS", context.getPackageName());
	}

	/**
	 * 流转换成String
	 * 
	 * @param in
	 * @return
	 */
	public static String streamToString(InputStream in) {
		StringBuffer out = new StringBuffer();
		char[] b = new char[4096];
		try {
			// One reader decodes the whole stream with the platform charset, so a multibyte
			// character split between reads stays whole.
			InputStreamReader reader = new InputStreamReader(in);
			// read returns -1 at end of stream, and each chunk of up to 4096 chars is appended.
			// The stream is not closed here. On an IOException the text read so far is returned.
			for (int n; (n = reader.read(b)) != -1;) {
				out.append(b, 0, n);
			}
			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * 生成随机数字和字母,
	 * 
	 * @param length
	 * */
	public static String getRandomString(int length) {

		// Each character is drawn from these 36 lowercase letters and digits. A length of 0 or
		// less gives an empty string.
		String base = "abcdefghijklmnopqrstuvwxyz0123456789"; // 生成字符串从此序列中取
		Random random = new Random(); // 生成随机数
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
	
	public static boolean getCocosPlay()
	{
		boolean cocoplay = false;
		Class<?> play = null;
		try {
			// Returns true only if this class can be loaded from the app's class path.
			play = Class.forName("com.chukong.cocosplay.CocosPlay");
		} catch (ClassNotFoundException e) {
		}
		if (play != null)
			cocoplay = true;
		return cocoplay;
	}
	/**
	* 检测登陆后是否需要绑定手机，目前始终返回false
	* @return true表示需要绑定
	*/
	public static boolean isLoginNeedBindPhone(Context context, CCUser loginedUser) {
		return false;
	}
	
	/**
	 * 保存登陆绑定标记
	 */
	public static void saveFirstLoginFlag(Context context, CCUser loginedUser) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences("firstBindEmail", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// The key is built from the user's coco value, so the flag is kept per user. commit writes
		// it before returning.
		editor.putBoolean("bindEmial_first" + loginedUser.getCoco(), false);
		editor.commit();
	}

	/**
	 * 获取登陆绑定标记
	 * @return
	 */
	public static boolean getFirstLoginFlas(Context context, CCUser loginedUser) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences("firstBindEmail", context.MODE_PRIVATE);
		// The flag defaults to true, so it reads false only after saveFirstLoginFlag has run for
		// the same coco value.
		return mySharedPreferences.getBoolean("bindEmial_first" + loginedUser.getCoco(), true);
	}

	/**
	* 判断当前是否为游客模式
	* @return
	*/
	public static boolean isGuestNow() {

		// A gt value of "1" marks a guest. Any other value, including null, gives false.
		return "1".equals(CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).readLatestCacheUser().getGt());
	}

	/**
	 * 保存登陆数据到用户缓存列表
	 * @param data
	 */
	public static void saveCacheUser(String data) {
		try {
			// Only the nested data object is cached. A reply without it, or text that is not JSON,
			// is ignored without logging.
			JSONObject saveobj = new JSONObject(data).optJSONObject("data");
			if(saveobj != null)
			{
				CCCacheManager.getInstance(CCSystem.getInstance().getGameContext()).saveCacheUserOne(saveobj);
				CCCacheManager.getInstance(CCSystem.getInstance().getGameContext()).saveCacheUser(saveobj);
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 保存登陆数据到用户缓存列表
	 * @param cacheUser
	 */
	public static void saveCacheUser(CCCacheUser cacheUser) {
		// Makes the same two cache writes as the string form, using the object's own JSON.
		JSONObject saveobj = cacheUser.toJson();
		if(saveobj != null)
		{
			CCCacheManager.getInstance(CCSystem.getInstance().getGameContext()).saveCacheUserOne(saveobj);
			CCCacheManager.getInstance(CCSystem.getInstance().getGameContext()).saveCacheUser(saveobj);
		}
	}
	/**
	 * 检测当前设置的语言环境 ar表示当前语言环境为阿拉伯语
	 * @return
	 */
	public static String getLocaleType() {
		String locale = "en";
		Locale dLocale = Locale.getDefault();
		String lan = dLocale.getLanguage();
		CCLog.e("lan = " + lan);
		// Device languages map to three codes: Arabic gives "ar", any Chinese variant gives "tw",
		// and everything else gives "en". For example, a zh-CN device returns "tw".
		if (lan.startsWith("ar")) {
			locale = "ar";
		} else if (lan.startsWith("zh")) {
			locale = "tw";
		}
		return locale;
	}
	

}
