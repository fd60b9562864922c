package com.valnetec.sdkmodel.jni;

/**
 * Native helpers of the account SDK, registered by the game's native library (GYApplication loads
 * it). DecodeString decodes what the server hides (answers with status 212) and the legacy user
 * cache file; its decoding lives only in that library.
 */
public class CCJniUtil {

    /**
     * Throws UnsatisfiedLinkError if called before the native library is loaded.
     */
    public static native String DecodeString(String data, boolean isFile);
}
