/*
 * Wraps a data-object COM pointer. It exposes only its interface identifier, the constructors that
 * create an empty wrapper or adopt an existing pointer, and cloning through the protected copy
 * constructor.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.ole.IDataObject;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IDataObject COM interface.
 */
public class IDataObjectImpl extends IUnknownImpl implements IDataObject
{
    public static final String INTERFACE_IDENTIFIER = IDataObject.INTERFACE_IDENTIFIER;
    /**
     * Built from the IDataObject interface constant, so the wrapper and the interface share one
     * identifier. It is parsed once at class load.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IDataObjectImpl()
    {
    }

    public IDataObjectImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IDataObjectImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IDataObjectImpl(this);
    }
}
