/*
 * Client wrapper for an ILockBytes COM pointer, adding only its interface identifier and a clone
 * built through the protected copy constructor.
 */
package com.jniwrapper.win32.stg.impl;

import com.jniwrapper.win32.stg.ILockBytes;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the ILockBytes COM interface.
 */
public class ILockBytesImpl extends IUnknownImpl implements ILockBytes
{
    public static final String INTERFACE_IDENTIFIER = ILockBytes.INTERFACE_IDENTIFIER;
    /**
     * Written fully qualified because the field named IID obscures the type name inside its own
     * initializer; the identifier is parsed once and shared by every instance.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public ILockBytesImpl()
    {
    }

    public ILockBytesImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected ILockBytesImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new ILockBytesImpl(this);
    }
}
