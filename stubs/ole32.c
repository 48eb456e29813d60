/* Stand-in for ole32.dll: a small working replacement of the Windows ole32 functions this
   project calls (COM and OLE initialisation, class object registration and object creation, display
   name binding for "clsid:"/"new:", GUIDs, task memory, GetClassFile), on this platform's
   layouts (see com.h). Every object is made in this process. */
#define _GNU_SOURCE
#include "com.h"
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/random.h>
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
        return REGDB_E_CLASSNOTREG;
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

/* UTF-8 of a wchar_t (UTF-32) string, surrogate pairs joined; NULL if not encodable. */
static char *wcs_to_utf8(const wchar_t *w)
{
    size_t n = wcslen(w), o = 0, i;
    char *s = malloc(4 * n + 1);
    if (!s)
        return NULL;
    for (i = 0; i < n; i++) {
        uint32_t c = (uint32_t)w[i];
        if (c >= 0xD800 && c < 0xDC00 && (uint32_t)w[i + 1] >= 0xDC00 && (uint32_t)w[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + ((uint32_t)w[++i] - 0xDC00);
        if (c < 0x80) {
            s[o++] = (char)c;
        } else if (c < 0x800) {
            s[o++] = (char)(0xC0 | c >> 6);
            s[o++] = (char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            s[o++] = (char)(0xE0 | c >> 12);
            s[o++] = (char)(0x80 | (c >> 6 & 0x3F));
            s[o++] = (char)(0x80 | (c & 0x3F));
        } else if (c < 0x110000) {
            s[o++] = (char)(0xF0 | c >> 18);
            s[o++] = (char)(0x80 | (c >> 12 & 0x3F));
            s[o++] = (char)(0x80 | (c >> 6 & 0x3F));
            s[o++] = (char)(0x80 | (c & 0x3F));
        } else {
            free(s);
            return NULL;
        }
    }
    s[o] = 0;
    return s;
}

HRESULT GetClassFile(const wchar_t *path, CLSID *clsid)
{
    unsigned char head[JW_DOCFILE_HEADER_LEN];
    size_t got = 0;
    ssize_t k;
    char *p;
    int fd;
    if (!path || !clsid)
        return E_INVALIDARG;
    if (!(p = wcs_to_utf8(path)))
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
    close(fd);
    if (got < sizeof head || memcmp(head, JW_DOCFILE_MAGIC, JW_DOCFILE_MAGIC_LEN))
        return MK_E_INVALIDEXTENSION;
    memcpy(clsid, head + JW_DOCFILE_MAGIC_LEN, sizeof *clsid);
    return S_OK;
}
