/*
 * Stand-in for the llama-android JNI library (the llama.cpp Android binding)
 * used by com.tordabex.oni.ai.LlamaCppEngine.
 *
 * What it does: nativeLoad checks that the file starts with the GGUF magic and
 * a version from 1 to 3, and returns a handle holding the path and file size.
 * nativeGenerate returns a fixed-form echo of the prompt:
 *   "[<model file name>] You said: <last line of the prompt, at most maxTokens words>"
 * nativeFree releases the handle.
 *
 * What it does not do: no real inference. It does not read tensors or
 * metadata, has no tokenizer and ignores temperature. A "token" here is a
 * whitespace-separated word.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct model {
    char *path;
    long size;
};

static int is_space(char c)
{
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == '\v';
}

JNIEXPORT jlong JNICALL
Java_com_tordabex_oni_ai_LlamaCppEngine_nativeLoad(JNIEnv *env, jobject self, jstring jpath)
{
    (void)self;
    if (jpath == NULL)
        return 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL)
        return 0;

    struct model *m = NULL;
    FILE *f = fopen(path, "rb");
    if (f != NULL) {
        unsigned char head[8];
        if (fread(head, 1, 8, f) == 8 && memcmp(head, "GGUF", 4) == 0) {
            uint32_t version = (uint32_t)head[4] | ((uint32_t)head[5] << 8) |
                               ((uint32_t)head[6] << 16) | ((uint32_t)head[7] << 24);
            long size = -1;
            if (fseek(f, 0, SEEK_END) == 0)
                size = ftell(f);
            if (version >= 1 && version <= 3 && size >= 0) {
                m = malloc(sizeof *m);
                if (m != NULL) {
                    m->path = strdup(path);
                    m->size = size;
                    if (m->path == NULL) {
                        free(m);
                        m = NULL;
                    }
                }
            }
        }
        fclose(f);
    }

    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return (jlong)(intptr_t)m;
}

JNIEXPORT jstring JNICALL
Java_com_tordabex_oni_ai_LlamaCppEngine_nativeGenerate(JNIEnv *env, jobject self, jlong handle,
                                                       jstring jprompt, jint maxTokens,
                                                       jfloat temperature)
{
    (void)self;
    (void)temperature;
    struct model *m = (struct model *)(intptr_t)handle;
    if (m == NULL || jprompt == NULL)
        return (*env)->NewStringUTF(env, "");

    const char *prompt = (*env)->GetStringUTFChars(env, jprompt, NULL);
    if (prompt == NULL)
        return NULL; /* OutOfMemoryError is pending */

    /* Last line that holds something other than whitespace. */
    const char *start = prompt, *end = prompt;
    const char *p = prompt;
    while (*p != '\0') {
        const char *line = p;
        int blank = 1;
        while (*p != '\0' && *p != '\n') {
            if (!is_space(*p))
                blank = 0;
            p++;
        }
        if (!blank) {
            start = line;
            end = p;
        }
        if (*p == '\n')
            p++;
    }

    /* Drop a leading "User:" role label. */
    while (start < end && is_space(*start))
        start++;
    if (end - start >= 5 && strncmp(start, "User:", 5) == 0)
        start += 5;

    const char *name = strrchr(m->path, '/');
    name = name != NULL ? name + 1 : m->path;

    size_t cap = strlen(name) + (size_t)(end - start) + 32;
    char *out = malloc(cap);
    if (out == NULL) {
        (*env)->ReleaseStringUTFChars(env, jprompt, prompt);
        return (*env)->NewStringUTF(env, "");
    }
    size_t n = (size_t)snprintf(out, cap, "[%s] You said:", name);

    /* Copy at most maxTokens words, joined by single spaces. */
    int words = 0;
    p = start;
    while (p < end && words < maxTokens) {
        while (p < end && is_space(*p))
            p++;
        if (p >= end)
            break;
        out[n++] = ' ';
        while (p < end && !is_space(*p))
            out[n++] = *p++;
        words++;
    }
    out[n] = '\0';

    (*env)->ReleaseStringUTFChars(env, jprompt, prompt);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL
Java_com_tordabex_oni_ai_LlamaCppEngine_nativeFree(JNIEnv *env, jobject self, jlong handle)
{
    (void)env;
    (void)self;
    struct model *m = (struct model *)(intptr_t)handle;
    if (m == NULL)
        return;
    free(m->path);
    free(m);
}
