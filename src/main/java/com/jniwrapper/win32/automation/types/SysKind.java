/*
 * Gives the SYSKIND codes 0 to 3, one per target platform of a type library, as shared
 * ComEnumeration constants. The constructors can wrap any other value, and clone copies it.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Target operating system of a type library (SYSKIND).
 */
public class SysKind extends ComEnumeration
{
    public static final SysKind WIN16 = new SysKind(0);
    public static final SysKind WIN32 = new SysKind(1);
    public static final SysKind MAC = new SysKind(2);
    public static final SysKind WIN64 = new SysKind(3);

    public SysKind()
    {
    }

    public SysKind(long value)
    {
        super(value);
    }

    public SysKind(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new SysKind(getValue());
    }
}
