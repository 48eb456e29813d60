/*
 * Wraps an OLEMISC status value for COM calls; clone returns a new OleMisc carrying the same value
 * rather than a base enumeration.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Miscellaneous status bits of an object (OLEMISC).
 */
public class OleMisc extends ComEnumeration
{

    public OleMisc()
    {
    }

    public OleMisc(long value)
    {
        super(value);
    }

    public OleMisc(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleMisc(getValue());
    }
}
