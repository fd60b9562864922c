/* Stand-in for the game's voice codec library libilbc: a plain codec of fixed-size frames
 * (G.711 mu-law), not iLBC. A frame of frameSize ms holds frameSize * 8 samples of 8 kHz 16-bit
 * little-endian PCM (320 bytes for 20 ms) and encodes to one byte per sample (160 bytes); Encode
 * pads a last partial frame with silence, Decode ignores a last partial frame. Both return null
 * when there is no frame. */
#include <jni.h>
#include <stdlib.h>

static unsigned char linear_to_ulaw(int s) {
    int sign = 0, exponent, mantissa;
    if (s < 0) {
        sign = 0x80;
        s = -s;
    }
    if (s > 32635) s = 32635;
    s += 0x84;
    for (exponent = 7; exponent > 0 && !(s & (0x4000 >> (7 - exponent))); exponent--)
        ;
    mantissa = (s >> (exponent + 3)) & 0x0f;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static int ulaw_to_linear(unsigned char u) {
    int s;
    u = ~u;
    s = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (u & 0x80) ? 0x84 - s : s - 0x84;
}

JNIEXPORT jbyteArray JNICALL Java_audio_VoiceProcessor_Encode(
        JNIEnv *env, jclass cls, jint frameSize, jbyteArray raw) {
    jsize len = raw ? (*env)->GetArrayLength(env, raw) : 0;
    if (frameSize <= 0 || len <= 0) return NULL;
    int frameBytes = frameSize * 16;
    int samples = (len + frameBytes - 1) / frameBytes * frameSize * 8;
    jbyte *in = (*env)->GetByteArrayElements(env, raw, NULL);
    unsigned char *out = malloc(samples);
    for (int i = 0; i < samples; i++) {
        int lo = 2 * i < len ? (unsigned char) in[2 * i] : 0;
        int hi = 2 * i + 1 < len ? in[2 * i + 1] : 0;
        out[i] = linear_to_ulaw(hi * 256 + lo);
    }
    (*env)->ReleaseByteArrayElements(env, raw, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, samples);
    (*env)->SetByteArrayRegion(env, result, 0, samples, (jbyte *) out);
    free(out);
    return result;
}

/* encodeFrameSize is iLBC's decoder option (JoyAudioLib passes 1); this codec has no use for it. */
JNIEXPORT jbyteArray JNICALL Java_audio_VoiceProcessor_Decode(
        JNIEnv *env, jclass cls, jint frameSize, jint encodeFrameSize, jbyteArray data) {
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    if (frameSize <= 0) return NULL;
    int samples = len / (frameSize * 8) * frameSize * 8;
    if (samples == 0) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *out = malloc(samples * 2);
    for (int i = 0; i < samples; i++) {
        int s = ulaw_to_linear((unsigned char) in[i]);
        out[2 * i] = (jbyte) (s & 0xff);
        out[2 * i + 1] = (jbyte) ((s >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, samples * 2);
    (*env)->SetByteArrayRegion(env, result, 0, samples * 2, out);
    free(out);
    return result;
}
