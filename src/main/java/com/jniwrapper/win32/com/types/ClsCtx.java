/*
 * Names the class context flags as ClsCtx constants, stored as 32-bit unsigned values.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.IntegerParameter;

/**
 * Class context flags (CLSCTX).
 */
public class ClsCtx extends ComEnumeration
{
    public static final ClsCtx INPROC_SERVER = new ClsCtx(1);
    public static final ClsCtx INPROC_HANDLER = new ClsCtx(2);
    public static final ClsCtx LOCAL_SERVER = new ClsCtx(4);
    public static final ClsCtx REMOTE_SERVER = new ClsCtx(16);
    /**
     * ALL is the union of the four single-bit flags: 1 | 2 | 4 | 16 = 23 = 0x17.
     */
    public static final ClsCtx ALL = new ClsCtx(0x17);

    public ClsCtx()
    {
    }

    public ClsCtx(long value)
    {
        super(value);
    }

    public ClsCtx(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new ClsCtx(getValue());
    }
}
