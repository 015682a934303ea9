/*
 * Stand-in for the game engine's native library (libHoEngine.so, C++ in the real game).
 * It implements every native method that the Java side declares and reports what each one
 * received through android.util.Log, tag "HoEngine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logd(JNIEnv *env, const char *format, ...)
{
    char message[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "HoEngine"), (*env)->NewStringUTF(env, message));
}

static void logString(JNIEnv *env, const char *method, jstring value)
{
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    logd(env, "%s: %s", method, text ? text : "null");
    if (text)
        (*env)->ReleaseStringUTFChars(env, value, text);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_EUtils_nativeGetFdInfo(JNIEnv *env, jclass cls, jlong start, jlong length)
{
    logd(env, "nativeGetFdInfo: start %lld length %lld", (long long) start, (long long) length);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_EUtils_nativeSetLoadFileInfo(JNIEnv *env, jclass cls, jbyteArray array, jint length)
{
    if (array == NULL) {
        logd(env, "nativeSetLoadFileInfo: length %d data null", length);
        return;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    logd(env, "nativeSetLoadFileInfo: length %d data %.*s", length, (int) length, (const char *) bytes);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_NdkBundle_nativeSetArchivePath(JNIEnv *env, jclass cls, jstring path)
{
    logString(env, "nativeSetArchivePath", path);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_NdkBundle_nativeFolder(JNIEnv *env, jclass cls, jstring path)
{
    logString(env, "nativeFolder", path);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_NdkBundle_nativeAsset(JNIEnv *env, jclass cls, jobject manager)
{
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    logString(env, "nativeAsset", manager ? (jstring) (*env)->CallObjectMethod(env, manager, toString) : NULL);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_NdkBundle_nativeGetDeviceLang(JNIEnv *env, jclass cls, jstring lang)
{
    logString(env, "nativeGetDeviceLang", lang);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_SplashActivity_nativeSetObbPath(JNIEnv *env, jclass cls, jstring path)
{
    logString(env, "nativeSetObbPath", path);
}

JNIEXPORT void JNICALL Java_com_pelrorix_engine_android_MainActivity_nativeInternetConnection(JNIEnv *env, jobject activity, jint connected)
{
    logd(env, "nativeInternetConnection: %d", connected);
}
