/*
 * Wraps an OLEUIPASTEFLAG paste entry value for COM calls; clone creates a new OleUIPasteFlag
 * holding the same value.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Paste entry flags (OLEUIPASTEFLAG).
 */
public class OleUIPasteFlag extends ComEnumeration
{

    public OleUIPasteFlag()
    {
    }

    public OleUIPasteFlag(long value)
    {
        super(value);
    }

    public OleUIPasteFlag(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleUIPasteFlag(getValue());
    }
}
