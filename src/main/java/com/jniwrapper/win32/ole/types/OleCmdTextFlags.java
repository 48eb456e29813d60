/*
 * Wraps an OLECMDTEXTF value naming which command text is asked for; clone creates a new
 * OleCmdTextFlags with the same value.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Kind of command text asked for (OLECMDTEXTF).
 */
public class OleCmdTextFlags extends ComEnumeration
{
    public OleCmdTextFlags()
    {
    }

    public OleCmdTextFlags(long value)
    {
        super(value);
    }

    public OleCmdTextFlags(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleCmdTextFlags(getValue());
    }
}
