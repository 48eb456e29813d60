/*
 * Wraps an STGM access mode value for COM calls; clone creates a new StgMode holding the same
 * value.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Storage access mode flags (STGM).
 */
public class StgMode extends ComEnumeration
{
    public StgMode()
    {
    }

    public StgMode(long value)
    {
        super(value);
    }

    public StgMode(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new StgMode(getValue());
    }
}
