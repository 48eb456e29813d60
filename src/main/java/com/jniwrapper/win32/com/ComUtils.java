package com.jniwrapper.win32.com;

/**
 * COM helpers.
 */
public class ComUtils
{
    private ComUtils()
    {
    }

    /**
     * Returns the client wrapper of a COM interface: <code>p.IX</code> is implemented by
     * <code>p.impl.IXImpl</code>.
     */
    public static Class findImplementation(Class interfaceClass) throws ClassNotFoundException
    {
        String name = interfaceClass.getName();
        int dot = name.lastIndexOf('.');
        return Class.forName(name.substring(0, dot) + ".impl" + name.substring(dot) + "Impl", true,
                             interfaceClass.getClassLoader());
    }
}
