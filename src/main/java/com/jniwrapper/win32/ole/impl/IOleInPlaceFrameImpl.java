/*
 * Wraps an in-place frame pointer and extends IOleInPlaceUIWindowImpl, whose calls take slots 5 to
 * 8 after IOleWindow's 3 and 4. The frame's own menu, status, modeless and accelerator calls
 * therefore use slots 9 to 14. Menu and window handles travel as plain Int32 values, text as an
 * OleStr, and the message by const pointer.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleInPlaceFrame;
import com.jniwrapper.win32.ole.types.OleMenuGroupWidths;

/**
 * Client wrapper of the IOleInPlaceFrame COM interface.
 */
public class IOleInPlaceFrameImpl extends IOleInPlaceUIWindowImpl implements IOleInPlaceFrame
{
    public static final String INTERFACE_IDENTIFIER = IOleInPlaceFrame.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleInPlaceFrameImpl()
    {
    }

    public IOleInPlaceFrameImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleInPlaceFrameImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleInPlaceFrameImpl(this);
    }

    public void insertMenus(Int32 sharedMenu, OleMenuGroupWidths menuWidths) throws ComException
    {
        // menuWidths goes through a plain Pointer, not Pointer.Const, so the native side can both
        // read and update the group widths. Callers read the updated counts from the same
        // structure after the call.
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION, sharedMenu, new Pointer(menuWidths));
    }

    public void setMenu(Int32 sharedMenu, Int32 oleMenu, Int32 activeObjectWindow) throws ComException
    {
        invokeStandardVirtualMethod(10, Function.STDCALL_CALLING_CONVENTION, sharedMenu, oleMenu, activeObjectWindow);
    }

    public void removeMenus(Int32 sharedMenu) throws ComException
    {
        invokeStandardVirtualMethod(11, Function.STDCALL_CALLING_CONVENTION, sharedMenu);
    }

    public void setStatusText(OleStr statusText) throws ComException
    {
        // The OleStr is passed as given, with no null substitution.
        invokeStandardVirtualMethod(12, Function.STDCALL_CALLING_CONVENTION, statusText);
    }

    public void enableModeless(VariantBool enable) throws ComException
    {
        invokeStandardVirtualMethod(13, Function.STDCALL_CALLING_CONVENTION, enable);
    }

    public void translateAccelerator(Msg msg, Int16 commandId) throws ComException
    {
        // Unlike IOleInPlaceActiveObjectImpl.translateAccelerator, this method returns nothing.
        // Callers only learn whether the call threw.
        invokeStandardVirtualMethod(14, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(msg), commandId);
    }
}
