/*
 * Stand-in for libac.so, the event SDK's native library (com.alrovel.Ac), which cannot be had.
 * It has the three native methods Ac declares. Each call is appended as one tab-separated line to
 * ac_stub.log in the app's files folder, so a test can read back what reached the library:
 *   exec  <config> <config_path>
 *   event <name> <extra> <id> <oid>
 * internalEvent returns how many events this library has received; internalGetDrisk returns 0.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int event_count = 0;

static void append_line(JNIEnv *env, jobject context, const char *line) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getFilesDir = (*env)->GetMethodID(env, contextClass, "getFilesDir", "()Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, context, getFilesDir);
    if (dir == NULL) return;
    jclass fileClass = (*env)->GetObjectClass(env, dir);
    jmethodID getPath = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    const char *dirPath = (*env)->GetStringUTFChars(env, path, NULL);
    char logPath[4096];
    snprintf(logPath, sizeof logPath, "%s/ac_stub.log", dirPath);
    (*env)->ReleaseStringUTFChars(env, path, dirPath);
    FILE *log = fopen(logPath, "a");
    if (log == NULL) return;
    fprintf(log, "%s\n", line);
    fclose(log);
}

/* Copies a Java string, or "null" for a null reference, into buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) {
        snprintf(buf, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buf;
}

JNIEXPORT void JNICALL Java_com_alrovel_Ac_internalExec(JNIEnv *env, jclass clazz, jobject context,
                                                        jstring config, jstring configPath) {
    char a[1024], b[1024], line[2100];
    snprintf(line, sizeof line, "exec\t%s\t%s", text(env, config, a, sizeof a), text(env, configPath, b, sizeof b));
    append_line(env, context, line);
}

JNIEXPORT jint JNICALL Java_com_alrovel_Ac_internalEvent(JNIEnv *env, jclass clazz, jobject context,
                                                         jstring name, jstring extra, jint id, jint oid) {
    char a[1024], b[1024], line[2100];
    snprintf(line, sizeof line, "event\t%s\t%s\t%d\t%d", text(env, name, a, sizeof a), text(env, extra, b, sizeof b), id, oid);
    append_line(env, context, line);
    return ++event_count;
}

JNIEXPORT jint JNICALL Java_com_alrovel_Ac_internalGetDrisk(JNIEnv *env, jclass clazz, jobject context) {
    return 0;
}
