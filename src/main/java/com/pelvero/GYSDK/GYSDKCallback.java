package com.pelvero.GYSDK;

/**
 * The game's callback given to GYSDK.setup: it answers both the login and the pay system.
 */
public interface GYSDKCallback extends IGYSDKLoginResult, IGYSDKPayResult {
}
