/*
 * Stand-in for libgalrodex, the game's native runtime glue, which is built with the Unity engine
 * and its Mono runtime and is not part of this project. It holds DodNative's JNI functions, which
 * print what they were given, so a run shows the path, the hot-fix flag and the DLL names.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_galrodex_dodlib_DodNative_SetupNative(JNIEnv *env, jobject self, jstring abPath, jint hotFix)
{
    const char *path = (*env)->GetStringUTFChars(env, abPath, NULL);
    fprintf(stderr, "galrodex: SetupNative %s hotFix=%d\n", path, (int) hotFix);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, abPath, path);
    return 0;
}

JNIEXPORT void JNICALL Java_com_galrodex_dodlib_DodNative_AddMonoDll(JNIEnv *env, jobject self, jstring dllName)
{
    const char *name = (*env)->GetStringUTFChars(env, dllName, NULL);
    fprintf(stderr, "galrodex: AddMonoDll %s\n", name);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, dllName, name);
}

JNIEXPORT jint JNICALL Java_com_galrodex_dodlib_DodNative_DestroyNative(JNIEnv *env, jobject self)
{
    fprintf(stderr, "galrodex: DestroyNative\n");
    fflush(stderr);
    return 0;
}
