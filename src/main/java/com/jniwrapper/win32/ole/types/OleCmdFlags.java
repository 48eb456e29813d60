/*
 * Wraps an OLECMDF command status value for COM calls; clone creates a new OleCmdFlags holding the
 * same value.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Status of a command (OLECMDF).
 */
public class OleCmdFlags extends ComEnumeration
{
    public OleCmdFlags()
    {
    }

    public OleCmdFlags(long value)
    {
        super(value);
    }

    public OleCmdFlags(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleCmdFlags(getValue());
    }
}
