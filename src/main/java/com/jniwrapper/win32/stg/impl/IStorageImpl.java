/*
 * Client wrapper for an IStorage COM pointer that holds the interface identifier and exposes
 * Commit by calling the native vtable slot directly.
 */
package com.jniwrapper.win32.stg.impl;

import com.jniwrapper.Function;
import com.jniwrapper.win32.stg.IStorage;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.types.StgCommit;

/**
 * Client wrapper of the IStorage COM interface.
 */
public class IStorageImpl extends IUnknownImpl implements IStorage
{
    public static final String INTERFACE_IDENTIFIER = IStorage.INTERFACE_IDENTIFIER;
    /**
     * Written fully qualified because the field named IID obscures the type inside its own
     * initializer.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IStorageImpl()
    {
    }

    public IStorageImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IStorageImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IStorageImpl(this);
    }

    public void commit(StgCommit flags) throws ComException
    {
        // Commit sits in vtable slot 9, after IUnknown's three methods and the six storage methods
        // from CreateStream to MoveElementTo, and is called with the stdcall convention.
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION, flags);
    }
}
