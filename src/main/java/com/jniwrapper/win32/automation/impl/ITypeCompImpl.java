/*
 * Wraps an ITypeComp interface pointer with just its identifier and a clone that keeps its type.
 * Unlike the sibling wrappers it has no constructor taking an IUnknown, so an instance either
 * starts empty or is copied from another wrapper.
 */
package com.jniwrapper.win32.automation.impl;

import com.jniwrapper.win32.automation.ITypeComp;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Client wrapper of the ITypeComp COM interface.
 */
public class ITypeCompImpl extends IUnknownImpl implements ITypeComp
{
    public static final String INTERFACE_IDENTIFIER = ITypeComp.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public ITypeCompImpl()
    {
    }

    protected ITypeCompImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new ITypeCompImpl(this);
    }
}
