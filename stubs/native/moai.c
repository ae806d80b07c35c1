/*
 * Stand-in for the engine's native side (libmoai.so): the Lua engine and its renderer are not
 * rebuilt. It implements every `native` method that the Java files declare and does the engine's
 * plain part: it prints each call with its arguments on stderr and keeps it until
 * com.mirolia.moai.engine.EngineCalls.take() returns and clears the record.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t calls_lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls = NULL;
static size_t calls_count = 0;
static size_t calls_size = 0;

static void record(const char *format, ...) {
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	fprintf(stderr, "moai: %s\n", line);

	pthread_mutex_lock(&calls_lock);
	if (calls_count == calls_size) {
		calls_size = calls_size ? calls_size * 2 : 16;
		calls = realloc(calls, calls_size * sizeof *calls);
	}
	calls[calls_count++] = strdup(line);
	pthread_mutex_unlock(&calls_lock);
}

/* a Java string as the record shows it: quoted, or null */
static char *text(JNIEnv *env, jstring value) {
	if (value == NULL) {
		return strdup("null");
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *quoted = malloc(strlen(chars) + 3);
	sprintf(quoted, "\"%s\"", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return quoted;
}

static const char *flag(jboolean value) {
	return value ? "true" : "false";
}

JNIEXPORT jobjectArray JNICALL Java_com_mirolia_moai_engine_EngineCalls_take(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&calls_lock);
	jobjectArray result = (*env)->NewObjectArray(env, (jsize) calls_count,
			(*env)->FindClass(env, "java/lang/String"), NULL);
	for (size_t i = 0; i < calls_count; i++) {
		(*env)->SetObjectArrayElement(env, result, (jsize) i, (*env)->NewStringUTF(env, calls[i]));
		free(calls[i]);
	}
	calls_count = 0;
	pthread_mutex_unlock(&calls_lock);
	return result;
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_Moai_AKUPause(JNIEnv *env, jclass cls, jboolean paused) {
	record("AKUPause(%s)", flag(paused));
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiView_AKUEnqueueTouchEvent(JNIEnv *env, jclass cls,
		jint touchId, jboolean down, jint x, jint y) {
	record("AKUEnqueueTouchEvent(%d, %s, %d, %d)", touchId, flag(down), x, y);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiHeyZap_AKUNotifyHeyzapEvent(JNIEnv *env, jclass cls,
		jint eventId, jstring adsType) {
	char *type = text(env, adsType);
	record("AKUNotifyHeyzapEvent(%d, %s)", eventId, type);
	free(type);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiAdmobAds_RCNotifyAdmobAdsOnListener(JNIEnv *env, jclass cls,
		jint status) {
	record("RCNotifyAdmobAdsOnListener(%d)", status);
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyTextChangeComplete(JNIEnv *env, jclass cls,
		jint tag, jstring oldText, jstring newText, jint startPos, jstring addedCharacters, jint numDeleted) {
	char *before = text(env, oldText);
	char *after = text(env, newText);
	char *added = text(env, addedCharacters);
	record("RCNotifyTextChangeComplete(%d, %s, %s, %d, %s, %d)", tag, before, after, startPos, added, numDeleted);
	free(before);
	free(after);
	free(added);
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyTextOnFocus(JNIEnv *env, jclass cls,
		jint tag, jboolean hasFocus) {
	record("RCNotifyTextOnFocus(%d, %s)", tag, flag(hasFocus));
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyTextOnSubmit(JNIEnv *env, jclass cls,
		jint tag) {
	record("RCNotifyTextOnSubmit(%d)", tag);
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNativeAlertResult(JNIEnv *env, jclass cls,
		jint index) {
	record("RCNativeAlertResult(%d)", index);
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyAdmobOnListener(JNIEnv *env, jclass cls,
		jint adId) {
	record("RCNotifyAdmobOnListener(%d)", adId);
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyAdmobViewLoadResult(JNIEnv *env, jclass cls,
		jboolean result) {
	record("RCNotifyAdmobViewLoadResult(%s)", flag(result));
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyAdmobInterstitialLoadResult(JNIEnv *env,
		jclass cls, jboolean result) {
	record("RCNotifyAdmobInterstitialLoadResult(%s)", flag(result));
}

JNIEXPORT void JNICALL Java_com_fenlaro_extend_RCNativeFactory_RCNotifyMediaSoundEndListener(JNIEnv *env, jclass cls,
		jint identify) {
	record("RCNotifyMediaSoundEndListener(%d)", identify);
}

JNIEXPORT void JNICALL Java_com_naef_jnlua_LuaState_lua_1getglobal(JNIEnv *env, jclass cls, jlong luaState,
		jstring name) {
	char *global = text(env, name);
	record("lua_getglobal(%lld, %s)", (long long) luaState, global);
	free(global);
}
