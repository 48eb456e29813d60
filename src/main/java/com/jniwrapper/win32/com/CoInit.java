/*
 * Gives the COINIT flags as shared ComEnumeration constants; clone copies the value into a new
 * instance.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * COM initialisation flags (COINIT).
 */
public class CoInit extends ComEnumeration
{
    /**
     * Zero, so it sets no bit: combined with any other flag by OR, it changes nothing.
     */
    public static final CoInit MULTITHREADED = new CoInit(0);
    public static final CoInit APARTMENTTHREADED = new CoInit(2);
    public static final CoInit DISABLE_OLE1DDE = new CoInit(4);
    public static final CoInit SPEED_OVER_MEMORY = new CoInit(8);

    public CoInit()
    {
    }

    public CoInit(long value)
    {
        super(value);
    }

    public CoInit(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new CoInit(getValue());
    }
}
