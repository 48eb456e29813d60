/* Stand-in for shell32.dll: a small working replacement of the Windows shell functions this
   project calls (ExtractIconW, ExtractAssociatedIconW, SHGetFileInfoW), on this platform's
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

#define SHGFI_SMALLICON        0x00000001      /* same icon as the large one here */
#define SHGFI_ICON             0x00000100
#define SHGFI_SYSICONINDEX     0x00004000

typedef struct SHFILEINFOW {        /* Java: com.jniwrapper.win32.shell.SHFileInfo, unicode */
    void *hIcon;
    int32_t iIcon;
    DWORD dwAttributes;
    wchar_t szDisplayName[260];
    wchar_t szTypeName[80];
} SHFILEINFOW;

_Static_assert(offsetof(SHFILEINFOW, szDisplayName) == 16, "SHFILEINFO layout");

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
void *ExtractIconW(void *hinst, const wchar_t *file, UINT index)
{
    struct stat sb;
    char *u = file ? jw_wcs_to_utf8(file) : NULL;
    void *h = NULL;
    (void)hinst;
    if (u && !stat(u, &sb))
        h = index == 0xFFFFFFFFu ? (void *)1 : icon_for(u, index);
    free(u);
    return h;
}

/* The file's own icon, index 0; the path is left as it is. */
void *ExtractAssociatedIconW(void *hinst, wchar_t *path, uint16_t *index)
{
    void *h = path ? ExtractIconW(hinst, path, 0) : NULL;
    if (h && index)
        *index = 0;
    return h;
}

/* ---- SHGetFileInfo ---- */

/* Fills what the flags ask for, in at most cb bytes of sfi (which may be NULL): hIcon
   (SHGFI_ICON) and iIcon (0: the one icon there is); 1, or 0 if the file does not exist. The
   file attributes argument is not used (SHGFI_USEFILEATTRIBUTES is not supported: the file must
   exist). */
uintptr_t SHGetFileInfoW(const wchar_t *path, DWORD fileAttrs, SHFILEINFOW *sfi, UINT cb, UINT flags)
{
    SHFILEINFOW info;
    struct stat sb;
    char *u;
    int ok;
    (void)fileAttrs;
    if (!path || !(u = jw_wcs_to_utf8(path)))
        return 0;
    memset(&info, 0, sizeof info);
    if (sfi)
        memcpy(&info, sfi, cb < sizeof info ? cb : sizeof info);
    if ((ok = !stat(u, &sb))) {
        if (flags & (SHGFI_ICON | SHGFI_SYSICONINDEX))
            info.iIcon = 0;
        if (flags & SHGFI_ICON && !(info.hIcon = icon_for(u, 0)))
            ok = 0;
    }
    free(u);
    if (ok && sfi)
        memcpy(sfi, &info, cb < sizeof info ? cb : sizeof info);
    return ok;
}
