/*
 * Declares IPersist, whose one call returns the CLSID of the object's class.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.com.types.CLSID;

/**
 * The IPersist COM interface.
 */
public interface IPersist extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000010C-0000-0000-C000-000000000046}";

    CLSID getClassID() throws ComException;
}
