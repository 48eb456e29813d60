/*
 * Holds an HGLOBAL handle value and drives kernel32's global memory functions on it. Allocation
 * happens in the constructor, lock yields an address, unlock pairs with each lock, and free
 * releases the block and zeroes the handle.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.Handle;

/**
 * Global memory block handle (HGLOBAL), over kernel32's global memory functions.
 */
public class GlobalMemoryBlock extends Handle
{
    public GlobalMemoryBlock()
    {
    }

    public GlobalMemoryBlock(int size, MemoryAllocationAttributes flags)
    {
        // GlobalAlloc's result is written straight into this handle, which stays 0 if allocation
        // fails.
        Kernel32.getInstance().getFunction("GlobalAlloc").invoke(this, new UInt32(flags.getValue()), new ULongInt(size));
    }

    public int size()
    {
        ULongInt size = new ULongInt();
        Kernel32.getInstance().getFunction("GlobalSize").invoke(size, this);
        // GlobalSize may report more bytes than were requested and returns 0 for an invalid
        // handle; the result is narrowed to int.
        return (int) size.getValue();
    }

    /**
     * Returns the address of the block's memory, locked until {@link #unlock()}.
     */
    public Handle lock()
    {
        Handle address = new Handle();
        Kernel32.getInstance().getFunction("GlobalLock").invoke(address, this);
        return address;
    }

    public void unlock()
    {
        Kernel32.getInstance().getFunction("GlobalUnlock").invoke(new UInt32(), this);
    }

    public void free()
    {
        Kernel32.getInstance().getFunction("GlobalFree").invoke(new Pointer.Void(), this);
        // Zeroed so this object no longer holds the freed handle; clones made earlier still keep
        // the old value.
        setValue(0);
    }

    public Object clone()
    {
        // Only the handle value is copied, so both objects refer to the same block.
        GlobalMemoryBlock copy = new GlobalMemoryBlock();
        copy.setValue(getValue());
        return copy;
    }
}
