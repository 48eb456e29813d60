/*
 * Calls the IAdviseSink methods of a native COM object through its vtable. Each method forwards to
 * invokeVirtualMethod with its slot number, the stdcall convention and a null return value, since
 * the native methods return void. Structure arguments go by const pointer and scalar ones by
 * value. Instances can wrap another IUnknown or be built from an existing wrapper.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IAdviseSink;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.FormatEtc;
import com.jniwrapper.win32.ole.types.StgMedium;

/**
 * Client wrapper of the IAdviseSink COM interface. The native methods return nothing, so the calls
 * report no errors.
 */
public class IAdviseSinkImpl extends IUnknownImpl implements IAdviseSink
{
    public static final String INTERFACE_IDENTIFIER = IAdviseSink.INTERFACE_IDENTIFIER;
    /**
     * Built once from the identifier string and shared by every instance through getIID.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IAdviseSinkImpl()
    {
    }

    public IAdviseSinkImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IAdviseSinkImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IAdviseSinkImpl(this);
    }

    public void onDataChange(FormatEtc formatetc, StgMedium stgmed)
    {
        // FORMATETC and STGMEDIUM go as const pointers, matching the native signature, which takes
        // pointers to both.
        invokeVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, null, new Pointer.Const(formatetc), new Pointer.Const(stgmed));
    }

    public void onViewChange(DvAspect aspect, Int32 lindex)
    {
        // The aspect and lindex are scalars, so they pass by value, not by pointer.
        invokeVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, null, aspect, lindex);
    }

    /**
     * A <code>null</code> moniker is passed as NULL.
     */
    public void onRename(IMoniker moniker)
    {
        invokeVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, null, moniker != null ? (Parameter) moniker : PTR_NULL);
    }

    public void onSave()
    {
        invokeVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, null);
    }

    public void onClose()
    {
        invokeVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, null);
    }
}
