/*
 * Wraps a COM bind-context pointer that has no interface methods of its own here; it only supplies
 * the identifier used to query for it, the constructors, and a clone built through the protected
 * copy constructor.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the IBindCtx COM interface.
 */
public class IBindCtxImpl extends IUnknownImpl
{
    public static final String INTERFACE_IDENTIFIER = "{0000000E-0000-0000-C000-000000000046}";
    /**
     * Parsed once when the class loads; every getIID call returns this same instance.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IBindCtxImpl()
    {
    }

    public IBindCtxImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IBindCtxImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IBindCtxImpl(this);
    }
}
