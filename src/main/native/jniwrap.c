/*
 * jniwrap.c - JNI bridge (libjniwrap.so) for the com.jniwrapper Java library.
 *
 * Lets Java load shared libraries (dlopen/dlsym), call C functions through
 * libffi using a typed argument block, create C-callable closures that call
 * back into Java (com.jniwrapper.Callback), access raw native memory, query
 * platform type sizes and reach the AWT native interface (libjawt, loaded lazily).
 *
 * Linux only (x86_64 and aarch64, little-endian, LP64).
 * Build: gcc -shared -fPIC -O2 -Wall -I$JH/include -I$JH/include/linux \
 *            -o libjniwrap.so jniwrap.c -lffi -ldl -lpthread
 */
#define _GNU_SOURCE
#include <jni.h>
#include <jawt.h>
#include <ffi.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>
#include <float.h>

/* ------------------------------------------------------------------------ */
/* Globals, exceptions                                                       */
/* ------------------------------------------------------------------------ */

static JavaVM *g_vm;

enum { EX_FUNC, EX_MEM, EX_LIB, EX_NOFUNC, EX_NOVAR, EX_COUNT };
static const char *const ex_names[EX_COUNT] = {
    "com/jniwrapper/FunctionExecutionException",
    "com/jniwrapper/MemoryAccessViolationException",
    "com/jniwrapper/LibraryNotFoundException",
    "com/jniwrapper/NoSuchFunctionException",
    "com/jniwrapper/NoSuchVariableException",
};
static jclass ex_classes[EX_COUNT];     /* global refs, may be NULL */

static void throw_named(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c) {
        (*env)->ThrowNew(env, c, msg);
        (*env)->DeleteLocalRef(env, c);
    }                                   /* else NoClassDefFoundError is pending */
}

static void throw_ex(JNIEnv *env, int which, const char *msg)
{
    if (ex_classes[which])
        (*env)->ThrowNew(env, ex_classes[which], msg);
    else
        throw_named(env, ex_names[which], msg);
}

static void throw_oom(JNIEnv *env, const char *msg)
{
    throw_named(env, "java/lang/OutOfMemoryError", msg);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_VERSION_1_6;
    for (int i = 0; i < EX_COUNT; i++) {
        jclass c = (*env)->FindClass(env, ex_names[i]);
        if (c) {
            ex_classes[i] = (*env)->NewGlobalRef(env, c);
            (*env)->DeleteLocalRef(env, c);
        } else {
            (*env)->ExceptionClear(env);    /* fall back to FindClass at use */
        }
    }
    return JNI_VERSION_1_6;
}

/* ------------------------------------------------------------------------ */
/* Library table: id (>= 1) -> dlopen handle                                 */
/* ------------------------------------------------------------------------ */

static pthread_mutex_t g_lib_lock = PTHREAD_MUTEX_INITIALIZER;
static void **g_libs;                   /* slot 0 unused */
static int g_nlibs;

/* dlsym in library id under the table lock (so freeLibrary can't race). */
static void *lib_sym(jint id, const char *name, int *loaded)
{
    void *p = NULL;
    pthread_mutex_lock(&g_lib_lock);
    *loaded = id > 0 && id < g_nlibs && g_libs[id];
    if (*loaded && name)
        p = dlsym(g_libs[id], name);
    pthread_mutex_unlock(&g_lib_lock);
    return p;
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_Library_loadLibrary(JNIEnv *env, jclass cls, jstring file)
{
    if (!file) {
        throw_ex(env, EX_LIB, "null library name");
        return 0;
    }
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    if (!path)
        return 0;
    void *h = dlopen(path, RTLD_NOW | RTLD_LOCAL);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (!h) {
        const char *e = dlerror();
        throw_ex(env, EX_LIB, e ? e : "dlopen failed");
        return 0;
    }
    int id = 0;
    pthread_mutex_lock(&g_lib_lock);
    for (int i = 1; i < g_nlibs; i++)
        if (!g_libs[i]) { id = i; break; }
    if (!id) {
        int n = g_nlibs ? g_nlibs * 2 : 16;
        void **t = realloc(g_libs, n * sizeof *t);
        if (t) {
            memset(t + g_nlibs, 0, (n - g_nlibs) * sizeof *t);
            id = g_nlibs ? g_nlibs : 1;
            g_libs = t;
            g_nlibs = n;
        }
    }
    if (id)
        g_libs[id] = h;
    pthread_mutex_unlock(&g_lib_lock);
    if (!id) {
        dlclose(h);
        throw_ex(env, EX_LIB, "out of memory");
    }
    return id;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Library_freeLibrary(JNIEnv *env, jclass cls, jint id)
{
    void *h = NULL;
    pthread_mutex_lock(&g_lib_lock);
    if (id > 0 && id < g_nlibs) {
        h = g_libs[id];
        g_libs[id] = NULL;
    }
    pthread_mutex_unlock(&g_lib_lock);
    if (h)
        dlclose(h);
}

/* Look a symbol up in library id; throw exception `ex` (message: name) if missing. */
static jlong lookup(JNIEnv *env, jint id, jstring name, int ex)
{
    if (!name) {
        throw_ex(env, ex, "null");
        return 0;
    }
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    if (!s)
        return 0;
    int loaded;
    void *p = lib_sym(id, s, &loaded);
    if (!p)
        throw_ex(env, ex, s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return (jlong)(intptr_t)p;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Library_getVariableHandle(JNIEnv *env, jclass cls, jint id, jstring name)
{
    return lookup(env, id, name, EX_NOVAR);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Function_loadFunc(JNIEnv *env, jclass cls, jint id, jstring name)
{
    return lookup(env, id, name, EX_NOFUNC);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Function_unloadFunc(JNIEnv *env, jclass cls, jint id, jlong fn)
{
    /* nothing to free: function handles are plain dlsym addresses */
}

/* ------------------------------------------------------------------------ */
/* libffi helpers                                                            */
/* ------------------------------------------------------------------------ */

/* Classes of an aggregate's 8-byte words, merged from the members that overlap them. */
enum { W_INT = 1, W_FLT = 2, W_FLT4 = 4, W_DBL = 8 };

/* Struct type of len bytes that libffi classifies as C does the aggregate whose scalar members
   mem gives (count, then type code, offset and length of each; union members overlap; NULL:
   none): per 8-byte word a double, one or two floats, or else a uint64 (uint8 elements for a
   partial last word). One malloc block (type + NULL-terminated element array); release with free(). */
static ffi_type *new_struct_type(size_t len, const jint *mem)
{
    size_t nw = (len + 7) / 8, n = 0;
    ffi_type *t = malloc(sizeof(ffi_type) + (2 * nw + 8) * sizeof(ffi_type *) + nw);
    if (!t)
        return NULL;
    ffi_type **el = (ffi_type **)(t + 1);
    unsigned char *w = (unsigned char *)(el + 2 * nw + 8);
    memset(w, 0, nw);
    for (jint k = 0; mem && k < mem[0]; k++) {
        uint32_t type = mem[3 * k + 1], off = mem[3 * k + 2], size = mem[3 * k + 3];
        if (off >= len)
            continue;
        if (type == 3)
            w[off / 8] |= off % 8 ? W_FLT4 : W_FLT;
        else if (type == 4)
            w[off / 8] |= W_DBL;
        else
            for (size_t i = off / 8; i < nw && i * 8 < (size_t)off + size; i++)
                w[i] |= W_INT;
    }
    for (size_t i = 0; i < nw; i++) {
        int c = w[i];
#ifdef __aarch64__
        if ((c & W_DBL) && (c & (W_FLT | W_FLT4)))
            c = W_INT;              /* float and double members: no homogeneous aggregate */
#endif
        if (!c || (c & W_INT)) {
            if (len - 8 * i >= 8)
                el[n++] = &ffi_type_uint64;
            else
                for (size_t b = 8 * i; b < len; b++)
                    el[n++] = &ffi_type_uint8;
        } else if (c & W_DBL) {
            el[n++] = &ffi_type_double;
        } else {
            el[n++] = &ffi_type_float;
            if (c & W_FLT4)
                el[n++] = &ffi_type_float;
        }
    }
    el[n] = NULL;
    t->size = 0;
    t->alignment = 0;
    t->type = FFI_TYPE_STRUCT;
    t->elements = el;
    return t;
}

/* Upper bound of the ffi size of new_struct_type(len), plus slack. */
static size_t struct_buf_size(size_t len)
{
    return ((len + 7) & ~(size_t)7) + 16;
}

/* ------------------------------------------------------------------------ */
/* Function invocation                                                       */
/* ------------------------------------------------------------------------ */

/* Cursor over the consecutive slots of the call block. */
typedef struct {
    unsigned char *buf;
    size_t pos, end;
    const jint *sizes;
    jint n, i;
} slots_t;

/* Next slot: returns its address and size, or NULL if out of slots/bounds. */
static unsigned char *next_slot(slots_t *c, size_t *size)
{
    if (c->i >= c->n)
        return NULL;
    jint sz = c->sizes[c->i++];
    if (sz < 0 || (size_t)sz > c->end - c->pos)
        return NULL;
    unsigned char *p = c->buf + c->pos;
    c->pos += sz;
    *size = sz;
    return p;
}

/* Read min(size, max) bytes, zero-extended (little-endian). */
static uint64_t read_u(const unsigned char *p, size_t size, size_t max)
{
    uint64_t v = 0;
    memcpy(&v, p, size < max ? size : max);
    return v;
}

/* Read an aggregate's members (count, then type, offset and length of each) from the slots and
   make its struct type of len bytes into *t (NULL if out of memory); -1 if the slots run out. */
static int read_struct_type(slots_t *c, size_t len, ffi_type **t)
{
    size_t sz;
    unsigned char *p = next_slot(c, &sz);
    jint n = p ? (jint)read_u(p, sz, 4) : -1, *mem;
    if (n < 0 || n > (c->n - c->i) / 3)
        return -1;
    *t = NULL;
    if (!(mem = malloc((3 * (size_t)n + 1) * sizeof *mem)))
        return 0;
    mem[0] = n;
    for (jint k = 1; k <= 3 * n; k++) {
        if (!(p = next_slot(c, &sz))) {
            free(mem);
            return -1;
        }
        mem[k] = (jint)read_u(p, sz, 4);
    }
    *t = new_struct_type(len, mem);
    free(mem);
    return 0;
}

typedef union { uint64_t u; void *p; float f; double d; } argval_t;

/*
 * Parse the typed slot block in buf, call fn through libffi and store the
 * return value into buf[0, retSize). Pure C (no JNI) so it can be tested alone.
 * Returns 0 and the integer result in *result, or -1 with a message in err.
 */
static int call_block(void *fn, unsigned char *buf, size_t blockSize, size_t retSize,
                      const jint *sizes, jint nslots, jint callFlags,
                      jlong *result, char *err, size_t errlen)
{
    slots_t sc = { buf, retSize, blockSize, sizes, nslots, 0 };
    ffi_type **atypes = NULL, *rtype, *rstruct = NULL;
    void **avalues = NULL, **owned = NULL, *rbuf = NULL;
    argval_t *vals = NULL;
    size_t nowned = 0, sz;
    uint32_t argc = 0;
    unsigned char *p;
    ffi_cif cif;
    int rc = -1;

    *result = 0;
    if (nslots > 0) {
        if (!(p = next_slot(&sc, &sz)))
            goto bad_layout;
        argc = (uint32_t)read_u(p, sz, 4);
        if (argc > (uint32_t)nslots / 2)    /* each argument needs >= 2 slots */
            goto bad_layout;
    }
    atypes = calloc(argc + 1, sizeof *atypes);
    avalues = calloc(argc + 1, sizeof *avalues);
    vals = calloc(argc + 1, sizeof *vals);
    owned = calloc(2 * argc + 1, sizeof *owned);
    if (!atypes || !avalues || !vals || !owned) {
        snprintf(err, errlen, "out of memory");
        goto done;
    }

    for (uint32_t i = 0; i < argc; i++) {
        if (!(p = next_slot(&sc, &sz)))
            goto bad_layout;
        uint32_t type = (uint32_t)read_u(p, sz, 4);
        uint32_t len = 0;
        ffi_type *t = NULL;
        if (type == 5) {
            if (!(p = next_slot(&sc, &sz)))
                goto bad_layout;
            len = (uint32_t)read_u(p, sz, 4);
            if (len > blockSize)        /* its bytes must come from the block */
                goto bad_layout;
            if (read_struct_type(&sc, len, &t) != 0)
                goto bad_layout;
            if (t)
                owned[nowned++] = t;
        }
        if (!(p = next_slot(&sc, &sz)))
            goto bad_layout;
        avalues[i] = &vals[i];
        switch (type) {
        case 0:                                         /* pointer */
            vals[i].p = (void *)(uintptr_t)read_u(p, sz, 8);
            atypes[i] = &ffi_type_pointer;
            break;
        case 1:                                         /* integer of any size */
        case 2:                                         /* int64 */
            vals[i].u = read_u(p, sz, 8);
            atypes[i] = &ffi_type_sint64;
            break;
        case 3:                                         /* float */
            memcpy(&vals[i].f, p, sz < 4 ? sz : 4);
            atypes[i] = &ffi_type_float;
            break;
        case 4:                                         /* double */
            memcpy(&vals[i].d, p, sz < 8 ? sz : 8);
            atypes[i] = &ffi_type_double;
            break;
        case 5: {                                       /* struct by value */
            void *copy = calloc(1, struct_buf_size(len));
            if (copy) owned[nowned++] = copy;
            if (!copy || !t) {
                snprintf(err, errlen, "out of memory");
                goto done;
            }
            memcpy(copy, p, sz < len ? sz : len);
            atypes[i] = t;
            avalues[i] = copy;
            break;
        }
        default:
            snprintf(err, errlen, "unknown parameter type %u (argument %u)", type, i);
            goto done;
        }
    }

    /* return type */
    if (retSize == 0)
        rtype = &ffi_type_void;
    else if (callFlags == 1)
        rtype = retSize == 4 ? &ffi_type_float : retSize == 8 ? &ffi_type_double : &ffi_type_longdouble;
    else if (callFlags == 2) {
        if (read_struct_type(&sc, retSize, &rstruct) != 0)  /* its members follow the arguments */
            goto bad_layout;
        if (!(rtype = rstruct)) {
            snprintf(err, errlen, "out of memory");
            goto done;
        }
    } else
        rtype = &ffi_type_sint64;

    ffi_status st = ffi_prep_cif(&cif, FFI_DEFAULT_ABI, argc, rtype, atypes);
    if (st != FFI_OK) {
        snprintf(err, errlen, "ffi_prep_cif failed (status %d)", (int)st);
        goto done;
    }
    sz = rtype->size > sizeof(ffi_arg) ? rtype->size : sizeof(ffi_arg);
    if (!(rbuf = calloc(1, sz + 16))) {
        snprintf(err, errlen, "out of memory");
        goto done;
    }

    ffi_call(&cif, FFI_FN(fn), rbuf, avalues);

    if (rtype == &ffi_type_void) {
        /* nothing */
    } else if (callFlags == 1 || callFlags == 2) {
        size_t n = callFlags == 1 && rtype == &ffi_type_longdouble && retSize > sizeof(long double)
                   ? sizeof(long double) : retSize;
        memcpy(buf, rbuf, n);
    } else {
        int64_t v;
        memcpy(&v, rbuf, 8);
        memcpy(buf, &v, retSize < 8 ? retSize : 8);
        *result = v;
    }
    rc = 0;
    goto done;

bad_layout:
    snprintf(err, errlen, "malformed call block (slot %d)", (int)sc.i);
done:
    for (size_t i = 0; i < nowned; i++)
        free(owned[i]);
    free(owned);
    free(rstruct);
    free(rbuf);
    free(vals);
    free(avalues);
    free(atypes);
    return rc;
}

/* Copy the Java block to C memory, call, copy it back. */
static jlong invoke(JNIEnv *env, void *fn, jbyteArray block, jint blockSize, jint retSize,
                    jintArray slotSizes, jint callFlags)
{
    char err[160];
    jlong result = 0;

    if (!fn) {
        throw_ex(env, EX_FUNC, "function address is null");
        return 0;
    }
    if (blockSize < 0 || retSize < 0 || retSize > blockSize ||
        (blockSize > 0 && (!block || (*env)->GetArrayLength(env, block) < blockSize))) {
        throw_ex(env, EX_FUNC, "invalid call block size");
        return 0;
    }
    jint nslots = slotSizes ? (*env)->GetArrayLength(env, slotSizes) : 0;
    unsigned char *buf = malloc(blockSize > 0 ? blockSize : 1);
    jint *sizes = malloc((nslots > 0 ? nslots : 1) * sizeof(jint));
    if (!buf || !sizes) {
        free(buf);
        free(sizes);
        throw_oom(env, "call block");
        return 0;
    }
    if (blockSize > 0)
        (*env)->GetByteArrayRegion(env, block, 0, blockSize, (jbyte *)buf);
    if (nslots > 0)
        (*env)->GetIntArrayRegion(env, slotSizes, 0, nslots, sizes);

    if (call_block(fn, buf, blockSize, retSize, sizes, nslots, callFlags, &result, err, sizeof err) != 0)
        throw_ex(env, EX_FUNC, err);
    else if (blockSize > 0 && !(*env)->ExceptionCheck(env))
        (*env)->SetByteArrayRegion(env, block, 0, blockSize, (jbyte *)buf);
    free(buf);
    free(sizes);
    return result;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Function_invokeCFunc(JNIEnv *env, jclass cls,
        jint library, jlong function, jbyte callingConvention, jbyteArray block, jint blockSize,
        jint retSize, jintArray slotSizes, jint callFlags)
{
    /* callingConvention is ignored: always FFI_DEFAULT_ABI */
    if (library != 0) {
        int loaded;
        lib_sym(library, NULL, &loaded);
        if (!loaded) {
            throw_ex(env, EX_FUNC, "library is not loaded");
            return 0;
        }
    }
    return invoke(env, (void *)(intptr_t)function, block, blockSize, retSize, slotSizes, callFlags);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Function_invokeVirtualFunc(JNIEnv *env, jclass cls,
        jlong vtbl, jint index, jbyte callingConvention, jbyteArray block, jint blockSize,
        jint retSize, jintArray slotSizes, jint callFlags)
{
    if (!vtbl || index < 0) {
        throw_ex(env, EX_FUNC, "invalid virtual table");
        return 0;
    }
    void *fn = ((void **)(intptr_t)vtbl)[index];
    return invoke(env, fn, block, blockSize, retSize, slotSizes, callFlags);
}

/* ------------------------------------------------------------------------ */
/* MemoryManager                                                             */
/* ------------------------------------------------------------------------ */

static char g_dummy_byte;

JNIEXPORT jobject JNICALL Java_com_jniwrapper_MemoryManager_createBuffer(JNIEnv *env, jclass cls, jlong ptr, jint len)
{
    if (!ptr)
        return (*env)->NewDirectByteBuffer(env, &g_dummy_byte, 0);
    return (*env)->NewDirectByteBuffer(env, (void *)(intptr_t)ptr, len > 0 ? len : 0);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_MemoryManager_alloc(JNIEnv *env, jclass cls, jint len)
{
    void *p = calloc(1, len > 0 ? (size_t)len : 1);
    if (!p)
        throw_oom(env, "native alloc failed");
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager_free(JNIEnv *env, jclass cls, jlong ptr)
{
    free((void *)(intptr_t)ptr);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_MemoryManager_realloc(JNIEnv *env, jclass cls, jlong ptr, jint len)
{
    void *p = realloc((void *)(intptr_t)ptr, len > 0 ? (size_t)len : 1);
    if (!p)
        throw_oom(env, "native realloc failed");
    return (jlong)(intptr_t)p;
}

/* ------------------------------------------------------------------------ */
/* MemoryManager13: raw reads/writes at address + offset                     */
/* ------------------------------------------------------------------------ */

/* Returns the target address, or NULL after throwing for address 0. */
static char *mem_at(JNIEnv *env, jlong address, jint offset)
{
    if (!address) {
        throw_ex(env, EX_MEM, "null address");
        return NULL;
    }
    return (char *)(intptr_t)address + offset;
}

#define MM13_RW(Name, JT, CT)                                                          \
JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager13_write##Name(                \
        JNIEnv *env, jclass cls, jlong address, jint offset, JT value)                  \
{                                                                                        \
    CT v = (CT)value;                                                                    \
    char *p = mem_at(env, address, offset);                                              \
    if (p) memcpy(p, &v, sizeof v);                                                      \
}                                                                                        \
JNIEXPORT JT JNICALL Java_com_jniwrapper_MemoryManager13_read##Name(                   \
        JNIEnv *env, jclass cls, jlong address, jint offset)                            \
{                                                                                        \
    CT v = 0;                                                                            \
    char *p = mem_at(env, address, offset);                                              \
    if (p) memcpy(&v, p, sizeof v);                                                      \
    return (JT)v;                                                                        \
}

MM13_RW(Byte, jbyte, int8_t)
MM13_RW(Int16, jshort, int16_t)
MM13_RW(Int32, jint, int32_t)
MM13_RW(Int64, jlong, int64_t)
MM13_RW(Pointer, jlong, uintptr_t)
MM13_RW(CallbackReference, jlong, uintptr_t)

JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager13_writeByteArray(JNIEnv *env, jclass cls,
        jlong address, jint offset, jbyteArray src, jint srcOffset, jint length)
{
    char *p = mem_at(env, address, offset);
    if (p)
        (*env)->GetByteArrayRegion(env, src, srcOffset, length, (jbyte *)p);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager13_readByteArray(JNIEnv *env, jclass cls,
        jlong address, jint offset, jbyteArray dest, jint destOffset, jint length)
{
    char *p = mem_at(env, address, offset);
    if (p)
        (*env)->SetByteArrayRegion(env, dest, destOffset, length, (const jbyte *)p);
}

/* ------------------------------------------------------------------------ */
/* PlatformContext                                                           */
/* ------------------------------------------------------------------------ */

#define PC(name, JT, value) \
JNIEXPORT JT JNICALL Java_com_jniwrapper_PlatformContext_##name(JNIEnv *env, jclass cls) { return (JT)(value); }

PC(doGetWideCharLength, jint, sizeof(wchar_t))
PC(doGetBoolLength, jint, 4)
PC(doGetPointerLength, jint, sizeof(void *))
PC(doGetShortLength, jint, 2)
PC(doGetIntLength, jint, 4)
PC(doGetLongLength, jint, sizeof(long))
PC(doGetFloatLength, jint, 4)
PC(doGetDoubleLength, jint, 8)
PC(doGetLongDoubleLength, jint, sizeof(long double))
PC(doGetParameterAlignment, jshort, 8)
PC(doGetDefaultStructureAlignment, jshort, 16)
PC(doGetDefaultCallingConvention, jbyte, 1)

JNIEXPORT jboolean JNICALL Java_com_jniwrapper_PlatformContext_doIsLittleEndian(JNIEnv *env, jclass cls)
{
    uint16_t one = 1;
    return *(unsigned char *)&one == 1 ? JNI_TRUE : JNI_FALSE;
}

/* Number of meaningful bytes of a long double (x87 80-bit format uses 10). */
#define LDBL_DATA_BYTES (LDBL_MANT_DIG == 64 ? 10 : sizeof(long double))

static jbyteArray to_bytes(JNIEnv *env, const void *p, jsize n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

/* Copy up to n bytes of a Java array into zeroed dst. */
static void from_bytes(JNIEnv *env, jbyteArray a, void *dst, jsize n)
{
    memset(dst, 0, n);
    if (!a)
        return;
    jsize len = (*env)->GetArrayLength(env, a);
    (*env)->GetByteArrayRegion(env, a, 0, len < n ? len : n, (jbyte *)dst);
}

JNIEXPORT jbyteArray JNICALL Java_com_jniwrapper_PlatformContext_convertDoubleToCFloat(JNIEnv *env, jclass cls, jdouble v)
{
    float f = (float)v;
    return to_bytes(env, &f, sizeof f);
}

JNIEXPORT jdouble JNICALL Java_com_jniwrapper_PlatformContext_convertCFloatToDouble(JNIEnv *env, jclass cls, jbyteArray a)
{
    float f;
    from_bytes(env, a, &f, sizeof f);
    return f;
}

JNIEXPORT jbyteArray JNICALL Java_com_jniwrapper_PlatformContext_convertDoubleToCDouble(JNIEnv *env, jclass cls, jdouble v)
{
    double d = v;
    return to_bytes(env, &d, sizeof d);
}

JNIEXPORT jdouble JNICALL Java_com_jniwrapper_PlatformContext_convertCDoubleToDouble(JNIEnv *env, jclass cls, jbyteArray a)
{
    double d;
    from_bytes(env, a, &d, sizeof d);
    return d;
}

JNIEXPORT jbyteArray JNICALL Java_com_jniwrapper_PlatformContext_convertDoubleToCLongDouble(JNIEnv *env, jclass cls, jdouble v)
{
    long double ld = v;
    unsigned char b[sizeof(long double)] = { 0 };
    memcpy(b, &ld, LDBL_DATA_BYTES);            /* padding stays zero */
    return to_bytes(env, b, sizeof b);
}

JNIEXPORT jdouble JNICALL Java_com_jniwrapper_PlatformContext_convertCLongDoubleToDouble(JNIEnv *env, jclass cls, jbyteArray a)
{
    long double ld;
    from_bytes(env, a, &ld, sizeof ld);
    return (jdouble)ld;
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_PlatformContext_strlen(JNIEnv *env, jclass cls, jlong address)
{
    return address ? (jint)strlen((const char *)(intptr_t)address) : 0;
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_PlatformContext_wcslen(JNIEnv *env, jclass cls, jlong address)
{
    return address ? (jint)wcslen((const wchar_t *)(intptr_t)address) : 0;
}

/* ------------------------------------------------------------------------ */
/* Callbacks: libffi closures that call Callback.enterPoint                  */
/* ------------------------------------------------------------------------ */

typedef struct cb_rec {
    struct cb_rec *next;
    void *code;                 /* executable address handed to Java */
    ffi_closure *closure;
    ffi_cif cif;
    ffi_type **atypes;          /* argc entries; struct types are owned */
    ffi_type *rtype;            /* owned if rid == 5 */
    int *aid, *alen;            /* per-argument type id and struct length */
    jint *off;                  /* per-argument offset in the args block */
    int argc, rid, rlen;
    jint args_len;              /* args block size to allocate */
    jobject self;               /* global ref to the Callback */
} cb_rec;

static pthread_mutex_t g_cb_lock = PTHREAD_MUTEX_INITIALIZER;
static cb_rec *g_cbs;

/* Callback/Parameter IDs, resolved once (lazily). */
static int g_cb_ids_ok;
static jclass g_cb_class, g_param_class;
static jfieldID fid_parameterBytes, fid_parameters;
static jmethodID mid_getLength, mid_getParametersLength, mid_enterPoint, mid_getReturnValueLength;

static int init_callback_ids(JNIEnv *env)
{
    int ok;
    pthread_mutex_lock(&g_cb_lock);
    if (!g_cb_ids_ok) {
        jclass cb = (*env)->FindClass(env, "com/jniwrapper/Callback");
        jclass pa = cb ? (*env)->FindClass(env, "com/jniwrapper/Parameter") : NULL;
        if (cb && pa &&
            (fid_parameterBytes = (*env)->GetFieldID(env, cb, "parameterBytes", "[B")) &&
            (fid_parameters = (*env)->GetFieldID(env, cb, "parameters", "[Lcom/jniwrapper/Parameter;")) &&
            (mid_getParametersLength = (*env)->GetMethodID(env, cb, "getParametersLength", "()I")) &&
            (mid_enterPoint = (*env)->GetMethodID(env, cb, "enterPoint", "(JI)J")) &&
            (mid_getReturnValueLength = (*env)->GetMethodID(env, cb, "getReturnValueLength", "()I")) &&
            (mid_getLength = (*env)->GetMethodID(env, pa, "getLength", "()I"))) {
            g_cb_class = (*env)->NewGlobalRef(env, cb);     /* keep IDs valid */
            g_param_class = (*env)->NewGlobalRef(env, pa);
            g_cb_ids_ok = 1;
        }
        if (cb) (*env)->DeleteLocalRef(env, cb);
        if (pa) (*env)->DeleteLocalRef(env, pa);
    }
    ok = g_cb_ids_ok;
    pthread_mutex_unlock(&g_cb_lock);
    return ok;
}

/* Index past the members (count, then type, offset and length of each) at codes[ci]; -1 if they overrun. */
static jint cb_skip_members(const jint *codes, jint ncodes, jint ci)
{
    return ci < ncodes && codes[ci] >= 0 && codes[ci] <= (ncodes - ci - 1) / 3 ? ci + 1 + 3 * codes[ci] : -1;
}

/* ffi type for a callback type code (struct types, from their members, are newly allocated). */
static ffi_type *cb_type(int id, int len, const jint *mem, int is_ret)
{
    switch (id) {
    case -1: return is_ret ? &ffi_type_void : NULL;
    case 0:  return is_ret ? &ffi_type_sint64 : &ffi_type_pointer;
    case 1:
    case 2:  return &ffi_type_sint64;
    case 3:  return &ffi_type_float;
    case 4:  return &ffi_type_double;
    case 5:  return len >= 0 ? new_struct_type(len, mem) : NULL;
    default: return NULL;
    }
}

static void cb_free(JNIEnv *env, cb_rec *r)
{
    if (!r)
        return;
    if (r->closure)
        ffi_closure_free(r->closure);
    if (r->self && env)
        (*env)->DeleteGlobalRef(env, r->self);
    for (int i = 0; r->atypes && r->aid && i < r->argc; i++)
        if (r->aid[i] == 5)
            free(r->atypes[i]);
    if (r->rid == 5)
        free(r->rtype);
    free(r->atypes);
    free(r->aid);
    free(r->alen);
    free(r->off);
    free(r);
}

/* Store the Java return value block (rlen bytes at src) into libffi's ret. */
static void cb_store_ret(const cb_rec *r, void *ret, const unsigned char *src, int rlen)
{
    switch (r->rid) {
    case 0: case 1: case 2: {
        int64_t v = 0;
        if (rlen == 1)      { int8_t x;  memcpy(&x, src, 1); v = x; }
        else if (rlen == 2) { int16_t x; memcpy(&x, src, 2); v = x; }
        else if (rlen == 4) { int32_t x; memcpy(&x, src, 4); v = x; }
        else                v = (int64_t)read_u(src, rlen, 8);
        *(ffi_arg *)ret = (ffi_arg)v;
        break;
    }
    case 3:
        if (rlen >= 4) memcpy(ret, src, 4);
        break;
    case 4:
        if (rlen >= 8) memcpy(ret, src, 8);
        break;
    case 5:
        memcpy(ret, src, rlen < r->rlen ? rlen : r->rlen);
        break;
    }
}

/* Closure entry: marshal C arguments into an args block and call Java. */
static void cb_handler(ffi_cif *cif, void *ret, void **args, void *user)
{
    cb_rec *r = user;
    JNIEnv *env = NULL;
    int attached = 0;

    if (r->rid != -1)
        memset(ret, 0, cif->rtype->size > sizeof(ffi_arg) ? cif->rtype->size : sizeof(ffi_arg));
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK)
            return;
        attached = 1;
    }
    if (!env)
        return;

    unsigned char *blk = calloc(1, r->args_len);
    if (blk) {
        for (int i = 0; i < r->argc; i++) {
            size_t n = r->aid[i] == 3 ? 4 : r->aid[i] == 5 ? (size_t)r->alen[i] : 8;
            memcpy(blk + r->off[i], args[i], n);
        }
        /* length first: the returned block must be copied before anything else runs */
        jint rlen = 0;
        if (r->rid != -1) {
            rlen = (*env)->CallIntMethod(env, r->self, mid_getReturnValueLength);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
                rlen = 0;
            }
        }
        jlong addr = (*env)->CallLongMethod(env, r->self, mid_enterPoint,
                                            (jlong)(intptr_t)blk, r->args_len);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
            addr = 0;
        }
        if (addr && rlen > 0)           /* copy at once: Java may free that block */
            cb_store_ret(r, ret, (const unsigned char *)(intptr_t)addr, rlen);
        free(blk);
    }
    if (attached)
        (*g_vm)->DetachCurrentThread(g_vm);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Callback_createNativeFunctionInstance(JNIEnv *env, jobject self)
{
    const char *why = "out of memory";
    jint *codes = NULL, ncodes = 0, ci = 0;
    const jint *mem = NULL;
    cb_rec *r;

    if (!init_callback_ids(env)) {
        if (!(*env)->ExceptionCheck(env))
            throw_ex(env, EX_MEM, "Callback class members not found");
        return 0;
    }
    if (!(r = calloc(1, sizeof *r)))
        goto fail;
    r->rid = -1;

    /* type codes: [argc, resultType, (resultLength, members), {argType, (argLength, members)}...] */
    jbyteArray pb = (*env)->GetObjectField(env, self, fid_parameterBytes);
    if (pb) {
        ncodes = (*env)->GetArrayLength(env, pb) / 4;
        if (!(codes = malloc((ncodes + 1) * sizeof *codes)))
            goto fail;
        (*env)->GetByteArrayRegion(env, pb, 0, ncodes * 4, (jbyte *)codes);
        (*env)->DeleteLocalRef(env, pb);
        why = "malformed parameterBytes";
        if (ncodes < 2)
            goto fail;
        r->argc = codes[0];
        r->rid = codes[1];
        ci = 2;
        if (r->rid == 5) {
            if (ci >= ncodes)
                goto fail;
            r->rlen = codes[ci++];
            mem = codes + ci;
            if ((ci = cb_skip_members(codes, ncodes, ci)) < 0)
                goto fail;
        }
        if (r->argc < 0 || r->argc > ncodes)
            goto fail;
    }
    why = "out of memory";
    r->atypes = calloc(r->argc + 1, sizeof *r->atypes);
    r->aid = calloc(r->argc + 1, sizeof *r->aid);
    r->alen = calloc(r->argc + 1, sizeof *r->alen);
    r->off = calloc(r->argc + 1, sizeof *r->off);
    if (!r->atypes || !r->aid || !r->alen || !r->off)
        goto fail;
    if (!(r->rtype = cb_type(r->rid, r->rlen, mem, 1))) {
        r->rid = -1;                    /* nothing owned */
        why = "bad callback return type";
        goto fail;
    }
    for (int i = 0; i < r->argc; i++) {
        why = "malformed parameterBytes";
        if (ci >= ncodes)
            goto fail;
        r->aid[i] = codes[ci++];
        if (r->aid[i] == 5) {
            if (ci >= ncodes)
                goto fail;
            r->alen[i] = codes[ci++];
            mem = codes + ci;
            if ((ci = cb_skip_members(codes, ncodes, ci)) < 0)
                goto fail;
        }
        if (!(r->atypes[i] = cb_type(r->aid[i], r->alen[i], mem, 0))) {
            r->aid[i] = -1;             /* nothing owned */
            why = "bad callback parameter type";
            goto fail;
        }
    }

    /* argument offsets: offset_{i+1} = offset_i + roundUp(length_i, 8) */
    jobjectArray params = (*env)->GetObjectField(env, self, fid_parameters);
    jint np = params ? (*env)->GetArrayLength(env, params) : 0;
    int64_t off = 0, need = 8;
    for (int i = 0; i < r->argc; i++) {
        int64_t len = r->aid[i] == 5 ? r->alen[i] : 8;
        if (i < np) {
            jobject p = (*env)->GetObjectArrayElement(env, params, i);
            if (p) {
                len = (*env)->CallIntMethod(env, p, mid_getLength);
                (*env)->DeleteLocalRef(env, p);
            }
            if ((*env)->ExceptionCheck(env))
                goto fail;
        }
        r->off[i] = (jint)off;
        int64_t end = off + (r->aid[i] == 3 ? 4 : r->aid[i] == 5 ? r->alen[i] : 8);
        if (end > need)
            need = end;
        off += (len + 7) & ~(int64_t)7;
    }
    if (params) {
        jint total = (*env)->CallIntMethod(env, self, mid_getParametersLength);
        (*env)->DeleteLocalRef(env, params);
        if ((*env)->ExceptionCheck(env))
            goto fail;
        off = total;
    }
    if (off > need)
        need = off;
    why = "callback arguments too large";
    if (need > INT32_MAX)
        goto fail;
    r->args_len = (jint)need;          /* never smaller than what the handler writes */

    why = "ffi_prep_cif failed for callback";
    if (ffi_prep_cif(&r->cif, FFI_DEFAULT_ABI, r->argc, r->rtype, r->atypes) != FFI_OK)
        goto fail;
    why = "cannot allocate closure";
    if (!(r->closure = ffi_closure_alloc(sizeof(ffi_closure), &r->code)))
        goto fail;
    if (ffi_prep_closure_loc(r->closure, &r->cif, cb_handler, r, r->code) != FFI_OK)
        goto fail;
    why = "out of memory";
    if (!(r->self = (*env)->NewGlobalRef(env, self)))
        goto fail;

    pthread_mutex_lock(&g_cb_lock);
    r->next = g_cbs;
    g_cbs = r;
    pthread_mutex_unlock(&g_cb_lock);
    free(codes);
    return (jlong)(intptr_t)r->code;

fail:
    free(codes);
    cb_free(env, r);
    if (!(*env)->ExceptionCheck(env))
        throw_ex(env, EX_MEM, why);
    return 0;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Callback_releaseNativeFunctionInstance(JNIEnv *env, jclass cls, jlong code)
{
    cb_rec *r = NULL;
    pthread_mutex_lock(&g_cb_lock);
    for (cb_rec **pp = &g_cbs; *pp; pp = &(*pp)->next)
        if ((*pp)->code == (void *)(intptr_t)code) {
            r = *pp;
            *pp = r->next;
            break;
        }
    pthread_mutex_unlock(&g_cb_lock);
    cb_free(env, r);                    /* unknown address: no-op */
}

/* ------------------------------------------------------------------------ */
/* util.JAWT: AWT native interface via lazily loaded libjawt                 */
/* ------------------------------------------------------------------------ */

static pthread_mutex_t g_awt_lock = PTHREAD_MUTEX_INITIALIZER;
static void *g_jawt_lib;
static JAWT g_awt;
static int g_awt_ok;

/* <java.home>/lib/libjawt.so, found from libjvm's location (lib/server/libjvm.so). */
static void *open_jawt(JNIEnv *env)
{
    void *h = NULL, *sym = dlsym(RTLD_DEFAULT, "JNI_CreateJavaVM");
    Dl_info info;
    char path[4096];

    if (!sym)
        sym = (void *)(*env)->GetVersion;      /* any function inside libjvm */
    if (sym && dladdr(sym, &info) && info.dli_fname &&
        strlen(info.dli_fname) < sizeof path - 16) {
        strcpy(path, info.dli_fname);
        for (int i = 0; i < 2; i++) {
            char *s = strrchr(path, '/');
            if (s)
                *s = 0;
        }
        strcat(path, "/libjawt.so");
        h = dlopen(path, RTLD_NOW | RTLD_LOCAL);
    }
    if (!h)
        h = dlopen("libjawt.so", RTLD_NOW | RTLD_LOCAL);
    return h;
}

/* The JAWT function table, or NULL if unavailable (failures are retried later). */
static JAWT *get_awt(JNIEnv *env)
{
    JAWT *res = NULL;
    pthread_mutex_lock(&g_awt_lock);
    if (!g_awt_ok) {
        if (!g_jawt_lib)
            g_jawt_lib = open_jawt(env);
        jboolean (JNICALL *getawt)(JNIEnv *, JAWT *) =
            g_jawt_lib ? (jboolean (JNICALL *)(JNIEnv *, JAWT *))dlsym(g_jawt_lib, "JAWT_GetAWT") : NULL;
        JAWT awt;
        memset(&awt, 0, sizeof awt);
        awt.version = JAWT_VERSION_1_4;
        if (getawt && getawt(env, &awt)) {
            g_awt = awt;
            g_awt_ok = 1;
        }
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionClear(env);
    }
    if (g_awt_ok)
        res = &g_awt;
    pthread_mutex_unlock(&g_awt_lock);
    return res;
}

static JAWT *need_awt(JNIEnv *env)
{
    JAWT *awt = get_awt(env);
    if (!awt)
        throw_ex(env, EX_FUNC, "JAWT is not available");
    return awt;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_util_JAWT_doGetDrawingSurface(JNIEnv *env, jclass cls, jobject c)
{
    JAWT *awt = need_awt(env);
    return awt ? (jlong)(intptr_t)awt->GetDrawingSurface(env, c) : 0;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_util_JAWT_doFreeDrawingSurface(JNIEnv *env, jclass cls, jlong ds)
{
    JAWT *awt = need_awt(env);
    if (awt && ds)
        awt->FreeDrawingSurface((JAWT_DrawingSurface *)(intptr_t)ds);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_util_JAWT_doLockAWT(JNIEnv *env, jclass cls)
{
    JAWT *awt = need_awt(env);
    if (awt)
        awt->Lock(env);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_util_JAWT_doUnlockAWT(JNIEnv *env, jclass cls)
{
    JAWT *awt = need_awt(env);
    if (awt)
        awt->Unlock(env);
}

JNIEXPORT jobject JNICALL Java_com_jniwrapper_util_JAWT_doGetComponentFromHandle(JNIEnv *env, jclass cls, jlong drawable)
{
    JAWT *awt = get_awt(env);
    jobject c = awt ? awt->GetComponent(env, (void *)(intptr_t)drawable) : NULL;
    if ((*env)->ExceptionCheck(env)) {  /* the JDK's look-up throws for an unknown handle */
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return c;
}
