package audio;

/**
 * The requests JoyAudioLibJNIWrapper carries out on its handler's thread; an enum's ordinal is
 * its message code, so the order must not change.
 */
public interface JoyAudioConfig {
    /**
     * kJoyAudioNativeInit is code 0; VOICE_RECONIZE_COMPLETE is code 5, the what of
     * SpeechReconize's message.
     */
    enum JoyAudioNativeInterface {
        kJoyAudioNativeInit,
        kJoyAudioNativeStartRecord,
        kJoyAudioNativeStopRecord,
        kJoyAudioNativeStartPlay,
        kJoyAudioNativeStopPlay,
        // Sent by SpeechReconize when a recording has been recognised (or has failed).
        VOICE_RECONIZE_COMPLETE
    }
}
