/*
 * Wraps an in-place active object pointer and inherits getWindow and contextSensitiveHelp from
 * IOleWindowImpl, which take slots 3 and 4, so its own methods start at slot 5.
 * translateAccelerator returns the raw HResult so callers can tell a handled message from an
 * unhandled one. The other calls return nothing and pass booleans by value and structures by const
 * pointer.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceActiveObject;
import com.jniwrapper.win32.ole.IOleInPlaceUIWindow;

/**
 * Client wrapper of the IOleInPlaceActiveObject COM interface.
 */
public class IOleInPlaceActiveObjectImpl extends IOleWindowImpl implements IOleInPlaceActiveObject
{
    public static final String INTERFACE_IDENTIFIER = IOleInPlaceActiveObject.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleInPlaceActiveObjectImpl()
    {
    }

    public IOleInPlaceActiveObjectImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleInPlaceActiveObjectImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleInPlaceActiveObjectImpl(this);
    }

    /**
     * Returns S_OK when the object translated the message and S_FALSE when it did not; only a
     * failure code throws.
     */
    public HResult translateAccelerator(Msg msg) throws ComException
    {
        // The object only reads the message structure, so it goes as a const pointer. The HResult
        // from the call is returned unchanged.
        return invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(msg));
    }

    public void onFrameWindowActivate(VariantBool fActivate) throws ComException
    {
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, fActivate);
    }

    public void onDocWindowActivate(VariantBool fActivate) throws ComException
    {
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, fActivate);
    }

    /**
     * A <code>null</code> window is passed as NULL.
     */
    public void resizeBorder(Rect border, IOleInPlaceUIWindow uiWindow, VariantBool fFrameWindow) throws ComException
    {
        // border goes by const pointer and is not checked for null, while uiWindow alone may be
        // null and is then sent as PTR_NULL.
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(border),
                                    uiWindow != null ? (Parameter) uiWindow : PTR_NULL, fFrameWindow);
    }
}
