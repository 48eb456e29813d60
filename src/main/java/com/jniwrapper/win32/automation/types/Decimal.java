/*
 * Mirrors the native DECIMAL layout: a reserved word, scale and sign bytes, and then the 96-bit
 * magnitude split into hi32, lo32 and mid32, marshalled in that order with 8-byte alignment. The
 * accessors read and write single fields, and clone goes through the copy constructor, which
 * copies every field except reserved.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * Defines an exact number in scientific notation.
 */
public class Decimal extends Structure
{
    private UInt16 reserved;
    private UInt8 scale;
    private UInt8 sign;
    private UInt32 hi32;
    private UInt32 lo32;
    /**
     * The magnitude is hi32 times 2^64, plus mid32 times 2^32, plus lo32, divided by 10 to the
     * power of scale; for example, lo32 12345 with scale 2 stands for 123.45.
     */
    private UInt32 mid32;

    private void initParameters()
    {
        // This list is the field order in native memory, so moving an entry breaks the layout.
        init(new Parameter[]{
            reserved,
            scale,
            sign,
            hi32,
            lo32,
            mid32
        }, (short) 8);
    }

    public Decimal()
    {
        reserved = new UInt16();
        scale = new UInt8();
        sign = new UInt8();
        hi32 = new UInt32();
        lo32 = new UInt32();
        mid32 = new UInt32();
        initParameters();
    }

    public Decimal(Decimal source)
    {
        // reserved is created fresh instead of being copied from the source.
        reserved = new UInt16();
        scale = (UInt8)source.scale.clone();
        sign = (UInt8)source.sign.clone();
        hi32 = (UInt32)source.hi32.clone();
        lo32 = (UInt32)source.lo32.clone();
        mid32 = (UInt32)source.mid32.clone();
        initParameters();
    }

    public short getScale()
    {
        return (short)scale.getValue();
    }

    public void setScale(short value)
    {
        scale.setValue(value);
    }

    public short getSign()
    {
        return (short)sign.getValue();
    }

    public void setSign(short value)
    {
        sign.setValue(value);
    }

    public long getHi32()
    {
        return hi32.getValue();
    }

    public void setHi32(long value)
    {
        hi32.setValue(value);
    }

    public long getLo32()
    {
        return lo32.getValue();
    }

    public void setLo32(long value)
    {
        lo32.setValue(value);
    }

    public long getMid32()
    {
        return mid32.getValue();
    }

    public void setMid32(long value)
    {
        mid32.setValue(value);
    }

    public Object clone()
    {
        return new Decimal(this);
    }
}
