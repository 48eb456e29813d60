/*
 * Binds a COM interface pointer to the IEnumMoniker identity. getIID hands out one IID, parsed
 * from the identifier string when the class initializes, and clone goes through the protected copy
 * constructor so the copy is still an IEnumMonikerImpl.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IEnumMoniker COM interface.
 */
public class IEnumMonikerImpl extends IUnknownImpl
{
    public static final String INTERFACE_IDENTIFIER = "{00000102-0000-0000-C000-000000000046}";
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IEnumMonikerImpl()
    {
    }

    public IEnumMonikerImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IEnumMonikerImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IEnumMonikerImpl(this);
    }
}
