/*
 * Wraps a STATFLAG value, passed by IStreamImpl.stat after its output pointer; clone creates a new
 * StatFlag with the same value.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * What a Stat call leaves out (STATFLAG).
 */
public class StatFlag extends ComEnumeration
{
    public StatFlag()
    {
    }

    public StatFlag(long value)
    {
        super(value);
    }

    public StatFlag(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new StatFlag(getValue());
    }
}
