/* Stand-in for user32.dll: a small working replacement of the Windows user32 message functions
   this project calls (a per-thread message queue: PeekMessageW, GetMessageW, PostThreadMessageW,
   TranslateMessage, DispatchMessageW), on this platform's layouts (see com.h). Queues are keyed
   by the Linux thread id, the value the kernel32 stand-in's GetCurrentThreadId gives. There are
   no windows and no keyboard: every message is a thread message (hwnd NULL). */
#define _GNU_SOURCE
#include "com.h"
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

#define WM_QUIT     0x0012
#define PM_REMOVE   0x0001
#define QUEUE_LIMIT 10000           /* posted messages a queue holds at most, as on Windows */

typedef struct MSG {                /* 48 bytes, as com.jniwrapper.win32.Msg */
    void *hwnd;
    UINT message;
    uintptr_t wParam;
    intptr_t lParam;
    DWORD time;                     /* ms since boot, when posted */
    int32_t x, y;                   /* the cursor position: left 0 */
} MSG;
_Static_assert(sizeof(MSG) == 48, "MSG is 48 bytes");

struct qmsg {
    struct qmsg *next;
    MSG msg;
};

struct queue {
    struct queue *next;
    DWORD tid;
    pthread_cond_t cond;            /* signalled on each post; only the owner thread waits */
    struct qmsg *head, **tail;
    unsigned count;
};

static pthread_mutex_t queue_lock = PTHREAD_MUTEX_INITIALIZER;
static struct queue *queues;
static pthread_once_t key_once = PTHREAD_ONCE_INIT;
static pthread_key_t queue_key;     /* the thread's queue, destroyed when the thread ends */
static int key_ok;

static DWORD current_tid(void)
{
    return (DWORD)syscall(SYS_gettid);
}

static DWORD tick_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (DWORD)((uint64_t)ts.tv_sec * 1000 + (uint64_t)ts.tv_nsec / 1000000);
}

/* At thread exit: unlink the thread's queue and drop what is still in it. */
static void queue_gone(void *p)
{
    struct queue *q = p, **pp;
    struct qmsg *m;
    pthread_mutex_lock(&queue_lock);
    for (pp = &queues; *pp; pp = &(*pp)->next)
        if (*pp == q) {
            *pp = q->next;
            break;
        }
    pthread_mutex_unlock(&queue_lock);
    while ((m = q->head)) {
        q->head = m->next;
        free(m);
    }
    pthread_cond_destroy(&q->cond);
    free(q);
}

/* The exit destructor is code of this library: keep the library loaded for good. */
static void make_key(void)
{
    Dl_info info;
    key_ok = pthread_key_create(&queue_key, queue_gone) == 0;
    if (key_ok && dladdr((void *)make_key, &info) && info.dli_fname)
        dlopen(info.dli_fname, RTLD_NOW | RTLD_NOLOAD | RTLD_NODELETE);
}

/* The queue of thread tid, or NULL; queue_lock held. */
static struct queue *find_queue(DWORD tid)
{
    struct queue *q;
    for (q = queues; q; q = q->next)
        if (q->tid == tid)
            break;
    return q;
}

/* The calling thread's queue, created on first use; NULL if out of memory. queue_lock held. */
static struct queue *own_queue(void)
{
    DWORD tid = current_tid();
    struct queue *q = find_queue(tid);
    if (q)
        return q;
    pthread_once(&key_once, make_key);
    if (!key_ok || !(q = calloc(1, sizeof *q)))
        return NULL;
    if (pthread_cond_init(&q->cond, NULL) || pthread_setspecific(queue_key, q)) {
        free(q);
        return NULL;
    }
    q->tid = tid;
    q->tail = &q->head;
    q->next = queues;
    queues = q;
    return q;
}

/* Windows filtering: hwnd NULL takes any message, (HWND)-1 only thread messages, another hwnd
   only that window's; min = max = 0 takes every message, else min..max; WM_QUIT always passes
   the range filter. */
static int matches(const MSG *m, void *hwnd, UINT min, UINT max)
{
    if (hwnd == (void *)(intptr_t)-1 ? m->hwnd != NULL : hwnd && m->hwnd != hwnd)
        return 0;
    return (!min && !max) || m->message == WM_QUIT || (m->message >= min && m->message <= max);
}

/* Copies the first matching message to *out, unlinking it if remove; queue_lock held. */
static int take(struct queue *q, MSG *out, void *hwnd, UINT min, UINT max, int remove)
{
    struct qmsg **pp, *m;
    for (pp = &q->head; (m = *pp); pp = &m->next)
        if (matches(&m->msg, hwnd, min, max))
            break;
    if (!m)
        return 0;
    *out = m->msg;
    if (remove) {
        if (!(*pp = m->next))
            q->tail = pp;
        q->count--;
        free(m);
    }
    return 1;
}

BOOL PeekMessageW(MSG *msg, void *hwnd, UINT min, UINT max, UINT removeFlags)
{
    struct queue *q;
    int found = 0;
    pthread_mutex_lock(&queue_lock);
    if ((q = own_queue()) && msg)
        found = take(q, msg, hwnd, min, max, removeFlags & PM_REMOVE);
    pthread_mutex_unlock(&queue_lock);
    return found;
}

/* Blocks until a matching message is there; 0 for WM_QUIT, -1 on error, else 1. */
BOOL GetMessageW(MSG *msg, void *hwnd, UINT min, UINT max)
{
    struct queue *q;
    if (!msg)
        return -1;
    pthread_mutex_lock(&queue_lock);
    if (!(q = own_queue())) {
        pthread_mutex_unlock(&queue_lock);
        return -1;
    }
    while (!take(q, msg, hwnd, min, max, 1))
        pthread_cond_wait(&q->cond, &queue_lock);
    pthread_mutex_unlock(&queue_lock);
    return msg->message != WM_QUIT;
}

/* FALSE if thread threadId has no queue (it never peeked or got a message) or its queue is full. */
BOOL PostThreadMessageW(DWORD threadId, UINT message, uintptr_t wParam, intptr_t lParam)
{
    struct qmsg *m = calloc(1, sizeof *m);
    struct queue *q;
    if (!m)
        return 0;
    m->msg.message = message;
    m->msg.wParam = wParam;
    m->msg.lParam = lParam;
    m->msg.time = tick_ms();
    pthread_mutex_lock(&queue_lock);
    if (!(q = find_queue(threadId)) || q->count >= QUEUE_LIMIT) {
        pthread_mutex_unlock(&queue_lock);
        free(m);
        return 0;
    }
    *q->tail = m;
    q->tail = &m->next;
    q->count++;
    pthread_cond_signal(&q->cond);
    pthread_mutex_unlock(&queue_lock);
    return 1;
}

/* No keyboard: nothing is ever translated. */
BOOL TranslateMessage(const MSG *msg)
{
    (void)msg;
    return 0;
}

/* No windows: a thread message has no window procedure to go to. */
intptr_t DispatchMessageW(const MSG *msg)
{
    (void)msg;
    return 0;
}
