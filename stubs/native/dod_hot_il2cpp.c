/*
 * Stand-in for libdod_hot_il2cpp, the IL2CPP hot-patch loader built with the Unity engine and not
 * part of this project. It holds DodHotIl2cpp's JNI functions: GetArchAbi names this machine's ABI,
 * HotPatchIl2cpp prints the library path it was given.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_galrodex_dodlib_DodHotIl2cpp_GetArchAbi(JNIEnv *env, jobject self)
{
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "armeabi-v7a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#else
    return (*env)->NewStringUTF(env, "x86");
#endif
}

JNIEXPORT void JNICALL Java_com_galrodex_dodlib_DodHotIl2cpp_HotPatchIl2cpp(JNIEnv *env, jobject self, jstring fullPath)
{
    const char *path = (*env)->GetStringUTFChars(env, fullPath, NULL);
    fprintf(stderr, "dod_hot_il2cpp: HotPatchIl2cpp %s\n", path);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, fullPath, path);
}
