package com.jniwrapper.win32;

import com.jniwrapper.PlatformContext;

/**
 * Name of a Windows function that has an ANSI and a wide-character form: the form that matches
 * the platform's string width.
 */
public class FunctionName
{
    private final String name;

    public FunctionName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the export name with its A or W suffix.
     */
    public String toString()
    {
        return name + (PlatformContext.isUnicode() ? "W" : "A");
    }
}
