/*
 * Integer codes passed as the flag to UserSystem.extraAPI; that method acts only on 100 to 102,
 * 104, 202 and 203, so the other codes reach its default branch and do nothing.
 */
package com.pelvero.usersystem;

public class ConstantDefines {

	public static final int SDK_RECORD_CREATE_ROLE = 100;
	public static final int SDK_RECORD_ENTER_SERVER = 101;
	public static final int SDK_RECORD_LEVEL_UPDATE = 102;
	public static final int SDK_LOGIN_VERIFICATION = 103;
	public static final int SDK_RECORD_PAY = 104;
	public static final int SDK_RECORD_CONSUME = 105;
	public static final int SDK_REGISTER_ACCOUNTS = 200;
	public static final int SDK_LOGIN_SDK = 201;
	public static final int SDK_BIND_EMAIL = 202;
	public static final int SDK_BIND_FACEBOOK = 203;
	public static final int SDK_OPEN_CUSTOMERSERVICE = 150;
	
}
