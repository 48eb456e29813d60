/*
 * Typed icon handle whose clone carries the same numeric handle value, so both objects name one
 * native icon.
 */
package com.jniwrapper.win32.gdi;

import com.jniwrapper.win32.Handle;

/**
 * Icon handle (HICON).
 */
public class Icon extends Handle
{
    public Icon()
    {
    }

    public Icon(long value)
    {
        super(value);
    }

    public Object clone()
    {
        return new Icon(getValue());
    }
}
