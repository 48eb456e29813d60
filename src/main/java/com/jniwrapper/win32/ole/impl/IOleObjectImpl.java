/*
 * Wraps an embedded OLE object pointer and forwards five of its calls to fixed vtable slots:
 * client site, host names, close, verb execution and extent query. Optional structure, string and
 * window arguments become Pointer.Void when null, and optional interface arguments become
 * PTR_NULL. getExtent returns a fresh Size filled through an out-only pointer.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleClose;
import com.jniwrapper.win32.ui.Wnd;

/**
 * Client wrapper of the IOleObject COM interface.
 */
public class IOleObjectImpl extends IUnknownImpl implements IOleObject
{
    public static final String INTERFACE_IDENTIFIER = IOleObject.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleObjectImpl()
    {
    }

    public IOleObjectImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleObjectImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleObjectImpl(this);
    }

    /**
     * A <code>null</code> site is passed as NULL, which detaches the object from its site.
     */
    public void setClientSite(IOleClientSite clientSite) throws ComException
    {
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, clientSite != null ? (Parameter) clientSite : PTR_NULL);
    }

    public void setHostNames(OleStr containerApp, OleStr containerObj) throws ComException
    {
        // containerObj may be null and is then sent as NULL, but containerApp is passed as given
        // with no null substitution.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, containerApp,
                                    containerObj != null ? (Parameter) containerObj : new Pointer.Void());
    }

    public void close(OleClose saveOption) throws ComException
    {
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, saveOption);
    }

    public void doVerb(LongInt iVerb, Msg lpmsg, IOleClientSite activeSite, LongInt lindex, Wnd hwndParent,
                       Rect lprcPosRect) throws ComException
    {
        // The order must follow the native signature: verb, message, active site, index, parent
        // window, position rectangle. Each optional pointer is replaced by a NULL of the matching
        // kind when null. A caller can therefore run a verb with only iVerb, lindex and the
        // handles it needs set.
        invokeStandardVirtualMethod(11, Function.STDCALL_CALLING_CONVENTION, new Parameter[]{
            iVerb,
            lpmsg != null ? new Pointer.Const(lpmsg) : (Parameter) new Pointer.Void(),
            activeSite != null ? (Parameter) activeSite : PTR_NULL,
            lindex,
            hwndParent != null ? (Parameter) hwndParent : new Pointer.Void(),
            lprcPosRect != null ? new Pointer.Const(lprcPosRect) : (Parameter) new Pointer.Void()
        });
    }

    public Size getExtent(DvAspect drawAspect) throws ComException
    {
        Size result = new Size();
        // Slot 18 writes the extent for the given aspect into result. A failing call throws before
        // result is returned.
        invokeStandardVirtualMethod(18, Function.STDCALL_CALLING_CONVENTION, drawAspect, new Pointer.OutOnly(result));
        return result;
    }
}
