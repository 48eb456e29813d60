/*
 * Wraps a container COM pointer and adds no methods of its own. IOleClientSiteImpl.getContainer
 * obtains one by filling an empty instance created with the no-arg constructor.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleContainer;

/**
 * Client wrapper of the IOleContainer COM interface.
 */
public class IOleContainerImpl extends IUnknownImpl implements IOleContainer
{
    public static final String INTERFACE_IDENTIFIER = IOleContainer.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    /**
     * Serves as the empty target that a native out-parameter call fills, as getContainer does.
     */
    public IOleContainerImpl()
    {
    }

    public IOleContainerImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleContainerImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleContainerImpl(this);
    }
}
