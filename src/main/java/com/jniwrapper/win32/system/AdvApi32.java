/*
 * Lazily creates one shared function cache for the Advapi32 library and returns its exported
 * functions by name, using the toString() of any object passed to get.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.Function;
import com.jniwrapper.win32.WinFunctionCache;

public class AdvApi32 extends WinFunctionCache
{
    private static AdvApi32 instance;

    protected AdvApi32() {
        super("Advapi32");
    }

    public static AdvApi32 getInstance() {
        if (instance == null) {
            instance = new AdvApi32();
        }

        return instance;
    }

    public static Function get(Object functionName) {
        return getInstance().getFunction(functionName.toString());
    }
}
