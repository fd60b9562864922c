/* Stand-in for the game's native library libguangyu (the Cocos2d-x game itself): it implements the
 * native methods through which the Java side reports to the game, and prints what the game
 * receives, one line each, on stdout. */
#include <jni.h>
#include <stdio.h>

static void print_str(JNIEnv *env, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    printf("%s", c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativeRecordStatusNotify(
        JNIEnv *env, jclass cls, jboolean ok, jstring reason) {
    printf("engine: RecordStatusNotify(%s, ", ok ? "true" : "false");
    print_str(env, reason);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativePlayStatusNotify(
        JNIEnv *env, jclass cls, jboolean ok, jstring reason) {
    printf("engine: PlayStatusNotify(%s, ", ok ? "true" : "false");
    print_str(env, reason);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativeUploadStatusNotify(
        JNIEnv *env, jclass cls, jstring id, jint code, jstring text) {
    printf("engine: UploadStatusNotify(");
    print_str(env, id);
    printf(", %d, ", (int) code);
    print_str(env, text);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_audio_JoyAudioLibJNIWrapper_nativeDownloadStatusNotify(
        JNIEnv *env, jclass cls, jstring id, jint code, jstring text) {
    printf("engine: DownloadStatusNotify(");
    print_str(env, id);
    printf(", %d, ", (int) code);
    print_str(env, text);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_veltevio_utils_UtilsHelper_nativeInit(
        JNIEnv *env, jclass cls, jstring channel) {
    printf("engine: helpers ready, channel ");
    print_str(env, channel);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_veltevio_jni_usersystem_UserSystemCallback_nativeUserSystemCallback(
        JNIEnv *env, jclass cls, jint action, jint status, jstring json) {
    printf("engine: UserSystemCallback(action %d, status %d, ", (int) action, (int) status);
    print_str(env, json);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_veltevio_jni_camera_CameraManager_nativeCapturedNotify(
        JNIEnv *env, jclass cls, jstring path) {
    printf("engine: picture captured ");
    print_str(env, path);
    printf("\n");
    fflush(stdout);
}
