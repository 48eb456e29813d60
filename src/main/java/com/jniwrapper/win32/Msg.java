/*
 * Holds the Win32 MSG structure that MessageLoopThread passes by pointer to PeekMessageW and
 * GetMessageW to be filled.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;

/**
 * MSG structure: a message taken from a thread's message queue.
 */
public class Msg extends Structure
{
    private final Handle hwnd = new Handle();
    private final UInt message = new UInt();
    private final Pointer.Void wParam = new Pointer.Void();
    private final Pointer.Void lParam = new Pointer.Void();
    private final UInt32 time = new UInt32();
    private final Int32 x = new Int32();
    private final Int32 y = new Int32();

    public Msg()
    {
        // The order given to init is the memory layout: hwnd, message, wParam, lParam, time, and
        // then the point as x and y.
        init(new Parameter[]{hwnd, message, wParam, lParam, time, x, y});
    }

    public Msg(Msg that)
    {
        this();
        // Copies by reading the byte image of that into this structure's own fields.
        read(toByteArray(that), 0);
    }

    public UInt getMessage()
    {
        // Returns the live field, so its value changes whenever the structure is filled again.
        return message;
    }

    public Object clone()
    {
        return new Msg(this);
    }
}
