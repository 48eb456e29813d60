/*
 * POINT structure with PointL's layout and values, cloned through the copy constructor.
 */
package com.jniwrapper.win32;

import com.jniwrapper.win32.ole.types.PointL;

/**
 * POINT structure.
 */
public class Point extends PointL
{
    public Point()
    {
    }

    public Point(Point that)
    {
        super(that);
    }

    public Object clone()
    {
        return new Point(this);
    }
}
