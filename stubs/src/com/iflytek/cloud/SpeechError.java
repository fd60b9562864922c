// Stand-in for the iflytek speech SDK (a cloud service): why a recognition session failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code " + mCode + ")" : getMessage();
    }
}
