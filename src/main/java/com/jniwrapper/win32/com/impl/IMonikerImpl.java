/*
 * Binds a COM interface pointer to the IMoniker identity, reporting one shared IID from getIID and
 * cloning through the protected copy constructor so the copy stays an IMonikerImpl.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IMoniker COM interface.
 */
public class IMonikerImpl extends IUnknownImpl implements IMoniker
{
    /**
     * Taken from the IMoniker interface rather than written out, so the wrapper and the interface
     * always name the same identifier.
     */
    public static final String INTERFACE_IDENTIFIER = IMoniker.INTERFACE_IDENTIFIER;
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
