package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The ITypeComp COM interface, which binds names in a type library.
 */
public interface ITypeComp extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00020403-0000-0000-C000-000000000046}";
}
