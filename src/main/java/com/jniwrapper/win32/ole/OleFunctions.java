package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.WinFunctionCache;
import com.jniwrapper.win32.com.ComException;

/**
 * Functions of the ole32 library.
 */
public class OleFunctions extends WinFunctionCache
{
    private static OleFunctions instance;

    private OleFunctions()
    {
        super("ole32");
    }

    public static synchronized OleFunctions getInstance()
    {
        if (instance == null)
        {
            instance = new OleFunctions();
        }
        return instance;
    }

    public static void oleInitialize() throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleInitialize").invoke(hr, new Handle());
        ComException.checkResult(hr);
    }

    public static void oleUninitialize()
    {
        getInstance().getFunction("OleUninitialize").invoke(null);
    }
}
