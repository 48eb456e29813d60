package com.jniwrapper.win32.system;

import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.Handle;

/**
 * Memory helpers of winnt.h (<code>ZeroMemory</code>, <code>CopyMemory</code>), done in Java
 * through the library's access to native memory.
 */
public class WinNT
{
    private WinNT()
    {
    }

    /**
     * Fills <code>length</code> bytes at <code>destination</code> with zeros.
     */
    public static void zeroMemory(Handle destination, int length)
    {
        if (length <= 0 || destination.isNull())
        {
            return;
        }
        bind(destination, length).read(new byte[length], 0);
    }

    /**
     * Copies <code>length</code> bytes from <code>source</code> to <code>destination</code>.
     * The blocks may overlap.
     */
    public static void copyMemory(Handle destination, Handle source, int length)
    {
        if (length <= 0 || destination.isNull() || source.isNull())
        {
            return;
        }
        byte[] bytes = bind(source, length).getBytes();
        bind(destination, length).read(bytes, 0);
    }

    /**
     * Returns a byte array bound to the <code>length</code> bytes at <code>address</code>.
     */
    private static PrimitiveArray bind(Handle address, int length)
    {
        PrimitiveArray block = new PrimitiveArray(UInt8.class, length);
        address.asTypedPointer(new Pointer(block));
        return block;
    }
}
