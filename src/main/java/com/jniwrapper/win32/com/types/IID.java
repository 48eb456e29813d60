/*
 * Gives interface identifiers their own GUID subtype with the same constructors.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.win32.com.ComException;

/**
 * Interface identifier.
 */
public class IID extends GUID
{
    public static final IID IID_NULL = new IID();

    public IID()
    {
    }

    public IID(String iid) throws ComException
    {
        super(iid);
    }

    public IID(GUID that)
    {
        super(that);
    }

    /**
     * Wraps the parsing constructor in a factory so that it can initialize static fields, as the
     * wrappers' IID constants do.
     */
    public static IID create(String iid)
    {
        return new IID(iid);
    }

    public Object clone()
    {
        return new IID(this);
    }
}
