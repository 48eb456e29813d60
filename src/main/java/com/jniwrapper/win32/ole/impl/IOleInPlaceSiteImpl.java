/*
 * Wraps an in-place site pointer, which the object being activated calls while activating,
 * deactivating and moving. It inherits slots 3 and 4 from IOleWindowImpl and maps its own calls to
 * slots 5 through 14. Most calls take no arguments, or pass flags and extents by value.
 * getWindowContext is the only call that fills several caller-supplied objects at once.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceFrame;
import com.jniwrapper.win32.ole.IOleInPlaceSite;
import com.jniwrapper.win32.ole.IOleInPlaceUIWindow;
import com.jniwrapper.win32.ole.types.OleInplaceFrameInfo;

/**
 * Client wrapper of the IOleInPlaceSite COM interface.
 */
public class IOleInPlaceSiteImpl extends IOleWindowImpl implements IOleInPlaceSite
{
    public static final String INTERFACE_IDENTIFIER = IOleInPlaceSite.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleInPlaceSiteImpl()
    {
    }

    public IOleInPlaceSiteImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleInPlaceSiteImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleInPlaceSiteImpl(this);
    }

    public void canInPlaceActivate() throws ComException
    {
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION);
    }

    public void onInPlaceActivate() throws ComException
    {
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION);
    }

    public void onUIActivate() throws ComException
    {
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION);
    }

    /**
     * Fills the given wrappers and structures. <code>frameInfo</code> is passed in and out, so its
     * <code>cb</code> member should be set first.
     */
    public void getWindowContext(IOleInPlaceFrame ppFrame, IOleInPlaceUIWindow ppDoc, Rect posRect, Rect clipRect,
                                 OleInplaceFrameInfo frameInfo) throws ComException
    {
        // The arguments are packed into an explicit Parameter array. The frame, the document
        // window and both rectangles are out-only, so native code overwrites them, and ppFrame and
        // ppDoc must be non-null wrappers created by the caller, for example with the no-arg
        // constructor. frameInfo uses a plain Pointer, so its preset contents are sent in and
        // updated on return.
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{
            new Pointer.OutOnly((Parameter) ppFrame),
            new Pointer.OutOnly((Parameter) ppDoc),
            new Pointer.OutOnly(posRect),
            new Pointer.OutOnly(clipRect),
            new Pointer(frameInfo)
        });
    }

    public void scroll(Int32 scrollExtantX, Int32 scrollExtantY) throws ComException
    {
        // The extents are passed by value as two Int32 values, horizontal first, then vertical.
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION, scrollExtantX, scrollExtantY);
    }

    public void onUIDeactivate(VariantBool fUndoable) throws ComException
    {
        invokeStandardVirtualMethod(10, Function.STDCALL_CALLING_CONVENTION, fUndoable);
    }

    public void onInPlaceDeactivate() throws ComException
    {
        invokeStandardVirtualMethod(11, Function.STDCALL_CALLING_CONVENTION);
    }

    public void discardUndoState() throws ComException
    {
        invokeStandardVirtualMethod(12, Function.STDCALL_CALLING_CONVENTION);
    }

    /**
     * Slots 12 and 13 also take no arguments; only the slot number separates discarding undo state
     * from deactivating with undo.
     */
    public void deactivateAndUndo() throws ComException
    {
        invokeStandardVirtualMethod(13, Function.STDCALL_CALLING_CONVENTION);
    }

    public void onPosRectChange(Rect posRect) throws ComException
    {
        // The new position rectangle is sent read-only and is not checked for null.
        invokeStandardVirtualMethod(14, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(posRect));
    }
}
