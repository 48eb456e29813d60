/*
 * Wraps an OLE cache pointer and forwards cache to the native method in vtable slot 3, the first
 * slot after the three IUnknown methods. The connection token, which comes back as an
 * out-parameter, becomes the method's return value.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleCache;
import com.jniwrapper.win32.ole.types.AdviceFlags;
import com.jniwrapper.win32.ole.types.FormatEtc;

/**
 * Client wrapper of the IOleCache COM interface.
 */
public class IOleCacheImpl extends IUnknownImpl implements IOleCache
{
    public static final String INTERFACE_IDENTIFIER = IOleCache.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleCacheImpl()
    {
    }

    public IOleCacheImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleCacheImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleCacheImpl(this);
    }

    /**
     * The native call gets the format structure through a const pointer and writes the connection
     * identifier into a fresh UInt32. A failing call throws ComException, so a connection is only
     * returned when the call succeeds.
     */
    public UInt32 cache(FormatEtc formatetc, AdviceFlags advf) throws ComException
    {
        UInt32 connection = new UInt32();
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(formatetc), advf, new Pointer.OutOnly(connection));
        return connection;
    }
}
