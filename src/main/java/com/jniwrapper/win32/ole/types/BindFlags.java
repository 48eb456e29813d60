/*
 * Wraps a BIND_FLAGS value for COM calls; clone builds a new BindFlags from getValue so that
 * copies keep the subclass type.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Binding flags (BIND_FLAGS).
 */
public class BindFlags extends ComEnumeration
{
    public BindFlags()
    {
    }

    public BindFlags(long value)
    {
        super(value);
    }

    public BindFlags(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new BindFlags(getValue());
    }
}
