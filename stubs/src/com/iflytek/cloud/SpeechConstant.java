// Stand-in for the iflytek speech SDK (a cloud service): the parameter names the recognizer reads.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String RESULT_TYPE = "result_type";
}
