package com.jniwrapper.win32.com;

/**
 * The IMoniker COM interface: a name that identifies an object and can bind to it.
 */
public interface IMoniker extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000000F-0000-0000-C000-000000000046}";
}
