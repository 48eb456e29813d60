/*
 * Wraps a document COM pointer; its one call, createView, asks the document for a new view and
 * returns it as an IOleDocumentViewImpl. The result wrapper starts empty and is filled by native
 * code through an out-only pointer. Null site and stream arguments are replaced with the inherited
 * PTR_NULL constant.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleDocument;
import com.jniwrapper.win32.ole.IOleDocumentView;
import com.jniwrapper.win32.ole.IOleInPlaceSite;
import com.jniwrapper.win32.stg.IStream;

/**
 * Client wrapper of the IOleDocument COM interface.
 */
public class IOleDocumentImpl extends IUnknownImpl implements IOleDocument
{
    public static final String INTERFACE_IDENTIFIER = IOleDocument.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleDocumentImpl()
    {
    }

    public IOleDocumentImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleDocumentImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleDocumentImpl(this);
    }

    /**
     * A <code>null</code> site or stream is passed as NULL.
     */
    public IOleDocumentView createView(IOleInPlaceSite site, IStream stream, Int32 reserved) throws ComException
    {
        IOleDocumentViewImpl result = new IOleDocumentViewImpl();
        // The argument order must match the native signature in slot 3: site, stream, reserved
        // value, then the out pointer. The casts to Parameter give both branches of each ternary
        // one static type, so it can choose between a wrapper and PTR_NULL.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION,
                                    site != null ? (Parameter) site : PTR_NULL,
                                    stream != null ? (Parameter) stream : PTR_NULL,
                                    reserved,
                                    new Pointer.OutOnly(result));
        return result;
    }
}
