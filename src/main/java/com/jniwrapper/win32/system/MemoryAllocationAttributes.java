/*
 * Wraps global memory allocation flag values as an enumeration type that can be passed to native
 * calls. The MOVEABLE constant holds flag value 0x0002, and clone builds a new instance from the
 * current value.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Global memory allocation flags (GMEM).
 */
public class MemoryAllocationAttributes extends ComEnumeration
{
    public static final MemoryAllocationAttributes MOVEABLE = new MemoryAllocationAttributes(0x0002);

    public MemoryAllocationAttributes()
    {
    }

    public MemoryAllocationAttributes(long value)
    {
        super(value);
    }

    public MemoryAllocationAttributes(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new MemoryAllocationAttributes(getValue());
    }
}
