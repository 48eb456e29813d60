/*
 * Wraps a document-view pointer and forwards five calls to native slots 3, 6, 9, 10 and 12. These
 * slot numbers are fixed vtable positions, so renumbering one would invoke a different native
 * method. Booleans travel as VariantBool values, the view rectangle as a const pointer, and a null
 * site as PTR_NULL.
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
import com.jniwrapper.win32.ole.IOleDocumentView;
import com.jniwrapper.win32.ole.IOleInPlaceSite;

/**
 * Client wrapper of the IOleDocumentView COM interface.
 */
public class IOleDocumentViewImpl extends IUnknownImpl implements IOleDocumentView
{
    public static final String INTERFACE_IDENTIFIER = IOleDocumentView.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleDocumentViewImpl()
    {
    }

    public IOleDocumentViewImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleDocumentViewImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleDocumentViewImpl(this);
    }

    /**
     * A <code>null</code> site is passed as NULL.
     */
    public void setInPlaceSite(IOleInPlaceSite site) throws ComException
    {
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, site != null ? (Parameter) site : PTR_NULL);
    }

    public void setRect(Rect viewRect) throws ComException
    {
        // The native side only reads the rectangle, hence Pointer.Const. A null viewRect is not
        // mapped to NULL here, unlike the site in setInPlaceSite.
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(viewRect));
    }

    public void show(VariantBool fShow) throws ComException
    {
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION, fShow);
    }

    public void UIActivate(VariantBool fUIActivate) throws ComException
    {
        invokeStandardVirtualMethod(10, Function.STDCALL_CALLING_CONVENTION, fUIActivate);
    }

    public void closeView(Int32 dwReserved) throws ComException
    {
        // The reserved value is forwarded exactly as the caller supplies it.
        invokeStandardVirtualMethod(12, Function.STDCALL_CALLING_CONVENTION, dwReserved);
    }
}
