/*
 * Stand-in for the app's embedded Node.js runtime and its JNI glue (libstremio-server.so): runs
 * the machine's `node` as a child.
 * Line format, both ways (dispatch -> child's stdin, child's stdout -> StremioServer.onMessage),
 * one message per line, UTF-8: <event> TAB <message> LF, where each field writes a backslash as
 * \\, a tab as \t, a line feed as \n and a carriage return as \r. Lines without a tab are ignored.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *sVm;
/* From the caller: a native thread can't find the app's class by name. */
static jclass sServerClass;
static jmethodID sOnMessage;
static jclass sStringClass;
static jmethodID sGetBytes;
static jmethodID sNewString;
static jstring sUtf8;
static int sChildStdin = -1;

static void cache(JNIEnv *env, jclass serverClass) {
    pthread_mutex_lock(&sLock);
    if (sServerClass == NULL) {
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        (*env)->GetJavaVM(env, &sVm);
        sOnMessage = (*env)->GetStaticMethodID(env, serverClass, "onMessage", "(Ljava/lang/String;Ljava/lang/String;)V");
        sStringClass = (*env)->NewGlobalRef(env, stringClass);
        sGetBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
        sNewString = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
        sUtf8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
        sServerClass = (*env)->NewGlobalRef(env, serverClass);
    }
    pthread_mutex_unlock(&sLock);
}

/* Real UTF-8 (JNI's is modified), NUL-terminated, to be freed. */
static char *toUtf8(JNIEnv *env, jstring string, jsize *length) {
    jbyteArray bytes = string != NULL ? (*env)->CallObjectMethod(env, string, sGetBytes, sUtf8) : NULL;
    jsize n = bytes != NULL ? (*env)->GetArrayLength(env, bytes) : 0;
    char *out = malloc((size_t) n + 1);
    if (n > 0) {
        (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    }
    out[n] = '\0';
    *length = n;
    return out;
}

static jstring fromUtf8(JNIEnv *env, const char *text, jsize length) {
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    jstring string = (*env)->NewObject(env, sStringClass, sNewString, bytes, sUtf8);
    (*env)->DeleteLocalRef(env, bytes);
    return string;
}

static size_t escape(char *out, const char *in, jsize length) {
    size_t n = 0;
    for (jsize i = 0; i < length; i++) {
        char c = in[i];
        if (c == '\\' || c == '\t' || c == '\n' || c == '\r') {
            out[n++] = '\\';
            c = c == '\t' ? 't' : c == '\n' ? 'n' : c == '\r' ? 'r' : c;
        }
        out[n++] = c;
    }
    return n;
}

static jsize unescape(char *text, size_t length) {
    jsize n = 0;
    for (size_t i = 0; i < length; i++) {
        char c = text[i];
        if (c == '\\' && i + 1 < length) {
            c = text[++i];
            c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
        }
        text[n++] = c;
    }
    return n;
}

static void *readMessages(void *arg) {
    FILE *in = fdopen((int) (intptr_t) arg, "r");
    JNIEnv *env;
    char *line = NULL;
    size_t capacity = 0;
    ssize_t length;
    (*sVm)->AttachCurrentThreadAsDaemon(sVm, (void **) &env, NULL);
    while ((length = getline(&line, &capacity, in)) > 0) {
        char *tab = memchr(line, '\t', (size_t) length);
        if (line[length - 1] == '\n') {
            length--;
        }
        if (tab == NULL) {
            continue;
        }
        jstring event = fromUtf8(env, line, unescape(line, (size_t) (tab - line)));
        jstring message = fromUtf8(env, tab + 1, unescape(tab + 1, (size_t) (length - (tab + 1 - line))));
        (*env)->CallStaticVoidMethod(env, sServerClass, sOnMessage, event, message);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        (*env)->DeleteLocalRef(env, event);
        (*env)->DeleteLocalRef(env, message);
    }
    free(line);
    fclose(in);
    (*sVm)->DetachCurrentThread(sVm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_ralteno_server_StremioServer_startNodeWithArguments(JNIEnv *env, jclass serverClass, jobjectArray arguments) {
    cache(env, serverClass);
    jsize argc = (*env)->GetArrayLength(env, arguments);
    char **argv = calloc((size_t) argc + 1, sizeof(char *));
    jsize length;
    for (jsize i = 0; i < argc; i++) {
        argv[i] = toUtf8(env, (*env)->GetObjectArrayElement(env, arguments, i), &length);
    }

    int toChild[2];
    int fromChild[2];
    pid_t pid;
    posix_spawn_file_actions_t actions;
    pipe2(toChild, O_CLOEXEC);
    pipe2(fromChild, O_CLOEXEC);
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_adddup2(&actions, toChild[0], STDIN_FILENO);
    posix_spawn_file_actions_adddup2(&actions, fromChild[1], STDOUT_FILENO);
    int error = posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    for (jsize i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);
    close(toChild[0]);
    close(fromChild[1]);
    if (error != 0) {
        close(toChild[1]);
        close(fromChild[0]);
        /* As a shell */
        return 127;
    }

    pthread_t reader;
    int status = 0;
    pthread_mutex_lock(&sLock);
    sChildStdin = toChild[1];
    pthread_mutex_unlock(&sLock);
    pthread_create(&reader, NULL, readMessages, (void *) (intptr_t) fromChild[0]);
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
    }
    pthread_mutex_lock(&sLock);
    close(sChildStdin);
    sChildStdin = -1;
    pthread_mutex_unlock(&sLock);
    pthread_join(reader, NULL);
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

/* Without a running child the message is dropped. */
JNIEXPORT void JNICALL Java_com_ralteno_server_StremioServer_dispatch(JNIEnv *env, jclass serverClass, jstring event, jstring message) {
    cache(env, serverClass);
    jsize eventLength;
    jsize messageLength;
    char *eventText = toUtf8(env, event, &eventLength);
    char *messageText = toUtf8(env, message, &messageLength);
    char *line = malloc(2 * ((size_t) eventLength + (size_t) messageLength) + 2);
    size_t length = escape(line, eventText, eventLength);
    line[length++] = '\t';
    length += escape(line + length, messageText, messageLength);
    line[length++] = '\n';

    pthread_mutex_lock(&sLock);
    for (size_t written = 0; sChildStdin >= 0 && written < length;) {
        ssize_t n = write(sChildStdin, line + written, length - written);
        if (n < 0 && errno != EINTR) {
            break;
        }
        written += n > 0 ? (size_t) n : 0;
    }
    pthread_mutex_unlock(&sLock);
    free(line);
    free(eventText);
    free(messageText);
}
