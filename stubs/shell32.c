/* Stand-in for shell32.dll: a small working replacement of the Windows shell functions this
   project calls (ExtractIconA/W, ExtractAssociatedIconA/W, SHGetFileInfoA/W), on this platform's
   layouts (see com.h). There is no shell and there are no icon resources: every existing file
   or folder has one icon, and an icon handle is a record of this library naming the file (its
   real path) and the index asked for. Callers never destroy icons, so the records stay for the
   life of the process, in a table where the same file and index give the same handle. */
#define _GNU_SOURCE
#include "com.h"
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define SHGFI_SMALLICON        0x00000001      /* same icon as the large one here */
#define SHGFI_ICON             0x00000100
#define SHGFI_DISPLAYNAME      0x00000200
#define SHGFI_ATTRIBUTES       0x00000800
#define SHGFI_SYSICONINDEX     0x00004000
#define SHGFI_ATTR_SPECIFIED   0x00020000
#define SFGAO_CANCOPY          0x00000001
#define SFGAO_CANMOVE          0x00000002
#define SFGAO_CANLINK          0x00000004
#define SFGAO_CANRENAME        0x00000010
#define SFGAO_CANDELETE        0x00000020
#define SFGAO_LINK             0x00010000
#define SFGAO_READONLY         0x00040000
#define SFGAO_HIDDEN           0x00080000
#define SFGAO_STREAM           0x00400000
#define SFGAO_FOLDER           0x20000000
#define SFGAO_FILESYSTEM       0x40000000

typedef struct SHFILEINFOW {        /* Java: com.jniwrapper.win32.shell.SHFileInfo, unicode */
    void *hIcon;
    int32_t iIcon;
    DWORD dwAttributes;
    wchar_t szDisplayName[260];
    wchar_t szTypeName[80];
} SHFILEINFOW;

typedef struct SHFILEINFOA {
    void *hIcon;
    int32_t iIcon;
    DWORD dwAttributes;
    char szDisplayName[260];
    char szTypeName[80];
} SHFILEINFOA;
_Static_assert(offsetof(SHFILEINFOW, szDisplayName) == 16 && offsetof(SHFILEINFOA, szTypeName) == 276,
               "SHFILEINFO layouts");

/* ---- icons ---- */

#define ICON_TAG 0x4A574943u        /* "JWIC" */

struct icon {
    uint32_t tag;
    UINT index;
    struct icon *next;
    char path[];                    /* realpath of the file */
};

static pthread_mutex_t icon_lock = PTHREAD_MUTEX_INITIALIZER;
static struct icon *icons;

/* The icon of an existing file (same file and index, same handle), or NULL. */
static void *icon_for(const char *path, UINT index)
{
    char *real = realpath(path, NULL);
    struct icon *ic = NULL;
    if (!real)
        return NULL;
    pthread_mutex_lock(&icon_lock);
    for (ic = icons; ic; ic = ic->next)
        if (ic->index == index && !strcmp(ic->path, real))
            break;
    if (!ic && (ic = malloc(sizeof *ic + strlen(real) + 1))) {
        ic->tag = ICON_TAG;
        ic->index = index;
        strcpy(ic->path, real);
        ic->next = icons;
        icons = ic;
    }
    pthread_mutex_unlock(&icon_lock);
    free(real);
    return ic;
}


/* Index 0xFFFFFFFF asks how many icons the file has: one, if it exists. */
void *ExtractIconA(void *hinst, const char *file, UINT index)
{
    struct stat sb;
    (void)hinst;
    if (!file || stat(file, &sb))
        return NULL;
    return index == 0xFFFFFFFFu ? (void *)1 : icon_for(file, index);
}

void *ExtractIconW(void *hinst, const wchar_t *file, UINT index)
{
    char *u = file ? jw_wcs_to_utf8(file) : NULL;
    void *h = u ? ExtractIconA(hinst, u, index) : NULL;
    free(u);
    return h;
}

/* The file's own icon, index 0; the path is left as it is. */
void *ExtractAssociatedIconA(void *hinst, char *path, uint16_t *index)
{
    void *h = path ? ExtractIconA(hinst, path, 0) : NULL;
    if (h && index)
        *index = 0;
    return h;
}

void *ExtractAssociatedIconW(void *hinst, wchar_t *path, uint16_t *index)
{
    void *h = path ? ExtractIconW(hinst, path, 0) : NULL;
    if (h && index)
        *index = 0;
    return h;
}

/* ---- SHGetFileInfo ---- */

/* The last component of a path of n chars (wchar_t if wide, else char): its length, and its
   start in *start; trailing '/' left out, "/" stays "/". */
static size_t base_name(const void *path, size_t n, int wide, size_t *start)
{
#define AT(i) (wide ? ((const wchar_t *)path)[i] : (wchar_t)((const char *)path)[i])
    size_t e = n, s;
    while (e > 1 && AT(e - 1) == L'/')
        e--;
    for (s = e; s > 0 && AT(s - 1) != L'/'; s--)
        ;
    if (s == e && e == 1)
        s = 0;
#undef AT
    *start = s;
    return e - s;
}

/* SFGAO attributes of the existing file upath */
static DWORD attributes(const char *upath, const struct stat *sb)
{
    DWORD a = SFGAO_FILESYSTEM | SFGAO_CANCOPY | SFGAO_CANLINK;
    struct stat lsb;
    char *dir = strdup(upath), *slash;
    size_t start, len = base_name(upath, strlen(upath), 0, &start);
    a |= S_ISDIR(sb->st_mode) ? SFGAO_FOLDER : SFGAO_STREAM;
    if (access(upath, W_OK))
        a |= SFGAO_READONLY;
    if (upath[start] == '.' && len > 1 && !(len == 2 && upath[start + 1] == '.'))
        a |= SFGAO_HIDDEN;
    if (!lstat(upath, &lsb) && S_ISLNK(lsb.st_mode))
        a |= SFGAO_LINK;
    if (dir) {                      /* moving, renaming, deleting: the folder must be writable */
        if (!(slash = strrchr(dir, '/')))
            strcpy(dir, ".");
        else
            slash[slash == dir] = 0;
        if (!access(dir, W_OK | X_OK))
            a |= SFGAO_CANMOVE | SFGAO_CANRENAME | SFGAO_CANDELETE;
        free(dir);
    }
    return a;
}

/* What both forms share: hIcon (SHGFI_ICON), iIcon (0: the one icon there is) and
   dwAttributes (SHGFI_ATTRIBUTES; with SHGFI_ATTR_SPECIFIED only those asked for in it).
   0 if the file does not exist. */
static int file_info(const char *upath, UINT flags, void **hIcon, int32_t *iIcon, DWORD *attrs)
{
    struct stat sb;
    if (stat(upath, &sb))
        return 0;
    if (flags & (SHGFI_ICON | SHGFI_SYSICONINDEX))
        *iIcon = 0;
    if (flags & SHGFI_ICON && !(*hIcon = icon_for(upath, 0)))
        return 0;
    if (flags & SHGFI_ATTRIBUTES)
        *attrs = attributes(upath, &sb) & (flags & SHGFI_ATTR_SPECIFIED ? *attrs : ~0u);
    return 1;
}

/* Fills what the flags ask for, in at most cb bytes of sfi (which may be NULL); 1, or 0 if the
   file does not exist. The display name is the path's last component. The file attributes
   argument is not used (SHGFI_USEFILEATTRIBUTES is not supported: the file must exist). */
uintptr_t SHGetFileInfoA(const char *path, DWORD fileAttrs, SHFILEINFOA *sfi, UINT cb, UINT flags)
{
    SHFILEINFOA info;
    size_t start, len;
    (void)fileAttrs;
    if (!path)
        return 0;
    memset(&info, 0, sizeof info);
    if (sfi)
        memcpy(&info, sfi, cb < sizeof info ? cb : sizeof info);
    if (!file_info(path, flags, &info.hIcon, &info.iIcon, &info.dwAttributes))
        return 0;
    if (flags & SHGFI_DISPLAYNAME) {
        len = base_name(path, strlen(path), 0, &start);
        while (len > sizeof info.szDisplayName - 1)          /* cut between UTF-8 sequences */
            for (len--; len && (path[start + len] & 0xC0) == 0x80; len--)
                ;
        memcpy(info.szDisplayName, path + start, len);
        info.szDisplayName[len] = 0;
    }
    if (sfi)
        memcpy(sfi, &info, cb < sizeof info ? cb : sizeof info);
    return 1;
}

uintptr_t SHGetFileInfoW(const wchar_t *path, DWORD fileAttrs, SHFILEINFOW *sfi, UINT cb, UINT flags)
{
    SHFILEINFOW info;
    size_t start, len;
    char *u;
    int ok;
    (void)fileAttrs;
    if (!path || !(u = jw_wcs_to_utf8(path)))
        return 0;
    memset(&info, 0, sizeof info);
    if (sfi)
        memcpy(&info, sfi, cb < sizeof info ? cb : sizeof info);
    ok = file_info(u, flags, &info.hIcon, &info.iIcon, &info.dwAttributes);
    free(u);
    if (!ok)
        return 0;
    if (flags & SHGFI_DISPLAYNAME) {
        len = base_name(path, wcslen(path), 1, &start);
        if (len > 259)
            len = 259;
        wmemcpy(info.szDisplayName, path + start, len);
        info.szDisplayName[len] = 0;
    }
    if (sfi)
        memcpy(sfi, &info, cb < sizeof info ? cb : sizeof info);
    return 1;
}
