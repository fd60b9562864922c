/* Stand-in for the game's native library libguangyu (the Cocos2d-x game itself): it implements the
 * native methods through which the Java side reports to the game, and prints what the game
 * receives, one line each, through Java's System.out (so a run's log and a test can read it). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *head, jstring a, const char *mid, jstring b, const char *tail) {
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    size_t n = strlen(head) + strlen(mid) + strlen(tail) + (ca ? strlen(ca) : 4) + (cb ? strlen(cb) : 4) + 1;
    char *line = malloc(n);
    snprintf(line, n, "%s%s%s%s%s", head, a ? ca : "null", mid, b ? cb : (mid[0] ? "null" : ""), tail);
    if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativeRecordStatusNotify(
        JNIEnv *env, jclass cls, jboolean ok, jstring reason) {
    say(env, ok ? "engine: RecordStatusNotify(true, " : "engine: RecordStatusNotify(false, ", reason, "", NULL, ")");
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativePlayStatusNotify(
        JNIEnv *env, jclass cls, jboolean ok, jstring reason) {
    say(env, ok ? "engine: PlayStatusNotify(true, " : "engine: PlayStatusNotify(false, ", reason, "", NULL, ")");
}

static void say_result(JNIEnv *env, const char *what, jstring id, jint code, jstring text) {
    char mid[64];
    snprintf(mid, sizeof mid, ", %d, ", (int) code);
    char head[64];
    snprintf(head, sizeof head, "engine: %s(", what);
    say(env, head, id, mid, text, ")");
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativeUploadStatusNotify(
        JNIEnv *env, jclass cls, jstring id, jint code, jstring text) {
    say_result(env, "UploadStatusNotify", id, code, text);
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativeDownloadStatusNotify(
        JNIEnv *env, jclass cls, jstring id, jint code, jstring text) {
    say_result(env, "DownloadStatusNotify", id, code, text);
}

JNIEXPORT void JNICALL Java_com_veltevio_utils_UtilsHelper_nativeInit(
        JNIEnv *env, jclass cls, jstring channel) {
    say(env, "engine: helpers ready, channel ", channel, "", NULL, "");
}

JNIEXPORT void JNICALL Java_com_veltevio_jni_usersystem_UserSystemCallback_nativeUserSystemCallback(
        JNIEnv *env, jclass cls, jint action, jint status, jstring json) {
    char head[96];
    snprintf(head, sizeof head, "engine: UserSystemCallback(action %d, status %d, ", (int) action, (int) status);
    say(env, head, json, "", NULL, ")");
}

JNIEXPORT void JNICALL Java_com_veltevio_jni_camera_CameraManager_nativeCapturedNotify(
        JNIEnv *env, jclass cls, jstring path) {
    say(env, "engine: picture captured ", path, "", NULL, "");
}
