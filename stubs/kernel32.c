/* Stand-in for kernel32.dll: a small working replacement of the Windows kernel32 functions this
   project calls, on this platform's layouts (see com.h): GetCurrentThreadId; events
   (CreateEventA, named within this process, SetEvent, ResetEvent, WaitForSingleObject,
   CloseHandle); global memory (GlobalAlloc, GlobalLock, GlobalUnlock, GlobalSize, GlobalReAlloc,
   GlobalFree), every block behaving as a moveable one; GetModuleHandleA/W over dlopen; MulDiv;
   MultiByteToWideChar (the ANSI code page is UTF-8 here) and lstrlenA/W. Handles are records of
   this library, checked against a set of live ones. */
#define _GNU_SOURCE
#include "com.h"
#include <dlfcn.h>
#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

/* ---- threads ---- */

/* The Linux thread id (gettid); the user32 stand-in keys its message queues by the same value. */
DWORD GetCurrentThreadId(void)
{
    return (DWORD)syscall(SYS_gettid);
}

/* ---- handles: small records that begin with a tag, kept in a set of live ones, so that a handle
   that is not one of ours, of the wrong kind, or already closed is rejected ---- */

#define TAG_EVENT  0x4A574556u      /* "JWEV" */
#define TAG_GLOBAL 0x4A57474Du      /* "JWGM" */
#define TOMB       ((void *)1)      /* a removed entry of the set */

static pthread_mutex_t handle_lock = PTHREAD_MUTEX_INITIALIZER;   /* guards the set and records */
static void **live;                 /* open addressing; NULL free, TOMB removed */
static size_t live_cap, live_used;  /* live_used counts live entries and tombstones */

static size_t live_hash(const void *p)
{
    return (size_t)(((uint64_t)(uintptr_t)p >> 4) * 0x9E3779B97F4A7C15ull >> 20);
}

/* The index of p in the set, or -1; handle_lock held. */
static ptrdiff_t live_find(const void *p)
{
    size_t i, n;
    if (!live_cap || p == NULL || p == TOMB)
        return -1;
    for (i = live_hash(p) & (live_cap - 1), n = 0; n < live_cap && live[i]; i = (i + 1) & (live_cap - 1), n++)
        if (live[i] == p)
            return (ptrdiff_t)i;
    return -1;
}

/* Adds p to the set, rebuilding it (twice as large if more than half is live) when 3/4 used. */
static int live_add(void *p)
{
    size_t i, cap, count = 0;
    void **old = live, **t;
    if ((live_used + 1) * 4 > live_cap * 3) {
        for (i = 0; i < live_cap; i++)
            count += old[i] && old[i] != TOMB;
        cap = live_cap ? live_cap : 16;
        while ((count + 1) * 2 > cap)
            cap *= 2;
        if (!(t = calloc(cap, sizeof *t)))
            return 0;
        live = t;
        for (i = 0; i < live_cap; i++)
            if (old[i] && old[i] != TOMB) {
                size_t j = live_hash(old[i]) & (cap - 1);
                while (t[j])
                    j = (j + 1) & (cap - 1);
                t[j] = old[i];
            }
        free(old);
        live_cap = cap;
        live_used = count;
    }
    for (i = live_hash(p) & (live_cap - 1); live[i] && live[i] != TOMB; i = (i + 1) & (live_cap - 1))
        ;
    live_used += !live[i];
    live[i] = p;
    return 1;
}

static void live_remove(const void *p)
{
    ptrdiff_t i = live_find(p);
    if (i >= 0)
        live[i] = TOMB;
}

/* The record behind h if it is live and of this kind, else NULL; handle_lock held. */
static void *record(void *h, uint32_t tag)
{
    return live_find(h) >= 0 && *(uint32_t *)h == tag ? h : NULL;
}

/* ---- events: waits on a condition variable (CLOCK_MONOTONIC), all under handle_lock ---- */

#define INFINITE      0xFFFFFFFFu
#define WAIT_OBJECT_0 0x00000000u
#define WAIT_TIMEOUT  0x00000102u
#define WAIT_FAILED   0xFFFFFFFFu

struct event {
    uint32_t tag;
    unsigned refs;                  /* open handles: CreateEventA of its name again adds one */
    unsigned waiters;               /* threads in WaitForSingleObject; the record outlives them */
    int manual, signaled;
    unsigned long sets;             /* manual reset: SetEvents so far, so a waiter that a Set
                                       released still returns if ResetEvent came first */
    unsigned handoff;               /* auto reset: waiters released by SetEvent, not yet gone */
    pthread_cond_t cond;
    char *name;                     /* NULL if anonymous */
    struct event *next;             /* the named events */
};

static struct event *named_events;

static void event_unname(struct event *e)
{
    struct event **pp;
    for (pp = &named_events; *pp; pp = &(*pp)->next)
        if (*pp == e) {
            *pp = e->next;
            break;
        }
}

static void event_free(struct event *e)
{
    e->tag = 0;
    pthread_cond_destroy(&e->cond);
    free(e->name);
    free(e);
}

void *CreateEventA(void *secAttrs, BOOL manualReset, BOOL initialState, const char *name)
{
    pthread_condattr_t attr;
    struct event *e;
    (void)secAttrs;
    if (name && !*name)
        name = NULL;
    pthread_mutex_lock(&handle_lock);
    for (e = name ? named_events : NULL; e; e = e->next)
        if (!strcmp(e->name, name)) {   /* the same event again: flags and state unchanged */
            e->refs++;
            pthread_mutex_unlock(&handle_lock);
            return e;
        }
    if (!(e = calloc(1, sizeof *e)) || (name && !(e->name = strdup(name))))
        goto fail;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    if (pthread_cond_init(&e->cond, &attr)) {
        pthread_condattr_destroy(&attr);
        goto fail;
    }
    pthread_condattr_destroy(&attr);
    if (!live_add(e)) {
        pthread_cond_destroy(&e->cond);
        goto fail;
    }
    e->tag = TAG_EVENT;
    e->refs = 1;
    e->manual = manualReset != 0;
    e->signaled = initialState != 0;
    if (e->name) {
        e->next = named_events;
        named_events = e;
    }
    pthread_mutex_unlock(&handle_lock);
    return e;
fail:
    pthread_mutex_unlock(&handle_lock);
    if (e)
        free(e->name);
    free(e);
    return NULL;
}

/* Manual reset: signaled, every waiter released. Auto reset: one waiter released (the event
   stays unsignaled), or signaled if none waits. */
BOOL SetEvent(void *h)
{
    struct event *e;
    pthread_mutex_lock(&handle_lock);
    if ((e = record(h, TAG_EVENT))) {
        if (e->manual) {
            e->signaled = 1;
            e->sets++;
            pthread_cond_broadcast(&e->cond);
        } else if (e->waiters > e->handoff) {
            e->handoff++;
            pthread_cond_signal(&e->cond);
        } else
            e->signaled = 1;
    }
    pthread_mutex_unlock(&handle_lock);
    return e != NULL;
}

BOOL ResetEvent(void *h)
{
    struct event *e;
    pthread_mutex_lock(&handle_lock);
    if ((e = record(h, TAG_EVENT)))
        e->signaled = 0;
    pthread_mutex_unlock(&handle_lock);
    return e != NULL;
}

DWORD WaitForSingleObject(void *h, DWORD ms)
{
    struct timespec until;
    struct event *e;
    unsigned long sets;
    int timed_out = 0;
    DWORD r;
    pthread_mutex_lock(&handle_lock);
    if (!(e = record(h, TAG_EVENT))) {
        pthread_mutex_unlock(&handle_lock);
        return WAIT_FAILED;
    }
    if (e->signaled || ms == 0) {
        r = e->signaled ? WAIT_OBJECT_0 : WAIT_TIMEOUT;
        if (e->signaled && !e->manual)
            e->signaled = 0;
        pthread_mutex_unlock(&handle_lock);
        return r;
    }
    if (ms != INFINITE) {
        clock_gettime(CLOCK_MONOTONIC, &until);
        until.tv_sec += ms / 1000;
        until.tv_nsec += (long)(ms % 1000) * 1000000;
        if (until.tv_nsec >= 1000000000) {
            until.tv_sec++;
            until.tv_nsec -= 1000000000;
        }
    }
    e->waiters++;
    sets = e->sets;
    for (;;) {
        if (e->manual ? e->signaled || e->sets != sets : e->handoff > 0) {
            if (!e->manual)
                e->handoff--;
            r = WAIT_OBJECT_0;
            break;
        }
        if (timed_out) {
            r = WAIT_TIMEOUT;
            break;
        }
        if (ms == INFINITE)
            pthread_cond_wait(&e->cond, &handle_lock);
        else if (pthread_cond_timedwait(&e->cond, &handle_lock, &until) == ETIMEDOUT)
            timed_out = 1;
    }
    e->waiters--;
    if (!e->refs && !e->waiters)    /* closed while this thread waited */
        event_free(e);
    pthread_mutex_unlock(&handle_lock);
    return r;
}

/* Closes one handle of an event; the last one ends the event (and frees its name for a new one). */
BOOL CloseHandle(void *h)
{
    struct event *e;
    pthread_mutex_lock(&handle_lock);
    if ((e = record(h, TAG_EVENT)) && --e->refs == 0) {
        live_remove(e);
        if (e->name)
            event_unname(e);
        if (!e->waiters)
            event_free(e);
    }
    pthread_mutex_unlock(&handle_lock);
    return e != NULL;
}

/* ---- global memory: every block behaves as a moveable one, its handle a record apart from the
   data; the handle stays the same across GlobalReAlloc ---- */

#define GMEM_MOVEABLE 0x0002
#define GMEM_ZEROINIT 0x0040
#define GMEM_MODIFY   0x0080

struct gmem {
    uint32_t tag;
    unsigned locks;
    size_t size, cap;               /* GlobalSize, and the bytes allocated (at least 1) */
    char *data;
};

void *GlobalAlloc(UINT flags, size_t bytes)
{
    struct gmem *g = calloc(1, sizeof *g);
    size_t cap = bytes ? bytes : 1;
    if (!g || !(g->data = flags & GMEM_ZEROINIT ? calloc(1, cap) : malloc(cap))) {
        free(g);
        return NULL;
    }
    g->tag = TAG_GLOBAL;
    g->size = bytes;
    g->cap = cap;
    pthread_mutex_lock(&handle_lock);
    if (!live_add(g)) {
        pthread_mutex_unlock(&handle_lock);
        free(g->data);
        free(g);
        return NULL;
    }
    pthread_mutex_unlock(&handle_lock);
    return g;
}

void *GlobalLock(void *h)
{
    struct gmem *g;
    void *p = NULL;
    pthread_mutex_lock(&handle_lock);
    if ((g = record(h, TAG_GLOBAL))) {
        g->locks++;
        p = g->data;
    }
    pthread_mutex_unlock(&handle_lock);
    return p;
}

/* TRUE while the block stays locked; FALSE once unlocked, or if it was not locked. */
BOOL GlobalUnlock(void *h)
{
    struct gmem *g;
    BOOL still = 0;
    pthread_mutex_lock(&handle_lock);
    if ((g = record(h, TAG_GLOBAL)) && g->locks)
        still = --g->locks != 0;
    pthread_mutex_unlock(&handle_lock);
    return still;
}

size_t GlobalSize(void *h)
{
    struct gmem *g;
    size_t n = 0;
    pthread_mutex_lock(&handle_lock);
    if ((g = record(h, TAG_GLOBAL)))
        n = g->size;
    pthread_mutex_unlock(&handle_lock);
    return n;
}

/* New size, same handle. The data may move unless the block is locked and GMEM_MOVEABLE is not
   given; growth takes half as much again, so that a stream written bit by bit is not copied
   every time. GMEM_ZEROINIT zeroes what is added; GMEM_MODIFY changes nothing here. */
void *GlobalReAlloc(void *h, size_t bytes, UINT flags)
{
    struct gmem *g;
    size_t cap;
    char *p;
    pthread_mutex_lock(&handle_lock);
    if (!(g = record(h, TAG_GLOBAL)) || flags & GMEM_MODIFY)
        goto done;
    if (bytes > g->cap) {
        if (g->locks && !(flags & GMEM_MOVEABLE)) {
            g = NULL;
            goto done;
        }
        cap = g->cap + g->cap / 2 > bytes ? g->cap + g->cap / 2 : bytes;
        if (!(p = realloc(g->data, cap)) && !(p = realloc(g->data, cap = bytes))) {
            g = NULL;
            goto done;
        }
        g->data = p;
        g->cap = cap;
    }
    if (bytes > g->size && flags & GMEM_ZEROINIT)
        memset(g->data + g->size, 0, bytes - g->size);
    g->size = bytes;
done:
    pthread_mutex_unlock(&handle_lock);
    return g;
}

/* NULL once freed (locked or not); the handle itself if it is not a block. */
void *GlobalFree(void *h)
{
    struct gmem *g;
    pthread_mutex_lock(&handle_lock);
    if ((g = record(h, TAG_GLOBAL))) {
        live_remove(g);
        g->tag = 0;
    }
    pthread_mutex_unlock(&handle_lock);
    if (!g)
        return h;
    free(g->data);
    free(g);
    return NULL;
}

/* ---- modules: dlopen handles ---- */

/* NULL: the main program; a name: that library if it is already loaded (without keeping the
   reference RTLD_NOLOAD takes, as GetModuleHandle adds none), else NULL. */
void *GetModuleHandleA(const char *name)
{
    void *h;
    if (!name)
        return dlopen(NULL, RTLD_LAZY);
    if ((h = dlopen(name, RTLD_LAZY | RTLD_NOLOAD)))
        dlclose(h);
    return h;
}

void *GetModuleHandleW(const wchar_t *name)
{
    char *s;
    void *h;
    if (!name)
        return GetModuleHandleA(NULL);
    if (!(s = jw_wcs_to_utf8(name)))
        return NULL;
    h = GetModuleHandleA(s);
    free(s);
    return h;
}

/* ---- arithmetic and strings ---- */

/* number * numerator / denominator through 64 bits, rounded half away from zero; -1 if the
   denominator is 0 or the result does not fit an int. */
int MulDiv(int number, int numerator, int denominator)
{
    int64_t p = (int64_t)number * numerator;
    uint64_t ap = p < 0 ? (uint64_t)0 - (uint64_t)p : (uint64_t)p;
    uint64_t ad = denominator < 0 ? (uint64_t)0 - (uint64_t)(int64_t)denominator : (uint64_t)denominator;
    uint64_t q;
    int negative = (p < 0) != (denominator < 0);
    if (!denominator)
        return -1;
    q = (ap + ad / 2) / ad;
    if (q > (negative ? 0x80000000u : 0x7FFFFFFFu))
        return -1;
    return negative ? (int)(0 - (int64_t)q) : (int)q;
}

#define CP_ACP               0
#define CP_OEMCP             1
#define CP_THREAD_ACP        3
#define CP_UTF8              65001
#define MB_ERR_INVALID_CHARS 0x8

/* The ANSI and OEM code pages are UTF-8 here (ASCII as it is). wchar_t holds a whole code point,
   so each character is one wide char; an invalid byte becomes U+FFFD, or fails the call with
   MB_ERR_INVALID_CHARS. cb -1: the source is NUL-terminated, the terminator counted. cch 0:
   the length needed. 0 on failure (bad arguments, code page, or a buffer too small). */
int MultiByteToWideChar(UINT codePage, DWORD flags, const char *src, int cb, wchar_t *dst, int cch)
{
    const unsigned char *s = (const unsigned char *)src;
    size_t n, i = 0, k;
    int out = 0;
    uint32_t c;
    if (!src || cb == 0 || cb < -1 || cch < 0 || (cch > 0 && !dst))
        return 0;
    if (codePage != CP_ACP && codePage != CP_OEMCP && codePage != CP_THREAD_ACP && codePage != CP_UTF8)
        return 0;
    n = cb == -1 ? strlen(src) + 1 : (size_t)cb;
    while (i < n) {
        if (!(k = jw_utf8_next(s + i, n - i, &c))) {
            if (flags & MB_ERR_INVALID_CHARS)
                return 0;
            c = 0xFFFD;
            k = 1;
        }
        i += k;
        if (cch) {
            if (out == cch)
                return 0;
            dst[out] = (wchar_t)c;
        }
        out++;
    }
    return out;
}

int lstrlenW(const wchar_t *s)
{
    return s ? (int)wcslen(s) : 0;
}

int lstrlenA(const char *s)
{
    return s ? (int)strlen(s) : 0;
}
