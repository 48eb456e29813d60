package com.jniwrapper.win32.stg;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The ILockBytes COM interface: the byte array under a compound file.
 */
public interface ILockBytes extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000000A-0000-0000-C000-000000000046}";
}
