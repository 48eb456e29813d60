/*
 * Gives the INVOKEKIND codes as shared ComEnumeration constants whose values are the single bits
 * 1, 2, 4 and 8. clone copies the value into a new instance.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * How a function is invoked (INVOKEKIND).
 */
public class InvokeKind extends ComEnumeration
{
    public static final InvokeKind FUNC = new InvokeKind(1);
    public static final InvokeKind PROPERTYGET = new InvokeKind(2);
    public static final InvokeKind PROPERTYPUT = new InvokeKind(4);
    public static final InvokeKind PROPERTYPUTREF = new InvokeKind(8);

    public InvokeKind()
    {
    }

    public InvokeKind(long value)
    {
        super(value);
    }

    public InvokeKind(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new InvokeKind(getValue());
    }
}
