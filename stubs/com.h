/* Shared declarations for the stand-ins of Windows DLLs (ole32, oleaut32, kernel32, user32,
   gdi32): Windows types, COM object layouts, automation types (VARIANT, SAFEARRAY, DISPPARAMS)
   and HRESULT values, on this platform's layouts (LP64 Linux, wchar_t of 4 bytes), as the Java
   side writes them; the device context record that user32, gdi32 and ole32 share, and the
   document class of the ole32 stand-in with its observation point (see the end). */
#ifndef JW_STUBS_COM_H
#define JW_STUBS_COM_H

#include <stddef.h>
#include <stdint.h>
#include <wchar.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>

/* UTF-8 of a wchar_t (UTF-32) string, surrogate pairs joined; NULL if not encodable. */
static inline char *jw_wcs_to_utf8(const wchar_t *w)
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

/* The next code point of the UTF-8 text s[0..n), n > 0, in *c; the bytes it took, or 0 if s
   starts with no valid sequence (overlong forms, surrogates and values past U+10FFFF are
   invalid). */
static inline size_t jw_utf8_next(const unsigned char *s, size_t n, uint32_t *c)
{
    size_t len = s[0] < 0x80 ? 1 : s[0] < 0xC2 ? 0 : s[0] < 0xE0 ? 2 : s[0] < 0xF0 ? 3 : s[0] < 0xF5 ? 4 : 0;
    size_t i;
    if (!len || len > n)
        return 0;
    *c = len == 1 ? s[0] : s[0] & (0x7Fu >> len);
    for (i = 1; i < len; i++) {
        if ((s[i] & 0xC0) != 0x80)
            return 0;
        *c = *c << 6 | (s[i] & 0x3Fu);
    }
    if (len == 3 && (*c < 0x800 || (*c >= 0xD800 && *c < 0xE000)))
        return 0;
    if (len == 4 && (*c < 0x10000 || *c > 0x10FFFF))
        return 0;
    return len;
}

/* Opens the stand-in library `file` (e.g. "libole32.so") from the folder of the stand-in whose code
   holds `anchor`, or gives NULL. */
static inline void *jw_open_sibling(void *anchor, const char *file)
{
    Dl_info info;
    const char *slash;
    char *path;
    void *h;
    size_t dir;
    if (!dladdr(anchor, &info) || !info.dli_fname)
        return NULL;
    slash = strrchr(info.dli_fname, '/');
    dir = slash ? (size_t)(slash - info.dli_fname) + 1 : 0;
    if (!(path = malloc(dir + strlen(file) + 1)))
        return NULL;
    memcpy(path, info.dli_fname, dir);
    strcpy(path + dir, file);
    h = dlopen(path, RTLD_NOW | RTLD_LOCAL);
    free(path);
    return h;
}

typedef int32_t HRESULT;
typedef uint32_t DWORD;
typedef uint32_t UINT;
typedef uint16_t WORD;
typedef int32_t BOOL;
typedef unsigned long ULONG;        /* what AddRef/Release return: 8 bytes, as on the Java side */
typedef size_t SIZE_T;
typedef wchar_t OLECHAR;
typedef OLECHAR *LPOLESTR;
typedef const OLECHAR *LPCOLESTR;
typedef OLECHAR *BSTR;              /* chars; uint32 byte length just before, wchar_t 0 after */
typedef uint16_t VARTYPE;
typedef int32_t DISPID;
typedef uint32_t LCID;

typedef struct GUID {
    uint32_t Data1;
    uint16_t Data2;
    uint16_t Data3;
    uint8_t Data4[8];
} GUID;
typedef GUID CLSID;
typedef GUID IID;

typedef struct IUnknownVtbl {
    HRESULT (*QueryInterface)(void *self, const GUID *riid, void **ppv);
    ULONG (*AddRef)(void *self);
    ULONG (*Release)(void *self);
} IUnknownVtbl;
typedef struct IUnknown { IUnknownVtbl *lpVtbl; } IUnknown;

typedef struct IClassFactoryVtbl {
    HRESULT (*QueryInterface)(void *self, const GUID *riid, void **ppv);
    ULONG (*AddRef)(void *self);
    ULONG (*Release)(void *self);
    HRESULT (*CreateInstance)(void *self, void *pUnkOuter, const GUID *riid, void **ppv);
    HRESULT (*LockServer)(void *self, BOOL fLock);
} IClassFactoryVtbl;
typedef struct IClassFactory { IClassFactoryVtbl *lpVtbl; } IClassFactory;

/* ---- automation types ---- */

/* 16 bytes: the type, three reserved words, an 8-byte value (Java: Variant, VariantUnion). A
   DECIMAL (VT_DECIMAL) fills all 16 bytes, its first word standing where vt is. */
typedef struct VARIANT {
    VARTYPE vt;
    uint16_t wReserved1, wReserved2, wReserved3;
    union {
        int64_t llVal;
        int32_t lVal;
        double dblVal;
        BSTR bstrVal;
        IUnknown *punkVal;
        IUnknown *pdispVal;         /* an IDispatch, reached through its IUnknown slots */
        struct SAFEARRAY *parray;
        struct VARIANT *pvarVal;
        void *byref;
    };
} VARIANT;

typedef struct SAFEARRAYBOUND {
    uint32_t cElements;
    int32_t lLbound;
} SAFEARRAYBOUND;

/* As on Windows, rgsabound holds the dimensions right-most first: rgsabound[cDims - 1] is
   dimension 1, the first bound given to SafeArrayCreate (Java: SafeArray.SafeArrayStructure). */
typedef struct SAFEARRAY {
    uint16_t cDims;
    uint16_t fFeatures;
    uint32_t cbElements;
    uint32_t cLocks;
    void *pvData;
    SAFEARRAYBOUND rgsabound[];
} SAFEARRAY;

_Static_assert(sizeof(VARIANT) == 16, "VARIANT is 16 bytes");
_Static_assert(offsetof(SAFEARRAY, pvData) == 16 && offsetof(SAFEARRAY, rgsabound) == 24,
               "SAFEARRAY layout");

typedef struct DISPPARAMS {
    VARIANT *rgvarg;                /* arguments in reverse order; named ones first */
    DISPID *rgdispidNamedArgs;
    UINT cArgs;
    UINT cNamedArgs;
} DISPPARAMS;

#define VT_EMPTY    0
#define VT_NULL     1
#define VT_I2       2
#define VT_I4       3
#define VT_R4       4
#define VT_R8       5
#define VT_CY       6
#define VT_DATE     7
#define VT_BSTR     8
#define VT_DISPATCH 9
#define VT_ERROR    10
#define VT_BOOL     11
#define VT_VARIANT  12
#define VT_UNKNOWN  13
#define VT_DECIMAL  14
#define VT_I1       16
#define VT_UI1      17
#define VT_UI2      18
#define VT_UI4      19
#define VT_I8       20
#define VT_UI8      21
#define VT_INT      22
#define VT_UINT     23
#define VT_ARRAY    0x2000
#define VT_BYREF    0x4000
#define VT_TYPEMASK 0x0FFF

#define FADF_AUTO        0x0001
#define FADF_STATIC      0x0002
#define FADF_EMBEDDED    0x0004
#define FADF_FIXEDSIZE   0x0010
#define FADF_HAVEVARTYPE 0x0080
#define FADF_BSTR        0x0100
#define FADF_UNKNOWN     0x0200
#define FADF_DISPATCH    0x0400
#define FADF_VARIANT     0x0800

#define DISPATCH_METHOD         0x1
#define DISPATCH_PROPERTYGET    0x2
#define DISPATCH_PROPERTYPUT    0x4
#define DISPATCH_PROPERTYPUTREF 0x8
#define DISPID_UNKNOWN          (-1)
#define DISPID_PROPERTYPUT      (-3)
#define fdexNameCaseSensitive   0x1
#define fdexNameEnsure          0x2
#define fdexNameCaseInsensitive 0x8

typedef struct MULTI_QI {
    const GUID *pIID;
    void *pItf;
    HRESULT hr;
} MULTI_QI;

static const GUID IID_IUnknown =
    {0x00000000, 0x0000, 0x0000, {0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}};
static const GUID IID_IClassFactory =
    {0x00000001, 0x0000, 0x0000, {0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}};
static const GUID IID_IDispatch =
    {0x00020400, 0x0000, 0x0000, {0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}};
static const GUID IID_IDispatchEx =
    {0xA6EF9860, 0xC720, 0x11D0, {0x93, 0x37, 0x00, 0xA0, 0xC9, 0x0D, 0xCA, 0xA9}};
/* {2E03246B-46DA-4172-BE9E-71A310A19D45}: the running script object of the oleaut32 stand-in
   (a property bag answering IDispatchEx), which GetActiveObject gives for this CLSID. */
static const GUID CLSID_JW_SCRIPT_OBJECT =
    {0x2E03246B, 0x46DA, 0x4172, {0xBE, 0x9E, 0x71, 0xA3, 0x10, 0xA1, 0x9D, 0x45}};

#define S_OK                   ((HRESULT)0x00000000)
#define S_FALSE                ((HRESULT)0x00000001)
#define E_NOTIMPL              ((HRESULT)0x80004001u)
#define E_NOINTERFACE          ((HRESULT)0x80004002u)
#define E_POINTER              ((HRESULT)0x80004003u)
#define E_FAIL                 ((HRESULT)0x80004005u)
#define E_OUTOFMEMORY          ((HRESULT)0x8007000Eu)
#define E_INVALIDARG           ((HRESULT)0x80070057u)
#define E_UNEXPECTED           ((HRESULT)0x8000FFFFu)
#define DISP_E_UNKNOWNINTERFACE ((HRESULT)0x80020001u)
#define DISP_E_MEMBERNOTFOUND  ((HRESULT)0x80020003u)
#define DISP_E_UNKNOWNNAME     ((HRESULT)0x80020006u)
#define DISP_E_BADVARTYPE      ((HRESULT)0x80020008u)
#define DISP_E_BADINDEX        ((HRESULT)0x8002000Bu)
#define DISP_E_ARRAYISLOCKED   ((HRESULT)0x8002000Du)
#define DISP_E_BADPARAMCOUNT   ((HRESULT)0x8002000Eu)
#define CLASS_E_NOAGGREGATION  ((HRESULT)0x80040110u)
#define REGDB_E_CLASSNOTREG    ((HRESULT)0x80040154u)
#define CO_E_NOTINITIALIZED    ((HRESULT)0x800401F0u)
#define CO_E_OBJNOTREG         ((HRESULT)0x800401FBu)
#define RPC_E_CHANGED_MODE     ((HRESULT)0x80010106u)
#define CO_S_NOTALLINTERFACES  ((HRESULT)0x00080012)
#define MK_E_UNAVAILABLE       ((HRESULT)0x800401E3u)
#define MK_E_SYNTAX            ((HRESULT)0x800401E4u)
#define MK_E_INVALIDEXTENSION  ((HRESULT)0x800401E6u)
#define STG_E_FILENOTFOUND     ((HRESULT)0x80030002u)

#define SUCCEEDED(hr) ((HRESULT)(hr) >= 0)
#define FAILED(hr)    ((HRESULT)(hr) < 0)

#define COINIT_MULTITHREADED     0x0
#define COINIT_APARTMENTTHREADED 0x2
#define CLSCTX_ALL               0x17

/* The stand-in compound-file format: the file begins with these 8 bytes, then the
   16-byte class id (GUID layout above), then whatever the storage stand-in writes. */
#define JW_DOCFILE_MAGIC     "JWDOCF01"
#define JW_DOCFILE_MAGIC_LEN 8
#define JW_DOCFILE_HEADER_LEN (JW_DOCFILE_MAGIC_LEN + 16)

/* ---- the OLE container's stand-ins: windows (user32), device contexts (user32, gdi32) and
   the OLE document class (ole32) ---- */

typedef void *HWND;                 /* on X11 the AWT canvas gives its X window id */
typedef void *HDC;                  /* names a JW_DC in user32's table */

typedef struct RECT { int32_t left, top, right, bottom; } RECT;
typedef struct SIZEL { int32_t cx, cy; } SIZEL;

/* A device context: a record in user32's table, named by the small number that its
   GetDC/GetWindowDC hand out and ReleaseDC takes back (records are reused, never freed, so a
   stale handle finds tag 0); jw_dc_of finds it for a handle; gdi32 reads and clips it,
   gdi32's DeleteDC gives it back through user32's ReleaseDC; whatever draws into it (ole32's
   document, through OleDraw) appends to its log. */
#define JW_DC_TAG 0x4A574443u       /* "JWDC"; 0 once released */
#define JW_DC_LOG 16
typedef struct JW_DRAWN {
    DWORD aspect;                   /* DVASPECT_* */
    RECT rect;                      /* the bounds drawn into, logical units */
} JW_DRAWN;
typedef struct JW_DC {
    uint32_t tag;
    int clipped;                    /* 0: no clip rectangle set, the whole window */
    HWND hwnd;                      /* NULL: the screen */
    RECT clip;                      /* when clipped; an empty one clips everything */
    unsigned draws;                 /* drawings so far; the last JW_DC_LOG in log[n % JW_DC_LOG] */
    JW_DRAWN log[JW_DC_LOG];
} JW_DC;

/* {7B1E58C4-2D35-4F0A-9E61-3A5C2F84B7D9}, ProgID "JniWrapStandIn.Document": the document class of
   the ole32 stand-in (standing in for an OLE document application such as a word processor).
   Its content is a byte string, kept in the stream "Contents" of its storage; its files are
   stand-in compound files of this class with that stream (any other file it opens is read
   whole as its content). */
static const GUID CLSID_JW_DOCUMENT =
    {0x7B1E58C4, 0x2D35, 0x4F0A, {0x9E, 0x61, 0x3A, 0x5C, 0x2F, 0x84, 0xB7, 0xD9}};
#define JW_DOCUMENT_PROGID L"JniWrapStandIn.Document"

/* The document's observation point: IViewObject2::GetExtent(JW_DVASPECT_INFO, lindex, NULL,
   &size) answers with facts of the document instead of an extent:
     lindex 0: cx = drawings of this document (OleDraw, IViewObject::Draw), cy = of all documents
     lindex 1: cx, cy = left, top of the rectangle it last drew into
     lindex 2: cx, cy = right, bottom of it
     lindex 3: cx = the aspect of that drawing, cy = 1 if the rectangle met the DC's clip, else 0
     lindex 4: cx = its JW_DOC_* state bits, cy = its OleLockRunning locks */
#define JW_DVASPECT_INFO    0x4A570000u
#define JW_DOC_RUNNING      0x001   /* OleRun, DoVerb; Close ends it */
#define JW_DOC_INPLACE      0x002   /* in-place active */
#define JW_DOC_UIACTIVE     0x004   /* UI active */
#define JW_DOC_OPEN         0x008   /* open in a window of its own (OnShowWindow(TRUE) told) */
#define JW_DOC_VIEWSHOWN    0x010   /* IOleDocumentView::Show(TRUE) */
#define JW_DOC_CONTAINED    0x020   /* OleSetContainedObject(TRUE) */
#define JW_DOC_DIRTY        0x040   /* content not saved since InitNew or a file's load */
#define JW_DOC_FRAMEACTIVE  0x080   /* OnFrameWindowActivate(TRUE), until UI deactivation */
#define JW_DOC_DOCACTIVE    0x100   /* OnDocWindowActivate(TRUE), until UI deactivation */

#endif
