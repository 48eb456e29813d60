/* Stand-in for user32.dll: a small working replacement of the Windows user32 functions this
   project calls, on this platform's layouts (see com.h): a per-thread message queue
   (PeekMessageW, GetMessageW, PostThreadMessageW, PostMessageW, TranslateMessage,
   DispatchMessageW); windows (SetParent, GetParent, GetWindow, GetWindowThreadProcessId, the
   focus: GetFocus, AttachThreadInput); device contexts (GetDC, GetWindowDC, ReleaseDC). Queues
   are keyed by the Linux thread id, the value the kernel32 stand-in's GetCurrentThreadId gives.
   There is no window system and no keyboard: a window is a handle from elsewhere (on X11 an AWT
   canvas's X window id, or one the ole32 stand-in makes), kept in a table with its parent and
   thread once SetParent has seen it; window messages wait in the queue of the window's thread
   and go to no window procedure; a device context is a small number naming a JW_DC record
   (com.h) in a table here, that the gdi32 stand-in works on. */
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

/* Into thread tid's queue, made first if make is set (tid is then the calling thread); FALSE if
   there is no queue or it is full. */
static BOOL post(DWORD tid, int make, HWND hwnd, UINT message, uintptr_t wParam, intptr_t lParam)
{
    struct qmsg *m = calloc(1, sizeof *m);
    struct queue *q;
    if (!m)
        return 0;
    m->msg.hwnd = hwnd;
    m->msg.message = message;
    m->msg.wParam = wParam;
    m->msg.lParam = lParam;
    m->msg.time = tick_ms();
    pthread_mutex_lock(&queue_lock);
    q = make ? own_queue() : find_queue(tid);
    if (!q || q->count >= QUEUE_LIMIT) {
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

/* FALSE if thread threadId has no queue (it never peeked or got a message) or its queue is full. */
BOOL PostThreadMessageW(DWORD threadId, UINT message, uintptr_t wParam, intptr_t lParam)
{
    return post(threadId, 0, NULL, message, wParam, lParam);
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

/* ---- windows: no window system, only a table of the windows SetParent has seen (its parent
   link, the thread that first set it, z-order newest first), the keyboard focus of each thread
   and thread input attachments. A window not in the table is a top-level window of the calling
   thread. ---- */

#define WM_SETFOCUS 0x0007
#define GW_CHILD    5
#define HWND_MESSAGE ((HWND)(intptr_t)-3)

struct wnd {
    struct wnd *next;
    HWND hwnd, parent;
    DWORD tid;
};

struct input {                      /* a thread's input state */
    struct input *next;
    DWORD tid;
    HWND focus;
    unsigned long when;             /* the focus was set as the when-th */
};

struct attach {
    struct attach *next;
    DWORD from, to;
    unsigned count;
};

static pthread_mutex_t wnd_lock = PTHREAD_MUTEX_INITIALIZER;   /* guards the three lists */
static struct wnd *wnds;
static struct input *inputs;
static struct attach *attachments;
static unsigned long focus_changes;

/* wnd_lock held */
static struct wnd **find_wnd(HWND hwnd)
{
    struct wnd **pp;
    for (pp = &wnds; *pp; pp = &(*pp)->next)
        if ((*pp)->hwnd == hwnd)
            break;
    return pp;
}

/* The thread of a window; wnd_lock held. */
static DWORD wnd_thread(HWND hwnd)
{
    struct wnd *w = *find_wnd(hwnd);
    return w ? w->tid : current_tid();
}

/* The input state of thread tid, made if create; wnd_lock held. */
static struct input *input_of(DWORD tid, int create)
{
    struct input *in;
    for (in = inputs; in; in = in->next)
        if (in->tid == tid)
            return in;
    if (!create || !(in = calloc(1, sizeof *in)))
        return NULL;
    in->tid = tid;
    in->next = inputs;
    inputs = in;
    return in;
}

/* Makes parent the parent of child (NULL: top-level) and puts child on top of its siblings;
   the old parent, NULL if it had none or on failure (no child, or a parent that is the child or
   one of its descendants). */
HWND SetParent(HWND child, HWND parent)
{
    struct wnd **pp, *w, *p;
    HWND old = NULL, up;
    if (!child)
        return NULL;
    pthread_mutex_lock(&wnd_lock);
    for (up = parent; up; up = (p = *find_wnd(up)) ? p->parent : NULL)
        if (up == child) {
            pthread_mutex_unlock(&wnd_lock);
            return NULL;
        }
    pp = find_wnd(child);
    if ((w = *pp)) {
        *pp = w->next;
        old = w->parent;
    } else if ((w = calloc(1, sizeof *w))) {
        w->hwnd = child;
        w->tid = current_tid();
    } else {
        pthread_mutex_unlock(&wnd_lock);
        return NULL;
    }
    w->parent = parent;
    w->next = wnds;
    wnds = w;
    pthread_mutex_unlock(&wnd_lock);
    return old;
}

/* NULL for a top-level window and for one under HWND_MESSAGE. */
HWND GetParent(HWND hwnd)
{
    struct wnd *w;
    HWND parent = NULL;
    pthread_mutex_lock(&wnd_lock);
    if (hwnd && (w = *find_wnd(hwnd)) && w->parent != HWND_MESSAGE)
        parent = w->parent;
    pthread_mutex_unlock(&wnd_lock);
    return parent;
}

/* GW_CHILD: the topmost child; the other relationships find nothing here. */
HWND GetWindow(HWND hwnd, UINT cmd)
{
    struct wnd *w;
    HWND found = NULL;
    if (!hwnd || cmd != GW_CHILD)
        return NULL;
    pthread_mutex_lock(&wnd_lock);
    for (w = wnds; w; w = w->next)
        if (w->parent == hwnd) {
            found = w->hwnd;
            break;
        }
    pthread_mutex_unlock(&wnd_lock);
    return found;
}

/* The window's thread; the process id in *pid. 0 for no window. */
DWORD GetWindowThreadProcessId(HWND hwnd, DWORD *pid)
{
    DWORD tid;
    if (!hwnd)
        return 0;
    pthread_mutex_lock(&wnd_lock);
    tid = wnd_thread(hwnd);
    pthread_mutex_unlock(&wnd_lock);
    if (pid)
        *pid = (DWORD)getpid();
    return tid;
}

/* Shares the input state (the focus) of two threads, or ends a sharing: attaching a thread to
   itself or to thread 0 fails, and so does detaching threads not attached. BOOL arguments may
   come as a 2-byte VARIANT_BOOL: only the low 16 bits count. */
BOOL AttachThreadInput(DWORD from, DWORD to, BOOL attach)
{
    struct attach **pp, *a;
    BOOL ok = 0;
    if (!from || !to || from == to)
        return 0;
    pthread_mutex_lock(&wnd_lock);
    for (pp = &attachments; (a = *pp); pp = &a->next)
        if (a->from == from && a->to == to)
            break;
    if (attach & 0xFFFF) {
        if (!a && (a = calloc(1, sizeof *a))) {
            a->from = from;
            a->to = to;
            a->next = attachments;
            attachments = a;
        }
        if (a) {
            a->count++;
            ok = 1;
        }
    } else if (a) {
        if (--a->count == 0) {
            *pp = a->next;
            free(a);
        }
        ok = 1;
    }
    pthread_mutex_unlock(&wnd_lock);
    return ok;
}

/* The focus window of the calling thread's input state; threads attached to it share one
   input state: the focus set last among them. */
HWND GetFocus(void)
{
    DWORD tid = current_tid();
    struct input *in, *best;
    struct attach *a;
    HWND focus;
    pthread_mutex_lock(&wnd_lock);
    best = input_of(tid, 0);
    for (a = attachments; a; a = a->next)
        if ((a->from == tid || a->to == tid) && (in = input_of(a->from == tid ? a->to : a->from, 0))
            && (!best || in->when > best->when))
            best = in;
    focus = best ? best->focus : NULL;
    pthread_mutex_unlock(&wnd_lock);
    return focus;
}

/* Into the queue of the window's thread, as PostThreadMessageW does, the message carrying the
   window; the calling thread's queue is made if need be, another thread's must exist. No window:
   a thread message to the calling thread. WM_SETFOCUS also gives the window the focus of its
   thread's input state. */
BOOL PostMessageW(HWND hwnd, UINT message, uintptr_t wParam, intptr_t lParam)
{
    struct input *in;
    DWORD tid, self = current_tid();
    pthread_mutex_lock(&wnd_lock);
    tid = hwnd ? wnd_thread(hwnd) : self;
    pthread_mutex_unlock(&wnd_lock);
    if (!post(tid, tid == self, hwnd, message, wParam, lParam))
        return 0;
    if (message == WM_SETFOCUS && hwnd) {
        pthread_mutex_lock(&wnd_lock);
        if ((in = input_of(tid, 1))) {
            in->focus = hwnd;
            in->when = ++focus_changes;
        }
        pthread_mutex_unlock(&wnd_lock);
    }
    return 1;
}

/* ---- device contexts: JW_DC records (com.h) in a table, reused, never freed; a handle is the
   record's place in it, from 1, so that it fits in 32 bits as Windows' do ---- */

static pthread_mutex_t dc_lock = PTHREAD_MUTEX_INITIALIZER;
static JW_DC **dcs;                 /* the table: handle n names dcs[n - 1] */
static size_t n_dcs;

static JW_DC *dc_at(HDC hdc)
{
    uintptr_t n = (uintptr_t)hdc;
    return n && n <= n_dcs && dcs[n - 1]->tag == JW_DC_TAG ? dcs[n - 1] : NULL;
}

/* The live record a handle names, else NULL: for the gdi32 and ole32 stand-ins. */
JW_DC *jw_dc_of(HDC hdc)
{
    JW_DC *dc;
    pthread_mutex_lock(&dc_lock);
    dc = dc_at(hdc);
    pthread_mutex_unlock(&dc_lock);
    return dc;
}

static HDC dc_get(HWND hwnd)
{
    JW_DC **grown;
    size_t i;
    pthread_mutex_lock(&dc_lock);
    for (i = 0; i < n_dcs && dcs[i]->tag; i++)
        ;
    if (i == n_dcs && (grown = realloc(dcs, (i + 1) * sizeof *dcs))) {
        dcs = grown;
        if ((dcs[i] = malloc(sizeof *dcs[i])))
            n_dcs++;
    }
    if (i < n_dcs) {
        *dcs[i] = (JW_DC){0};
        dcs[i]->tag = JW_DC_TAG;
        dcs[i]->hwnd = hwnd;
    }
    pthread_mutex_unlock(&dc_lock);
    return i < n_dcs ? (HDC)(uintptr_t)(i + 1) : NULL;
}

/* The client area's DC of a window; NULL: the screen's. */
HDC GetDC(HWND hwnd)
{
    return dc_get(hwnd);
}

/* The whole window's DC; there is no frame here, so it is a DC as GetDC's. */
HDC GetWindowDC(HWND hwnd)
{
    return dc_get(hwnd);
}

/* 1 if hdc was a DC handed out (for any window: the one given is not checked), else 0. */
int ReleaseDC(HWND hwnd, HDC hdc)
{
    JW_DC *dc;
    (void)hwnd;
    pthread_mutex_lock(&dc_lock);
    if ((dc = dc_at(hdc)))
        dc->tag = 0;
    pthread_mutex_unlock(&dc_lock);
    return dc != NULL;
}
