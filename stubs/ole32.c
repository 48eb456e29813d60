/* Stand-in for ole32.dll: a small working replacement of the Windows ole32 functions this
   project calls (COM and OLE initialisation, class object registration and object creation, display
   name binding for "clsid:"/"new:", GUIDs, task memory, GetClassFile), on this platform's
   layouts (see com.h). Every object is made in this process.
   For the OLE container: OleLoad, OleSave, OleCreateFromFile, OleRun, OleLockRunning,
   OleSetContainedObject, OleDraw, CoDisconnectObject, CLSIDFromProgID, and one built-in class
   standing in for an OLE document application (CLSID_JW_DOCUMENT, com.h), which CoGetClassObject
   finds when no registration matches: an embeddable document object with in-place and
   document-object activation through its container's site, its content kept in its storage or
   a file, its window a handle made here and parented through the user32 stand-in
   (libuser32.so, loaded from the folder that holds this library), its drawing logged into
   user32's DC records (see "the OLE container's part" at the end).
   Structured storage (StgCreateDocfile, StgOpenStorage, their Ex and ILockBytes forms, IStorage,
   IStream and ILockBytes objects, streams and ILockBytes on HGLOBAL, Read/WriteClassStg/Stm)
   stands in for Windows' compound-file engine: a root storage is kept in memory and written in
   full, in a plain format of this stand-in (see "the file format" below; it begins with
   JW_DOCFILE_MAGIC and the class id), to its file or ILockBytes on Commit and on its final
   Release (a root opened with STGM_TRANSACTED drops uncommitted changes there, as on Windows,
   and Revert reloads it). HGLOBAL memory is the kernel32 stand-in's, libkernel32.so, loaded
   from the folder that holds this library. A released storage, stream or ILockBytes frees what
   it holds but keeps its own few bytes, so that the extra Release the Java wrappers give after
   an explicit release() is harmless (see release_ref). */
#define _GNU_SOURCE
#include "com.h"
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/random.h>
#include <sys/stat.h>
#include <unistd.h>

#define VT(p) (((IUnknown *)(p))->lpVtbl)

/* ---- apartments: only a per-thread count and model ---- */

static __thread unsigned init_count;
static __thread DWORD init_model;

HRESULT CoInitializeEx(void *reserved, DWORD coInit)
{
    DWORD model = coInit & COINIT_APARTMENTTHREADED;
    (void)reserved;
    if (init_count == 0) {
        init_model = model;
        init_count = 1;
        return S_OK;
    }
    if (model != init_model)
        return RPC_E_CHANGED_MODE;
    init_count++;
    return S_FALSE;
}

HRESULT CoInitialize(void *reserved)
{
    return CoInitializeEx(reserved, COINIT_APARTMENTTHREADED);
}

void CoUninitialize(void)
{
    if (init_count > 0 && --init_count == 0)
        init_model = 0;
}

/* OLE initialisation: COM in a single-threaded apartment plus a per-thread OLE count of its
   own. The result is CoInitializeEx's: S_OK the first time, S_FALSE when already initialised,
   RPC_E_CHANGED_MODE (OLE count untouched) if the thread is multithreaded. */
static __thread unsigned ole_count;

HRESULT OleInitialize(void *reserved)
{
    HRESULT hr = CoInitializeEx(reserved, COINIT_APARTMENTTHREADED);
    if (SUCCEEDED(hr))
        ole_count++;
    return hr;
}

/* Undoes one OleInitialize (and its CoInitializeEx); nothing without a matching one. */
void OleUninitialize(void)
{
    if (ole_count > 0) {
        ole_count--;
        CoUninitialize();
    }
}

/* ---- class object table; newest registration first ---- */

struct reg {
    struct reg *next;
    DWORD cookie;
    CLSID clsid;
    IUnknown *unk;
    int refs;                /* the table's reference + callers using it outside the lock */
};

static pthread_mutex_t reg_lock = PTHREAD_MUTEX_INITIALIZER;
static struct reg *regs;
static DWORD next_cookie = 1;

/* Drops one reference to r; the last one releases the object (outside the lock). */
static void reg_put(struct reg *r)
{
    int last;
    pthread_mutex_lock(&reg_lock);
    last = --r->refs == 0;
    pthread_mutex_unlock(&reg_lock);
    if (last) {
        VT(r->unk)->Release(r->unk);
        free(r);
    }
}

HRESULT CoRegisterClassObject(const CLSID *clsid, void *pUnk, DWORD clsContext, DWORD flags,
                              DWORD *cookie)
{
    struct reg *r;
    (void)clsContext; (void)flags;
    if (!clsid || !pUnk || !cookie)
        return E_INVALIDARG;
    if (!(r = malloc(sizeof *r)))
        return E_OUTOFMEMORY;
    VT(pUnk)->AddRef(pUnk);
    r->clsid = *clsid;
    r->unk = pUnk;
    r->refs = 1;
    pthread_mutex_lock(&reg_lock);
    r->cookie = next_cookie++;
    if (next_cookie == 0)
        next_cookie = 1;
    r->next = regs;
    regs = r;
    pthread_mutex_unlock(&reg_lock);
    *cookie = r->cookie;
    return S_OK;
}

HRESULT CoRevokeClassObject(DWORD cookie)
{
    struct reg **pp, *r = NULL;
    pthread_mutex_lock(&reg_lock);
    for (pp = &regs; *pp; pp = &(*pp)->next)
        if ((*pp)->cookie == cookie) {
            r = *pp;
            *pp = r->next;
            break;
        }
    pthread_mutex_unlock(&reg_lock);
    if (!r)
        return CO_E_OBJNOTREG;
    reg_put(r);
    return S_OK;
}

static HRESULT builtin_class_object(const CLSID *clsid, const IID *riid, void **ppv);

HRESULT CoGetClassObject(const CLSID *clsid, DWORD clsContext, void *serverInfo,
                         const IID *riid, void **ppv)
{
    struct reg *r;
    HRESULT hr;
    (void)clsContext; (void)serverInfo;
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!clsid || !riid)
        return E_INVALIDARG;
    pthread_mutex_lock(&reg_lock);
    for (r = regs; r; r = r->next)
        if (!memcmp(&r->clsid, clsid, sizeof *clsid))
            break;
    if (r)
        r->refs++;
    pthread_mutex_unlock(&reg_lock);
    if (!r)
        return builtin_class_object(clsid, riid, ppv);
    hr = VT(r->unk)->QueryInterface(r->unk, riid, ppv);
    if (FAILED(hr))
        *ppv = NULL;
    reg_put(r);
    return hr;
}

HRESULT CoCreateInstance(const CLSID *clsid, void *pUnkOuter, DWORD clsContext, const IID *riid,
                         void **ppv)
{
    IClassFactory *cf;
    HRESULT hr;
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!riid)
        return E_INVALIDARG;
    hr = CoGetClassObject(clsid, clsContext, NULL, &IID_IClassFactory, (void **)&cf);
    if (FAILED(hr))
        return hr;
    hr = cf->lpVtbl->CreateInstance(cf, pUnkOuter, riid, ppv);
    if (FAILED(hr))
        *ppv = NULL;
    cf->lpVtbl->Release(cf);
    return hr;
}

HRESULT CoCreateInstanceEx(const CLSID *clsid, void *pUnkOuter, DWORD clsContext,
                           void *serverInfo, DWORD count, MULTI_QI *results)
{
    IUnknown *unk;
    DWORD i, ok = 0;
    HRESULT hr;
    (void)serverInfo;
    if (count == 0 || !results)
        return E_INVALIDARG;
    hr = CoCreateInstance(clsid, pUnkOuter, clsContext, &IID_IUnknown, (void **)&unk);
    if (FAILED(hr)) {
        for (i = 0; i < count; i++) {
            results[i].pItf = NULL;
            results[i].hr = hr;
        }
        return hr;
    }
    for (i = 0; i < count; i++) {
        results[i].pItf = NULL;
        if (!results[i].pIID)
            results[i].hr = E_INVALIDARG;
        else
            results[i].hr = unk->lpVtbl->QueryInterface(unk, results[i].pIID, &results[i].pItf);
        if (FAILED(results[i].hr))
            results[i].pItf = NULL;
        else
            ok++;
    }
    unk->lpVtbl->Release(unk);
    return ok == count ? S_OK : ok ? CO_S_NOTALLINTERFACES : E_NOINTERFACE;
}

/* ---- display names ---- */

static int hexval(wchar_t c)
{
    if (c >= L'0' && c <= L'9') return c - L'0';
    if (c >= L'a' && c <= L'f') return c - L'a' + 10;
    if (c >= L'A' && c <= L'F') return c - L'A' + 10;
    return -1;
}

/* n hex digits at s into *out; 0 on a non-hex char */
static int hexn(const wchar_t *s, int n, uint32_t *out)
{
    uint32_t v = 0;
    int i, d;
    for (i = 0; i < n; i++) {
        if ((d = hexval(s[i])) < 0)
            return 0;
        v = v << 4 | (uint32_t)d;
    }
    *out = v;
    return 1;
}

/* The whole string s is XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX, with or without braces. */
static int parse_guid(const wchar_t *s, GUID *g)
{
    size_t len = wcslen(s);
    uint32_t v;
    int i;
    if (len == 38 && s[0] == L'{' && s[37] == L'}')
        s++;
    else if (len != 36)
        return 0;
    if (s[8] != L'-' || s[13] != L'-' || s[18] != L'-' || s[23] != L'-')
        return 0;
    if (!hexn(s, 8, &v)) return 0;
    g->Data1 = v;
    if (!hexn(s + 9, 4, &v)) return 0;
    g->Data2 = (uint16_t)v;
    if (!hexn(s + 14, 4, &v)) return 0;
    g->Data3 = (uint16_t)v;
    for (i = 0; i < 8; i++) {
        if (!hexn(s + (i < 2 ? 19 + 2 * i : 24 + 2 * (i - 2)), 2, &v)) return 0;
        g->Data4[i] = (uint8_t)v;
    }
    return 1;
}

/* ASCII case-insensitive: does s start with the lowercase prefix p? */
static int has_prefix(const wchar_t *s, const char *p)
{
    for (; *p; s++, p++) {
        wchar_t c = *s >= L'A' && *s <= L'Z' ? *s + (L'a' - L'A') : *s;
        if (c != (wchar_t)*p)
            return 0;
    }
    return 1;
}

HRESULT CoGetObject(const wchar_t *name, void *bindOptions, const IID *riid, void **ppv)
{
    CLSID clsid;
    (void)bindOptions;
    if (!name || !ppv)
        return E_INVALIDARG;
    *ppv = NULL;
    if (!riid)
        return E_INVALIDARG;
    if (has_prefix(name, "clsid:") && parse_guid(name + 6, &clsid))
        return CoGetClassObject(&clsid, CLSCTX_ALL, NULL, riid, ppv);
    if (has_prefix(name, "new:") && parse_guid(name + 4, &clsid))
        return CoCreateInstance(&clsid, NULL, CLSCTX_ALL, riid, ppv);
    return MK_E_SYNTAX;
}

/* ---- GUIDs and task memory ---- */

static int random_bytes(void *buf, size_t n)
{
    unsigned char *p = buf;
    size_t got = 0;
    ssize_t k;
    int fd;
    while (got < n) {
        k = getrandom(p + got, n - got, 0);
        if (k < 0 && errno == EINTR)
            continue;
        if (k <= 0)
            break;
        got += (size_t)k;
    }
    if (got == n)
        return 1;
    if ((fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC)) < 0)
        return 0;
    while (got < n) {
        k = read(fd, p + got, n - got);
        if (k < 0 && errno == EINTR)
            continue;
        if (k <= 0)
            break;
        got += (size_t)k;
    }
    close(fd);
    return got == n;
}

HRESULT CoCreateGuid(GUID *guid)
{
    if (!guid)
        return E_INVALIDARG;
    if (!random_bytes(guid, sizeof *guid))
        return E_FAIL;
    guid->Data3 = (uint16_t)((guid->Data3 & 0x0FFF) | 0x4000);
    guid->Data4[0] = (uint8_t)((guid->Data4[0] & 0x3F) | 0x80);
    return S_OK;
}

void *CoTaskMemAlloc(size_t size)
{
    return malloc(size ? size : 1);
}

void *CoTaskMemRealloc(void *p, size_t size)
{
    if (p && !size) {           /* as IMalloc::Realloc: frees the block */
        free(p);
        return NULL;
    }
    return realloc(p, size ? size : 1);
}

void CoTaskMemFree(void *p)
{
    free(p);
}

/* ---- GetClassFile ---- */


HRESULT GetClassFile(const wchar_t *path, CLSID *clsid)
{
    unsigned char head[JW_DOCFILE_HEADER_LEN];
    size_t got = 0;
    ssize_t k;
    char *p;
    int fd, regular;
    struct stat st;
    if (!path || !clsid)
        return E_INVALIDARG;
    if (!(p = jw_wcs_to_utf8(path)))
        return E_INVALIDARG;
    fd = open(p, O_RDONLY | O_CLOEXEC);
    free(p);
    if (fd < 0)
        return STG_E_FILENOTFOUND;
    while (got < sizeof head) {
        k = read(fd, head + got, sizeof head - got);
        if (k < 0 && errno == EINTR)
            continue;
        if (k <= 0)
            break;
        got += (size_t)k;
    }
    regular = fstat(fd, &st) == 0 && S_ISREG(st.st_mode);
    close(fd);
    if (got < sizeof head || memcmp(head, JW_DOCFILE_MAGIC, JW_DOCFILE_MAGIC_LEN)) {
        /* the stand-in's file association: any other plain file opens with its document class */
        if (!regular)
            return MK_E_INVALIDEXTENSION;
        *clsid = CLSID_JW_DOCUMENT;
        return S_OK;
    }
    memcpy(clsid, head + JW_DOCFILE_MAGIC_LEN, sizeof *clsid);
    return S_OK;
}

/* ---- structured storage: the shared declarations ---- */

#define STG_E_INVALIDFUNCTION   ((HRESULT)0x80030001u)
#define STG_E_PATHNOTFOUND      ((HRESULT)0x80030003u)
#define STG_E_TOOMANYOPENFILES  ((HRESULT)0x80030004u)
#define STG_E_ACCESSDENIED      ((HRESULT)0x80030005u)
#define STG_E_INSUFFICIENTMEMORY ((HRESULT)0x80030008u)
#define STG_E_INVALIDPOINTER    ((HRESULT)0x80030009u)
#define STG_E_WRITEFAULT        ((HRESULT)0x8003001Du)
#define STG_E_READFAULT         ((HRESULT)0x8003001Eu)
#define STG_E_LOCKVIOLATION     ((HRESULT)0x80030021u)
#define STG_E_FILEALREADYEXISTS ((HRESULT)0x80030050u)
#define STG_E_INVALIDPARAMETER  ((HRESULT)0x80030057u)
#define STG_E_MEDIUMFULL        ((HRESULT)0x80030070u)
#define STG_E_INVALIDNAME       ((HRESULT)0x800300FCu)
#define STG_E_INVALIDFLAG       ((HRESULT)0x800300FFu)
#define STG_E_REVERTED          ((HRESULT)0x80030102u)
#define STG_E_DOCFILECORRUPT    ((HRESULT)0x80030109u)

#define STGM_ACCESS          0x00000003    /* STGM_READ 0, STGM_WRITE 1, STGM_READWRITE 2 */
#define STGM_READ            0x00000000
#define STGM_WRITE           0x00000001
#define STGM_CREATE          0x00001000
#define STGM_TRANSACTED      0x00010000
#define STGM_CONVERT         0x00020000
#define STGM_DELETEONRELEASE 0x04000000
#define STGFMT_STORAGE       0
#define STGFMT_ANY           4
#define STGFMT_DOCFILE       5
#define STATFLAG_NONAME      1
#define STGTY_STORAGE        1
#define STGTY_STREAM         2
#define STGTY_LOCKBYTES      3
#define STREAM_SEEK_SET      0
#define STREAM_SEEK_CUR      1
#define STREAM_SEEK_END      2
#define LOCKTYPE_WRITE       1             /* LOCK_WRITE (fcntl.h has a LOCK_WRITE of its own) */
#define LOCKTYPE_EXCLUSIVE   2             /* LOCK_EXCLUSIVE */
#define GMEM_MOVEABLE        0x0002
#define GMEM_ZEROINIT        0x0040
#define MAX_NAME             31            /* chars of an element name, as in compound files */
#define MAX_DEPTH            256           /* storages nested in a file read back */

static const GUID IID_ILockBytes =
    {0x0000000A, 0x0000, 0x0000, {0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}};
static const GUID IID_IStorage =
    {0x0000000B, 0x0000, 0x0000, {0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}};
static const GUID IID_IStream =
    {0x0000000C, 0x0000, 0x0000, {0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}};

typedef struct FILETIME { uint32_t low, high; } FILETIME;

typedef struct STATSTG {            /* 80 bytes, as com.jniwrapper.win32.stg.types.StatStg */
    wchar_t *pwcsName;              /* CoTaskMemAlloc'd; NULL with STATFLAG_NONAME */
    DWORD type;
    int64_t cbSize;
    FILETIME mtime, ctime, atime;
    DWORD grfMode, grfLocksSupported;
    CLSID clsid;
    DWORD grfStateBits, reserved;
} STATSTG;
_Static_assert(sizeof(STATSTG) == 80 && offsetof(STATSTG, cbSize) == 16
               && offsetof(STATSTG, grfMode) == 48 && offsetof(STATSTG, clsid) == 56,
               "STATSTG layout");

/* Counts (cb, *pcbRead, *pcbWritten) are ULONG as com.h has it: unsigned long. */
typedef struct IStreamVtbl {
    HRESULT (*QueryInterface)(void *self, const GUID *riid, void **ppv);
    ULONG (*AddRef)(void *self);
    ULONG (*Release)(void *self);
    HRESULT (*Read)(void *self, void *pv, ULONG cb, ULONG *pcbRead);
    HRESULT (*Write)(void *self, const void *pv, ULONG cb, ULONG *pcbWritten);
    HRESULT (*Seek)(void *self, int64_t move, DWORD origin, uint64_t *newPosition);
    HRESULT (*SetSize)(void *self, uint64_t size);
    HRESULT (*CopyTo)(void *self, void *dst, uint64_t cb, uint64_t *pcbRead, uint64_t *pcbWritten);
    HRESULT (*Commit)(void *self, DWORD flags);
    HRESULT (*Revert)(void *self);
    HRESULT (*LockRegion)(void *self, uint64_t offset, uint64_t cb, DWORD lockType);
    HRESULT (*UnlockRegion)(void *self, uint64_t offset, uint64_t cb, DWORD lockType);
    HRESULT (*Stat)(void *self, STATSTG *st, DWORD flag);
    HRESULT (*Clone)(void *self, void **ppstm);
} IStreamVtbl;

typedef struct ILockBytesVtbl {
    HRESULT (*QueryInterface)(void *self, const GUID *riid, void **ppv);
    ULONG (*AddRef)(void *self);
    ULONG (*Release)(void *self);
    HRESULT (*ReadAt)(void *self, uint64_t offset, void *pv, ULONG cb, ULONG *pcbRead);
    HRESULT (*WriteAt)(void *self, uint64_t offset, const void *pv, ULONG cb, ULONG *pcbWritten);
    HRESULT (*Flush)(void *self);
    HRESULT (*SetSize)(void *self, uint64_t size);
    HRESULT (*LockRegion)(void *self, uint64_t offset, uint64_t cb, DWORD lockType);
    HRESULT (*UnlockRegion)(void *self, uint64_t offset, uint64_t cb, DWORD lockType);
    HRESULT (*Stat)(void *self, STATSTG *st, DWORD flag);
} ILockBytesVtbl;

typedef struct IStorageVtbl {
    HRESULT (*QueryInterface)(void *self, const GUID *riid, void **ppv);
    ULONG (*AddRef)(void *self);
    ULONG (*Release)(void *self);
    HRESULT (*CreateStream)(void *self, const wchar_t *name, DWORD mode, DWORD r1, DWORD r2,
                            void **ppstm);
    HRESULT (*OpenStream)(void *self, const wchar_t *name, void *r1, DWORD mode, DWORD r2,
                          void **ppstm);
    HRESULT (*CreateStorage)(void *self, const wchar_t *name, DWORD mode, DWORD r1, DWORD r2,
                             void **ppstg);
    HRESULT (*OpenStorage)(void *self, const wchar_t *name, void *priority, DWORD mode,
                           void *snbExclude, DWORD reserved, void **ppstg);
    HRESULT (*CopyTo)(void *self, DWORD ciidExclude, const IID *rgiidExclude, void *snbExclude,
                      void *dst);
    HRESULT (*MoveElementTo)(void *self, const wchar_t *name, void *dst, const wchar_t *newName,
                             DWORD flags);
    HRESULT (*Commit)(void *self, DWORD flags);
    HRESULT (*Revert)(void *self);
    HRESULT (*EnumElements)(void *self, DWORD r1, void *r2, DWORD r3, void **ppenum);
    HRESULT (*DestroyElement)(void *self, const wchar_t *name);
    HRESULT (*RenameElement)(void *self, const wchar_t *oldName, const wchar_t *newName);
    HRESULT (*SetElementTimes)(void *self, const wchar_t *name, const FILETIME *ctime,
                               const FILETIME *atime, const FILETIME *mtime);
    HRESULT (*SetClass)(void *self, const CLSID *clsid);
    HRESULT (*SetStateBits)(void *self, DWORD stateBits, DWORD mask);
    HRESULT (*Stat)(void *self, STATSTG *st, DWORD flag);
} IStorageVtbl;

#define STM(p) (*(const IStreamVtbl **)(p))
#define LKB(p) (*(const ILockBytesVtbl **)(p))
#define STG(p) (*(const IStorageVtbl **)(p))

static int has_iid(const IID *riid, const IID *own)
{
    return riid && (!memcmp(riid, &IID_IUnknown, sizeof *riid) || !memcmp(riid, own, sizeof *riid));
}

/* One reference less, for Release. The object's own bytes are never freed (only what it holds)
   and a Release past zero changes nothing: the Java wrapper's release() leaves its automatic
   release armed, so a released object gets one more Release when the wrapper is collected. The
   first return of 0 is the final release; a Release past zero also returns 0, with *again set. */
static ULONG release_ref(ULONG *refs, int *again)
{
    ULONG n = __atomic_load_n(refs, __ATOMIC_ACQUIRE);
    *again = 0;
    do
        if (n == 0) {
            *again = 1;
            return 0;
        }
    while (!__atomic_compare_exchange_n(refs, &n, n - 1, 0, __ATOMIC_ACQ_REL, __ATOMIC_ACQUIRE));
    return n - 1;
}

/* A copy of s in task memory (what STATSTG names are), or NULL. */
static wchar_t *task_wcsdup(const wchar_t *s)
{
    size_t n = (wcslen(s) + 1) * sizeof(wchar_t);
    wchar_t *d = CoTaskMemAlloc(n);
    return d ? memcpy(d, s, n) : NULL;
}

/* ---- HGLOBAL memory: the kernel32 stand-in, libkernel32.so beside this library, so that Java
   can GlobalLock and GlobalSize the blocks it is given ---- */

static struct {
    void *(*Alloc)(UINT flags, size_t bytes);
    void *(*ReAlloc)(void *h, size_t bytes, UINT flags);
    void *(*Lock)(void *h);
    BOOL (*Unlock)(void *h);
    size_t (*Size)(void *h);
    void *(*Free)(void *h);
} k32;
static pthread_once_t k32_once = PTHREAD_ONCE_INIT;
static int k32_ok;

static void load_kernel32(void)
{
    void *h = jw_open_sibling((void *)load_kernel32, "libkernel32.so");
    if (!h)
        return;
    *(void **)&k32.Alloc = dlsym(h, "GlobalAlloc");
    *(void **)&k32.ReAlloc = dlsym(h, "GlobalReAlloc");
    *(void **)&k32.Lock = dlsym(h, "GlobalLock");
    *(void **)&k32.Unlock = dlsym(h, "GlobalUnlock");
    *(void **)&k32.Size = dlsym(h, "GlobalSize");
    *(void **)&k32.Free = dlsym(h, "GlobalFree");
    k32_ok = k32.Alloc && k32.ReAlloc && k32.Lock && k32.Unlock && k32.Size && k32.Free;
}

static int kernel32(void)
{
    pthread_once(&k32_once, load_kernel32);
    return k32_ok;
}

/* ---- bodies: the bytes of a stream or an ILockBytes, in one HGLOBAL, shared by clones ---- */

struct range {                      /* a LockRegion */
    struct range *next;
    uint64_t offset, cb;
    DWORD type;
    const void *owner;              /* the stream or ILockBytes object that locked it */
};

struct body {
    pthread_mutex_t lock;           /* guards the bytes, the ranges and the seek positions */
    ULONG refs;
    void *hg;
    int free_hg;                    /* GlobalFree when the last reference goes */
    struct range *ranges;
};

/* A body on hg, or on a new empty block if hg is NULL; NULL if hg is not a block (or out of
   memory). free_hg: the block is freed with the body, as fDeleteOnRelease asks. */
static struct body *body_new(void *hg, int free_hg)
{
    struct body *b;
    void *own = NULL;
    if (!kernel32() || (!hg && !(hg = own = k32.Alloc(GMEM_MOVEABLE | GMEM_ZEROINIT, 0))))
        return NULL;
    if (!k32.Lock(hg))
        return NULL;
    k32.Unlock(hg);
    if (!(b = calloc(1, sizeof *b))) {
        if (own)
            k32.Free(own);
        return NULL;
    }
    pthread_mutex_init(&b->lock, NULL);
    b->refs = 1;
    b->hg = hg;
    b->free_hg = free_hg;
    return b;
}

static void body_addref(struct body *b)
{
    __atomic_add_fetch(&b->refs, 1, __ATOMIC_ACQ_REL);
}

/* Drops one reference, and the ranges owner had locked. */
static void body_release(struct body *b, const void *owner)
{
    struct range **pp, *r;
    pthread_mutex_lock(&b->lock);
    for (pp = &b->ranges; (r = *pp);)
        if (r->owner == owner) {
            *pp = r->next;
            free(r);
        } else
            pp = &r->next;
    pthread_mutex_unlock(&b->lock);
    if (__atomic_sub_fetch(&b->refs, 1, __ATOMIC_ACQ_REL))
        return;
    while ((r = b->ranges)) {
        b->ranges = r->next;
        free(r);
    }
    if (b->free_hg)
        k32.Free(b->hg);
    pthread_mutex_destroy(&b->lock);
    free(b);
}

/* The following, to body_write, with b->lock held. */
static uint64_t body_size(struct body *b)
{
    return k32.Size(b->hg);
}

static HRESULT body_resize(struct body *b, uint64_t size)
{
    if (size > SIZE_MAX / 2)
        return STG_E_MEDIUMFULL;
    return k32.ReAlloc(b->hg, (size_t)size, GMEM_MOVEABLE | GMEM_ZEROINIT) ? S_OK : STG_E_MEDIUMFULL;
}

/* Up to cb bytes from offset; *got what there was. */
static void body_read(struct body *b, uint64_t offset, void *pv, size_t cb, size_t *got)
{
    uint64_t size = body_size(b);
    char *p;
    *got = 0;
    if (offset >= size || !cb)
        return;
    if (cb > size - offset)
        cb = (size_t)(size - offset);
    if ((p = k32.Lock(b->hg))) {
        memcpy(pv, p + offset, cb);
        k32.Unlock(b->hg);
        *got = cb;
    }
}

/* cb bytes at offset, the block grown (zero-filled) as needed. */
static HRESULT body_write(struct body *b, uint64_t offset, const void *pv, size_t cb)
{
    HRESULT hr;
    char *p;
    if (!cb)
        return S_OK;
    if (offset > UINT64_MAX - cb)
        return STG_E_MEDIUMFULL;
    if (offset + cb > body_size(b) && FAILED(hr = body_resize(b, offset + cb)))
        return hr;
    if (!(p = k32.Lock(b->hg)))
        return STG_E_WRITEFAULT;
    memcpy(p + offset, pv, cb);
    k32.Unlock(b->hg);
    return S_OK;
}

/* The end of a range, at most UINT64_MAX. */
static uint64_t range_end(uint64_t offset, uint64_t cb)
{
    return cb > UINT64_MAX - offset ? UINT64_MAX : offset + cb;
}

/* Bookkeeping only: a range may not overlap a locked one (of any owner); a zero-length range
   overlaps nothing. Takes b->lock itself, as body_unlock_range does. */
static HRESULT body_lock_range(struct body *b, const void *owner, uint64_t offset, uint64_t cb,
                               DWORD type)
{
    uint64_t end = range_end(offset, cb);
    HRESULT hr = S_OK;
    struct range *r;
    if (type != LOCKTYPE_WRITE && type != LOCKTYPE_EXCLUSIVE)
        return STG_E_INVALIDFUNCTION;
    pthread_mutex_lock(&b->lock);
    for (r = b->ranges; r; r = r->next)
        if (cb && r->cb && offset < range_end(r->offset, r->cb) && r->offset < end)
            hr = STG_E_LOCKVIOLATION;
    if (SUCCEEDED(hr) && !(r = malloc(sizeof *r)))
        hr = E_OUTOFMEMORY;
    if (SUCCEEDED(hr)) {
        r->offset = offset;
        r->cb = cb;
        r->type = type;
        r->owner = owner;
        r->next = b->ranges;
        b->ranges = r;
    }
    pthread_mutex_unlock(&b->lock);
    return hr;
}

/* Only a range this owner locked with these very offset, length and type. */
static HRESULT body_unlock_range(struct body *b, const void *owner, uint64_t offset, uint64_t cb,
                                 DWORD type)
{
    HRESULT hr = STG_E_LOCKVIOLATION;
    struct range **pp, *r;
    pthread_mutex_lock(&b->lock);
    for (pp = &b->ranges; (r = *pp); pp = &r->next)
        if (r->owner == owner && r->offset == offset && r->cb == cb && r->type == type) {
            *pp = r->next;
            free(r);
            hr = S_OK;
            break;
        }
    pthread_mutex_unlock(&b->lock);
    return hr;
}

/* ---- IStream: on an HGLOBAL, or a stream of a storage (then it has a name) ---- */

struct stream {
    const IStreamVtbl *lpVtbl;
    ULONG refs;
    struct body *b;
    uint64_t pos;                   /* under b->lock */
    DWORD mode;
    wchar_t *name;                  /* NULL for a stream on an HGLOBAL */
};

static const IStreamVtbl stream_vtbl;

static struct stream *stream_new(struct body *b, DWORD mode, const wchar_t *name, uint64_t pos)
{
    struct stream *s = calloc(1, sizeof *s);
    if (!s || (name && !(s->name = wcsdup(name)))) {
        free(s);
        return NULL;
    }
    s->lpVtbl = &stream_vtbl;
    s->refs = 1;
    s->b = b;
    s->mode = mode;
    s->pos = pos;
    body_addref(b);
    return s;
}

static HRESULT stream_QueryInterface(void *self, const GUID *riid, void **ppv)
{
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!has_iid(riid, &IID_IStream))
        return riid ? E_NOINTERFACE : E_INVALIDARG;
    STM(self)->AddRef(self);
    *ppv = self;
    return S_OK;
}

static ULONG stream_AddRef(void *self)
{
    return __atomic_add_fetch(&((struct stream *)self)->refs, 1, __ATOMIC_ACQ_REL);
}

static ULONG stream_Release(void *self)
{
    struct stream *s = self;
    int again;
    ULONG n = release_ref(&s->refs, &again);
    if (n == 0 && !again) {
        body_release(s->b, s);
        free(s->name);
        s->b = NULL;
        s->name = NULL;
    }
    return n;
}

static HRESULT stream_Read(void *self, void *pv, ULONG cb, ULONG *pcbRead)
{
    struct stream *s = self;
    size_t got = 0;
    if (pcbRead)
        *pcbRead = 0;
    if (!pv && cb)
        return STG_E_INVALIDPOINTER;
    if ((s->mode & STGM_ACCESS) == STGM_WRITE)
        return STG_E_ACCESSDENIED;
    pthread_mutex_lock(&s->b->lock);
    body_read(s->b, s->pos, pv, cb, &got);
    s->pos += got;
    pthread_mutex_unlock(&s->b->lock);
    if (pcbRead)
        *pcbRead = got;
    return S_OK;
}

static HRESULT stream_Write(void *self, const void *pv, ULONG cb, ULONG *pcbWritten)
{
    struct stream *s = self;
    HRESULT hr;
    if (pcbWritten)
        *pcbWritten = 0;
    if (!pv && cb)
        return STG_E_INVALIDPOINTER;
    if ((s->mode & STGM_ACCESS) == STGM_READ)
        return STG_E_ACCESSDENIED;
    pthread_mutex_lock(&s->b->lock);
    if (SUCCEEDED(hr = body_write(s->b, s->pos, pv, cb)))
        s->pos += cb;
    pthread_mutex_unlock(&s->b->lock);
    if (SUCCEEDED(hr) && pcbWritten)
        *pcbWritten = cb;
    return hr;
}

/* STREAM_SEEK_SET takes move as unsigned; a position before the start is refused. */
static HRESULT stream_Seek(void *self, int64_t move, DWORD origin, uint64_t *newPosition)
{
    struct stream *s = self;
    HRESULT hr = S_OK;
    uint64_t base, pos;
    pthread_mutex_lock(&s->b->lock);
    base = origin == STREAM_SEEK_CUR ? s->pos : origin == STREAM_SEEK_END ? body_size(s->b) : 0;
    pos = base + (uint64_t)move;
    if (origin > STREAM_SEEK_END || (origin != STREAM_SEEK_SET && (move < 0 ? pos > base : pos < base)))
        hr = STG_E_INVALIDFUNCTION;
    else
        s->pos = pos;
    if (newPosition)
        *newPosition = s->pos;
    pthread_mutex_unlock(&s->b->lock);
    return hr;
}

static HRESULT stream_SetSize(void *self, uint64_t size)
{
    struct stream *s = self;
    HRESULT hr;
    if ((s->mode & STGM_ACCESS) == STGM_READ)
        return STG_E_ACCESSDENIED;
    pthread_mutex_lock(&s->b->lock);
    hr = body_resize(s->b, size);
    pthread_mutex_unlock(&s->b->lock);
    return hr;
}

/* Through dst's own Write, in pieces, this stream's lock not held meanwhile. */
static HRESULT stream_CopyTo(void *self, void *dst, uint64_t cb, uint64_t *pcbRead,
                             uint64_t *pcbWritten)
{
    struct stream *s = self;
    uint64_t nread = 0, nwritten = 0;
    HRESULT hr = S_OK;
    char *buf;
    size_t got;
    ULONG put;
    if (pcbRead)
        *pcbRead = 0;
    if (pcbWritten)
        *pcbWritten = 0;
    if (!dst)
        return STG_E_INVALIDPOINTER;
    if ((s->mode & STGM_ACCESS) == STGM_WRITE)
        return STG_E_ACCESSDENIED;
    if (!(buf = malloc(65536)))
        return E_OUTOFMEMORY;
    while (nread < cb) {
        pthread_mutex_lock(&s->b->lock);
        body_read(s->b, s->pos, buf, cb - nread < 65536 ? (size_t)(cb - nread) : 65536, &got);
        s->pos += got;
        pthread_mutex_unlock(&s->b->lock);
        if (!got)
            break;
        nread += got;
        put = 0;
        hr = STM(dst)->Write(dst, buf, (ULONG)got, &put);
        nwritten += put;
        if (FAILED(hr) || put < got)
            break;
    }
    free(buf);
    if (pcbRead)
        *pcbRead = nread;
    if (pcbWritten)
        *pcbWritten = nwritten;
    return hr;
}

/* Writes go to the bytes at once: nothing to commit or revert. */
static HRESULT stream_Commit(void *self, DWORD flags)
{
    (void)self; (void)flags;
    return S_OK;
}

static HRESULT stream_Revert(void *self)
{
    (void)self;
    return S_OK;
}

static HRESULT stream_LockRegion(void *self, uint64_t offset, uint64_t cb, DWORD type)
{
    return body_lock_range(((struct stream *)self)->b, self, offset, cb, type);
}

static HRESULT stream_UnlockRegion(void *self, uint64_t offset, uint64_t cb, DWORD type)
{
    return body_unlock_range(((struct stream *)self)->b, self, offset, cb, type);
}

static HRESULT stream_Stat(void *self, STATSTG *st, DWORD flag)
{
    struct stream *s = self;
    if (!st)
        return STG_E_INVALIDPOINTER;
    memset(st, 0, sizeof *st);
    if (!(flag & STATFLAG_NONAME) && s->name && !(st->pwcsName = task_wcsdup(s->name)))
        return STG_E_INSUFFICIENTMEMORY;
    st->type = STGTY_STREAM;
    pthread_mutex_lock(&s->b->lock);
    st->cbSize = (int64_t)body_size(s->b);
    pthread_mutex_unlock(&s->b->lock);
    st->grfMode = s->mode;
    st->grfLocksSupported = LOCKTYPE_WRITE | LOCKTYPE_EXCLUSIVE;
    return S_OK;
}

static HRESULT stream_Clone(void *self, void **ppstm)
{
    struct stream *s = self, *c;
    uint64_t pos;
    if (!ppstm)
        return STG_E_INVALIDPOINTER;
    pthread_mutex_lock(&s->b->lock);
    pos = s->pos;
    pthread_mutex_unlock(&s->b->lock);
    *ppstm = c = stream_new(s->b, s->mode, s->name, pos);
    return c ? S_OK : E_OUTOFMEMORY;
}

static const IStreamVtbl stream_vtbl = {
    stream_QueryInterface, stream_AddRef, stream_Release, stream_Read, stream_Write, stream_Seek,
    stream_SetSize, stream_CopyTo, stream_Commit, stream_Revert, stream_LockRegion,
    stream_UnlockRegion, stream_Stat, stream_Clone
};

/* BOOLs here may come as a 2-byte VARIANT_BOOL: only the low 16 bits count. */
HRESULT CreateStreamOnHGlobal(void *hg, BOOL deleteOnRelease, void **ppstm)
{
    struct body *b;
    if (!ppstm)
        return E_INVALIDARG;
    *ppstm = NULL;
    if (!(b = body_new(hg, (deleteOnRelease & 0xFFFF) != 0)))
        return hg && k32_ok ? E_INVALIDARG : E_OUTOFMEMORY;
    *ppstm = stream_new(b, 2 /* STGM_READWRITE */, NULL, 0);
    body_release(b, NULL);
    return *ppstm ? S_OK : E_OUTOFMEMORY;
}

/* ---- ILockBytes on an HGLOBAL ---- */

struct lockbytes {
    const ILockBytesVtbl *lpVtbl;
    ULONG refs;
    struct body *b;
};

static HRESULT lkb_QueryInterface(void *self, const GUID *riid, void **ppv)
{
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!has_iid(riid, &IID_ILockBytes))
        return riid ? E_NOINTERFACE : E_INVALIDARG;
    LKB(self)->AddRef(self);
    *ppv = self;
    return S_OK;
}

static ULONG lkb_AddRef(void *self)
{
    return __atomic_add_fetch(&((struct lockbytes *)self)->refs, 1, __ATOMIC_ACQ_REL);
}

static ULONG lkb_Release(void *self)
{
    struct lockbytes *l = self;
    int again;
    ULONG n = release_ref(&l->refs, &again);
    if (n == 0 && !again) {
        body_release(l->b, l);
        l->b = NULL;
    }
    return n;
}

static HRESULT lkb_ReadAt(void *self, uint64_t offset, void *pv, ULONG cb, ULONG *pcbRead)
{
    struct lockbytes *l = self;
    size_t got;
    if (pcbRead)
        *pcbRead = 0;
    if (!pv && cb)
        return STG_E_INVALIDPOINTER;
    pthread_mutex_lock(&l->b->lock);
    body_read(l->b, offset, pv, cb, &got);
    pthread_mutex_unlock(&l->b->lock);
    if (pcbRead)
        *pcbRead = got;
    return S_OK;
}

static HRESULT lkb_WriteAt(void *self, uint64_t offset, const void *pv, ULONG cb, ULONG *pcbWritten)
{
    struct lockbytes *l = self;
    HRESULT hr;
    if (pcbWritten)
        *pcbWritten = 0;
    if (!pv && cb)
        return STG_E_INVALIDPOINTER;
    pthread_mutex_lock(&l->b->lock);
    hr = body_write(l->b, offset, pv, cb);
    pthread_mutex_unlock(&l->b->lock);
    if (SUCCEEDED(hr) && pcbWritten)
        *pcbWritten = cb;
    return hr;
}

static HRESULT lkb_Flush(void *self)
{
    (void)self;
    return S_OK;
}

static HRESULT lkb_SetSize(void *self, uint64_t size)
{
    struct lockbytes *l = self;
    HRESULT hr;
    pthread_mutex_lock(&l->b->lock);
    hr = body_resize(l->b, size);
    pthread_mutex_unlock(&l->b->lock);
    return hr;
}

static HRESULT lkb_LockRegion(void *self, uint64_t offset, uint64_t cb, DWORD type)
{
    return body_lock_range(((struct lockbytes *)self)->b, self, offset, cb, type);
}

static HRESULT lkb_UnlockRegion(void *self, uint64_t offset, uint64_t cb, DWORD type)
{
    return body_unlock_range(((struct lockbytes *)self)->b, self, offset, cb, type);
}

/* No name: a block of memory has none. */
static HRESULT lkb_Stat(void *self, STATSTG *st, DWORD flag)
{
    struct lockbytes *l = self;
    (void)flag;
    if (!st)
        return STG_E_INVALIDPOINTER;
    memset(st, 0, sizeof *st);
    st->type = STGTY_LOCKBYTES;
    pthread_mutex_lock(&l->b->lock);
    st->cbSize = (int64_t)body_size(l->b);
    pthread_mutex_unlock(&l->b->lock);
    st->grfLocksSupported = LOCKTYPE_WRITE | LOCKTYPE_EXCLUSIVE;
    return S_OK;
}

static const ILockBytesVtbl lkb_vtbl = {
    lkb_QueryInterface, lkb_AddRef, lkb_Release, lkb_ReadAt, lkb_WriteAt, lkb_Flush,
    lkb_SetSize, lkb_LockRegion, lkb_UnlockRegion, lkb_Stat
};

HRESULT CreateILockBytesOnHGlobal(void *hg, BOOL deleteOnRelease, void **pplkbyt)
{
    struct lockbytes *l;
    struct body *b;
    if (!pplkbyt)
        return E_INVALIDARG;
    *pplkbyt = NULL;
    if (!(b = body_new(hg, (deleteOnRelease & 0xFFFF) != 0)))
        return hg && k32_ok ? E_INVALIDARG : E_OUTOFMEMORY;
    if (!(l = calloc(1, sizeof *l))) {
        body_release(b, NULL);
        return E_OUTOFMEMORY;
    }
    l->lpVtbl = &lkb_vtbl;
    l->refs = 1;
    l->b = b;
    *pplkbyt = l;
    return S_OK;
}

/* Only for the ILockBytes objects of this stand-in. */
HRESULT GetHGlobalFromILockBytes(void *lkb, void **phglobal)
{
    if (!phglobal)
        return E_INVALIDARG;
    *phglobal = NULL;
    if (!lkb || LKB(lkb) != &lkb_vtbl || !((struct lockbytes *)lkb)->b)
        return E_INVALIDARG;
    *phglobal = ((struct lockbytes *)lkb)->b->hg;
    return S_OK;
}

/* ---- the storage tree in memory ---- */

struct node;

struct elem {
    struct elem *next;
    DWORD type;                     /* STGTY_STREAM or STGTY_STORAGE */
    wchar_t *name;
    struct body *body;              /* a stream's bytes */
    struct node *node;              /* a storage's elements */
};

struct node {                       /* a storage; under its tree's lock */
    unsigned long refs;             /* its element in the parent, and storage objects on it */
    CLSID clsid;
    struct elem *elems;
};

struct tree {                       /* shared by a root storage and its sub-storages */
    pthread_mutex_t lock;           /* guards the nodes and the backing; taken before a body's */
    ULONG refs;                     /* storage objects */
    int closed;                     /* the root is gone: sub-storages answer STG_E_REVERTED */
    int fd;                         /* the file, or -1 */
    void *lkb;                      /* or the ILockBytes (a reference) */
    wchar_t *path;                  /* the file's name, for Stat */
    char *upath;                    /* the same, for the system */
    DWORD mode;                     /* the root's */
    struct node *root;              /* a reference while the root storage object lives */
};

struct storage {
    const IStorageVtbl *lpVtbl;
    ULONG refs;
    struct tree *t;
    struct node *n;
    int root;
    DWORD mode;
    wchar_t *name;                  /* a sub-storage's element name */
};

static void node_put(struct node *n);

static void elem_free(struct elem *e)
{
    if (e->body)
        body_release(e->body, NULL);
    if (e->node)
        node_put(e->node);
    free(e->name);
    free(e);
}

static void elems_free(struct elem *e)
{
    struct elem *next;
    for (; e; e = next) {
        next = e->next;
        elem_free(e);
    }
}

static struct node *node_new(void)
{
    struct node *n = calloc(1, sizeof *n);
    if (n)
        n->refs = 1;
    return n;
}

static void node_put(struct node *n)
{
    if (--n->refs == 0) {
        elems_free(n->elems);
        free(n);
    }
}

/* Element names: 1 to 31 chars, none of / \ : ! (control chars allowed: "\1CompObj" and the
   like), each a Unicode scalar or lone surrogate, so that the file keeps the text as it was. */
static int valid_name(const wchar_t *name)
{
    size_t i;
    for (i = 0; name[i]; i++)
        if (i >= MAX_NAME || name[i] == L'/' || name[i] == L'\\' || name[i] == L':'
            || name[i] == L'!' || (uint32_t)name[i] >= 0x110000)
            return 0;
    return i > 0;
}

/* Names compare with ASCII letters folded, as compound files compare them case-insensitively. */
static int same_name(const wchar_t *a, const wchar_t *b)
{
    for (;; a++, b++) {
        wchar_t x = *a >= L'a' && *a <= L'z' ? *a - 32 : *a;
        wchar_t y = *b >= L'a' && *b <= L'z' ? *b - 32 : *b;
        if (x != y)
            return 0;
        if (!x)
            return 1;
    }
}

static struct elem **find_elem(struct node *n, const wchar_t *name)
{
    struct elem **pp;
    for (pp = &n->elems; *pp; pp = &(*pp)->next)
        if (same_name((*pp)->name, name))
            break;
    return pp;
}

/* ---- the file format ----
   "JWDOCF01", the root's class id (16 bytes, GUID layout), then the root storage:
     storage := u32 count, count elements
     element := u8 type (1 storage, 2 stream), u32 name length, the name in UTF-8 (each wchar_t
                coded alone, so lone surrogates survive), then
                for a stream:  u64 size, size bytes
                for a storage: class id (16 bytes), storage
   Integers little-endian. */

struct buf {
    unsigned char *p;
    size_t n, cap;
    int failed;
};

static void put(struct buf *b, const void *data, size_t len)
{
    size_t cap;
    unsigned char *p;
    if (b->failed)
        return;
    if (len > b->cap - b->n) {
        for (cap = b->cap ? b->cap : 256; cap - b->n < len; cap *= 2)
            if (cap > SIZE_MAX / 4) {
                b->failed = 1;
                return;
            }
        if (!(p = realloc(b->p, cap))) {
            b->failed = 1;
            return;
        }
        b->p = p;
        b->cap = cap;
    }
    memcpy(b->p + b->n, data, len);
    b->n += len;
}

static void put_le(struct buf *b, uint64_t v, int bytes)
{
    unsigned char le[8];
    int i;
    for (i = 0; i < bytes; i++)
        le[i] = (unsigned char)(v >> 8 * i);
    put(b, le, (size_t)bytes);
}

static void put_name(struct buf *b, const wchar_t *name)
{
    unsigned char u[4 * MAX_NAME];
    size_t o = 0;
    for (; *name; name++) {
        uint32_t c = (uint32_t)*name;
        if (c < 0x80)
            u[o++] = (unsigned char)c;
        else if (c < 0x800) {
            u[o++] = (unsigned char)(0xC0 | c >> 6);
            u[o++] = (unsigned char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            u[o++] = (unsigned char)(0xE0 | c >> 12);
            u[o++] = (unsigned char)(0x80 | (c >> 6 & 0x3F));
            u[o++] = (unsigned char)(0x80 | (c & 0x3F));
        } else {
            u[o++] = (unsigned char)(0xF0 | c >> 18);
            u[o++] = (unsigned char)(0x80 | (c >> 12 & 0x3F));
            u[o++] = (unsigned char)(0x80 | (c >> 6 & 0x3F));
            u[o++] = (unsigned char)(0x80 | (c & 0x3F));
        }
    }
    put_le(b, o, 4);
    put(b, u, o);
}

/* tree lock held; takes each stream's lock in turn */
static void put_storage(struct buf *b, struct node *n)
{
    struct elem *e;
    uint32_t count = 0;
    uint64_t size;
    char *p;
    for (e = n->elems; e; e = e->next)
        count++;
    put_le(b, count, 4);
    for (e = n->elems; e; e = e->next) {
        put_le(b, e->type, 1);
        put_name(b, e->name);
        if (e->type == STGTY_STORAGE) {
            put(b, &e->node->clsid, sizeof(CLSID));
            put_storage(b, e->node);
            continue;
        }
        pthread_mutex_lock(&e->body->lock);
        size = body_size(e->body);
        put_le(b, size, 8);
        if (size && (p = k32.Lock(e->body->hg))) {
            put(b, p, (size_t)size);
            k32.Unlock(e->body->hg);
        } else if (size)
            b->failed = 1;
        pthread_mutex_unlock(&e->body->lock);
    }
}

struct cursor {
    const unsigned char *p;
    size_t left;
};

static int get(struct cursor *c, void *out, size_t len)
{
    if (len > c->left)
        return 0;
    memcpy(out, c->p, len);
    c->p += len;
    c->left -= len;
    return 1;
}

static int get_le(struct cursor *c, uint64_t *v, int bytes)
{
    unsigned char le[8];
    int i;
    if (!get(c, le, (size_t)bytes))
        return 0;
    for (*v = 0, i = bytes - 1; i >= 0; i--)
        *v = *v << 8 | le[i];
    return 1;
}

/* A name as put_name wrote it, in out[MAX_NAME + 1]. */
static int get_name(struct cursor *c, wchar_t *out)
{
    uint64_t len;
    const unsigned char *u;
    size_t i = 0, k = 0, extra;
    uint32_t ch;
    if (!get_le(c, &len, 4) || len > c->left || len > 4 * MAX_NAME)
        return 0;
    u = c->p;
    c->p += len;
    c->left -= (size_t)len;
    while (i < len) {
        ch = u[i++];
        extra = ch < 0x80 ? 0 : ch < 0xC2 ? 4 : ch < 0xE0 ? 1 : ch < 0xF0 ? 2 : ch < 0xF5 ? 3 : 4;
        if (extra == 4 || extra > len - i || k == MAX_NAME)
            return 0;
        if (extra)
            ch &= 0x3F >> extra;
        for (; extra; extra--, i++) {
            if ((u[i] & 0xC0) != 0x80)
                return 0;
            ch = ch << 6 | (u[i] & 0x3F);
        }
        out[k++] = (wchar_t)ch;
    }
    out[k] = 0;
    return valid_name(out);
}

static int get_storage(struct cursor *c, struct node *n, int depth)
{
    struct elem *e, **tail = &n->elems;
    wchar_t name[MAX_NAME + 1];
    uint64_t count, type, size;
    void *hg;
    char *p;
    if (depth > MAX_DEPTH || !get_le(c, &count, 4))
        return 0;
    while (count--) {
        if (!get_le(c, &type, 1) || (type != STGTY_STORAGE && type != STGTY_STREAM)
            || !get_name(c, name) || *find_elem(n, name) || !(e = calloc(1, sizeof *e)))
            return 0;
        e->type = (DWORD)type;
        *tail = e;
        tail = &e->next;
        if (!(e->name = wcsdup(name)))
            return 0;
        if (type == STGTY_STORAGE) {
            if (!(e->node = node_new()) || !get(c, &e->node->clsid, sizeof(CLSID))
                || !get_storage(c, e->node, depth + 1))
                return 0;
            continue;
        }
        if (!get_le(c, &size, 8) || size > c->left || !(hg = k32.Alloc(GMEM_MOVEABLE, (size_t)size)))
            return 0;
        if (!(e->body = body_new(hg, 1))) {
            k32.Free(hg);
            return 0;
        }
        p = k32.Lock(hg);
        get(c, p, (size_t)size);
        k32.Unlock(hg);
    }
    return 1;
}

static int is_image(const unsigned char *p, size_t n)
{
    return n >= JW_DOCFILE_HEADER_LEN && !memcmp(p, JW_DOCFILE_MAGIC, JW_DOCFILE_MAGIC_LEN);
}

/* A root node from an image: STG_E_FILEALREADYEXISTS if it is not one of this format. */
static HRESULT parse_image(const unsigned char *p, size_t n, struct node **out)
{
    struct cursor c = {p + JW_DOCFILE_HEADER_LEN, n - JW_DOCFILE_HEADER_LEN};
    struct node *root;
    *out = NULL;
    if (!is_image(p, n))
        return STG_E_FILEALREADYEXISTS;
    if (!kernel32() || !(root = node_new()))
        return E_OUTOFMEMORY;
    memcpy(&root->clsid, p + JW_DOCFILE_MAGIC_LEN, sizeof(CLSID));
    if (!get_storage(&c, root, 0)) {
        node_put(root);
        return STG_E_DOCFILECORRUPT;
    }
    *out = root;
    return S_OK;
}

static HRESULT errno_hr(int err, HRESULT otherwise)
{
    switch (err) {
    case ENOENT: case ENOTDIR: return otherwise == STG_E_FILENOTFOUND ? otherwise : STG_E_PATHNOTFOUND;
    case EEXIST: return STG_E_FILEALREADYEXISTS;
    case EACCES: case EPERM: case EROFS: case EISDIR: case ETXTBSY: return STG_E_ACCESSDENIED;
    case EMFILE: case ENFILE: return STG_E_TOOMANYOPENFILES;
    case ENOSPC: case EDQUOT: case EFBIG: return STG_E_MEDIUMFULL;
    case ENOMEM: return STG_E_INSUFFICIENTMEMORY;
    }
    return otherwise;
}

/* The whole content of the file or ILockBytes, in *p (malloc'd), *n bytes. */
static HRESULT read_backing(int fd, void *lkb, unsigned char **p, size_t *n)
{
    struct stat sb;
    STATSTG st;
    size_t got = 0, cap;
    ssize_t k;
    ULONG r = 0;
    HRESULT hr;
    *p = NULL;
    *n = 0;
    if (lkb) {
        if (FAILED(hr = LKB(lkb)->Stat(lkb, &st, STATFLAG_NONAME)))
            return hr;
        CoTaskMemFree(st.pwcsName);
        if (st.cbSize < 0 || (uint64_t)st.cbSize > SIZE_MAX / 2)
            return STG_E_READFAULT;
        if (!(*p = malloc((size_t)st.cbSize + 1)))
            return E_OUTOFMEMORY;
        if (FAILED(hr = LKB(lkb)->ReadAt(lkb, 0, *p, (ULONG)st.cbSize, &r)))
            return hr;
        *n = r;
        return S_OK;
    }
    if (fstat(fd, &sb))
        return STG_E_READFAULT;
    cap = sb.st_size > 0 ? (size_t)sb.st_size + 1 : 4096;
    if (!(*p = malloc(cap)))
        return E_OUTOFMEMORY;
    for (;;) {
        if (got == cap) {
            unsigned char *q = realloc(*p, cap *= 2);
            if (!q)
                return E_OUTOFMEMORY;
            *p = q;
        }
        k = pread(fd, *p + got, cap - got, (off_t)got);
        if (k < 0 && errno == EINTR)
            continue;
        if (k < 0)
            return STG_E_READFAULT;
        if (k == 0)
            break;
        got += (size_t)k;
    }
    *n = got;
    return S_OK;
}

/* The whole tree written to its file or ILockBytes; tree lock held. */
static HRESULT write_tree(struct tree *t, struct node *root)
{
    struct buf b = {NULL, 0, 0, 0};
    HRESULT hr = S_OK;
    size_t done = 0;
    ssize_t k;
    ULONG w = 0;
    put(&b, JW_DOCFILE_MAGIC, JW_DOCFILE_MAGIC_LEN);
    put(&b, &root->clsid, sizeof(CLSID));
    put_storage(&b, root);
    if (b.failed) {
        free(b.p);
        return STG_E_INSUFFICIENTMEMORY;
    }
    if (t->lkb) {
        if (SUCCEEDED(hr = LKB(t->lkb)->SetSize(t->lkb, b.n))
            && SUCCEEDED(hr = LKB(t->lkb)->WriteAt(t->lkb, 0, b.p, (ULONG)b.n, &w)) && w < b.n)
            hr = STG_E_WRITEFAULT;
    } else {
        while (done < b.n) {
            k = pwrite(t->fd, b.p + done, b.n - done, (off_t)done);
            if (k < 0 && errno == EINTR)
                continue;
            if (k <= 0) {
                hr = errno_hr(k < 0 ? errno : ENOSPC, STG_E_WRITEFAULT);
                break;
            }
            done += (size_t)k;
        }
        if (SUCCEEDED(hr) && ftruncate(t->fd, (off_t)b.n))
            hr = errno_hr(errno, STG_E_WRITEFAULT);
    }
    free(b.p);
    return hr;
}

/* ---- IStorage ---- */

static const IStorageVtbl storage_vtbl;

static void tree_put(struct tree *t)
{
    if (__atomic_sub_fetch(&t->refs, 1, __ATOMIC_ACQ_REL))
        return;
    pthread_mutex_destroy(&t->lock);
    free(t->path);
    free(t->upath);
    free(t);
}

/* A storage object on node n (one more reference to n and t); tree lock held or t not shared. */
static struct storage *storage_new(struct tree *t, struct node *n, int root, DWORD mode,
                                   const wchar_t *name)
{
    struct storage *s = calloc(1, sizeof *s);
    if (!s || (name && !(s->name = wcsdup(name)))) {
        free(s);
        return NULL;
    }
    s->lpVtbl = &storage_vtbl;
    s->refs = 1;
    s->t = t;
    s->n = n;
    s->root = root;
    s->mode = mode & ~(DWORD)(STGM_CREATE | STGM_CONVERT);
    n->refs++;
    __atomic_add_fetch(&t->refs, 1, __ATOMIC_ACQ_REL);
    return s;
}

static HRESULT storage_QueryInterface(void *self, const GUID *riid, void **ppv)
{
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!has_iid(riid, &IID_IStorage))
        return riid ? E_NOINTERFACE : E_INVALIDARG;
    STG(self)->AddRef(self);
    *ppv = self;
    return S_OK;
}

static ULONG storage_AddRef(void *self)
{
    return __atomic_add_fetch(&((struct storage *)self)->refs, 1, __ATOMIC_ACQ_REL);
}

/* The root's last release writes the tree (unless transacted: uncommitted changes are dropped,
   or delete-on-release: the file goes) and closes the backing; sub-storages left are reverted. */
static ULONG storage_Release(void *self)
{
    struct storage *s = self;
    struct tree *t = s->t;
    void *lkb = NULL;
    int again;
    ULONG n = release_ref(&s->refs, &again);
    if (n || again)
        return n;
    pthread_mutex_lock(&t->lock);
    if (s->root) {
        if (t->mode & STGM_DELETEONRELEASE) {
            if (t->upath)
                unlink(t->upath);
        } else if ((t->mode & STGM_ACCESS) != STGM_READ && !(t->mode & STGM_TRANSACTED))
            write_tree(t, t->root);
        if (t->fd >= 0)
            close(t->fd);
        t->fd = -1;
        lkb = t->lkb;
        t->lkb = NULL;
        t->closed = 1;
        node_put(t->root);
        t->root = NULL;
    }
    node_put(s->n);
    pthread_mutex_unlock(&t->lock);
    if (lkb)
        LKB(lkb)->Release(lkb);
    tree_put(t);
    free(s->name);
    s->t = NULL;
    s->n = NULL;
    s->name = NULL;
    return 0;
}

/* Checks common to creating and opening an element: name, out pointer, flags, access. */
static HRESULT element_args(struct storage *s, const wchar_t *name, DWORD mode, void **out,
                            int create)
{
    if (!out)
        return STG_E_INVALIDPOINTER;
    *out = NULL;
    if (!name)
        return STG_E_INVALIDPOINTER;
    if (!valid_name(name))
        return STG_E_INVALIDNAME;
    if ((mode & STGM_ACCESS) == STGM_ACCESS)
        return STG_E_INVALIDFLAG;
    if ((create || (mode & STGM_ACCESS) != STGM_READ) && (s->mode & STGM_ACCESS) == STGM_READ)
        return STG_E_ACCESSDENIED;
    return S_OK;
}

/* Makes element name of this type in s (replacing one there with STGM_CREATE); tree lock held. */
static HRESULT new_element(struct storage *s, const wchar_t *name, DWORD mode, DWORD type,
                           struct elem **out)
{
    struct elem **pp = find_elem(s->n, name), *e;
    if (*pp && !(mode & STGM_CREATE))
        return STG_E_FILEALREADYEXISTS;
    if (!(e = calloc(1, sizeof *e)) || !(e->name = wcsdup(name))
        || (type == STGTY_STREAM ? !(e->body = body_new(NULL, 1)) : !(e->node = node_new()))) {
        if (e)
            elem_free(e);
        return STG_E_INSUFFICIENTMEMORY;
    }
    e->type = type;
    if (*pp) {                      /* in the old one's place */
        e->next = (*pp)->next;
        elem_free(*pp);
    }
    *pp = e;
    *out = e;
    return S_OK;
}

static HRESULT storage_CreateStream(void *self, const wchar_t *name, DWORD mode, DWORD r1, DWORD r2,
                                    void **ppstm)
{
    struct storage *s = self;
    struct elem *e;
    HRESULT hr;
    (void)r1; (void)r2;
    if (FAILED(hr = element_args(s, name, mode, ppstm, 1)))
        return hr;
    pthread_mutex_lock(&s->t->lock);
    if (s->t->closed)
        hr = STG_E_REVERTED;
    else if (SUCCEEDED(hr = new_element(s, name, mode, STGTY_STREAM, &e))
             && !(*ppstm = stream_new(e->body, mode, name, 0)))
        hr = STG_E_INSUFFICIENTMEMORY;
    pthread_mutex_unlock(&s->t->lock);
    return hr;
}

/* Each open is a stream object of its own (seek position 0) on the element's bytes. */
static HRESULT storage_OpenStream(void *self, const wchar_t *name, void *r1, DWORD mode, DWORD r2,
                                  void **ppstm)
{
    struct storage *s = self;
    struct elem *e;
    HRESULT hr;
    (void)r1; (void)r2;
    if (FAILED(hr = element_args(s, name, mode, ppstm, 0)))
        return hr;
    pthread_mutex_lock(&s->t->lock);
    if (s->t->closed)
        hr = STG_E_REVERTED;
    else if (!(e = *find_elem(s->n, name)) || e->type != STGTY_STREAM)
        hr = STG_E_FILENOTFOUND;
    else if (!(*ppstm = stream_new(e->body, mode, e->name, 0)))
        hr = STG_E_INSUFFICIENTMEMORY;
    pthread_mutex_unlock(&s->t->lock);
    return hr;
}

static HRESULT storage_CreateStorage(void *self, const wchar_t *name, DWORD mode, DWORD r1,
                                     DWORD r2, void **ppstg)
{
    struct storage *s = self;
    struct elem *e;
    HRESULT hr;
    (void)r1; (void)r2;
    if (FAILED(hr = element_args(s, name, mode, ppstg, 1)))
        return hr;
    pthread_mutex_lock(&s->t->lock);
    if (s->t->closed)
        hr = STG_E_REVERTED;
    else if (SUCCEEDED(hr = new_element(s, name, mode, STGTY_STORAGE, &e))
             && !(*ppstg = storage_new(s->t, e->node, 0, mode, name)))
        hr = STG_E_INSUFFICIENTMEMORY;
    pthread_mutex_unlock(&s->t->lock);
    return hr;
}

static HRESULT storage_OpenStorage(void *self, const wchar_t *name, void *priority, DWORD mode,
                                   void *snbExclude, DWORD reserved, void **ppstg)
{
    struct storage *s = self;
    struct elem *e;
    HRESULT hr;
    (void)priority; (void)snbExclude; (void)reserved;
    if (FAILED(hr = element_args(s, name, mode, ppstg, 0)))
        return hr;
    pthread_mutex_lock(&s->t->lock);
    if (s->t->closed)
        hr = STG_E_REVERTED;
    else if (!(e = *find_elem(s->n, name)) || e->type != STGTY_STORAGE)
        hr = STG_E_FILENOTFOUND;
    else if (!(*ppstg = storage_new(s->t, e->node, 0, mode, e->name)))
        hr = STG_E_INSUFFICIENTMEMORY;
    pthread_mutex_unlock(&s->t->lock);
    return hr;
}

/* Writes the whole tree to the file or ILockBytes: for the root, and for a sub-storage of a
   root in direct mode (in a transacted root its changes wait for the root's Commit). A read-only
   root has nothing to write. */
static HRESULT storage_Commit(void *self, DWORD flags)
{
    struct storage *s = self;
    struct tree *t = s->t;
    HRESULT hr = S_OK;
    (void)flags;
    pthread_mutex_lock(&t->lock);
    if (t->closed)
        hr = STG_E_REVERTED;
    else if ((t->mode & STGM_ACCESS) != STGM_READ && (s->root || !(t->mode & STGM_TRANSACTED)))
        hr = write_tree(t, t->root);
    pthread_mutex_unlock(&t->lock);
    return hr;
}

/* A transacted root goes back to what its file or ILockBytes holds (sub-storage objects still
   open keep the old contents, detached). In direct mode everything is already in place. */
static HRESULT storage_Revert(void *self)
{
    struct storage *s = self;
    struct tree *t = s->t;
    struct node *fresh;
    struct elem *old;
    unsigned char *p;
    size_t n;
    HRESULT hr = S_OK;
    pthread_mutex_lock(&t->lock);
    if (t->closed)
        hr = STG_E_REVERTED;
    else if (s->root && (t->mode & STGM_TRANSACTED)) {
        if (SUCCEEDED(hr = read_backing(t->fd, t->lkb, &p, &n))
            && SUCCEEDED(hr = parse_image(p, n, &fresh))) {
            old = t->root->elems;
            t->root->elems = fresh->elems;
            t->root->clsid = fresh->clsid;
            fresh->elems = old;
            node_put(fresh);
        }
        free(p);
    }
    pthread_mutex_unlock(&t->lock);
    return hr;
}

static HRESULT storage_SetClass(void *self, const CLSID *clsid)
{
    struct storage *s = self;
    HRESULT hr = S_OK;
    if (!clsid)
        return STG_E_INVALIDPOINTER;
    if ((s->mode & STGM_ACCESS) == STGM_READ)
        return STG_E_ACCESSDENIED;
    pthread_mutex_lock(&s->t->lock);
    if (s->t->closed)
        hr = STG_E_REVERTED;
    else
        s->n->clsid = *clsid;
    pthread_mutex_unlock(&s->t->lock);
    return hr;
}

static void filetime(FILETIME *ft, const struct timespec *ts)
{
    uint64_t v = ((uint64_t)ts->tv_sec + 11644473600u) * 10000000u + (uint64_t)ts->tv_nsec / 100;
    ft->low = (uint32_t)v;
    ft->high = (uint32_t)(v >> 32);
}

/* The name: a root's file name (none on an ILockBytes), a sub-storage's element name. A root on
   a file has the file's times. */
static HRESULT storage_Stat(void *self, STATSTG *st, DWORD flag)
{
    struct storage *s = self;
    const wchar_t *name = s->root ? s->t->path : s->name;
    struct stat sb;
    HRESULT hr = S_OK;
    if (!st)
        return STG_E_INVALIDPOINTER;
    memset(st, 0, sizeof *st);
    pthread_mutex_lock(&s->t->lock);
    if (s->t->closed)
        hr = STG_E_REVERTED;
    else if (!(flag & STATFLAG_NONAME) && name && !(st->pwcsName = task_wcsdup(name)))
        hr = STG_E_INSUFFICIENTMEMORY;
    else {
        st->type = STGTY_STORAGE;
        st->grfMode = s->mode;
        st->clsid = s->n->clsid;
        if (s->root && s->t->fd >= 0 && !fstat(s->t->fd, &sb)) {
            filetime(&st->mtime, &sb.st_mtim);
            filetime(&st->ctime, &sb.st_ctim);
            filetime(&st->atime, &sb.st_atim);
        }
    }
    pthread_mutex_unlock(&s->t->lock);
    return hr;
}

static HRESULT storage_CopyTo(void *self, DWORD ciidExclude, const IID *rgiidExclude,
                              void *snbExclude, void *dst)
{
    (void)self; (void)ciidExclude; (void)rgiidExclude; (void)snbExclude; (void)dst;
    return E_NOTIMPL;
}

static HRESULT storage_MoveElementTo(void *self, const wchar_t *name, void *dst,
                                     const wchar_t *newName, DWORD flags)
{
    (void)self; (void)name; (void)dst; (void)newName; (void)flags;
    return E_NOTIMPL;
}

static HRESULT storage_EnumElements(void *self, DWORD r1, void *r2, DWORD r3, void **ppenum)
{
    (void)self; (void)r1; (void)r2; (void)r3;
    if (ppenum)
        *ppenum = NULL;
    return E_NOTIMPL;
}

static HRESULT storage_DestroyElement(void *self, const wchar_t *name)
{
    (void)self; (void)name;
    return E_NOTIMPL;
}

static HRESULT storage_RenameElement(void *self, const wchar_t *oldName, const wchar_t *newName)
{
    (void)self; (void)oldName; (void)newName;
    return E_NOTIMPL;
}

static HRESULT storage_SetElementTimes(void *self, const wchar_t *name, const FILETIME *ctime,
                                       const FILETIME *atime, const FILETIME *mtime)
{
    (void)self; (void)name; (void)ctime; (void)atime; (void)mtime;
    return E_NOTIMPL;
}

static HRESULT storage_SetStateBits(void *self, DWORD stateBits, DWORD mask)
{
    (void)self; (void)stateBits; (void)mask;
    return E_NOTIMPL;
}

static const IStorageVtbl storage_vtbl = {
    storage_QueryInterface, storage_AddRef, storage_Release, storage_CreateStream,
    storage_OpenStream, storage_CreateStorage, storage_OpenStorage, storage_CopyTo,
    storage_MoveElementTo, storage_Commit, storage_Revert, storage_EnumElements,
    storage_DestroyElement, storage_RenameElement, storage_SetElementTimes, storage_SetClass,
    storage_SetStateBits, storage_Stat
};

/* ---- root storages ---- */

/* A root storage on the file fd (its name path/upath, taken over) or on lkb (AddRef'd), with
   root (taken over) or, if NULL, a new empty root that is written at once. On failure fd is
   closed and the rest freed. */
static HRESULT open_root(int fd, wchar_t *path, char *upath, void *lkb, DWORD mode,
                         struct node *root, void **ppstg)
{
    struct tree *t = calloc(1, sizeof *t);
    HRESULT hr = S_OK;
    int fresh = !root;
    if (!t || (!root && !(root = node_new()))) {
        if (fd >= 0)
            close(fd);
        free(t);
        free(path);
        free(upath);
        return STG_E_INSUFFICIENTMEMORY;
    }
    pthread_mutex_init(&t->lock, NULL);
    t->fd = fd;
    t->lkb = lkb;
    if (lkb)
        LKB(lkb)->AddRef(lkb);
    t->path = path;
    t->upath = upath;
    t->mode = mode;
    t->root = root;
    t->refs = 1;                    /* while this function runs */
    if (fresh && FAILED(hr = write_tree(t, root)))
        ;
    else if (!(*ppstg = storage_new(t, root, 1, mode, NULL)))
        hr = STG_E_INSUFFICIENTMEMORY;
    if (FAILED(hr)) {
        node_put(root);
        if (fd >= 0)
            close(fd);
        if (lkb)
            LKB(lkb)->Release(lkb);
    }
    tree_put(t);
    return hr;
}

static int bad_mode(DWORD mode)
{
    return (mode & STGM_ACCESS) == STGM_ACCESS;
}

/* NULL name: a new file in $TMPDIR (or /tmp), kept unless STGM_DELETEONRELEASE. */
HRESULT StgCreateDocfile(const wchar_t *name, DWORD mode, DWORD reserved, void **ppstg)
{
    const char *dir = getenv("TMPDIR");
    wchar_t *path = NULL;
    char *upath;
    size_t i;
    int fd;
    (void)reserved;
    if (!ppstg)
        return STG_E_INVALIDPOINTER;
    *ppstg = NULL;
    if (bad_mode(mode) || (mode & STGM_ACCESS) == STGM_READ)
        return STG_E_INVALIDFLAG;
    if (name) {
        if (!*name || !(upath = jw_wcs_to_utf8(name)))
            return STG_E_INVALIDNAME;
        fd = open(upath, O_RDWR | O_CREAT | O_CLOEXEC | (mode & STGM_CREATE ? O_TRUNC : O_EXCL), 0666);
        path = wcsdup(name);
    } else {
        if (!dir || !*dir)
            dir = "/tmp";
        if (!(upath = malloc(strlen(dir) + sizeof "/jwstgXXXXXX")))
            return STG_E_INSUFFICIENTMEMORY;
        strcpy(upath, dir);
        strcat(upath, "/jwstgXXXXXX");
        fd = mkostemp(upath, O_CLOEXEC);
        if ((path = calloc(strlen(upath) + 1, sizeof *path)))
            for (i = 0; upath[i]; i++)      /* bytes as they are: the name is ASCII but for $TMPDIR */
                path[i] = (unsigned char)upath[i];
    }
    if (fd < 0) {
        HRESULT hr = errno_hr(errno, STG_E_ACCESSDENIED);
        free(upath);
        free(path);
        return hr;
    }
    if (!path) {
        close(fd);
        unlink(upath);
        free(upath);
        return STG_E_INSUFFICIENTMEMORY;
    }
    return open_root(fd, path, upath, NULL, mode, NULL, ppstg);
}

/* The file read back; STG_E_FILEALREADYEXISTS if it is not of this format. The priority storage
   and exclusions (which callers pass as NULL) are not used. */
HRESULT StgOpenStorage(const wchar_t *name, void *priority, DWORD mode, void *snbExclude,
                       DWORD reserved, void **ppstg)
{
    struct node *root;
    unsigned char *p;
    wchar_t *path;
    char *upath;
    size_t n;
    HRESULT hr;
    int fd;
    (void)priority; (void)snbExclude; (void)reserved;
    if (!ppstg)
        return STG_E_INVALIDPOINTER;
    *ppstg = NULL;
    if (bad_mode(mode))
        return STG_E_INVALIDFLAG;
    if (!name || !*name || !(upath = jw_wcs_to_utf8(name)))
        return STG_E_INVALIDNAME;
    if ((fd = open(upath, ((mode & STGM_ACCESS) == STGM_READ ? O_RDONLY : O_RDWR) | O_CLOEXEC)) < 0) {
        hr = errno_hr(errno, STG_E_FILENOTFOUND);
        free(upath);
        return hr;
    }
    if (SUCCEEDED(hr = read_backing(fd, NULL, &p, &n)))
        hr = parse_image(p, n, &root);
    free(p);
    if (FAILED(hr) || !(path = wcsdup(name))) {
        if (SUCCEEDED(hr)) {
            node_put(root);
            hr = STG_E_INSUFFICIENTMEMORY;
        }
        close(fd);
        free(upath);
        return hr;
    }
    return open_root(fd, path, upath, NULL, mode, root, ppstg);
}

/* The storage asked for as riid (NULL: IStorage), from a new or opened root storage. */
static HRESULT storage_as(void *stg, const IID *riid, void **ppv)
{
    HRESULT hr = STG(stg)->QueryInterface(stg, riid ? riid : &IID_IStorage, ppv);
    STG(stg)->Release(stg);
    return hr;
}

static int known_format(DWORD stgfmt)
{
    return stgfmt == STGFMT_STORAGE || stgfmt == STGFMT_ANY || stgfmt == STGFMT_DOCFILE;
}

HRESULT StgCreateStorageEx(const wchar_t *name, DWORD mode, DWORD stgfmt, DWORD attrs,
                           void *stgOptions, void *securityDescriptor, const IID *riid, void **ppv)
{
    void *stg;
    HRESULT hr;
    (void)attrs; (void)stgOptions; (void)securityDescriptor;
    if (!ppv)
        return STG_E_INVALIDPOINTER;
    *ppv = NULL;
    if (!known_format(stgfmt))
        return STG_E_INVALIDPARAMETER;
    return FAILED(hr = StgCreateDocfile(name, mode, 0, &stg)) ? hr : storage_as(stg, riid, ppv);
}

HRESULT StgOpenStorageEx(const wchar_t *name, DWORD mode, DWORD stgfmt, DWORD attrs,
                         void *stgOptions, void *reserved, const IID *riid, void **ppv)
{
    void *stg;
    HRESULT hr;
    (void)attrs; (void)stgOptions; (void)reserved;
    if (!ppv)
        return STG_E_INVALIDPOINTER;
    *ppv = NULL;
    if (!known_format(stgfmt))
        return STG_E_INVALIDPARAMETER;
    return FAILED(hr = StgOpenStorage(name, NULL, mode, NULL, 0, &stg)) ? hr : storage_as(stg, riid, ppv);
}

/* S_OK for a file of this format, S_FALSE for another file. */
HRESULT StgIsStorageFile(const wchar_t *name)
{
    unsigned char head[JW_DOCFILE_HEADER_LEN];
    size_t got = 0;
    ssize_t k;
    char *upath;
    int fd;
    if (!name || !*name || !(upath = jw_wcs_to_utf8(name)))
        return STG_E_INVALIDNAME;
    fd = open(upath, O_RDONLY | O_CLOEXEC);
    free(upath);
    if (fd < 0)
        return errno_hr(errno, STG_E_FILENOTFOUND);
    while (got < sizeof head) {
        k = read(fd, head + got, sizeof head - got);
        if (k < 0 && errno == EINTR)
            continue;
        if (k <= 0)
            break;
        got += (size_t)k;
    }
    close(fd);
    return is_image(head, got) ? S_OK : S_FALSE;
}

/* Without STGM_CREATE, an ILockBytes that already holds bytes is refused. */
HRESULT StgCreateDocfileOnILockBytes(void *lkb, DWORD mode, DWORD reserved, void **ppstg)
{
    STATSTG st;
    HRESULT hr;
    (void)reserved;
    if (!ppstg)
        return STG_E_INVALIDPOINTER;
    *ppstg = NULL;
    if (!lkb)
        return STG_E_INVALIDPOINTER;
    if (bad_mode(mode) || (mode & STGM_ACCESS) == STGM_READ)
        return STG_E_INVALIDFLAG;
    if (!(mode & STGM_CREATE)) {
        if (FAILED(hr = LKB(lkb)->Stat(lkb, &st, STATFLAG_NONAME)))
            return hr;
        CoTaskMemFree(st.pwcsName);
        if (st.cbSize > 0)
            return STG_E_FILEALREADYEXISTS;
    }
    if (!kernel32())
        return E_OUTOFMEMORY;
    return open_root(-1, NULL, NULL, lkb, mode, NULL, ppstg);
}

HRESULT StgOpenStorageOnILockBytes(void *lkb, void *priority, DWORD mode, void *snbExclude,
                                   DWORD reserved, void **ppstg)
{
    struct node *root;
    unsigned char *p;
    size_t n;
    HRESULT hr;
    (void)priority; (void)snbExclude; (void)reserved;
    if (!ppstg)
        return STG_E_INVALIDPOINTER;
    *ppstg = NULL;
    if (!lkb)
        return STG_E_INVALIDPOINTER;
    if (bad_mode(mode))
        return STG_E_INVALIDFLAG;
    if (SUCCEEDED(hr = read_backing(-1, lkb, &p, &n)))
        hr = parse_image(p, n, &root);
    free(p);
    return FAILED(hr) ? hr : open_root(-1, NULL, NULL, lkb, mode, root, ppstg);
}

HRESULT StgIsStorageILockBytes(void *lkb)
{
    unsigned char head[JW_DOCFILE_HEADER_LEN];
    ULONG got = 0;
    HRESULT hr;
    if (!lkb)
        return STG_E_INVALIDPOINTER;
    if (FAILED(hr = LKB(lkb)->ReadAt(lkb, 0, head, sizeof head, &got)))
        return hr;
    return is_image(head, got) ? S_OK : S_FALSE;
}

/* ---- class ids of storages and streams ---- */

HRESULT ReadClassStg(void *stg, CLSID *clsid)
{
    STATSTG st;
    HRESULT hr;
    if (!stg || !clsid)
        return E_INVALIDARG;
    if (FAILED(hr = STG(stg)->Stat(stg, &st, STATFLAG_NONAME)))
        return hr;
    CoTaskMemFree(st.pwcsName);
    *clsid = st.clsid;
    return S_OK;
}

HRESULT WriteClassStg(void *stg, const CLSID *clsid)
{
    if (!stg || !clsid)
        return E_INVALIDARG;
    return STG(stg)->SetClass(stg, clsid);
}

HRESULT ReadClassStm(void *stm, CLSID *clsid)
{
    ULONG got = 0;
    HRESULT hr;
    CLSID c;
    if (!stm || !clsid)
        return E_INVALIDARG;
    if (FAILED(hr = STM(stm)->Read(stm, &c, sizeof c, &got)))
        return hr;
    if (got < sizeof c)
        return STG_E_READFAULT;
    *clsid = c;
    return S_OK;
}

HRESULT WriteClassStm(void *stm, const CLSID *clsid)
{
    ULONG put = 0;
    HRESULT hr;
    if (!stm || !clsid)
        return E_INVALIDARG;
    if (FAILED(hr = STM(stm)->Write(stm, clsid, sizeof *clsid, &put)))
        return hr;
    return put < sizeof *clsid ? STG_E_WRITEFAULT : S_OK;
}

/* ==== the OLE container's part: OLE object functions (OleLoad, OleSave, OleCreateFromFile,
   OleRun, OleLockRunning, OleSetContainedObject, OleDraw, CoDisconnectObject, CLSIDFromProgID)
   and the document class, the stand-in of an OLE document application (com.h) ==== */

/* Interfaces are called by slot number, the numbers the Java wrappers use, through this cast. */
typedef void (*slot_fn)(void);
#define SLOT(p, n, type) ((type)(*(const slot_fn *const *)(p))[n])
typedef HRESULT (*m_void)(void *);
typedef HRESULT (*m_ptr)(void *, void *);
typedef HRESULT (*m_int)(void *, BOOL);
typedef HRESULT (*m_setactive)(void *, void *, const wchar_t *);

#define OLE_IID(n) {n, 0, 0, {0xC0, 0, 0, 0, 0, 0, 0, 0x46}}
#define DOC_IID(n) {n, 0x4E68, 0x101B, {0xA2, 0xBC, 0x00, 0xAA, 0x00, 0x40, 0x47, 0x70}}
static const GUID IID_IPersist = OLE_IID(0x10C), IID_IPersistStorage = OLE_IID(0x10A),
    IID_IPersistFile = OLE_IID(0x10B), IID_IViewObject = OLE_IID(0x10D),
    IID_IViewObject2 = OLE_IID(0x127), IID_IOleObject = OLE_IID(0x112),
    IID_IOleCache = OLE_IID(0x11E), IID_IOleWindow = OLE_IID(0x114),
    IID_IOleInPlaceObject = OLE_IID(0x113), IID_IOleInPlaceActiveObject = OLE_IID(0x117),
    IID_IOleInPlaceSite = OLE_IID(0x119), IID_IRunnableObject = OLE_IID(0x126),
    IID_IOleDocument = DOC_IID(0xB722BCC5), IID_IOleDocumentView = DOC_IID(0xB722BCC6),
    IID_IOleDocumentSite = DOC_IID(0xB722BCC7), IID_IOleCommandTarget = DOC_IID(0xB722BCCB);

#define CO_E_CLASSSTRING         ((HRESULT)0x800401F3u)
#define OLE_E_NOTRUNNING         ((HRESULT)0x80040005u)
#define DV_E_DVASPECT            ((HRESULT)0x8004006Bu)
#define OLEOBJ_S_INVALIDVERB     ((HRESULT)0x00040180)
#define OLECMDERR_E_NOTSUPPORTED ((HRESULT)0x80040100u)
#define OLECMDERR_E_DISABLED     ((HRESULT)0x80040101u)
#define OLECMDERR_E_UNKNOWNGROUP ((HRESULT)0x80040104u)
#define DVASPECT_CONTENT         1
#define OLECLOSE_NOSAVE          1
#define OLECMDF_SUPPORTED        1
#define STGM_RW_EXCLUSIVE        0x12      /* STGM_READWRITE | STGM_SHARE_EXCLUSIVE */
#define STGM_READ_EXCLUSIVE      0x10      /* STGM_READ | STGM_SHARE_EXCLUSIVE */
#define STGM_READ_DENYWRITE      0x20      /* STGM_READ | STGM_SHARE_DENY_WRITE */
#define JW_DOC_WINDOW_BASE       0x40000000u   /* above X window ids (29 bits) */

#pragma pack(push, 4)
typedef struct OLEINPLACEFRAMEINFO {        /* 24 bytes, as ole.types.OleInplaceFrameInfo */
    UINT cb;
    BOOL fMDIApp;
    int32_t hwndFrame;
    void *haccel;
    UINT cAccelEntries;
} OLEINPLACEFRAMEINFO;
#pragma pack(pop)
_Static_assert(sizeof(OLEINPLACEFRAMEINFO) == 24 && offsetof(OLEINPLACEFRAMEINFO, haccel) == 12,
               "OLEINPLACEFRAMEINFO layout");

typedef struct OLECMD { uint32_t cmdID, cmdf; } OLECMD;

static void release(void *p)
{
    if (p)
        VT(p)->Release(p);
}

static HRESULT qi(void *p, const IID *iid, void **out)
{
    *out = NULL;
    return p ? VT(p)->QueryInterface(p, iid, out) : E_NOINTERFACE;
}

static int null_group(const GUID *g)
{
    static const GUID none;
    return !g || !memcmp(g, &none, sizeof none);
}

/* user32's SetParent, to put the document's window in the container's, and its table of DCs */
static HWND (*user32_SetParent)(HWND, HWND);
static JW_DC *(*user32_dc)(HDC);
static pthread_once_t user32_once = PTHREAD_ONCE_INIT;

static void load_user32(void)
{
    void *h = jw_open_sibling((void *)load_user32, "libuser32.so");
    if (h) {
        *(void **)&user32_SetParent = dlsym(h, "SetParent");
        *(void **)&user32_dc = dlsym(h, "jw_dc_of");
    }
}

static void set_parent(HWND w, HWND parent)
{
    pthread_once(&user32_once, load_user32);
    if (user32_SetParent)
        user32_SetParent(w, parent);
}

/* ---- the document object: one record, an interface pointer for each interface it answers ---- */

struct doc {
    const slot_fn *ole, *pstg, *pfile, *view, *cache, *inplace, *active, *document, *docview,
                  *cmd, *runnable;
    ULONG refs;
    DWORD state;                    /* JW_DOC_* */
    unsigned locks, connections, draws;
    HWND hwnd;                      /* its window, a handle made here, parented through user32 */
    void *site;                     /* IOleClientSite */
    void *ipsite;                   /* IOleInPlaceSite: its view's, or the client site's */
    void *frame, *uiwindow;         /* from GetWindowContext, while in-place active */
    SIZEL extent;                   /* HIMETRIC */
    RECT pos, clip;                 /* where it is shown in the container */
    unsigned char *content;
    size_t size;
    wchar_t *file;                  /* IPersistFile's current file */
    JW_DRAWN last;                  /* its last drawing */
    int last_visible;
};

static unsigned all_draws;          /* drawings of all documents */
static uint32_t windows_made;

#define DOC(p, f) ((struct doc *)((char *)(p) - offsetof(struct doc, f)))

static HRESULT doc_qi(struct doc *d, const IID *riid, void **ppv)
{
    static const struct { const IID *iid; size_t at; } map[] = {
        {&IID_IUnknown, offsetof(struct doc, ole)}, {&IID_IOleObject, offsetof(struct doc, ole)},
        {&IID_IPersist, offsetof(struct doc, pstg)}, {&IID_IPersistStorage, offsetof(struct doc, pstg)},
        {&IID_IPersistFile, offsetof(struct doc, pfile)}, {&IID_IViewObject, offsetof(struct doc, view)},
        {&IID_IViewObject2, offsetof(struct doc, view)}, {&IID_IOleCache, offsetof(struct doc, cache)},
        {&IID_IOleWindow, offsetof(struct doc, inplace)},
        {&IID_IOleInPlaceObject, offsetof(struct doc, inplace)},
        {&IID_IOleInPlaceActiveObject, offsetof(struct doc, active)},
        {&IID_IOleDocument, offsetof(struct doc, document)},
        {&IID_IOleDocumentView, offsetof(struct doc, docview)},
        {&IID_IOleCommandTarget, offsetof(struct doc, cmd)},
        {&IID_IRunnableObject, offsetof(struct doc, runnable)}};
    size_t i;
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!riid)
        return E_INVALIDARG;
    for (i = 0; i < sizeof map / sizeof *map; i++)
        if (!memcmp(riid, map[i].iid, sizeof *riid)) {
            *ppv = (char *)d + map[i].at;
            __atomic_add_fetch(&d->refs, 1, __ATOMIC_ACQ_REL);
            return S_OK;
        }
    return E_NOINTERFACE;
}

static ULONG doc_addref(struct doc *d)
{
    return __atomic_add_fetch(&d->refs, 1, __ATOMIC_ACQ_REL);
}

/* The final release lets go of what it holds; the record itself stays (see release_ref), so
   that a Release too many, or a callback that releases it while it works, is harmless. */
static ULONG doc_release(struct doc *d)
{
    int again;
    ULONG n = release_ref(&d->refs, &again);
    if (n || again)
        return n;
    if (d->state & JW_DOC_INPLACE)
        set_parent(d->hwnd, NULL);
    release(d->site);
    release(d->ipsite);
    release(d->frame);
    release(d->uiwindow);
    free(d->content);
    free(d->file);
    d->site = d->ipsite = d->frame = d->uiwindow = NULL;
    d->content = NULL;
    d->file = NULL;
    d->size = 0;
    d->state = 0;
    return 0;
}

#define IFACE(f) \
    static HRESULT f##_qi(void *p, const IID *r, void **v) { return doc_qi(DOC(p, f), r, v); } \
    static ULONG f##_addref(void *p) { return doc_addref(DOC(p, f)); } \
    static ULONG f##_release(void *p) { return doc_release(DOC(p, f)); }
IFACE(ole) IFACE(pstg) IFACE(pfile) IFACE(view) IFACE(cache) IFACE(inplace) IFACE(active)
IFACE(document) IFACE(docview) IFACE(cmd) IFACE(runnable)

/* A slot the container does not call (its arguments are not read). */
static HRESULT not_impl(void)
{
    return E_NOTIMPL;
}

/* GetClassID of IPersist, GetUserClassID, GetRunningClass */
static HRESULT doc_class(void *p, CLSID *clsid)
{
    (void)p;
    if (!clsid)
        return E_POINTER;
    *clsid = CLSID_JW_DOCUMENT;
    return S_OK;
}

/* ---- activation, through the site's interfaces (IOleClientSite 3.., IOleInPlaceSite 3..,
   IOleInPlaceUIWindow/Frame 8 SetActiveObject) ---- */

static void set_active(struct doc *d, void *active)
{
    static const wchar_t name[] = L"JniWrap Stand-In Document";
    if (d->frame)
        SLOT(d->frame, 8, m_setactive)(d->frame, active, active ? name : NULL);
    if (d->uiwindow)
        SLOT(d->uiwindow, 8, m_setactive)(d->uiwindow, active, active ? name : NULL);
}

/* In-place activation through d->ipsite, and UI activation if ui. */
static HRESULT doc_activate(struct doc *d, int ui)
{
    OLEINPLACEFRAMEINFO info;
    RECT pos, clip;
    int32_t parent = 0;
    void *s = d->ipsite;
    HRESULT hr;
    if (!s)
        return E_UNEXPECTED;
    if (!(d->state & JW_DOC_INPLACE)) {
        if ((hr = SLOT(s, 5, m_void)(s)) != S_OK)           /* CanInPlaceActivate */
            return FAILED(hr) ? hr : E_FAIL;
        if (FAILED(hr = SLOT(s, 6, m_void)(s)))              /* OnInPlaceActivate */
            return hr;
        d->state |= JW_DOC_INPLACE | JW_DOC_RUNNING;
        release(d->frame);
        release(d->uiwindow);
        d->frame = d->uiwindow = NULL;
        memset(&info, 0, sizeof info);
        info.cb = sizeof info;
        hr = SLOT(s, 8, HRESULT (*)(void *, void **, void **, RECT *, RECT *, OLEINPLACEFRAMEINFO *))
                 (s, &d->frame, &d->uiwindow, &pos, &clip, &info);   /* GetWindowContext */
        if (FAILED(hr)) {
            d->state &= ~(DWORD)JW_DOC_INPLACE;
            SLOT(s, 11, m_void)(s);                          /* OnInPlaceDeactivate */
            return hr;
        }
        d->pos = pos;
        d->clip = clip;
        if (SUCCEEDED(SLOT(s, 3, m_ptr)(s, &parent)))       /* IOleWindow::GetWindow */
            set_parent(d->hwnd, (HWND)(uintptr_t)(uint32_t)parent);
    }
    if (ui && !(d->state & JW_DOC_UIACTIVE)) {
        d->state |= JW_DOC_UIACTIVE;
        if (FAILED(hr = SLOT(s, 7, m_void)(s))) {           /* OnUIActivate */
            d->state &= ~(DWORD)JW_DOC_UIACTIVE;
            return hr;
        }
        set_active(d, &d->active);
    }
    return S_OK;
}

/* The active object goes first, so that the site's OnUIDeactivate finds none to deactivate. */
static void doc_ui_deactivate(struct doc *d)
{
    if (!(d->state & JW_DOC_UIACTIVE))
        return;
    d->state &= ~(DWORD)(JW_DOC_UIACTIVE | JW_DOC_FRAMEACTIVE | JW_DOC_DOCACTIVE);
    set_active(d, NULL);
    if (d->ipsite)
        SLOT(d->ipsite, 10, m_int)(d->ipsite, 0);           /* OnUIDeactivate(FALSE) */
}

static void doc_deactivate(struct doc *d)
{
    doc_ui_deactivate(d);
    if (!(d->state & JW_DOC_INPLACE))
        return;
    d->state &= ~(DWORD)JW_DOC_INPLACE;
    set_parent(d->hwnd, NULL);
    release(d->frame);
    release(d->uiwindow);
    d->frame = d->uiwindow = NULL;
    if (d->ipsite)
        SLOT(d->ipsite, 11, m_void)(d->ipsite);              /* OnInPlaceDeactivate */
}

static void set_ipsite(struct doc *d, void *site)
{
    if (d->ipsite != site)
        doc_deactivate(d);
    if (site)
        VT(site)->AddRef(site);
    release(d->ipsite);
    d->ipsite = site;
}

/* Open in a window of its own: ShowObject, OnShowWindow(TRUE). */
static HRESULT doc_open(struct doc *d, void *site)
{
    SLOT(site, 6, m_void)(site);
    if (!(d->state & JW_DOC_OPEN)) {
        d->state |= JW_DOC_OPEN;
        SLOT(site, 7, m_int)(site, 1);
    }
    return S_OK;
}

static void doc_close_window(struct doc *d)
{
    if (!(d->state & JW_DOC_OPEN))
        return;
    d->state &= ~(DWORD)JW_DOC_OPEN;
    if (d->site)
        SLOT(d->site, 7, m_int)(d->site, 0);                 /* OnShowWindow(FALSE) */
}

/* ---- content ---- */

static void set_content(struct doc *d, unsigned char *p, size_t n)
{
    free(d->content);
    d->content = p;
    d->size = n;
}

/* The stream "Contents" of stg becomes the content. */
static HRESULT load_contents(struct doc *d, void *stg)
{
    unsigned char *p = NULL, *q;
    size_t n = 0, cap = 0;
    ULONG got;
    void *stm;
    HRESULT hr = STG(stg)->OpenStream(stg, L"Contents", NULL, STGM_READ_EXCLUSIVE, 0, &stm);
    if (FAILED(hr))
        return hr;
    do {
        if (n == cap) {
            if (!(q = realloc(p, cap = cap ? 2 * cap : 4096))) {
                hr = E_OUTOFMEMORY;
                break;
            }
            p = q;
        }
        got = 0;
        hr = STM(stm)->Read(stm, p + n, (ULONG)(cap - n), &got);
        n += got;
    } while (SUCCEEDED(hr) && got);
    STM(stm)->Release(stm);
    if (FAILED(hr)) {
        free(p);
        return hr;
    }
    set_content(d, p, n);
    return S_OK;
}

static HRESULT save_contents(struct doc *d, void *stg)
{
    ULONG put = 0;
    void *stm;
    HRESULT hr = STG(stg)->CreateStream(stg, L"Contents", STGM_CREATE | STGM_RW_EXCLUSIVE, 0, 0, &stm);
    if (FAILED(hr))
        return hr;
    hr = STM(stm)->Write(stm, d->content, (ULONG)d->size, &put);
    STM(stm)->Release(stm);
    return SUCCEEDED(hr) && put < d->size ? STG_E_WRITEFAULT : hr;
}

/* ---- IOleObject ---- */

static HRESULT oo_SetClientSite(void *p, void *site)
{
    struct doc *d = DOC(p, ole);
    if (site)
        VT(site)->AddRef(site);
    release(d->site);
    d->site = site;
    return S_OK;
}

static HRESULT oo_GetClientSite(void *p, void **site)
{
    struct doc *d = DOC(p, ole);
    if (!site)
        return E_POINTER;
    if ((*site = d->site))
        VT(d->site)->AddRef(d->site);
    return S_OK;
}

/* The names would title its own window; none is shown here. */
static HRESULT oo_SetHostNames(void *p, const wchar_t *app, const wchar_t *obj)
{
    (void)p; (void)obj;
    return app ? S_OK : E_INVALIDARG;
}

/* Saving (OLECLOSE_SAVEIFDIRTY, OLECLOSE_PROMPTSAVE) asks the site to save a dirty object; then
   it leaves the in-place and open states and is loaded again. */
static HRESULT oo_Close(void *p, DWORD option)
{
    struct doc *d = DOC(p, ole);
    HRESULT hr = S_OK;
    if (!(d->state & JW_DOC_RUNNING))
        return S_OK;
    if (option != OLECLOSE_NOSAVE && (d->state & JW_DOC_DIRTY) && d->site)
        hr = SLOT(d->site, 3, m_void)(d->site);              /* SaveObject */
    doc_deactivate(d);
    doc_close_window(d);
    set_ipsite(d, NULL);
    d->state &= ~(DWORD)(JW_DOC_RUNNING | JW_DOC_VIEWSHOWN);
    return FAILED(hr) ? hr : S_OK;
}

#define OLEIVERB_PRIMARY           0
#define OLEIVERB_SHOW             (-1)
#define OLEIVERB_OPEN             (-2)
#define OLEIVERB_HIDE             (-3)
#define OLEIVERB_UIACTIVATE       (-4)
#define OLEIVERB_INPLACEACTIVATE  (-5)
#define OLEIVERB_DISCARDUNDOSTATE (-6)

/* Activation verbs: a site that is an IOleDocumentSite gets ActivateMe(the view) and drives the
   view; another in-place site sees the in-place sequence (ShowObject, CanInPlaceActivate,
   OnInPlaceActivate, GetWindowContext, and for UI activation OnUIActivate and SetActiveObject);
   a site without in-place support gets the object open in a window of its own. Positive verbs
   other than 0 act as the primary verb, with OLEOBJ_S_INVALIDVERB. */
static HRESULT oo_DoVerb(void *p, long verb, void *msg, void *activeSite, long lindex,
                         HWND parent, const RECT *pos)
{
    struct doc *d = DOC(p, ole);
    void *site = activeSite ? activeSite : d->site, *other;
    HRESULT hr;
    (void)msg; (void)lindex; (void)parent;
    if (verb < OLEIVERB_DISCARDUNDOSTATE)
        return E_NOTIMPL;
    d->state |= JW_DOC_RUNNING;
    if (pos)
        d->pos = *pos;
    if (verb == OLEIVERB_DISCARDUNDOSTATE)
        return S_OK;
    if (verb == OLEIVERB_HIDE) {
        doc_deactivate(d);
        doc_close_window(d);
        return S_OK;
    }
    if (!site)
        return E_UNEXPECTED;
    if (verb == OLEIVERB_OPEN)
        return doc_open(d, site);
    if ((d->state & JW_DOC_UIACTIVE) || (verb == OLEIVERB_INPLACEACTIVATE && (d->state & JW_DOC_INPLACE)))
        return S_OK;
    if (SUCCEEDED(qi(site, &IID_IOleDocumentSite, &other))) {
        hr = SLOT(other, 3, m_ptr)(other, &d->docview);      /* ActivateMe */
        release(other);
    } else if (SUCCEEDED(qi(site, &IID_IOleInPlaceSite, &other))) {
        SLOT(site, 6, m_void)(site);                         /* ShowObject */
        set_ipsite(d, other);
        release(other);
        hr = doc_activate(d, verb != OLEIVERB_INPLACEACTIVATE);
    } else
        hr = doc_open(d, site);
    return SUCCEEDED(hr) && verb > 0 ? OLEOBJ_S_INVALIDVERB : hr;
}

static HRESULT oo_SetExtent(void *p, DWORD aspect, const SIZEL *size)
{
    struct doc *d = DOC(p, ole);
    if (!(d->state & JW_DOC_RUNNING))
        return OLE_E_NOTRUNNING;
    if (aspect != DVASPECT_CONTENT)
        return DV_E_DVASPECT;
    if (!size)
        return E_INVALIDARG;
    d->extent = *size;
    return S_OK;
}

static HRESULT oo_GetExtent(void *p, DWORD aspect, SIZEL *size)
{
    struct doc *d = DOC(p, ole);
    if (!size)
        return E_POINTER;
    if (aspect != DVASPECT_CONTENT)
        return DV_E_DVASPECT;
    *size = d->extent;
    return S_OK;
}

static const slot_fn ole_vtbl[] = {
    (slot_fn)ole_qi, (slot_fn)ole_addref, (slot_fn)ole_release, (slot_fn)oo_SetClientSite,
    (slot_fn)oo_GetClientSite, (slot_fn)oo_SetHostNames, (slot_fn)oo_Close, (slot_fn)not_impl,
    (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)oo_DoVerb, (slot_fn)not_impl,
    (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)doc_class, (slot_fn)not_impl,
    (slot_fn)oo_SetExtent, (slot_fn)oo_GetExtent, (slot_fn)not_impl, (slot_fn)not_impl,
    (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl
};

/* ---- IPersistStorage: the content in the stream "Contents"; the storage is not kept ---- */

static HRESULT ps_IsDirty(void *p)
{
    return DOC(p, pstg)->state & JW_DOC_DIRTY ? S_OK : S_FALSE;
}

static HRESULT ps_InitNew(void *p, void *stg)
{
    struct doc *d = DOC(p, pstg);
    if (!stg)
        return E_INVALIDARG;
    set_content(d, NULL, 0);
    d->state |= JW_DOC_DIRTY;
    return S_OK;
}

static HRESULT ps_Load(void *p, void *stg)
{
    struct doc *d = DOC(p, pstg);
    HRESULT hr;
    if (!stg)
        return E_INVALIDARG;
    if (SUCCEEDED(hr = load_contents(d, stg)))
        d->state &= ~(DWORD)JW_DOC_DIRTY;
    return hr;
}

static HRESULT ps_Save(void *p, void *stg, BOOL sameAsLoad)
{
    struct doc *d = DOC(p, pstg);
    HRESULT hr;
    if (!stg)
        return E_INVALIDARG;
    if (SUCCEEDED(hr = save_contents(d, stg)) && (sameAsLoad & 0xFFFF))
        d->state &= ~(DWORD)JW_DOC_DIRTY;
    return hr;
}

static HRESULT ps_SaveCompleted(void *p, void *stg)
{
    (void)p; (void)stg;
    return S_OK;
}

static const slot_fn pstg_vtbl[] = {
    (slot_fn)pstg_qi, (slot_fn)pstg_addref, (slot_fn)pstg_release, (slot_fn)doc_class,
    (slot_fn)ps_IsDirty, (slot_fn)ps_InitNew, (slot_fn)ps_Load, (slot_fn)ps_Save,
    (slot_fn)ps_SaveCompleted, (slot_fn)ps_SaveCompleted /* HandsOffStorage */
};

/* ---- IPersistFile: a stand-in compound file of the document class is read through its
   "Contents"; any other file is read whole. Saving writes such a compound file. ---- */

static HRESULT pf_IsDirty(void *p)
{
    return DOC(p, pfile)->state & JW_DOC_DIRTY ? S_OK : S_FALSE;
}

static HRESULT pf_Load(void *p, const wchar_t *name, DWORD mode)
{
    struct doc *d = DOC(p, pfile);
    unsigned char *bytes = NULL;
    wchar_t *copy;
    void *stg;
    char *upath;
    size_t n = 0;
    HRESULT hr;
    int fd;
    (void)mode;
    if (!name)
        return E_INVALIDARG;
    if (!(copy = wcsdup(name)))
        return E_OUTOFMEMORY;
    if ((hr = StgIsStorageFile(name)) == S_OK) {
        if (SUCCEEDED(hr = StgOpenStorage(name, NULL, STGM_READ_DENYWRITE, NULL, 0, &stg))) {
            hr = load_contents(d, stg);
            STG(stg)->Release(stg);
        }
    } else if (SUCCEEDED(hr)) {
        if (!(upath = jw_wcs_to_utf8(name)))
            hr = STG_E_INVALIDNAME;
        else if ((fd = open(upath, O_RDONLY | O_CLOEXEC)) < 0)
            hr = errno_hr(errno, STG_E_FILENOTFOUND);
        else {
            if (SUCCEEDED(hr = read_backing(fd, NULL, &bytes, &n)))
                set_content(d, bytes, n);
            else
                free(bytes);
            close(fd);
        }
        free(upath);
    }
    if (FAILED(hr)) {
        free(copy);
        return hr;
    }
    free(d->file);
    d->file = copy;
    d->state |= JW_DOC_DIRTY;
    return S_OK;
}

/* NULL name: to the current file. remember (or saving to the current file) makes the file the
   current one and the object clean. */
static HRESULT pf_Save(void *p, const wchar_t *name, BOOL remember)
{
    struct doc *d = DOC(p, pfile);
    const wchar_t *target = name ? name : d->file;
    wchar_t *copy = NULL;
    void *stg;
    HRESULT hr;
    if (!target)
        return E_INVALIDARG;
    if (name && (remember & 0xFFFF) && !(copy = wcsdup(name)))
        return E_OUTOFMEMORY;
    if (SUCCEEDED(hr = StgCreateDocfile(target, STGM_CREATE | STGM_RW_EXCLUSIVE, 0, &stg))) {
        if (SUCCEEDED(hr = WriteClassStg(stg, &CLSID_JW_DOCUMENT)) && SUCCEEDED(hr = save_contents(d, stg)))
            hr = STG(stg)->Commit(stg, 0);
        STG(stg)->Release(stg);
    }
    if (FAILED(hr) || (name && !(remember & 0xFFFF))) {
        free(copy);
        return hr;
    }
    if (copy) {
        free(d->file);
        d->file = copy;
    }
    d->state &= ~(DWORD)JW_DOC_DIRTY;
    return S_OK;
}

static HRESULT pf_SaveCompleted(void *p, const wchar_t *name)
{
    (void)p; (void)name;
    return S_OK;
}

/* No current file: S_FALSE and the default save prompt. */
static HRESULT pf_GetCurFile(void *p, wchar_t **name)
{
    struct doc *d = DOC(p, pfile);
    if (!name)
        return E_POINTER;
    if (!(*name = task_wcsdup(d->file ? d->file : L"*.jwd")))
        return E_OUTOFMEMORY;
    return d->file ? S_OK : S_FALSE;
}

static const slot_fn pfile_vtbl[] = {
    (slot_fn)pfile_qi, (slot_fn)pfile_addref, (slot_fn)pfile_release, (slot_fn)doc_class,
    (slot_fn)pf_IsDirty, (slot_fn)pf_Load, (slot_fn)pf_Save, (slot_fn)pf_SaveCompleted,
    (slot_fn)pf_GetCurFile
};

/* ---- IViewObject2 ---- */

/* Draws into a DC of the user32 stand-in: the drawing goes to the DC's log and the document's
   record (see JW_DVASPECT_INFO in com.h). */
static HRESULT vo_Draw(void *p, DWORD aspect, int32_t lindex, void *aspectInfo, void *ptd,
                       HDC target, HDC hdc, const RECT *bounds, const RECT *wbounds,
                       void *cont, uintptr_t contArg)
{
    struct doc *d = DOC(p, view);
    JW_DC *dc;
    const RECT *c;
    (void)lindex; (void)aspectInfo; (void)ptd; (void)target; (void)wbounds; (void)cont; (void)contArg;
    pthread_once(&user32_once, load_user32);
    if (!bounds || !user32_dc || !(dc = user32_dc(hdc)))
        return E_INVALIDARG;
    if (aspect != 1 && aspect != 2 && aspect != 4 && aspect != 8)
        return DV_E_DVASPECT;
    d->last.aspect = aspect;
    d->last.rect = *bounds;
    c = &dc->clip;
    d->last_visible = bounds->left < bounds->right && bounds->top < bounds->bottom
        && (!dc->clipped || (bounds->left < c->right && c->left < bounds->right
                             && bounds->top < c->bottom && c->top < bounds->bottom));
    dc->log[dc->draws++ % JW_DC_LOG] = d->last;
    d->draws++;
    __atomic_add_fetch(&all_draws, 1, __ATOMIC_ACQ_REL);
    return S_OK;
}

static HRESULT vo_GetExtent(void *p, DWORD aspect, int32_t lindex, void *ptd, SIZEL *size)
{
    struct doc *d = DOC(p, view);
    int32_t v[5][2] = {
        {(int32_t)d->draws, (int32_t)__atomic_load_n(&all_draws, __ATOMIC_ACQUIRE)},
        {d->last.rect.left, d->last.rect.top}, {d->last.rect.right, d->last.rect.bottom},
        {(int32_t)d->last.aspect, d->last_visible}, {(int32_t)d->state, (int32_t)d->locks}};
    (void)ptd;
    if (!size)
        return E_POINTER;
    if (aspect == JW_DVASPECT_INFO) {
        if (lindex < 0 || lindex > 4)
            return E_INVALIDARG;
        size->cx = v[lindex][0];
        size->cy = v[lindex][1];
        return S_OK;
    }
    return oo_GetExtent(&d->ole, aspect, size);
}

static const slot_fn view_vtbl[] = {
    (slot_fn)view_qi, (slot_fn)view_addref, (slot_fn)view_release, (slot_fn)vo_Draw,
    (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl,
    (slot_fn)vo_GetExtent
};

/* ---- IOleCache: a connection number for each format asked for; nothing is cached ---- */

static HRESULT oc_Cache(void *p, const void *format, DWORD advf, DWORD *connection)
{
    struct doc *d = DOC(p, cache);
    (void)advf;
    if (!format)
        return E_INVALIDARG;
    d->connections++;
    if (connection)
        *connection = d->connections;
    return S_OK;
}

static const slot_fn cache_vtbl[] = {
    (slot_fn)cache_qi, (slot_fn)cache_addref, (slot_fn)cache_release, (slot_fn)oc_Cache,
    (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)not_impl
};

/* ---- IOleInPlaceObject and IOleInPlaceActiveObject (both IOleWindow) ---- */

/* The window handle, in the 4-byte cell the Java side has for it. */
static HRESULT window_of(struct doc *d, int32_t *hwnd)
{
    if (!hwnd)
        return E_POINTER;
    *hwnd = (int32_t)(uintptr_t)d->hwnd;
    return S_OK;
}

static HRESULT ip_GetWindow(void *p, int32_t *hwnd)
{
    return window_of(DOC(p, inplace), hwnd);
}

static HRESULT ip_InPlaceDeactivate(void *p)
{
    doc_deactivate(DOC(p, inplace));
    return S_OK;
}

static HRESULT ip_UIDeactivate(void *p)
{
    doc_ui_deactivate(DOC(p, inplace));
    return S_OK;
}

static HRESULT ip_SetObjectRects(void *p, const RECT *pos, const RECT *clip)
{
    struct doc *d = DOC(p, inplace);
    if (!pos || !clip)
        return E_INVALIDARG;
    d->pos = *pos;
    d->clip = *clip;
    return S_OK;
}

static const slot_fn inplace_vtbl[] = {
    (slot_fn)inplace_qi, (slot_fn)inplace_addref, (slot_fn)inplace_release, (slot_fn)ip_GetWindow,
    (slot_fn)not_impl, (slot_fn)ip_InPlaceDeactivate, (slot_fn)ip_UIDeactivate,
    (slot_fn)ip_SetObjectRects, (slot_fn)not_impl
};

static HRESULT ao_GetWindow(void *p, int32_t *hwnd)
{
    return window_of(DOC(p, active), hwnd);
}

/* No accelerators: every message goes on to the container. */
static HRESULT ao_TranslateAccelerator(void *p, const void *msg)
{
    (void)p; (void)msg;
    return S_FALSE;
}

static void set_bit(struct doc *d, DWORD bit, BOOL on)
{
    if (on & 0xFFFF)
        d->state |= bit;
    else
        d->state &= ~bit;
}

static HRESULT ao_OnFrameWindowActivate(void *p, BOOL activate)
{
    set_bit(DOC(p, active), JW_DOC_FRAMEACTIVE, activate);
    return S_OK;
}

static HRESULT ao_OnDocWindowActivate(void *p, BOOL activate)
{
    set_bit(DOC(p, active), JW_DOC_DOCACTIVE, activate);
    return S_OK;
}

/* No toolbars: no border space to ask for. */
static HRESULT ao_ResizeBorder(void *p, const RECT *border, void *uiWindow, BOOL frameWindow)
{
    (void)p; (void)uiWindow; (void)frameWindow;
    return border ? S_OK : E_INVALIDARG;
}

static const slot_fn active_vtbl[] = {
    (slot_fn)active_qi, (slot_fn)active_addref, (slot_fn)active_release, (slot_fn)ao_GetWindow,
    (slot_fn)not_impl, (slot_fn)ao_TranslateAccelerator, (slot_fn)ao_OnFrameWindowActivate,
    (slot_fn)ao_OnDocWindowActivate, (slot_fn)ao_ResizeBorder, (slot_fn)not_impl
};

/* ---- IOleDocument and IOleDocumentView: one view, the document itself ---- */

static HRESULT dv_SetInPlaceSite(void *p, void *site)
{
    set_ipsite(DOC(p, docview), site);
    return S_OK;
}

/* A view state stream is not read. */
static HRESULT dm_CreateView(void *p, void *site, void *stream, DWORD reserved, void **view)
{
    struct doc *d = DOC(p, document);
    (void)stream; (void)reserved;
    if (!view)
        return E_POINTER;
    if (site)
        set_ipsite(d, site);
    *view = &d->docview;
    doc_addref(d);
    return S_OK;
}

static const slot_fn document_vtbl[] = {
    (slot_fn)document_qi, (slot_fn)document_addref, (slot_fn)document_release,
    (slot_fn)dm_CreateView, (slot_fn)not_impl, (slot_fn)not_impl
};

static HRESULT dv_SetRect(void *p, const RECT *rect)
{
    if (!rect)
        return E_INVALIDARG;
    DOC(p, docview)->pos = *rect;
    return S_OK;
}

/* Showing a view that is not in-place active activates it (without its UI). */
static HRESULT dv_Show(void *p, BOOL show)
{
    struct doc *d = DOC(p, docview);
    HRESULT hr;
    if (!(show & 0xFFFF)) {
        d->state &= ~(DWORD)JW_DOC_VIEWSHOWN;
        return S_OK;
    }
    if (FAILED(hr = doc_activate(d, 0)))
        return hr;
    d->state |= JW_DOC_VIEWSHOWN;
    return S_OK;
}

static HRESULT dv_UIActivate(void *p, BOOL activate)
{
    struct doc *d = DOC(p, docview);
    if (activate & 0xFFFF)
        return doc_activate(d, 1);
    doc_ui_deactivate(d);
    return S_OK;
}

static HRESULT dv_CloseView(void *p, DWORD reserved)
{
    struct doc *d = DOC(p, docview);
    (void)reserved;
    d->state &= ~(DWORD)JW_DOC_VIEWSHOWN;
    set_ipsite(d, NULL);
    return S_OK;
}

static const slot_fn docview_vtbl[] = {
    (slot_fn)docview_qi, (slot_fn)docview_addref, (slot_fn)docview_release,
    (slot_fn)dv_SetInPlaceSite, (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)dv_SetRect,
    (slot_fn)not_impl, (slot_fn)not_impl, (slot_fn)dv_Show, (slot_fn)dv_UIActivate,
    (slot_fn)not_impl, (slot_fn)dv_CloseView, (slot_fn)not_impl, (slot_fn)not_impl,
    (slot_fn)not_impl
};

/* ---- IOleCommandTarget: the file commands (OLECMDID_OPEN 1, NEW 2, SAVE 3, PRINT 6,
   PRINTPREVIEW 7) belong to the container while the document is embedded, as its menus do:
   they go on to the client site's IOleCommandTarget, which tells whether they are enabled
   and carries them out ---- */

typedef HRESULT (*m_query)(void *, const GUID *, uint32_t, OLECMD *, void *);
typedef HRESULT (*m_exec)(void *, const GUID *, DWORD, DWORD, VARIANT *, VARIANT *);

static int file_command(DWORD id)
{
    return id == 1 || id == 2 || id == 3 || id == 6 || id == 7;
}

static HRESULT ct_QueryStatus(void *p, const GUID *group, uint32_t count, OLECMD *cmds, void *text)
{
    struct doc *d = DOC(p, cmd);
    void *target;
    uint32_t i;
    (void)text;
    if (!null_group(group))
        return OLECMDERR_E_UNKNOWNGROUP;
    if (!cmds)
        return E_POINTER;
    qi(d->site, &IID_IOleCommandTarget, &target);
    for (i = 0; i < count; i++) {
        cmds[i].cmdf = file_command(cmds[i].cmdID) ? OLECMDF_SUPPORTED : 0;
        if (cmds[i].cmdf && target)
            SLOT(target, 3, m_query)(target, NULL, 1, &cmds[i], NULL);
    }
    release(target);
    return S_OK;
}

static HRESULT ct_Exec(void *p, const GUID *group, DWORD id, DWORD option, VARIANT *in, VARIANT *out)
{
    struct doc *d = DOC(p, cmd);
    void *target;
    HRESULT hr;
    if (!null_group(group))
        return OLECMDERR_E_UNKNOWNGROUP;
    if (!file_command(id))
        return OLECMDERR_E_NOTSUPPORTED;
    if (FAILED(qi(d->site, &IID_IOleCommandTarget, &target)))
        return OLECMDERR_E_DISABLED;
    hr = SLOT(target, 4, m_exec)(target, NULL, id, option, in, out);
    release(target);
    return hr;
}

static const slot_fn cmd_vtbl[] = {
    (slot_fn)cmd_qi, (slot_fn)cmd_addref, (slot_fn)cmd_release, (slot_fn)ct_QueryStatus,
    (slot_fn)ct_Exec
};

/* ---- IRunnableObject, for OleRun, OleLockRunning, OleSetContainedObject ---- */

static HRESULT ro_Run(void *p, void *bindCtx)
{
    (void)bindCtx;
    DOC(p, runnable)->state |= JW_DOC_RUNNING;
    return S_OK;
}

static BOOL ro_IsRunning(void *p)
{
    return (DOC(p, runnable)->state & JW_DOC_RUNNING) != 0;
}

/* A lock runs the object; the last unlock closes it (saving if dirty) if lastUnlockCloses. */
static HRESULT ro_LockRunning(void *p, BOOL lock, BOOL lastUnlockCloses)
{
    struct doc *d = DOC(p, runnable);
    if (lock & 0xFFFF) {
        d->locks++;
        d->state |= JW_DOC_RUNNING;
    } else if (d->locks && --d->locks == 0 && (lastUnlockCloses & 0xFFFF))
        return oo_Close(&d->ole, 0);
    return S_OK;
}

static HRESULT ro_SetContainedObject(void *p, BOOL contained)
{
    set_bit(DOC(p, runnable), JW_DOC_CONTAINED, contained);
    return S_OK;
}

static const slot_fn runnable_vtbl[] = {
    (slot_fn)runnable_qi, (slot_fn)runnable_addref, (slot_fn)runnable_release, (slot_fn)doc_class,
    (slot_fn)ro_Run, (slot_fn)ro_IsRunning, (slot_fn)ro_LockRunning, (slot_fn)ro_SetContainedObject
};

/* A new document: loaded, empty, 5000 x 3000 HIMETRIC (about 19 x 11 cm). */
static struct doc *doc_new(void)
{
    struct doc *d = calloc(1, sizeof *d);
    if (!d)
        return NULL;
    d->ole = ole_vtbl;
    d->pstg = pstg_vtbl;
    d->pfile = pfile_vtbl;
    d->view = view_vtbl;
    d->cache = cache_vtbl;
    d->inplace = inplace_vtbl;
    d->active = active_vtbl;
    d->document = document_vtbl;
    d->docview = docview_vtbl;
    d->cmd = cmd_vtbl;
    d->runnable = runnable_vtbl;
    d->refs = 1;
    d->extent.cx = 5000;
    d->extent.cy = 3000;
    d->hwnd = (HWND)(uintptr_t)(JW_DOC_WINDOW_BASE
                                | (__atomic_add_fetch(&windows_made, 1, __ATOMIC_ACQ_REL) & 0x3FFFFFFF));
    return d;
}

/* ---- the document's class object, which CoGetClassObject finds when no registration of its
   class is there ---- */

static HRESULT factory_qi(void *self, const GUID *riid, void **ppv)
{
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!has_iid(riid, &IID_IClassFactory))
        return riid ? E_NOINTERFACE : E_INVALIDARG;
    *ppv = self;
    return S_OK;
}

static ULONG factory_addref(void *self)
{
    (void)self;
    return 2;
}

static ULONG factory_release(void *self)
{
    (void)self;
    return 1;
}

static HRESULT factory_CreateInstance(void *self, void *outer, const GUID *riid, void **ppv)
{
    struct doc *d;
    HRESULT hr;
    (void)self;
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (outer)
        return CLASS_E_NOAGGREGATION;
    if (!(d = doc_new()))
        return E_OUTOFMEMORY;
    hr = doc_qi(d, riid, ppv);
    doc_release(d);
    return hr;
}

static HRESULT factory_LockServer(void *self, BOOL lock)
{
    (void)self; (void)lock;
    return S_OK;
}

static IClassFactoryVtbl factory_vtbl = {
    factory_qi, factory_addref, factory_release, factory_CreateInstance, factory_LockServer
};
static IClassFactory document_factory = {&factory_vtbl};

static HRESULT builtin_class_object(const CLSID *clsid, const IID *riid, void **ppv)
{
    if (memcmp(clsid, &CLSID_JW_DOCUMENT, sizeof *clsid))
        return REGDB_E_CLASSNOTREG;
    return factory_qi(&document_factory, riid, ppv);
}

/* ---- the functions ---- */

/* Only the document class's ProgID (ASCII case ignored, as registry keys are) is known. */
HRESULT CLSIDFromProgID(const wchar_t *progID, CLSID *clsid)
{
    if (!progID || !clsid)
        return E_INVALIDARG;
    if (wcscasecmp(progID, JW_DOCUMENT_PROGID))
        return CO_E_CLASSSTRING;
    *clsid = CLSID_JW_DOCUMENT;
    return S_OK;
}

/* Calls slot n of the object's IRunnableObject; an object without one is in-process and
   running already: S_OK. */
static HRESULT runnable_call(void *unk, int n, BOOL a, BOOL b)
{
    void *r;
    HRESULT hr;
    if (!unk)
        return E_INVALIDARG;
    if (FAILED(qi(unk, &IID_IRunnableObject, &r)))
        return S_OK;
    hr = n == 4 ? SLOT(r, 4, m_ptr)(r, NULL)
       : n == 6 ? SLOT(r, 6, HRESULT (*)(void *, BOOL, BOOL))(r, a & 0xFFFF ? 1 : 0, b & 0xFFFF ? 1 : 0)
       : SLOT(r, 7, m_int)(r, a & 0xFFFF ? 1 : 0);
    release(r);
    return hr;
}

HRESULT OleRun(void *unk)
{
    return runnable_call(unk, 4, 0, 0);
}

HRESULT OleLockRunning(void *unk, BOOL lock, BOOL lastUnlockCloses)
{
    return runnable_call(unk, 6, lock, lastUnlockCloses);
}

HRESULT OleSetContainedObject(void *unk, BOOL contained)
{
    return runnable_call(unk, 7, contained, 0);
}

/* Nothing is remote here: there are no connections to cut. */
HRESULT CoDisconnectObject(void *unk, DWORD reserved)
{
    (void)reserved;
    return unk ? S_OK : E_INVALIDARG;
}

/* The class of the storage, its object made (a registered class object first, then the
   document class), loaded through IPersistStorage, given the site (if any), asked for riid. */
HRESULT OleLoad(void *stg, const IID *riid, void *site, void **ppv)
{
    void *unk = NULL, *ps = NULL, *oo = NULL;
    CLSID clsid;
    HRESULT hr;
    if (!ppv)
        return E_INVALIDARG;
    *ppv = NULL;
    if (!stg || !riid)
        return E_INVALIDARG;
    if (SUCCEEDED(hr = ReadClassStg(stg, &clsid))
        && SUCCEEDED(hr = CoCreateInstance(&clsid, NULL, CLSCTX_ALL, &IID_IUnknown, &unk))
        && SUCCEEDED(hr = qi(unk, &IID_IPersistStorage, &ps))
        && SUCCEEDED(hr = SLOT(ps, 6, m_ptr)(ps, stg))
        && (!site || FAILED(qi(unk, &IID_IOleObject, &oo)) || SUCCEEDED(hr = SLOT(oo, 3, m_ptr)(oo, site))))
        hr = qi(unk, riid, ppv);
    release(oo);
    release(ps);
    release(unk);
    return hr;
}

/* The class of the object written to the storage, then IPersistStorage::Save; committing and
   SaveCompleted are the caller's. */
HRESULT OleSave(void *ps, void *stg, BOOL sameAsLoad)
{
    CLSID clsid;
    HRESULT hr;
    if (!ps || !stg)
        return E_INVALIDARG;
    if (SUCCEEDED(hr = SLOT(ps, 3, m_ptr)(ps, &clsid)) && SUCCEEDED(hr = WriteClassStg(stg, &clsid)))
        hr = SLOT(ps, 7, HRESULT (*)(void *, void *, BOOL))(ps, stg, sameAsLoad & 0xFFFF ? 1 : 0);
    return hr;
}

/* An embedded object made for the file: its class is the file's (GetClassFile), or for any
   other existing file the document class's; it is initialised on stg (IPersistStorage::InitNew,
   the class written to stg), loads the file (IPersistFile::Load), gets the site (if any) and is
   asked for riid. rclsid (reserved, CLSID_NULL), the render option and format are not used:
   the object draws itself. */
HRESULT OleCreateFromFile(const CLSID *rclsid, const wchar_t *file, const IID *riid, DWORD render,
                          void *format, void *site, void *stg, void **ppv)
{
    void *unk = NULL, *ps = NULL, *pf = NULL, *oo = NULL;
    struct stat sb;
    CLSID clsid;
    HRESULT hr;
    char *upath;
    (void)rclsid; (void)render; (void)format;
    if (!ppv)
        return E_INVALIDARG;
    *ppv = NULL;
    if (!file || !riid || !stg)
        return E_INVALIDARG;
    if ((hr = GetClassFile(file, &clsid)) == MK_E_INVALIDEXTENSION) {
        if (!(upath = jw_wcs_to_utf8(file)))
            return E_INVALIDARG;
        hr = stat(upath, &sb) || !S_ISREG(sb.st_mode) ? STG_E_FILENOTFOUND : S_OK;
        free(upath);
        clsid = CLSID_JW_DOCUMENT;
    }
    if (SUCCEEDED(hr)
        && SUCCEEDED(hr = CoCreateInstance(&clsid, NULL, CLSCTX_ALL, &IID_IUnknown, &unk))
        && SUCCEEDED(hr = qi(unk, &IID_IPersistStorage, &ps))
        && SUCCEEDED(hr = SLOT(ps, 5, m_ptr)(ps, stg))
        && SUCCEEDED(hr = WriteClassStg(stg, &clsid))
        && SUCCEEDED(hr = qi(unk, &IID_IPersistFile, &pf))
        && SUCCEEDED(hr = SLOT(pf, 5, HRESULT (*)(void *, const wchar_t *, DWORD))(pf, file, STGM_READ))
        && (!site || FAILED(qi(unk, &IID_IOleObject, &oo)) || SUCCEEDED(hr = SLOT(oo, 3, m_ptr)(oo, site))))
        hr = qi(unk, riid, ppv);
    release(oo);
    release(pf);
    release(ps);
    release(unk);
    return hr;
}

/* Through the object's IViewObject::Draw, lindex -1, no target device. */
HRESULT OleDraw(void *unk, DWORD aspect, HDC hdc, const RECT *bounds)
{
    void *v;
    HRESULT hr;
    if (!unk || !bounds)
        return E_INVALIDARG;
    if (FAILED(hr = qi(unk, &IID_IViewObject, &v)))
        return hr;
    hr = SLOT(v, 3, HRESULT (*)(void *, DWORD, int32_t, void *, void *, HDC, HDC, const RECT *,
                                const RECT *, void *, uintptr_t))
             (v, aspect, -1, NULL, NULL, NULL, hdc, bounds, NULL, NULL, 0);
    release(v);
    return hr;
}
