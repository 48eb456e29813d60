/*
 * Binds a COM interface pointer to the IServiceProvider identity, answering getIID with an IID
 * parsed once at class initialization.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IServiceProvider COM interface.
 */
public class IServiceProviderImpl extends IUnknownImpl
{
    public static final String INTERFACE_IDENTIFIER = "{6D5140C1-7436-11CE-8034-00AA006009FA}";
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    /**
     * There is no constructor taking an IUnknown here; only this one and the copy constructor used
     * by clone.
     */
    public IServiceProviderImpl()
    {
    }

    protected IServiceProviderImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IServiceProviderImpl(this);
    }
}
