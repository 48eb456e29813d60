/*
 * Calls IClassFactory's two methods on a wrapped interface pointer, in vtable slots 3 and 4 after
 * IUnknown's three. Each goes through invokeStandardVirtualMethod with stdcall.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IClassFactory COM interface.
 */
public class IClassFactoryImpl extends IUnknownImpl implements IClassFactory
{
    public static final String INTERFACE_IDENTIFIER = IClassFactory.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IClassFactoryImpl()
    {
    }

    public IClassFactoryImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IClassFactoryImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IClassFactoryImpl(this);
    }

    public void createInstance(IUnknown pUnkOuter, IID riid, IUnknown ppvObject) throws ComException
    {
        // A null outer object is replaced by the NULL pointer constant, and riid goes by address.
        // ppvObject must be a Parameter, such as an IUnknownImpl; it is wrapped out-only so the
        // callee writes the new interface pointer into it.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, pUnkOuter != null ? (Parameter) pUnkOuter : PTR_NULL,
                                    new Pointer.Const(riid), new Pointer.OutOnly((Parameter) ppvObject));
    }

    public void lockServer(VariantBool fLock) throws ComException
    {
        // fLock is passed by value as it stands.
        invokeStandardVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, fLock);
    }
}
