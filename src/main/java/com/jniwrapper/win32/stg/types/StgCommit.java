/*
 * Wraps an STGC commit flag value, the argument of the commit calls in IStorageImpl and
 * IStreamImpl; clone rebuilds it as a new StgCommit.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Commit flags (STGC).
 */
public class StgCommit extends ComEnumeration
{
    public StgCommit()
    {
    }

    public StgCommit(long value)
    {
        super(value);
    }

    public StgCommit(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new StgCommit(getValue());
    }
}
