/*
 * Mirrors the native array descriptor as a structure holding an element type descriptor, a
 * dimension count and an array of bounds, marshalled in that order with 8-byte alignment. Both
 * constructors create the three members before calling initParameters, and clone deep-copies each
 * member through the copy constructor.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * Defines a dimension and bounds of an array.
 */
public class ArrayDesc extends Structure
{
    private TypeDesc tdescElem;
    private UInt16 cDims;
    private ComplexArray rgbounds;

    private void initParameters()
    {
        init(new Parameter[]{
            tdescElem,
            cDims,
            rgbounds
        }, (short) 8);
    }

    public ArrayDesc()
    {
        tdescElem = new TypeDesc();
        cDims = new UInt16();
        // The bounds array holds a single SafeArrayBound, and setCDims does not resize it.
        rgbounds = new ComplexArray(new SafeArrayBound(), 1);
        initParameters();
    }

    public ArrayDesc(ArrayDesc source)
    {
        tdescElem = (TypeDesc)source.tdescElem.clone();
        cDims = (UInt16)source.cDims.clone();
        rgbounds = (ComplexArray)source.rgbounds.clone();
        initParameters();
    }

    public TypeDesc getTdescElem()
    {
        return tdescElem;
    }

    /**
     * The dimension count is an unsigned 16-bit value, so it is returned as an int to keep it
     * non-negative.
     */
    public int getCDims()
    {
        return (int)cDims.getValue();
    }

    public void setCDims(int value)
    {
        cDims.setValue(value);
    }

    public ComplexArray getRgbounds()
    {
        return rgbounds;
    }

    public Object clone()
    {
        return new ArrayDesc(this);
    }
}
