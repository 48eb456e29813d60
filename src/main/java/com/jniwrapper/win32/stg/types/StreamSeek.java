/*
 * Wraps a STREAM_SEEK origin value, the second argument of IStreamImpl.seek; clone rebuilds it as
 * a new StreamSeek.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Origin of a stream seek (STREAM_SEEK).
 */
public class StreamSeek extends ComEnumeration
{
    public StreamSeek()
    {
    }

    public StreamSeek(long value)
    {
        super(value);
    }

    public StreamSeek(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new StreamSeek(getValue());
    }
}
