package com.jniwrapper.win32;

import com.jniwrapper.Pointer;

/**
 * Windows handle: a pointer-sized value, NULL by default.
 */
public class Handle extends Pointer.Void
{
    public Handle()
    {
    }

    public Handle(long value)
    {
        super(value);
    }

    public Object clone()
    {
        return new Handle(getValue());
    }
}
