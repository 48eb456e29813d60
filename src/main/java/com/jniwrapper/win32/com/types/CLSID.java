package com.jniwrapper.win32.com.types;

import com.jniwrapper.win32.com.ComException;

/**
 * Class identifier.
 */
public class CLSID extends GUID
{
    public CLSID()
    {
    }

    public CLSID(String clsid) throws ComException
    {
        super(clsid);
    }

    public CLSID(GUID that)
    {
        super(that);
    }

    public Object clone()
    {
        return new CLSID(this);
    }
}
