package com.jniwrapper.win32.com;

import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.com.types.IID;

/**
 * The IUnknown COM interface, which every COM interface extends.
 */
public interface IUnknown
{
    String INTERFACE_IDENTIFIER = "{00000000-0000-0000-C000-000000000046}";

    /**
     * Fills <code>result</code> with this object's interface of the given IID.
     */
    void queryInterface(IID iid, IUnknown result) throws ComException;

    /**
     * Fills <code>result</code> with this object's interface of the IID that <code>result</code> names.
     */
    void queryInterface(IUnknown result) throws ComException;

    ULongInt addRef();

    ULongInt release();

    boolean isNull();
}
