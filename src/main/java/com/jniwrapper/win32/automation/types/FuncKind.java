/*
 * Gives the FUNCKIND codes 0 to 4 as shared ComEnumeration constants, one per kind of function.
 * The constructors can still wrap other values, and clone copies the value into a new instance.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Kind of a function (FUNCKIND).
 */
public class FuncKind extends ComEnumeration
{
    public static final FuncKind VIRTUAL = new FuncKind(0);
    public static final FuncKind PUREVIRTUAL = new FuncKind(1);
    public static final FuncKind NONVIRTUAL = new FuncKind(2);
    public static final FuncKind STATIC = new FuncKind(3);
    public static final FuncKind DISPATCH = new FuncKind(4);

    public FuncKind()
    {
    }

    public FuncKind(long value)
    {
        super(value);
    }

    public FuncKind(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new FuncKind(getValue());
    }
}
