/*
 * Wraps the OLEWHICHMK value that IOleClientSiteVTBL declares as GetMoniker's second argument;
 * clone rebuilds it as a new OleWhichMk with the same value.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Which moniker IOleClientSite::GetMoniker returns (OLEWHICHMK).
 */
public class OleWhichMk extends ComEnumeration
{
    public OleWhichMk()
    {
    }

    public OleWhichMk(long value)
    {
        super(value);
    }

    public OleWhichMk(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleWhichMk(getValue());
    }
}
