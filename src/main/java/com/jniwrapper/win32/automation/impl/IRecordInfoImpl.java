/*
 * Wraps an IRecordInfo interface pointer. Beyond IUnknownImpl it adds only the identifier that
 * getIID returns and a clone of its own type; it declares no record methods.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.win32.automation.IRecordInfo;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IRecordInfo COM interface.
 */
public class IRecordInfoImpl extends IUnknownImpl implements IRecordInfo
{
    public static final String INTERFACE_IDENTIFIER = IRecordInfo.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IRecordInfoImpl()
    {
    }

    public IRecordInfoImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IRecordInfoImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        // Copies through the protected constructor so the clone keeps this wrapper's type.
        return new IRecordInfoImpl(this);
    }
}
