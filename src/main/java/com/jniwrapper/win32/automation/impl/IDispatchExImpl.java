/*
 * Calls the two IDispatchEx methods that extend IDispatch, GetDispID and InvokeEx, on a wrapped
 * COM interface pointer. The four IDispatch calls and the IUnknown ones are inherited from
 * IDispatchImpl. Each method builds its native arguments and calls invokeStandardVirtualMethod
 * with that method's vtable slot and the stdcall convention. Out values are written into objects
 * that the method creates or that the caller passes.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.IDispatchEx;
import com.jniwrapper.win32.automation.types.BStr;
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
 * Client wrapper of the IDispatchEx COM interface.
 */
public class IDispatchExImpl extends IDispatchImpl implements IDispatchEx
{
    public static final String INTERFACE_IDENTIFIER = IDispatchEx.INTERFACE_IDENTIFIER;
    /**
     * Parsed once from the interface string; getIID returns it for every instance.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IDispatchExImpl()
    {
    }

    public IDispatchExImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IDispatchExImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IDispatchExImpl(this);
    }

    public DispID getDispID(BStr name, UInt32 grfdex) throws ComException
    {
        DispID result = new DispID();
        // Slot 7 comes after IUnknown's slots 0 to 2 and IDispatch's slots 3 to 6. The new DispID
        // is wrapped as an out-only pointer so the callee writes the identifier into it.
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, name, grfdex, new Pointer.OutOnly(result));
        return result;
    }

    /**
     * A <code>null</code> result or info is passed as a NULL pointer.
     */
    public void invokeEx(DispID id, LocaleID lcid, UInt16 flags, DispParams params, Variant result, ExcepInfo info,
                         IUnknown caller) throws ComException
    {
        // Slot 8. params goes by address as input, and result and info go as out-only pointers. A
        // null caller is replaced by the shared NULL pointer constant.
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{
            id,
            lcid,
            flags,
            new Pointer.Const(params),
            new Pointer.OutOnly(result),
            new Pointer.OutOnly(info),
            caller != null ? (Parameter) caller : PTR_NULL
        });
    }
}
