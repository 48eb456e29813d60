/*
 * Wraps a view-object pointer and exposes only getExtent. That call asks the object for its size
 * for a drawing aspect and target device and returns it as a new Size filled by native code.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IViewObject2;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

/**
 * Client wrapper of the IViewObject2 COM interface.
 */
public class IViewObject2Impl extends IUnknownImpl implements IViewObject2
{
    public static final String INTERFACE_IDENTIFIER = IViewObject2.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IViewObject2Impl()
    {
    }

    public IViewObject2Impl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IViewObject2Impl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IViewObject2Impl(this);
    }

    /**
     * A <code>null</code> target device is passed as NULL (the screen).
     */
    public Size getExtent(DvAspect drawAspect, Int32 lindex, DvTargetDevice targetDevice) throws ComException
    {
        Size result = new Size();
        // Slot 9 receives the aspect, index, target device and out pointer in that order. A null
        // device becomes Pointer.Void; otherwise the device structure goes read-only by const
        // pointer. A failing call throws ComException before result is returned.
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION, drawAspect, lindex,
                                    targetDevice != null ? new Pointer.Const(targetDevice) : (Parameter) new Pointer.Void(),
                                    new Pointer.OutOnly(result));
        return result;
    }
}
