/*
 * Declares the native codec JoyAudioLib uses to encode and decode voice audio.
 */
package audio;

public class VoiceProcessor {
	public static native byte[] Encode(int frameSize, byte[] rawData);
	public static native byte[] Decode(int frameSize, int encodeFrameSize, byte[] encodeData);
}
