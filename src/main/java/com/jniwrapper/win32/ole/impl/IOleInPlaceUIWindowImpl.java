/*
 * Wraps an in-place UI window pointer and serves as the base of IOleInPlaceFrameImpl, so its slots
 * 5 to 8 sit between IOleWindow's inherited calls and the frame's own. It reads the border
 * rectangle into a new Rect, forwards border-space requests and settings, and sets the active
 * object. Null arguments become NULL pointers.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceActiveObject;
import com.jniwrapper.win32.ole.IOleInPlaceUIWindow;

/**
 * Client wrapper of the IOleInPlaceUIWindow COM interface.
 */
public class IOleInPlaceUIWindowImpl extends IOleWindowImpl implements IOleInPlaceUIWindow
{
    public static final String INTERFACE_IDENTIFIER = IOleInPlaceUIWindow.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleInPlaceUIWindowImpl()
    {
    }

    public IOleInPlaceUIWindowImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleInPlaceUIWindowImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleInPlaceUIWindowImpl(this);
    }

    public Rect getBorder() throws ComException
    {
        // Native code fills this fresh Rect through the out-only pointer, so each call returns a
        // new instance.
        Rect result = new Rect();
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    public void requestBorderSpace(Rect borderwidths) throws ComException
    {
        // A null argument becomes Pointer.Void rather than PTR_NULL, as with other structure
        // arguments in these wrappers; interface arguments use PTR_NULL instead. A non-null
        // rectangle goes read-only.
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION,
                                    borderwidths != null ? new Pointer.Const(borderwidths) : (Parameter) new Pointer.Void());
    }

    /**
     * A <code>null</code> argument is passed as NULL (no border space wanted).
     */
    public void setBorderSpace(Rect borderwidths) throws ComException
    {
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION,
                                    borderwidths != null ? new Pointer.Const(borderwidths) : (Parameter) new Pointer.Void());
    }

    /**
     * A <code>null</code> object or name is passed as NULL.
     */
    public void setActiveObject(IOleInPlaceActiveObject activeObject, OleStr objectName) throws ComException
    {
        // The interface argument falls back to PTR_NULL and the name string to Pointer.Void,
        // following the same split between interface pointers and other pointers.
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION,
                                    activeObject != null ? (Parameter) activeObject : PTR_NULL,
                                    objectName != null ? (Parameter) objectName : new Pointer.Void());
    }
}
