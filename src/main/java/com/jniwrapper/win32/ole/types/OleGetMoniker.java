/*
 * Wraps the OLEGETMONIKER assignment option that IOleClientSiteVTBL declares as GetMoniker's first
 * argument; clone rebuilds it as a new OleGetMoniker with the same value.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Assignment options of IOleClientSite::GetMoniker (OLEGETMONIKER).
 */
public class OleGetMoniker extends ComEnumeration
{
    public OleGetMoniker()
    {
    }

    public OleGetMoniker(long value)
    {
        super(value);
    }

    public OleGetMoniker(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleGetMoniker(getValue());
    }
}
