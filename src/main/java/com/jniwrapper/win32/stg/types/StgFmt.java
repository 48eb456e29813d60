/*
 * Wraps an STGFMT storage format value for COM calls; clone creates a new StgFmt from getValue so
 * that copies keep their type.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Storage formats (STGFMT).
 */
public class StgFmt extends ComEnumeration
{
    public StgFmt()
    {
    }

    public StgFmt(long value)
    {
        super(value);
    }

    public StgFmt(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new StgFmt(getValue());
    }
}
