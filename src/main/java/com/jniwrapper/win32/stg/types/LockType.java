/*
 * Wraps a LOCKTYPE value, the lock kind that IStreamImpl passes to lockRegion and unlockRegion;
 * clone rebuilds it as a new LockType.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Region lock types (LOCKTYPE).
 */
public class LockType extends ComEnumeration
{
    public LockType()
    {
    }

    public LockType(long value)
    {
        super(value);
    }

    public LockType(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new LockType(getValue());
    }
}
