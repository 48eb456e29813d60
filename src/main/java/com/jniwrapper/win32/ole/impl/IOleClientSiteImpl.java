package com.jniwrapper.win32.ole.impl;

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
        invokeStandardVirtualMethod(3, (byte) 2);
    }

    public IMoniker getMoniker(OleGetMoniker dwAssign, OleWhichMk dwWhichMoniker) throws ComException
    {
        IMonikerImpl result = new IMonikerImpl();
        invokeStandardVirtualMethod(4, (byte) 2, dwAssign, dwWhichMoniker, new Pointer.OutOnly(result));
        return result;
    }

    public IOleContainer getContainer() throws ComException
    {
        IOleContainerImpl result = new IOleContainerImpl();
        invokeStandardVirtualMethod(5, (byte) 2, new Pointer.OutOnly(result));
        return result;
    }

    public void showObject() throws ComException
    {
        invokeStandardVirtualMethod(6, (byte) 2);
    }

    public void onShowWindow(VariantBool fShow) throws ComException
    {
        invokeStandardVirtualMethod(7, (byte) 2, fShow);
    }

    public void requestNewObjectLayout() throws ComException
    {
        invokeStandardVirtualMethod(8, (byte) 2);
    }
}
