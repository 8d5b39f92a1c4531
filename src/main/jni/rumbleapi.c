/*
 * librumbleapi: the dictionary behind se.galvolin.rumble.util.Solver.
 * A dictionary is a sorted word list, one upper-case word a line, in ISO-8859-1 (assets
 * dictionaries/<xx>.jet). One dictionary is held at a time; loading another replaces it.
 * Words are compared as unsigned bytes, the order the list is sorted in.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static char *dict_data;
static char **dict_words;
static size_t dict_count;

static void throw_io(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/* The descriptor number: "fd" in the JDK's FileDescriptor, "descriptor" in Android's. */
static int descriptor_of(JNIEnv *env, jobject fdObj) {
    jclass cls = (*env)->GetObjectClass(env, fdObj);
    jfieldID field = (*env)->GetFieldID(env, cls, "fd", "I");
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, cls, "descriptor", "I");
        if (field == NULL) {
            return -1;
        }
    }
    return (*env)->GetIntField(env, fdObj, field);
}

JNIEXPORT void JNICALL Java_se_galvolin_rumble_util_Solver_loadDictionary(JNIEnv *env, jobject self,
        jobject fdObj, jlong offset, jlong length) {
    int fd = descriptor_of(env, fdObj);
    char *data;
    char **words;
    size_t got = 0, count = 0, i, start;

    if (fd < 0) {
        return;
    }
    data = malloc((size_t) length + 1);
    if (data == NULL) {
        throw_io(env, "no memory for the dictionary");
        return;
    }
    while (got < (size_t) length) {
        ssize_t n = pread(fd, data + got, (size_t) length - got, (off_t) (offset + got));
        if (n <= 0) {
            break;
        }
        got += (size_t) n;
    }
    if (got < (size_t) length) {
        free(data);
        throw_io(env, "dictionary read short");
        return;
    }
    data[length] = '\n';
    for (i = 0; i <= (size_t) length; i++) {
        if (data[i] == '\n') {
            count++;
        }
    }
    words = malloc(count * sizeof(char *) + 1);
    if (words == NULL) {
        free(data);
        throw_io(env, "no memory for the dictionary");
        return;
    }
    count = 0;
    start = 0;
    for (i = 0; i <= (size_t) length; i++) {
        if (data[i] == '\n' || data[i] == '\r') {
            data[i] = '\0';
            if (i > start) {
                words[count++] = data + start;
            }
            start = i + 1;
        }
    }
    free(dict_words);
    free(dict_data);
    dict_data = data;
    dict_words = words;
    dict_count = count;
}

/* Compares the key (len bytes) with a dictionary word: <0, 0 or >0. */
static int compare(const unsigned char *key, size_t len, const unsigned char *word) {
    size_t i;
    for (i = 0; i < len && word[i] != '\0'; i++) {
        if (key[i] != word[i]) {
            return key[i] - word[i];
        }
    }
    if (i < len) {
        return 1;
    }
    return word[i] == '\0' ? 0 : -1;
}

/* Index of the first word not below the key. */
static size_t lower_bound(const unsigned char *key, size_t len) {
    size_t low = 0, high = dict_count;
    while (low < high) {
        size_t mid = low + (high - low) / 2;
        if (compare(key, len, (const unsigned char *) dict_words[mid]) > 0) {
            low = mid + 1;
        } else {
            high = mid;
        }
    }
    return low;
}

/* whole: whether the key is a word; otherwise whether some word starts with it. */
static jboolean search(JNIEnv *env, jbyteArray word, int whole) {
    jsize len = (*env)->GetArrayLength(env, word);
    jbyte *key = (*env)->GetByteArrayElements(env, word, NULL);
    jboolean result = JNI_FALSE;
    size_t at;

    if (key == NULL) {
        return JNI_FALSE;
    }
    at = lower_bound((const unsigned char *) key, (size_t) len);
    if (at < dict_count) {
        const char *found = dict_words[at];
        if (whole) {
            result = compare((const unsigned char *) key, (size_t) len, (const unsigned char *) found) == 0;
        } else {
            result = strlen(found) >= (size_t) len && memcmp(found, key, (size_t) len) == 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, word, key, JNI_ABORT);
    return result;
}

JNIEXPORT jboolean JNICALL Java_se_galvolin_rumble_util_Solver_lookup(JNIEnv *env, jobject self,
        jint languageId, jbyteArray word) {
    return search(env, word, 1);
}

JNIEXPORT jboolean JNICALL Java_se_galvolin_rumble_util_Solver_containsPrefix(JNIEnv *env, jobject self,
        jbyteArray word) {
    return search(env, word, 0);
}
