package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The IDataObject COM interface, which transfers data in given formats.
 */
public interface IDataObject extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000010E-0000-0000-C000-000000000046}";
}
