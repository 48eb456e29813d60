/*
 * Maps the two 32-bit halves of a FILETIME onto a native structure. Clone copies the raw bytes
 * into a new instance.
 */
package com.jniwrapper.win32.io;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * FILETIME structure: 100-nanosecond intervals since January 1, 1601 (UTC).
 */
public class FileTime extends Structure
{
    private final UInt32 lowDateTime = new UInt32();
    private final UInt32 highDateTime = new UInt32();

    public FileTime()
    {
        // The low half must come first to match the native layout, so the count is high*2^32+low;
        // for example, high 1 and low 0 give 4294967296 intervals.
        init(new Parameter[]{lowDateTime, highDateTime});
    }

    public Object clone()
    {
        FileTime copy = new FileTime();
        copy.read(toByteArray(this), 0);
        return copy;
    }
}
