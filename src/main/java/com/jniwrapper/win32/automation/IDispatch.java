package com.jniwrapper.win32.automation;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * The IDispatch COM interface, through which automation clients call the members of an object by
 * DISPID.
 */
public interface IDispatch extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00020400-0000-0000-C000-000000000046}";

    /**
     * @return the number of type information interfaces the object provides (0 or 1)
     */
    UInt getTypeInfoCount() throws ComException;

    ITypeInfo getTypeInfo(UInt infoId, LocaleID langId) throws ComException;

    /**
     * Maps member names to DISPIDs.
     *
     * @param iid     reserved, IID_NULL
     * @param names   the names, as OleStr elements
     * @param count   the number of names
     * @param lCid    the locale the names are in
     * @param dispIds receives one DispID for each name
     */
    void getIDsOfNames(IID iid, ComplexArray names, UInt count, LocaleID lCid, ComplexArray dispIds) throws ComException;

    /**
     * Calls a member of the object.
     *
     * @param memberId the DISPID of the member
     * @param iid      reserved, IID_NULL
     * @param lCid     the locale of the arguments
     * @param flags    DISPATCH_METHOD 1, DISPATCH_PROPERTYGET 2, DISPATCH_PROPERTYPUT 4, DISPATCH_PROPERTYPUTREF 8
     * @param params   the arguments
     * @param retVal   receives the result; may be <code>null</code>
     * @param info     receives the exception information; may be <code>null</code>
     * @param argErr   receives the index of the first wrong argument; may be <code>null</code>
     */
    void invoke(DispID memberId, IID iid, LocaleID lCid, UInt16 flags,
                DispParams params, Variant retVal, ExcepInfo info, UInt argErr) throws ComException;
}
