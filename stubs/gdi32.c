/* Stand-in for gdi32.dll: a small working replacement of the Windows gdi32 device context
   functions this project calls (GetDeviceCaps, IntersectClipRect, DeleteDC), on this platform's
   layouts (see com.h). There is no drawing surface: a DC is a handle that names a JW_DC record
   (com.h) in the user32 stand-in's table, handed out by GetDC and GetWindowDC with a clip
   rectangle and a log of what was drawn into it; this library finds it through user32's
   jw_dc_of, reads and clips it, and DeleteDC gives it back through user32's ReleaseDC
   (libuser32.so, loaded from the folder that holds this library). A handle that names no live
   record (tag JW_DC_TAG) is refused. */
#define _GNU_SOURCE
#include "com.h"
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define LOGPIXELSX    88
#define LOGPIXELSY    90
#define ERROR_REGION  0
#define NULLREGION    1
#define SIMPLEREGION  2

static JW_DC *(*user32_dc)(HDC);
static int (*release_dc)(HWND, HDC);
static pthread_once_t user32_once = PTHREAD_ONCE_INIT;

static void load_user32(void)
{
    void *h = jw_open_sibling((void *)load_user32, "libuser32.so");
    if (h) {
        *(void **)&user32_dc = dlsym(h, "jw_dc_of");
        *(void **)&release_dc = dlsym(h, "ReleaseDC");
    }
}

static JW_DC *dc_of(HDC hdc)
{
    pthread_once(&user32_once, load_user32);
    return user32_dc ? user32_dc(hdc) : NULL;
}

/* LOGPIXELSX and LOGPIXELSY: 96, as a screen at 100 %; any other capability 0. */
int GetDeviceCaps(HDC hdc, int index)
{
    if (!dc_of(hdc))
        return 0;
    return index == LOGPIXELSX || index == LOGPIXELSY ? 96 : 0;
}

/* The clip becomes its intersection with the rectangle (its corners in either order). */
int IntersectClipRect(HDC hdc, int left, int top, int right, int bottom)
{
    JW_DC *dc = dc_of(hdc);
    RECT r;
    if (!dc)
        return ERROR_REGION;
    r.left = left < right ? left : right;
    r.right = left < right ? right : left;
    r.top = top < bottom ? top : bottom;
    r.bottom = top < bottom ? bottom : top;
    if (dc->clipped) {
        if (dc->clip.left > r.left) r.left = dc->clip.left;
        if (dc->clip.top > r.top) r.top = dc->clip.top;
        if (dc->clip.right < r.right) r.right = dc->clip.right;
        if (dc->clip.bottom < r.bottom) r.bottom = dc->clip.bottom;
    }
    dc->clip = r;
    dc->clipped = 1;
    return r.left < r.right && r.top < r.bottom ? SIMPLEREGION : NULLREGION;
}

/* The DC goes back to user32, whichever call made it. */
BOOL DeleteDC(HDC hdc)
{
    JW_DC *dc = dc_of(hdc);
    if (!dc)
        return 0;
    return release_dc ? release_dc(dc->hwnd, hdc) != 0 : 0;
}
