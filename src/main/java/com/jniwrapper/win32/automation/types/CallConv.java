/*
 * Names the CALLCONV codes as shared ComEnumeration constants. The constructors can also wrap any
 * other numeric value, and clone builds a new instance with the same value.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Calling convention of a function (CALLCONV).
 */
public class CallConv extends ComEnumeration
{
    public static final CallConv CDECL = new CallConv(1);
    public static final CallConv PASCAL = new CallConv(2);
    public static final CallConv STDCALL = new CallConv(4);

    public CallConv()
    {
    }

    public CallConv(long value)
    {
        super(value);
    }

    public CallConv(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new CallConv(getValue());
    }
}
