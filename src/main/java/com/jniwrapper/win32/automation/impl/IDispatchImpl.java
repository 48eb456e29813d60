/*
 * Calls the four IDispatch methods on a wrapped COM interface pointer, in vtable slots 3 to 6
 * after IUnknown's three. Each call goes through invokeStandardVirtualMethod with stdcall. Inputs
 * passed by address are wrapped in Pointer.Const and results in Pointer.OutOnly, so the callee
 * fills the UInt, the ITypeInfoImpl or the caller's objects in place. getIDsOfNames yields the
 * DispIDs that invoke then takes as memberId.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.ITypeInfo;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * Client wrapper of the IDispatch COM interface.
 */
public class IDispatchImpl extends IUnknownImpl implements IDispatch
{
    public static final String INTERFACE_IDENTIFIER = IDispatch.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IDispatchImpl()
    {
    }

    public IDispatchImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IDispatchImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IDispatchImpl(this);
    }

    public UInt getTypeInfoCount() throws ComException
    {
        UInt result = new UInt();
        // The callee writes into result the number of type descriptions the object provides, which
        // the IDispatch contract limits to 0 or 1.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    public ITypeInfo getTypeInfo(UInt infoId, LocaleID langId) throws ComException
    {
        ITypeInfoImpl result = new ITypeInfoImpl();
        // An empty ITypeInfoImpl serves as the out target, so on success it holds the interface
        // pointer the callee returns.
        invokeStandardVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, infoId, langId, new Pointer.OutOnly(result));
        return result;
    }

    public void getIDsOfNames(IID iid, ComplexArray names, UInt count, LocaleID lCid, ComplexArray dispIds) throws ComException
    {
        // names and dispIds are arrays passed by address. count tells the callee how many names to
        // read and how many DispIDs to write, so both arrays need at least that many elements.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{
            new Pointer.Const(iid),
            new Pointer.Const(names),
            count,
            lCid,
            new Pointer.OutOnly(dispIds)
        });
    }

    /**
     * A <code>null</code> retVal, info or argErr is passed as a NULL pointer.
     */
    public void invoke(DispID memberId, IID iid, LocaleID lCid, UInt16 flags,
                       DispParams params, Variant retVal, ExcepInfo info, UInt argErr) throws ComException
    {
        // memberId, lCid and flags go by value, and iid and params go by address as input. retVal,
        // info and argErr go as out-only pointers that the callee fills.
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{
            memberId,
            new Pointer.Const(iid),
            lCid,
            flags,
            new Pointer.Const(params),
            new Pointer.OutOnly(retVal),
            new Pointer.OutOnly(info),
            new Pointer.OutOnly(argErr)
        });
    }
}
