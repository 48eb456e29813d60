/*
 * Represents a module handle. getCurrent fills a fresh Module with the return value of the
 * kernel32 GetModuleHandle function, resolved through FunctionName, passing an empty Handle as its
 * argument.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.win32.FunctionName;
import com.jniwrapper.win32.Handle;

/**
 * Module handle (HMODULE).
 */
public class Module extends Handle
{
    public Module()
    {
    }

    /**
     * Returns the handle of the program's own module.
     */
    public static Module getCurrent()
    {
        Module module = new Module();
        Kernel32.getInstance().getFunction(new FunctionName("GetModuleHandle").toString()).invoke(module, new Handle());
        return module;
    }

    public Object clone()
    {
        Module copy = new Module();
        // Only the raw value is copied, so the clone refers to the same native module.
        copy.setValue(getValue());
        return copy;
    }
}
