package com.jniwrapper.win32.com.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.UInt32;

/**
 * Base of the COM enumerations and flag sets passed as 32-bit unsigned values.
 */
public abstract class ComEnumeration extends UInt32
{
    protected ComEnumeration()
    {
    }

    protected ComEnumeration(long value)
    {
        super(value);
    }

    protected ComEnumeration(IntegerParameter value)
    {
        super(value);
    }
}
