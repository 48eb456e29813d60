/*
 * Wraps a TYMED storage medium value for COM calls; clone rebuilds it as a new TyMed from
 * getValue.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Storage medium types (TYMED).
 */
public class TyMed extends ComEnumeration
{
    public TyMed()
    {
    }

    public TyMed(long value)
    {
        super(value);
    }

    public TyMed(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new TyMed(getValue());
    }
}
