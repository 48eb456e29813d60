/* Stand-in for kernel32.dll: a small working replacement of the Windows kernel32 functions this
   project calls, on this platform's layouts (see com.h). So far: GetCurrentThreadId. */
#define _GNU_SOURCE
#include "com.h"
#include <sys/syscall.h>
#include <unistd.h>

/* ---- threads ---- */

/* The Linux thread id (gettid); the user32 stand-in keys its message queues by the same value. */
DWORD GetCurrentThreadId(void)
{
    return (DWORD)syscall(SYS_gettid);
}
