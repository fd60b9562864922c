// Stand-in for the iflytek speech SDK (a cloud service): its result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_AUDIO_RECORD = 20006;
}
