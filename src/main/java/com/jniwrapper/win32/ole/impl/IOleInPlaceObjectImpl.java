/*
 * Wraps an in-place object pointer; as an IOleWindowImpl subclass it inherits slots 3 and 4 and
 * adds deactivation and repositioning calls in slots 5 to 7.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceObject;

/**
 * Client wrapper of the IOleInPlaceObject COM interface.
 */
public class IOleInPlaceObjectImpl extends IOleWindowImpl implements IOleInPlaceObject
{
    public static final String INTERFACE_IDENTIFIER = IOleInPlaceObject.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleInPlaceObjectImpl()
    {
    }

    public IOleInPlaceObjectImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleInPlaceObjectImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleInPlaceObjectImpl(this);
    }

    public void inPlaceDeactivate() throws ComException
    {
        // The deactivation calls take no arguments beyond the interface pointer itself, so only
        // their slot numbers tell them apart.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION);
    }

    public void UIDeactivate() throws ComException
    {
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION);
    }

    public void setObjectRects(Rect posRect, Rect clipRect) throws ComException
    {
        // Both rectangles are required and go read-only by const pointer, position first and clip
        // second. Neither is checked for null before the call.
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(posRect), new Pointer.Const(clipRect));
    }
}
