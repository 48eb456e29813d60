package com.jniwrapper.win32.stg.impl;

import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IStream COM interface.
 */
public class IStreamImpl extends IUnknownImpl
{
    public static final String INTERFACE_IDENTIFIER = "{0000000C-0000-0000-C000-000000000046}";
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IStreamImpl()
    {
    }

    public IStreamImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IStreamImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IStreamImpl(this);
    }
}
