/*
 * Wraps an OLERENDER rendering option for COM calls; clone creates a new OleRender from getValue
 * so that the copy keeps its type.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Rendering options of a new object (OLERENDER).
 */
public class OleRender extends ComEnumeration
{
    public OleRender()
    {
    }

    public OleRender(long value)
    {
        super(value);
    }

    public OleRender(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleRender(getValue());
    }
}
