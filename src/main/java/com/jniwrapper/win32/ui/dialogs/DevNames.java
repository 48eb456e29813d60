package com.jniwrapper.win32.ui.dialogs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * DEVNAMES structure: the offsets, in characters from the start of the structure, of the
 * null-terminated driver, device and output port names that follow it.
 */
public class DevNames extends Structure
{
    private final UInt16 wDriverOffset = new UInt16();
    private final UInt16 wDeviceOffset = new UInt16();
    private final UInt16 wOutputOffset = new UInt16();
    private final UInt16 wDefault = new UInt16();

    public DevNames()
    {
        init(new Parameter[]{wDriverOffset, wDeviceOffset, wOutputOffset, wDefault});
    }

    public DevNames(DevNames that)
    {
        this();
        read(toByteArray(that), 0);
    }

    public int getDriverOffset()
    {
        return (int) wDriverOffset.getValue();
    }

    public int getDeviceOffset()
    {
        return (int) wDeviceOffset.getValue();
    }

    public int getOutputOffset()
    {
        return (int) wOutputOffset.getValue();
    }

    public Object clone()
    {
        return new DevNames(this);
    }
}
