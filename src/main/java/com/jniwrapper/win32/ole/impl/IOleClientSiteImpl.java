/*
 * Wraps a client-site COM pointer; each method forwards to a fixed vtable slot from 3 to 8.
 * Methods with results allocate an empty wrapper, pass it as an out-only pointer for native code
 * to fill, and return it. The remaining methods pass their arguments straight through.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IMonikerImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleContainer;
import com.jniwrapper.win32.ole.types.OleGetMoniker;
import com.jniwrapper.win32.ole.types.OleWhichMk;

/**
 * Client wrapper of the IOleClientSite COM interface.
 */
public class IOleClientSiteImpl extends IUnknownImpl implements IOleClientSite
{
    public static final String INTERFACE_IDENTIFIER = IOleClientSite.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleClientSiteImpl()
    {
    }

    public IOleClientSiteImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleClientSiteImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleClientSiteImpl(this);
    }

    public void saveObject() throws ComException
    {
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION);
    }

    public IMoniker getMoniker(OleGetMoniker dwAssign, OleWhichMk dwWhichMoniker) throws ComException
    {
        // Created empty on purpose: the native call stores the moniker pointer into it through the
        // out-only pointer. The caller therefore gets a wrapper around the pointer that the site
        // produced.
        IMonikerImpl result = new IMonikerImpl();
        invokeStandardVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, dwAssign, dwWhichMoniker, new Pointer.OutOnly(result));
        return result;
    }

    public IOleContainer getContainer() throws ComException
    {
        // Same out-parameter pattern as getMoniker, here filling a container wrapper from slot 5.
        IOleContainerImpl result = new IOleContainerImpl();
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    public void showObject() throws ComException
    {
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION);
    }

    /**
     * Slot 7; the flag goes by value, not through a pointer.
     */
    public void onShowWindow(VariantBool fShow) throws ComException
    {
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, fShow);
    }

    public void requestNewObjectLayout() throws ComException
    {
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION);
    }
}
