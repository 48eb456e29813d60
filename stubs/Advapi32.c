/* Stand-in for advapi32.dll (Java loads it as "Advapi32"): a small working replacement of the
   Windows advapi32 functions this project looks up, on this platform's layouts (see com.h). So
   far: GetUserNameW, the effective user's login name from the password database. */
#define _GNU_SOURCE
#include "com.h"
#include <errno.h>
#include <pwd.h>
#include <stdlib.h>
#include <unistd.h>

/* The UTF-8 name as wchar_t (UTF-32) in out (if not NULL); the count of chars. A byte that
   starts no valid sequence stands for itself, as Latin-1. */
static size_t utf8_to_wcs(const char *s, wchar_t *out)
{
    const unsigned char *u = (const unsigned char *)s;
    size_t n = 0, left = strlen(s), k;
    uint32_t c;
    for (; left; u += k, left -= k) {
        if (!(k = jw_utf8_next(u, left, &c))) {     /* not a sequence: the byte alone */
            c = *u;
            k = 1;
        }
        if (out)
            out[n] = (wchar_t)c;
        n++;
    }
    return n;
}

/* *size: the buffer's room in chars; on return the chars written with the terminator, or, if
   the buffer is too small (FALSE), the room needed. FALSE also if the user has no entry. */
BOOL GetUserNameW(wchar_t *buffer, DWORD *size)
{
    struct passwd pw, *found = NULL;
    size_t room = 1024, n;
    char *buf = NULL, *more;
    int err;
    BOOL ok = 0;
    if (!size)
        return 0;
    for (;;) {
        if (!(more = realloc(buf, room)))
            break;
        buf = more;
        err = getpwuid_r(geteuid(), &pw, buf, room, &found);
        if (err != ERANGE || room > 1 << 20)
            break;
        room *= 2;
    }
    if (found) {
        n = utf8_to_wcs(pw.pw_name, NULL) + 1;
        if (buffer && *size >= n) {
            utf8_to_wcs(pw.pw_name, buffer);
            buffer[n - 1] = 0;
            ok = 1;
        }
        *size = (DWORD)n;
    }
    free(buf);
    return ok;
}
