package com.jniwrapper.win32.com.types;

import com.jniwrapper.Int32;

/**
 * Status code (SCODE), a signed 32-bit value such as an error code carried in a VARIANT.
 */
public class SCode extends Int32
{
    public SCode()
    {
    }

    public SCode(int value)
    {
        super(value);
    }

    public Object clone()
    {
        return new SCode((int) getValue());
    }
}
