package com.jniwrapper.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * RECT structure.
 */
public class Rect extends Structure
{
    private Int32 left = new Int32();
    private Int32 top = new Int32();
    private Int32 right = new Int32();
    private Int32 bottom = new Int32();

    public Rect()
    {
        init(new Parameter[]{left, top, right, bottom});
    }

    public Rect(java.awt.Rectangle rectangle)
    {
        this();
        left.setValue(rectangle.x);
        top.setValue(rectangle.y);
        right.setValue(rectangle.x + rectangle.width);
        bottom.setValue(rectangle.y + rectangle.height);
    }

    public Rect(Rect that)
    {
        this();
        left.setValue(that.left.getValue());
        top.setValue(that.top.getValue());
        right.setValue(that.right.getValue());
        bottom.setValue(that.bottom.getValue());
    }

    public Object clone()
    {
        return new Rect(this);
    }
}
