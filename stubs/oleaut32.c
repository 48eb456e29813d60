/* Stand-in for oleaut32.dll: a small working replacement of the Windows oleaut32 functions this
   project calls (BSTR allocation and lengths, SAFEARRAYs, VariantClear, GetActiveObject), on
   this platform's layouts (see com.h). GetActiveObject gives, for CLSID_JW_SCRIPT_OBJECT, a
   property bag standing in for a running script engine's object; other running objects are
   created through the ole32 stand-in, libole32.so, loaded from the folder that holds this
   library. */
#define _GNU_SOURCE
#include "com.h"
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* ---- BSTR: one block [uint32 byte length][chars][wchar_t 0]; the BSTR points at the chars ---- */

BSTR SysAllocStringLen(const wchar_t *s, unsigned int len)
{
    char *block;
    BSTR b;
    uint32_t bytes;
    if (len > (UINT32_MAX - sizeof(uint32_t) - sizeof(wchar_t)) / sizeof(wchar_t))
        return NULL;
    bytes = (uint32_t)(len * sizeof(wchar_t));
    if (!(block = malloc(sizeof(uint32_t) + (size_t)bytes + sizeof(wchar_t))))
        return NULL;
    memcpy(block, &bytes, sizeof bytes);
    b = (BSTR)(block + sizeof(uint32_t));
    if (s)
        memcpy(b, s, bytes);
    else
        memset(b, 0, bytes);
    b[len] = 0;
    return b;
}

BSTR SysAllocString(const wchar_t *s)
{
    return s ? SysAllocStringLen(s, (unsigned int)wcslen(s)) : NULL;
}

void SysFreeString(BSTR b)
{
    if (b)
        free((char *)b - sizeof(uint32_t));
}

unsigned int SysStringByteLen(BSTR b)
{
    uint32_t bytes = 0;
    if (b)
        memcpy(&bytes, (char *)b - sizeof(uint32_t), sizeof bytes);
    return bytes;
}

unsigned int SysStringLen(BSTR b)
{
    return SysStringByteLen(b) / sizeof(wchar_t);
}

/* ---- SAFEARRAYs and VARIANTs ----
   Index order: rgIndices[k] of SafeArrayGetElement/SafeArrayPutElement is the index in
   dimension k + 1, the dimension of bounds[k] given to SafeArrayCreate and of
   SafeArrayGetLBound/GetUBound(k + 1). That is the order the Java SafeArray uses (it passes its
   int[] indices unchanged, and its bounds and dimension numbers count from the first bound),
   and the one Windows' SafeArrayGetElement behaves by. As on Windows, the descriptor keeps the bounds right-most first
   (rgsabound[cDims - 1 - k] is dimension k + 1) and the data has dimension 1 varying fastest
   (column-major). Each descriptor from SafeArrayCreate follows a 16-byte header whose last 4
   bytes hold its VARTYPE (FADF_HAVEVARTYPE). Indices and bounds out-parameters are `long`, 8
   bytes, as the Java LongInt. Element reads and writes go through elem_lock, so that threads
   putting and getting one element neither tear values nor free what another is copying. */

#define SA_HEADER 16

enum { K_PLAIN, K_BSTR, K_UNKNOWN, K_VARIANT };     /* how elements are owned */

static pthread_mutex_t elem_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

HRESULT SafeArrayDestroy(SAFEARRAY *psa);
HRESULT VariantClear(VARIANT *v);
static HRESULT array_copy(SAFEARRAY *psa, SAFEARRAY **out);

/* Bytes of one value of type vt (in an array, or behind VT_BYREF); 0 for types not handled. */
static uint32_t value_size(VARTYPE vt)
{
    switch (vt) {
    case VT_I1: case VT_UI1:
        return 1;
    case VT_I2: case VT_UI2: case VT_BOOL:
        return 2;
    case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR:
        return 4;
    case VT_I8: case VT_UI8: case VT_R8: case VT_CY: case VT_DATE:
        return 8;
    case VT_BSTR: case VT_UNKNOWN: case VT_DISPATCH:
        return sizeof(void *);
    case VT_VARIANT: case VT_DECIMAL:
        return 16;
    }
    return 0;
}

/* A copy of *src into *dst (taken as holding nothing), as VariantCopy: BSTRs and arrays
   duplicated, interfaces AddRef'd, by-reference values copied as the reference. */
static HRESULT variant_copy(VARIANT *dst, const VARIANT *src)
{
    VARIANT v = *src;
    HRESULT hr;
    if (v.vt & VT_BYREF)
        ;
    else if (v.vt & VT_ARRAY) {
        if (v.parray && FAILED(hr = array_copy(v.parray, &v.parray)))
            return hr;
    } else if (v.vt == VT_BSTR) {
        if (v.bstrVal && !(v.bstrVal = SysAllocStringLen(v.bstrVal, SysStringLen(v.bstrVal))))
            return E_OUTOFMEMORY;
    } else if ((v.vt == VT_UNKNOWN || v.vt == VT_DISPATCH) && v.punkVal)
        v.punkVal->lpVtbl->AddRef(v.punkVal);
    *dst = v;
    return S_OK;
}

/* As variant_copy, but a by-reference value is copied as the value it points at
   (VariantCopyInd), so the copy does not depend on the caller's memory. */
static HRESULT variant_copy_ind(VARIANT *dst, const VARIANT *src)
{
    VARTYPE vt = src->vt & ~VT_BYREF;
    VARIANT v;
    uint32_t n;
    if (!(src->vt & VT_BYREF))
        return variant_copy(dst, src);
    if (!src->byref)
        return E_INVALIDARG;
    if (vt == VT_VARIANT)
        return src->pvarVal->vt & VT_BYREF ? DISP_E_BADVARTYPE : variant_copy(dst, src->pvarVal);
    n = vt & VT_ARRAY ? (uint32_t)sizeof(SAFEARRAY *) : value_size(vt);
    if (!n)
        return DISP_E_BADVARTYPE;
    memset(&v, 0, sizeof v);
    memcpy(vt == VT_DECIMAL ? (void *)&v : (void *)&v.llVal, src->byref, n);
    v.vt = vt;
    return variant_copy(dst, &v);
}

/* Frees what the VARIANT owns (not what a VT_BYREF one points at), then makes it VT_EMPTY.
   Fails, leaving it as it was, only if its array is locked. */
HRESULT VariantClear(VARIANT *v)
{
    HRESULT hr;
    if (!v)
        return E_INVALIDARG;
    if (v->vt & VT_BYREF)
        ;
    else if (v->vt & VT_ARRAY) {
        if (FAILED(hr = SafeArrayDestroy(v->parray)))
            return hr;
    } else if (v->vt == VT_BSTR)
        SysFreeString(v->bstrVal);
    else if ((v->vt == VT_UNKNOWN || v->vt == VT_DISPATCH) && v->punkVal)
        v->punkVal->lpVtbl->Release(v->punkVal);
    v->vt = VT_EMPTY;
    return S_OK;
}

static int elem_kind(const SAFEARRAY *psa)
{
    if (psa->fFeatures & FADF_BSTR)
        return K_BSTR;
    if (psa->fFeatures & (FADF_UNKNOWN | FADF_DISPATCH))
        return K_UNKNOWN;
    if (psa->fFeatures & FADF_VARIANT)
        return K_VARIANT;
    return K_PLAIN;
}

/* Copies the element value at src into dst (taken as holding nothing), with its own BSTR,
   reference or deep VARIANT copy. */
static HRESULT elem_copy(int kind, uint32_t cb, void *dst, const void *src)
{
    BSTR b;
    IUnknown *u;
    switch (kind) {
    case K_BSTR:
        if ((b = *(BSTR const *)src) && !(b = SysAllocStringLen(b, SysStringLen(b))))
            return E_OUTOFMEMORY;
        *(BSTR *)dst = b;
        return S_OK;
    case K_UNKNOWN:
        if ((u = *(IUnknown *const *)src))
            u->lpVtbl->AddRef(u);
        *(IUnknown **)dst = u;
        return S_OK;
    case K_VARIANT:
        return variant_copy(dst, src);
    }
    memcpy(dst, src, cb);
    return S_OK;
}

static void elem_free(int kind, void *cell)
{
    IUnknown *u;
    if (kind == K_BSTR)
        SysFreeString(*(BSTR *)cell);
    else if (kind == K_UNKNOWN && (u = *(IUnknown **)cell))
        u->lpVtbl->Release(u);
    else if (kind == K_VARIANT)
        VariantClear(cell);
}

static size_t elem_count(const SAFEARRAY *psa)
{
    size_t n = 1;
    unsigned d;
    for (d = 0; d < psa->cDims; d++)
        n *= psa->rgsabound[d].cElements;
    return n;
}

/* A new array with zeroed data; bounds in descriptor order (right-most first). */
static SAFEARRAY *array_alloc(uint32_t vt, uint16_t features, uint32_t cb, UINT cDims,
                              const SAFEARRAYBOUND *bounds)
{
    SAFEARRAY *psa;
    char *block;
    size_t n = 1;
    UINT d;
    for (d = 0; d < cDims; d++) {
        if (bounds[d].cElements && n > SIZE_MAX / cb / bounds[d].cElements)
            return NULL;
        n *= bounds[d].cElements;
    }
    if (!(block = calloc(1, SA_HEADER + sizeof *psa + cDims * sizeof *bounds)))
        return NULL;
    psa = (SAFEARRAY *)(block + SA_HEADER);
    if (!(psa->pvData = calloc(n ? n : 1, cb))) {
        free(block);
        return NULL;
    }
    memcpy(block + SA_HEADER - sizeof vt, &vt, sizeof vt);
    psa->cDims = (uint16_t)cDims;
    psa->fFeatures = features;
    psa->cbElements = cb;
    memcpy(psa->rgsabound, bounds, cDims * sizeof *bounds);
    return psa;
}

/* A deep copy of psa, as SafeArrayCopy. */
static HRESULT array_copy(SAFEARRAY *psa, SAFEARRAY **out)
{
    int kind = elem_kind(psa);
    uint32_t vt = 0, cb = psa->cbElements;
    size_t i, n = elem_count(psa);
    SAFEARRAY *c;
    HRESULT hr = S_OK;
    if (!cb)
        return E_INVALIDARG;
    if (psa->fFeatures & FADF_HAVEVARTYPE)
        memcpy(&vt, (char *)psa - sizeof vt, sizeof vt);
    if (!(c = array_alloc(vt, psa->fFeatures & (FADF_HAVEVARTYPE | FADF_BSTR | FADF_UNKNOWN |
                                                FADF_DISPATCH | FADF_VARIANT),
                          cb, psa->cDims, psa->rgsabound)))
        return E_OUTOFMEMORY;
    pthread_mutex_lock(&elem_lock);
    if (kind == K_PLAIN)
        memcpy(c->pvData, psa->pvData, n * cb);
    else
        for (i = 0; i < n && SUCCEEDED(hr); i++)
            hr = elem_copy(kind, cb, (char *)c->pvData + i * cb, (char *)psa->pvData + i * cb);
    pthread_mutex_unlock(&elem_lock);
    if (FAILED(hr)) {
        SafeArrayDestroy(c);
        return hr;
    }
    *out = c;
    return S_OK;
}

/* bounds[0] is dimension 1 (see above); NULL for an element type not handled, no dimension or
   too many elements. */
SAFEARRAY *SafeArrayCreate(VARTYPE vt, UINT cDims, SAFEARRAYBOUND *bounds)
{
    uint32_t cb = value_size(vt);
    uint16_t features = FADF_HAVEVARTYPE;
    SAFEARRAYBOUND *rev;
    SAFEARRAY *psa;
    UINT d;
    if (!cb || !cDims || cDims > UINT16_MAX || !bounds)
        return NULL;
    features |= vt == VT_BSTR ? FADF_BSTR : vt == VT_UNKNOWN ? FADF_UNKNOWN
              : vt == VT_DISPATCH ? FADF_DISPATCH : vt == VT_VARIANT ? FADF_VARIANT : 0;
    if (!(rev = malloc(cDims * sizeof *rev)))
        return NULL;
    for (d = 0; d < cDims; d++)
        rev[d] = bounds[cDims - 1 - d];
    psa = array_alloc(vt, features, cb, cDims, rev);
    free(rev);
    return psa;
}

UINT SafeArrayGetDim(SAFEARRAY *psa)
{
    return psa ? psa->cDims : 0;
}

HRESULT SafeArrayGetVartype(SAFEARRAY *psa, VARTYPE *pvt)
{
    uint32_t vt;
    if (!psa || !pvt)
        return E_INVALIDARG;
    if (psa->fFeatures & FADF_HAVEVARTYPE) {
        memcpy(&vt, (char *)psa - sizeof vt, sizeof vt);
        *pvt = (VARTYPE)vt;
    } else if (psa->fFeatures & FADF_BSTR)
        *pvt = VT_BSTR;
    else if (psa->fFeatures & FADF_UNKNOWN)
        *pvt = VT_UNKNOWN;
    else if (psa->fFeatures & FADF_DISPATCH)
        *pvt = VT_DISPATCH;
    else if (psa->fFeatures & FADF_VARIANT)
        *pvt = VT_VARIANT;
    else
        return E_INVALIDARG;
    return S_OK;
}

static HRESULT get_bound(SAFEARRAY *psa, UINT nDim, long *out, int upper)
{
    const SAFEARRAYBOUND *b;
    if (!psa || !out)
        return E_INVALIDARG;
    if (nDim == 0 || nDim > psa->cDims)
        return DISP_E_BADINDEX;
    b = &psa->rgsabound[psa->cDims - nDim];
    *out = upper ? (long)b->lLbound + (long)b->cElements - 1 : (long)b->lLbound;
    return S_OK;
}

HRESULT SafeArrayGetLBound(SAFEARRAY *psa, UINT nDim, long *plLbound)
{
    return get_bound(psa, nDim, plLbound, 0);
}

HRESULT SafeArrayGetUBound(SAFEARRAY *psa, UINT nDim, long *plUbound)
{
    return get_bound(psa, nDim, plUbound, 1);
}

HRESULT SafeArrayLock(SAFEARRAY *psa)
{
    if (!psa)
        return E_INVALIDARG;
    __atomic_add_fetch(&psa->cLocks, 1, __ATOMIC_ACQ_REL);
    return S_OK;
}

HRESULT SafeArrayUnlock(SAFEARRAY *psa)
{
    uint32_t n;
    if (!psa)
        return E_INVALIDARG;
    n = __atomic_load_n(&psa->cLocks, __ATOMIC_ACQUIRE);
    do {
        if (!n)
            return E_UNEXPECTED;
    } while (!__atomic_compare_exchange_n(&psa->cLocks, &n, n - 1, 0, __ATOMIC_ACQ_REL,
                                          __ATOMIC_ACQUIRE));
    return S_OK;
}

/* The element at indices (order above), or NULL if an index is out of its bounds. */
static void *elem_at(SAFEARRAY *psa, const long *indices)
{
    const SAFEARRAYBOUND *b;
    size_t off = 0, mult = 1, rel;
    UINT k;
    for (k = 0; k < psa->cDims; k++) {
        b = &psa->rgsabound[psa->cDims - 1 - k];
        if (indices[k] < b->lLbound)
            return NULL;
        rel = (size_t)((unsigned long)indices[k] - (unsigned long)(long)b->lLbound);
        if (rel >= b->cElements)
            return NULL;
        off += rel * mult;
        mult *= b->cElements;
    }
    return (char *)psa->pvData + off * psa->cbElements;
}

/* pv receives a copy of the element (for a VARIANT element, pv is taken as holding nothing). */
HRESULT SafeArrayGetElement(SAFEARRAY *psa, long *indices, void *pv)
{
    void *cell;
    HRESULT hr = DISP_E_BADINDEX;
    if (!psa || !indices || !pv)
        return E_INVALIDARG;
    SafeArrayLock(psa);
    if ((cell = elem_at(psa, indices))) {
        pthread_mutex_lock(&elem_lock);
        hr = elem_copy(elem_kind(psa), psa->cbElements, pv, cell);
        pthread_mutex_unlock(&elem_lock);
    }
    SafeArrayUnlock(psa);
    return hr;
}

/* Stores a copy of the value: pv is the BSTR or interface pointer itself for those arrays,
   else a pointer to the value. The element's previous value is freed. */
HRESULT SafeArrayPutElement(SAFEARRAY *psa, long *indices, void *pv)
{
    union { BSTR b; IUnknown *u; VARIANT v; } fresh, old;
    int kind;
    void *cell;
    HRESULT hr = DISP_E_BADINDEX;
    if (!psa || !indices)
        return E_INVALIDARG;
    kind = elem_kind(psa);
    if (!pv && kind != K_BSTR && kind != K_UNKNOWN)
        return E_INVALIDARG;
    SafeArrayLock(psa);
    if (!(cell = elem_at(psa, indices)))
        ;
    else if (kind == K_PLAIN) {
        pthread_mutex_lock(&elem_lock);
        memcpy(cell, pv, psa->cbElements);
        pthread_mutex_unlock(&elem_lock);
        hr = S_OK;
    } else if (SUCCEEDED(hr = elem_copy(kind, psa->cbElements, &fresh,
                                        kind == K_VARIANT ? pv : (void *)&pv))) {
        pthread_mutex_lock(&elem_lock);
        memcpy(&old, cell, psa->cbElements);
        memcpy(cell, &fresh, psa->cbElements);
        pthread_mutex_unlock(&elem_lock);
        elem_free(kind, &old);
    }
    SafeArrayUnlock(psa);
    return hr;
}

/* Frees the elements (BSTRs, interface references, VARIANTs), the data and the descriptor of
   an array made by SafeArrayCreate. */
HRESULT SafeArrayDestroy(SAFEARRAY *psa)
{
    int kind;
    size_t i, n;
    if (!psa)
        return S_OK;
    if (__atomic_load_n(&psa->cLocks, __ATOMIC_ACQUIRE))
        return DISP_E_ARRAYISLOCKED;
    kind = elem_kind(psa);
    if (kind != K_PLAIN && psa->pvData)
        for (i = 0, n = elem_count(psa); i < n; i++)
            elem_free(kind, (char *)psa->pvData + i * psa->cbElements);
    free(psa->pvData);
    free((char *)psa - SA_HEADER);
    return S_OK;
}

/* ---- the running script object: a property bag answering IDispatchEx ----
   It stands in for the object a script engine would expose: members are made by GetDispID
   with fdexNameEnsure, set with DISPATCH_PROPERTYPUT and read with DISPATCH_PROPERTYGET. */

typedef struct IDispatchExVtbl {
    HRESULT (*QueryInterface)(void *self, const GUID *riid, void **ppv);
    ULONG (*AddRef)(void *self);
    ULONG (*Release)(void *self);
    HRESULT (*GetTypeInfoCount)(void *self, UINT *pctinfo);
    HRESULT (*GetTypeInfo)(void *self, UINT iTInfo, LCID lcid, void **ppTInfo);
    HRESULT (*GetIDsOfNames)(void *self, const IID *riid, LPOLESTR *names, UINT cNames,
                             LCID lcid, DISPID *ids);
    HRESULT (*Invoke)(void *self, DISPID id, const IID *riid, LCID lcid, WORD flags,
                      DISPPARAMS *params, VARIANT *result, void *excepInfo, UINT *argErr);
    HRESULT (*GetDispID)(void *self, BSTR name, DWORD grfdex, DISPID *pid);
    HRESULT (*InvokeEx)(void *self, DISPID id, LCID lcid, WORD flags, DISPPARAMS *params,
                        VARIANT *result, void *excepInfo, void *serviceProvider);
    HRESULT (*DeleteMemberByName)(void *self, BSTR name, DWORD grfdex);
    HRESULT (*DeleteMemberByDispID)(void *self, DISPID id);
    HRESULT (*GetMemberProperties)(void *self, DISPID id, DWORD grfdexFetch, DWORD *pgrfdex);
    HRESULT (*GetMemberName)(void *self, DISPID id, BSTR *name);
    HRESULT (*GetNextDispID)(void *self, DWORD grfdex, DISPID id, DISPID *pid);
    HRESULT (*GetNameSpaceParent)(void *self, IUnknown **ppunk);
} IDispatchExVtbl;

struct member {
    struct member *next;
    DISPID id;
    int set;                 /* a value was put */
    VARIANT value;
    wchar_t name[];
};

struct bag {
    const IDispatchExVtbl *lpVtbl;
    ULONG refs;
    pthread_mutex_t lock;    /* guards the members */
    struct member *members, **tail;
    DISPID next_id;
};

static int is_null_iid(const IID *riid)
{
    static const IID null_iid;
    return !riid || !memcmp(riid, &null_iid, sizeof null_iid);
}

/* lock held */
static struct member *find_name(struct bag *b, const wchar_t *name, int caseSensitive)
{
    struct member *m;
    for (m = b->members; m; m = m->next)
        if (caseSensitive ? !wcscmp(m->name, name) : !wcscasecmp(m->name, name))
            break;
    return m;
}

/* lock held */
static struct member *find_id(struct bag *b, DISPID id)
{
    struct member *m;
    for (m = b->members; m && m->id != id; m = m->next)
        ;
    return m;
}

static HRESULT bag_QueryInterface(void *self, const GUID *riid, void **ppv)
{
    if (!ppv)
        return E_POINTER;
    *ppv = NULL;
    if (!riid)
        return E_INVALIDARG;
    if (memcmp(riid, &IID_IUnknown, sizeof *riid) && memcmp(riid, &IID_IDispatch, sizeof *riid)
        && memcmp(riid, &IID_IDispatchEx, sizeof *riid))
        return E_NOINTERFACE;
    ((struct bag *)self)->lpVtbl->AddRef(self);
    *ppv = self;
    return S_OK;
}

static ULONG bag_AddRef(void *self)
{
    return __atomic_add_fetch(&((struct bag *)self)->refs, 1, __ATOMIC_ACQ_REL);
}

static ULONG bag_Release(void *self)
{
    struct bag *b = self;
    struct member *m;
    ULONG n = __atomic_sub_fetch(&b->refs, 1, __ATOMIC_ACQ_REL);
    if (n == 0) {
        while ((m = b->members)) {
            b->members = m->next;
            VariantClear(&m->value);
            free(m);
        }
        pthread_mutex_destroy(&b->lock);
        free(b);
    }
    return n;
}

static HRESULT bag_GetTypeInfoCount(void *self, UINT *pctinfo)
{
    (void)self;
    if (!pctinfo)
        return E_INVALIDARG;
    *pctinfo = 0;
    return S_OK;
}

static HRESULT bag_GetTypeInfo(void *self, UINT iTInfo, LCID lcid, void **ppTInfo)
{
    (void)self; (void)iTInfo; (void)lcid;
    if (ppTInfo)
        *ppTInfo = NULL;
    return E_NOTIMPL;
}

/* names[0] is looked up case-insensitively; members take no named parameters, so any further
   name is unknown. */
static HRESULT bag_GetIDsOfNames(void *self, const IID *riid, LPOLESTR *names, UINT cNames,
                                 LCID lcid, DISPID *ids)
{
    struct bag *b = self;
    struct member *m = NULL;
    UINT i;
    (void)lcid;
    if (!is_null_iid(riid))
        return DISP_E_UNKNOWNINTERFACE;
    if (!cNames)
        return S_OK;
    if (!names || !ids)
        return E_INVALIDARG;
    pthread_mutex_lock(&b->lock);
    if (names[0])
        m = find_name(b, names[0], 0);
    ids[0] = m ? m->id : DISPID_UNKNOWN;
    pthread_mutex_unlock(&b->lock);
    for (i = 1; i < cNames; i++)
        ids[i] = DISPID_UNKNOWN;
    return m && cNames == 1 ? S_OK : DISP_E_UNKNOWNNAME;
}

static HRESULT bag_GetDispID(void *self, BSTR name, DWORD grfdex, DISPID *pid)
{
    struct bag *b = self;
    struct member *m;
    size_t size;
    HRESULT hr = DISP_E_UNKNOWNNAME;
    if (!pid)
        return E_INVALIDARG;
    *pid = DISPID_UNKNOWN;
    if (!name)
        return E_INVALIDARG;
    pthread_mutex_lock(&b->lock);
    m = find_name(b, name, (grfdex & (fdexNameCaseSensitive | fdexNameCaseInsensitive))
                           == fdexNameCaseSensitive);
    if (!m && (grfdex & fdexNameEnsure)) {
        size = (wcslen(name) + 1) * sizeof(wchar_t);
        if ((m = calloc(1, sizeof *m + size))) {
            memcpy(m->name, name, size);
            m->id = b->next_id++;
            *b->tail = m;
            b->tail = &m->next;
        } else
            hr = E_OUTOFMEMORY;
    }
    if (m)
        *pid = m->id;
    pthread_mutex_unlock(&b->lock);
    return m ? S_OK : hr;
}

/* PROPERTYPUT/PUTREF store a copy of rgvarg[0] (by-reference values copied as what they point
   at); PROPERTYGET copies the value into *result (taken as holding nothing). A member that was
   never set, an unknown DISPID or a plain method call is DISP_E_MEMBERNOTFOUND. */
static HRESULT bag_call(struct bag *b, DISPID id, WORD flags, DISPPARAMS *params, VARIANT *result)
{
    struct member *m;
    VARIANT v, old;
    HRESULT hr = S_OK;
    if (flags & (DISPATCH_PROPERTYPUT | DISPATCH_PROPERTYPUTREF)) {
        if (!params || !params->cArgs || !params->rgvarg)
            return DISP_E_BADPARAMCOUNT;
        if (FAILED(hr = variant_copy_ind(&v, &params->rgvarg[0])))
            return hr;
        pthread_mutex_lock(&b->lock);
        if ((m = find_id(b, id))) {
            old = m->value;
            m->value = v;
            m->set = 1;
        }
        pthread_mutex_unlock(&b->lock);
        VariantClear(m ? &old : &v);
        return m ? S_OK : DISP_E_MEMBERNOTFOUND;
    }
    if (!(flags & DISPATCH_PROPERTYGET))
        return DISP_E_MEMBERNOTFOUND;
    pthread_mutex_lock(&b->lock);
    if (!(m = find_id(b, id)) || !m->set)
        hr = DISP_E_MEMBERNOTFOUND;
    else if (result)
        hr = variant_copy(result, &m->value);
    pthread_mutex_unlock(&b->lock);
    return hr;
}

static HRESULT bag_Invoke(void *self, DISPID id, const IID *riid, LCID lcid, WORD flags,
                          DISPPARAMS *params, VARIANT *result, void *excepInfo, UINT *argErr)
{
    (void)lcid; (void)excepInfo; (void)argErr;
    if (!is_null_iid(riid))
        return DISP_E_UNKNOWNINTERFACE;
    return bag_call(self, id, flags, params, result);
}

static HRESULT bag_InvokeEx(void *self, DISPID id, LCID lcid, WORD flags, DISPPARAMS *params,
                            VARIANT *result, void *excepInfo, void *serviceProvider)
{
    (void)lcid; (void)excepInfo; (void)serviceProvider;
    return bag_call(self, id, flags, params, result);
}

static HRESULT bag_DeleteMemberByName(void *self, BSTR name, DWORD grfdex)
{
    (void)self; (void)name; (void)grfdex;
    return E_NOTIMPL;
}

static HRESULT bag_DeleteMemberByDispID(void *self, DISPID id)
{
    (void)self; (void)id;
    return E_NOTIMPL;
}

static HRESULT bag_GetMemberProperties(void *self, DISPID id, DWORD grfdexFetch, DWORD *pgrfdex)
{
    (void)self; (void)id; (void)grfdexFetch;
    if (pgrfdex)
        *pgrfdex = 0;
    return E_NOTIMPL;
}

static HRESULT bag_GetMemberName(void *self, DISPID id, BSTR *name)
{
    (void)self; (void)id;
    if (name)
        *name = NULL;
    return E_NOTIMPL;
}

static HRESULT bag_GetNextDispID(void *self, DWORD grfdex, DISPID id, DISPID *pid)
{
    (void)self; (void)grfdex; (void)id;
    if (pid)
        *pid = DISPID_UNKNOWN;
    return E_NOTIMPL;
}

static HRESULT bag_GetNameSpaceParent(void *self, IUnknown **ppunk)
{
    (void)self;
    if (ppunk)
        *ppunk = NULL;
    return E_NOTIMPL;
}

static const IDispatchExVtbl bag_vtbl = {
    bag_QueryInterface, bag_AddRef, bag_Release,
    bag_GetTypeInfoCount, bag_GetTypeInfo, bag_GetIDsOfNames, bag_Invoke,
    bag_GetDispID, bag_InvokeEx, bag_DeleteMemberByName, bag_DeleteMemberByDispID,
    bag_GetMemberProperties, bag_GetMemberName, bag_GetNextDispID, bag_GetNameSpaceParent,
};

/* A new bag holding one reference. */
static struct bag *bag_new(void)
{
    struct bag *b = calloc(1, sizeof *b);
    if (!b)
        return NULL;
    if (pthread_mutex_init(&b->lock, NULL)) {
        free(b);
        return NULL;
    }
    b->lpVtbl = &bag_vtbl;
    b->refs = 1;
    b->tail = &b->members;
    b->next_id = 1;
    return b;
}

static pthread_mutex_t script_lock = PTHREAD_MUTEX_INITIALIZER;
static struct bag *script_bag;      /* the running object; its first reference is kept */

/* GetActiveObject for CLSID_JW_SCRIPT_OBJECT: the one bag, made on first use. */
static HRESULT script_object(void **ppunk)
{
    struct bag *b;
    pthread_mutex_lock(&script_lock);
    if (!script_bag)
        script_bag = bag_new();
    if ((b = script_bag))
        bag_AddRef(b);
    pthread_mutex_unlock(&script_lock);
    if (!b)
        return E_OUTOFMEMORY;
    *ppunk = b;
    return S_OK;
}

/* ---- GetActiveObject: one running object per CLSID, made on first demand (the script object
   above for CLSID_JW_SCRIPT_OBJECT, else through ole32's registered class objects) ---- */

typedef HRESULT (*CoCreateInstanceFn)(const CLSID *, void *, DWORD, const IID *, void **);

static pthread_once_t ole32_once = PTHREAD_ONCE_INIT;
static CoCreateInstanceFn co_create_instance;

static void load_ole32(void)
{
    void *h = jw_open_sibling((void *)load_ole32, "libole32.so");
    if (h)
        co_create_instance = (CoCreateInstanceFn)dlsym(h, "CoCreateInstance");
}

struct active {
    struct active *next;
    CLSID clsid;
    IUnknown *unk;           /* the table's reference, once ready */
    int ready;
    pthread_t creator;       /* while not ready: the thread creating it */
};

static pthread_mutex_t active_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t active_cond = PTHREAD_COND_INITIALIZER;
static struct active *actives;

HRESULT GetActiveObject(const CLSID *clsid, void *reserved, void **ppunk)
{
    struct active *a, **pp;
    IUnknown *unk = NULL;
    HRESULT hr;
    (void)reserved;
    if (!ppunk)
        return E_INVALIDARG;
    *ppunk = NULL;
    if (!clsid)
        return E_INVALIDARG;
    if (!memcmp(clsid, &CLSID_JW_SCRIPT_OBJECT, sizeof *clsid))
        return script_object(ppunk);

    pthread_mutex_lock(&active_lock);
    for (;;) {
        for (a = actives; a; a = a->next)
            if (!memcmp(&a->clsid, clsid, sizeof *clsid))
                break;
        if (!a)
            break;
        if (a->ready) {      /* ready entries are never removed: use it outside the lock */
            unk = a->unk;
            pthread_mutex_unlock(&active_lock);
            unk->lpVtbl->AddRef(unk);
            *ppunk = unk;
            return S_OK;
        }
        if (pthread_equal(a->creator, pthread_self())) {   /* asked for while creating it */
            pthread_mutex_unlock(&active_lock);
            return MK_E_UNAVAILABLE;
        }
        pthread_cond_wait(&active_cond, &active_lock);
    }
    if (!(a = calloc(1, sizeof *a))) {
        pthread_mutex_unlock(&active_lock);
        return E_OUTOFMEMORY;
    }
    a->clsid = *clsid;
    a->creator = pthread_self();
    a->next = actives;
    actives = a;
    pthread_mutex_unlock(&active_lock);

    pthread_once(&ole32_once, load_ole32);
    hr = co_create_instance ? co_create_instance(clsid, NULL, CLSCTX_ALL, &IID_IUnknown,
                                                 (void **)&unk)
                            : E_FAIL;
    if (FAILED(hr))
        unk = NULL;

    pthread_mutex_lock(&active_lock);
    if (unk) {
        a->unk = unk;
        a->ready = 1;
    } else {
        for (pp = &actives; *pp != a; pp = &(*pp)->next)
            ;
        *pp = a->next;
        free(a);
    }
    pthread_cond_broadcast(&active_cond);
    pthread_mutex_unlock(&active_lock);

    if (!unk)
        return MK_E_UNAVAILABLE;
    unk->lpVtbl->AddRef(unk);
    *ppunk = unk;
    return S_OK;
}
