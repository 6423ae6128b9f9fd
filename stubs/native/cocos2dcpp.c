/* Stand-in for the game's native C++ side (libcocos2dcpp.so): prints each code that Java sends. */
#include <stdio.h>
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_Cat_Sky_Battle156_gametop_yongchuangemodaoHW_callCplusMethod(JNIEnv *env, jclass cls, jint code) {
    char line[64];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    snprintf(line, sizeof line, "callCplusMethod %d", (int) code);
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
