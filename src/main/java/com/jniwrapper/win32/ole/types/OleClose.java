/*
 * Wraps an OLECLOSE save option for COM calls; clone rebuilds the value as a new OleClose so the
 * subclass type survives copying.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Save options of IOleObject::Close (OLECLOSE).
 */
public class OleClose extends ComEnumeration
{
    public OleClose()
    {
    }

    public OleClose(long value)
    {
        super(value);
    }

    public OleClose(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleClose(getValue());
    }
}
