package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;

/**
 * Dispatch identifier (DISPID) of a member of an automation object, a signed 32-bit value.
 */
public class DispID extends Int32
{
    public DispID()
    {
    }

    public DispID(int value)
    {
        super(value);
    }

    public Object clone()
    {
        return new DispID((int) getValue());
    }
}
