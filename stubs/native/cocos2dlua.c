/* Stand-in for the Cocos2d-x Lua engine's native library (libcocos2dlua.so). It runs no Lua: each chunk that
 * Java hands to AndroidUtils.excuteLuaCode is written to stderr and, when the environment variable LUA_LOG names a
 * file, appended there (one chunk a line), so that runs and tests can read what the game received. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_raltatec_android_CGEN_AndroidUtils_excuteLuaCode(JNIEnv *env, jclass cls, jstring code) {
    const char *s = code ? (*env)->GetStringUTFChars(env, code, NULL) : NULL;
    const char *path = getenv("LUA_LOG");
    fprintf(stderr, "[lua] %s\n", s ? s : "(null)");
    if (path && *path) {
        FILE *f = fopen(path, "a");
        if (f) {
            fprintf(f, "%s\n", s ? s : "(null)");
            fclose(f);
        }
    }
    if (s) (*env)->ReleaseStringUTFChars(env, code, s);
}
