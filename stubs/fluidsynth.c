/* Stand-in for the native synth (libfluidsynth) that NativeLibJNI drives: it renders no audio.
 * It keeps each channel's program, controllers and sounding notes, and writes one line per call
 * to stderr (Java's System.err, so surefire keeps it and a test can read it). */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static int program[16];
static int control[16][128];
static int sounding[16][128]; /* velocity of each sounding key, 0 when silent */

static void say(JNIEnv *env, const char *line) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err),
            "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_valsania_pianochordsmaster_NativeLibJNI_init(JNIEnv *env, jobject self, jstring fileName) {
    char line[600];
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    memset(program, 0, sizeof program);
    memset(control, 0, sizeof control);
    memset(sounding, 0, sizeof sounding);
    snprintf(line, sizeof line, "init sf2=%s %s", path, access(path, R_OK) == 0 ? "found" : "missing");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_valsania_pianochordsmaster_NativeLibJNI_destroy(JNIEnv *env, jobject self) {
    memset(sounding, 0, sizeof sounding);
    say(env, "destroy");
}

JNIEXPORT void JNICALL Java_com_valsania_pianochordsmaster_NativeLibJNI_noteOn(JNIEnv *env, jobject self, jint ch, jint key, jint vel) {
    char line[64];
    sounding[ch & 15][key & 127] = vel;
    snprintf(line, sizeof line, "noteOn ch=%d key=%d vel=%d", ch, key, vel);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_valsania_pianochordsmaster_NativeLibJNI_noteOff(JNIEnv *env, jobject self, jint ch, jint key) {
    char line[64];
    sounding[ch & 15][key & 127] = 0;
    snprintf(line, sizeof line, "noteOff ch=%d key=%d", ch, key);
    say(env, line);
}

JNIEXPORT jboolean JNICALL Java_com_valsania_pianochordsmaster_NativeLibJNI_controlChange(JNIEnv *env, jobject self, jint ch, jint ctl, jint val) {
    char line[64];
    control[ch & 15][ctl & 127] = val;
    if (ctl == 123) /* all notes off */
        memset(sounding[ch & 15], 0, sizeof sounding[0]);
    snprintf(line, sizeof line, "controlChange ch=%d cc=%d val=%d", ch, ctl, val);
    say(env, line);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_valsania_pianochordsmaster_NativeLibJNI_programChange(JNIEnv *env, jobject self, jint ch, jint prog) {
    char line[64];
    program[ch & 15] = prog;
    snprintf(line, sizeof line, "programChange ch=%d prog=%d", ch, prog);
    say(env, line);
    return JNI_TRUE;
}
