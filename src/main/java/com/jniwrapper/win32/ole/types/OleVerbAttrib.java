/*
 * Wraps an OLEVERBATTRIB verb attribute value for COM calls; clone returns a new OleVerbAttrib
 * built from getValue, keeping the subclass type.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Verb attributes (OLEVERBATTRIB).
 */
public class OleVerbAttrib extends ComEnumeration
{
    public OleVerbAttrib()
    {
    }

    public OleVerbAttrib(long value)
    {
        super(value);
    }

    public OleVerbAttrib(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleVerbAttrib(getValue());
    }
}
