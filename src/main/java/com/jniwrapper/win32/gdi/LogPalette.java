/*
 * Lays out a LOGPALETTE holding exactly one palette entry as native fields. Clone serializes this
 * structure and reads those bytes into a fresh instance.
 */
package com.jniwrapper.win32.gdi;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

/**
 * LOGPALETTE structure with its one declared PALETTEENTRY.
 */
public class LogPalette extends Structure
{
    public LogPalette()
    {
        // Two 16-bit fields, the version and the entry count, then four bytes for the single
        // PALETTEENTRY: red, green, blue and flags.
        init(new Parameter[]{new UInt16(), new UInt16(), new UInt8(), new UInt8(), new UInt8(), new UInt8()});
    }

    public Object clone()
    {
        LogPalette copy = new LogPalette();
        copy.read(toByteArray(this), 0);
        return copy;
    }
}
