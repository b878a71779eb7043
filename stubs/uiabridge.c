/*
 * Stand-in for the native UI Automation bridge (a Windows DLL), which these machines cannot run:
 * there is no Windows and no UI Automation here. It implements the natives of UIASupport and
 * UIAProvider and does the host's part in plain form: every call prints one line through the
 * JVM's System.out, reading the element's control type (30003) and name (30005) back through the
 * provider's own safeGetPropertyValue, as a UI Automation client reacting to the event would.
 * The native window handle of a component is its X11 window id, found through JAWT.
 *
 * Lines:
 *   uia event <event id> <control type> <name>
 *   uia property <property id> <old value> <new value> <control type> <name>
 *   uia structure <event id> <runtime id> <control type> <name>
 *   uia textedit <event id> <changes> <control type> <name>
 *   uia notification <kind> <processor> <message> <token> <control type> <name>
 *   uia say <text>
 *   uia shutdown
 * A value is written by its VARTYPE: a number, true or false, a string in double quotes, an
 * array as [a,b,...], empty for VT_EMPTY and null for no value at all.
 */
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VT_EMPTY 0
#define VT_I4 3
#define VT_R4 4
#define VT_R8 5
#define VT_BSTR 8
#define VT_BOOL 11
#define VT_ARRAY 0x2000

#define UIA_ControlTypePropertyId 30003
#define UIA_NamePropertyId 30005

/* A growing line of text. */
typedef struct {
	char *text;
	size_t length;
	size_t capacity;
} Line;

static void append(Line *line, const char *format, ...)
{
	va_list args;
	va_start(args, format);
	int needed = vsnprintf(NULL, 0, format, args);
	va_end(args);
	if (needed < 0)
		return;
	if (line->length + needed + 1 > line->capacity) {
		size_t capacity = (line->length + needed + 1) * 2;
		char *text = realloc(line->text, capacity);
		if (text == NULL)
			return;
		line->text = text;
		line->capacity = capacity;
	}
	va_start(args, format);
	vsnprintf(line->text + line->length, line->capacity - line->length, format, args);
	va_end(args);
	line->length += needed;
}

static void appendString(JNIEnv *env, Line *line, jstring string)
{
	if (string == NULL) {
		append(line, " null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	append(line, " \"%s\"", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
}

/* The value of a java.lang.Number, which holds an int or a float exactly as a double. */
static double numberValue(JNIEnv *env, jobject number)
{
	jclass type = (*env)->GetObjectClass(env, number);
	return (*env)->CallDoubleMethod(env, number, (*env)->GetMethodID(env, type, "doubleValue", "()D"));
}

/* Writes a WinVariant by its VARTYPE, as the bridge would turn it into a VARIANT. */
static void appendVariant(JNIEnv *env, Line *line, jobject variant)
{
	if (variant == NULL) {
		append(line, " null");
		return;
	}
	jclass type = (*env)->GetObjectClass(env, variant);
	jint vt = (*env)->GetIntField(env, variant, (*env)->GetFieldID(env, type, "vt", "I"));
	jobject value = (*env)->GetObjectField(env, variant, (*env)->GetFieldID(env, type, "value", "Ljava/lang/Object;"));
	switch (vt) {
	case VT_EMPTY:
		append(line, " empty");
		break;
	case VT_I4:
		append(line, " %d", (int)numberValue(env, value));
		break;
	case VT_R4:
		append(line, " %.7g", numberValue(env, value));
		break;
	case VT_R8:
		append(line, " %.15g", numberValue(env, value));
		break;
	case VT_BOOL: {
		jclass booleanType = (*env)->GetObjectClass(env, value);
		jboolean flag = (*env)->CallBooleanMethod(env, value, (*env)->GetMethodID(env, booleanType, "booleanValue", "()Z"));
		append(line, flag ? " true" : " false");
		break;
	}
	case VT_BSTR:
		appendString(env, line, (jstring)value);
		break;
	case VT_ARRAY | VT_R8: {
		jsize count = (*env)->GetArrayLength(env, (jdoubleArray)value);
		jdouble *numbers = (*env)->GetDoubleArrayElements(env, (jdoubleArray)value, NULL);
		append(line, " [");
		for (jsize i = 0; i < count; ++i)
			append(line, i ? ",%.15g" : "%.15g", numbers[i]);
		append(line, "]");
		(*env)->ReleaseDoubleArrayElements(env, (jdoubleArray)value, numbers, JNI_ABORT);
		break;
	}
	default:
		append(line, " vt%d", vt);
	}
}

/* Asks the provider for a property, as a UI Automation client would. */
static void appendProperty(JNIEnv *env, Line *line, jobject provider, jint propertyId)
{
	jclass type = (*env)->GetObjectClass(env, provider);
	jmethodID method = (*env)->GetMethodID(env, type, "safeGetPropertyValue", "(I)Lcom/lanlavia/swing/uia/WinVariant;");
	jobject variant = (*env)->CallObjectMethod(env, provider, method, propertyId);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		variant = NULL;
	}
	appendVariant(env, line, variant);
}

static void appendElement(JNIEnv *env, Line *line, jobject provider)
{
	appendProperty(env, line, provider, UIA_ControlTypePropertyId);
	appendProperty(env, line, provider, UIA_NamePropertyId);
}

/* Prints the line through System.out, looked up on every call so that it stays in order with
   Java's own output. */
static void printLine(JNIEnv *env, Line *line)
{
	if (line->text == NULL)
		return;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line->text));
	free(line->text);
}

/*
 * UIASupport
 */

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIASupport_onShutdown(JNIEnv *env, jclass type)
{
	Line line = {0};
	append(&line, "uia shutdown");
	printLine(env, &line);
}

/* This host has no pending window messages, so there is nothing to handle. */
JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIASupport_handlePendingSendMessages(JNIEnv *env, jclass type)
{
}

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIASupport_sayString(JNIEnv *env, jclass type, jstring string)
{
	Line line = {0};
	append(&line, "uia say");
	appendString(env, &line, string);
	printLine(env, &line);
}

/*
 * UIAProvider
 */

/* The X11 window id of the component's native window, or 0 where there is none. */
JNIEXPORT jlong JNICALL Java_com_lanlavia_swing_uia_UIAProvider_getNativeWindowHandleFromComponent(JNIEnv *env, jclass type, jobject component)
{
	JAWT awt;
	awt.version = JAWT_VERSION_1_4;
	if (component == NULL || JAWT_GetAWT(env, &awt) == JNI_FALSE)
		return 0;
	JAWT_DrawingSurface *surface = awt.GetDrawingSurface(env, component);
	if (surface == NULL)
		return 0;
	jlong handle = 0;
	jint lock = surface->Lock(surface);
	if ((lock & JAWT_LOCK_ERROR) == 0) {
		JAWT_DrawingSurfaceInfo *info = surface->GetDrawingSurfaceInfo(surface);
		if (info != NULL) {
			handle = (jlong)((JAWT_X11DrawingSurfaceInfo *)info->platformInfo)->drawable;
			surface->FreeDrawingSurfaceInfo(info);
		}
		surface->Unlock(surface);
	}
	awt.FreeDrawingSurface(surface);
	return handle;
}

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIAProvider_raiseAutomationEvent(JNIEnv *env, jobject provider, jint eventId)
{
	Line line = {0};
	append(&line, "uia event %d", eventId);
	appendElement(env, &line, provider);
	printLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIAProvider_raiseAutomationPropertyChangedEvent(JNIEnv *env, jobject provider, jint propertyId, jobject oldValue, jobject newValue)
{
	Line line = {0};
	append(&line, "uia property %d", propertyId);
	appendVariant(env, &line, oldValue);
	appendVariant(env, &line, newValue);
	appendElement(env, &line, provider);
	printLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIAProvider_raiseStructureChangedEvent(JNIEnv *env, jobject provider, jint eventId, jintArray runtimeId)
{
	Line line = {0};
	append(&line, "uia structure %d ", eventId);
	if (runtimeId == NULL) {
		append(&line, "null");
	} else {
		jsize count = (*env)->GetArrayLength(env, runtimeId);
		jint *ids = (*env)->GetIntArrayElements(env, runtimeId, NULL);
		append(&line, "[");
		for (jsize i = 0; i < count; ++i)
			append(&line, i ? ",%d" : "%d", ids[i]);
		append(&line, "]");
		(*env)->ReleaseIntArrayElements(env, runtimeId, ids, JNI_ABORT);
	}
	appendElement(env, &line, provider);
	printLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIAProvider_raiseTextEditTextChangedEvent(JNIEnv *env, jobject provider, jint eventId, jobjectArray changes)
{
	Line line = {0};
	append(&line, "uia textedit %d", eventId);
	if (changes == NULL) {
		append(&line, " null");
	} else {
		jsize count = (*env)->GetArrayLength(env, changes);
		append(&line, " [");
		for (jsize i = 0; i < count; ++i) {
			jstring change = (jstring)(*env)->GetObjectArrayElement(env, changes, i);
			appendString(env, &line, change);
		}
		append(&line, " ]");
	}
	appendElement(env, &line, provider);
	printLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_lanlavia_swing_uia_UIAProvider_raiseNotificationEvent(JNIEnv *env, jobject provider, jint eventKind, jint processor, jstring message, jstring token)
{
	Line line = {0};
	append(&line, "uia notification %d %d", eventKind, processor);
	appendString(env, &line, message);
	appendString(env, &line, token);
	appendElement(env, &line, provider);
	printLine(env, &line);
}
