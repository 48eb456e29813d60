package com.jniwrapper.win32.com.types;

import com.jniwrapper.Pointer;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.ole.OleFunctions;

/**
 * Class identifier.
 */
public class CLSID extends GUID
{
    /**
     * The text form of the null class identifier (CLSID_NULL), all zeros.
     */
    public static final String GUID_NULL = "{00000000-0000-0000-0000-000000000000}";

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

    /**
     * Looks up the class identifier registered for a programmatic identifier: implements
     * <code>CLSIDFromProgID(LPCOLESTR, LPCLSID)</code>.
     *
     * @param progID a programmatic identifier, e.g. "Excel.Sheet"
     * @throws ComException CO_E_CLASSSTRING if the identifier is not registered
     */
    public static CLSID createFromProgID(String progID) throws ComException
    {
        CLSID clsid = new CLSID();
        HResult hr = new HResult();
        OleFunctions.getInstance().getFunction("CLSIDFromProgID").invoke(hr, new WideString(progID),
            new Pointer.OutOnly(clsid));
        ComException.checkResult(hr);
        return clsid;
    }

    public Object clone()
    {
        return new CLSID(this);
    }
}
