package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The IOleContainer COM interface: enumerates and locks the objects of a compound document
 * container.
 */
public interface IOleContainer extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000011B-0000-0000-C000-000000000046}";
}
