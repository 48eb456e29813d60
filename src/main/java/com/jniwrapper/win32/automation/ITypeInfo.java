package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The ITypeInfo COM interface, which describes a type of a type library.
 */
public interface ITypeInfo extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00020401-0000-0000-C000-000000000046}";
}
