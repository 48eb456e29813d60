package com.jniwrapper.win32;

import com.jniwrapper.util.FunctionCache;

/**
 * Function cache of a Windows system library.
 */
public class WinFunctionCache extends FunctionCache
{
    public WinFunctionCache(String libraryName)
    {
        super(libraryName);
    }
}
