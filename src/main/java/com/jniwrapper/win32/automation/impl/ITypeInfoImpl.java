/*
 * Wraps an ITypeInfo interface pointer with its identifier and a clone that keeps its type, and
 * declares no calls of its own. IDispatchImpl.getTypeInfo creates an empty instance and lets the
 * native call fill its pointer.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.win32.automation.ITypeInfo;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the ITypeInfo COM interface.
 */
public class ITypeInfoImpl extends IUnknownImpl implements ITypeInfo
{
    public static final String INTERFACE_IDENTIFIER = ITypeInfo.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public ITypeInfoImpl()
    {
    }

    public ITypeInfoImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected ITypeInfoImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new ITypeInfoImpl(this);
    }
}
