/*
 * Binds a COM interface pointer to the IEnumString identity. The IID is parsed once from
 * INTERFACE_IDENTIFIER when the class initializes, and getIID returns that shared instance; clone
 * copies through the protected constructor so the result keeps this concrete type.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IEnumString COM interface.
 */
public class IEnumStringImpl extends IUnknownImpl
{
    public static final String INTERFACE_IDENTIFIER = "{00000101-0000-0000-C000-000000000046}";
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IEnumStringImpl()
    {
    }

    public IEnumStringImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IEnumStringImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IEnumStringImpl(this);
    }
}
