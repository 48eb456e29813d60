package com.jniwrapper.win32.com.impl;

import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IMoniker COM interface.
 */
public class IMonikerImpl extends IUnknownImpl
{
    public static final String INTERFACE_IDENTIFIER = "{0000000F-0000-0000-C000-000000000046}";
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IMonikerImpl()
    {
    }

    public IMonikerImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IMonikerImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IMonikerImpl(this);
    }
}
