/*
 * Win32 RECT of four edges, laid out left, top, right and bottom in the order given to init. It
 * converts an AWT Rectangle (x, y, width, height) to edges and copies values between instances;
 * the long getters return the stored values and the AsInt getters cast them to int.
 */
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
        // The order given to init is the order in memory and has to stay left, top, right, bottom.
        init(new Parameter[]{left, top, right, bottom});
    }

    public Rect(java.awt.Rectangle rectangle)
    {
        this();
        // For example, x 10, y 20, width 30 and height 40 give left 10, top 20, right 40 and
        // bottom 60.
        setBounds(rectangle);
    }

    public Rect(Rect that)
    {
        this();
        // Copies values, so the new rectangle shares no Int32 fields with that.
        assign(that);
    }

    public Rect(long left, long top, long right, long bottom)
    {
        this();
        this.left.setValue(left);
        this.top.setValue(top);
        this.right.setValue(right);
        this.bottom.setValue(bottom);
    }

    public long getLeft()
    {
        return left.getValue();
    }

    public long getTop()
    {
        return top.getValue();
    }

    public long getRight()
    {
        return right.getValue();
    }

    public long getBottom()
    {
        return bottom.getValue();
    }

    public int getLeftAsInt()
    {
        return (int) left.getValue();
    }

    public int getTopAsInt()
    {
        return (int) top.getValue();
    }

    public int getRightAsInt()
    {
        return (int) right.getValue();
    }

    public int getBottomAsInt()
    {
        return (int) bottom.getValue();
    }

    /**
     * Sets the rectangle to the bounds of <code>rectangle</code>: right is x + width, bottom is
     * y + height.
     */
    public void setBounds(java.awt.Rectangle rectangle)
    {
        left.setValue(rectangle.x);
        top.setValue(rectangle.y);
        right.setValue(rectangle.x + rectangle.width);
        bottom.setValue(rectangle.y + rectangle.height);
    }

    /**
     * Copies the values of <code>that</code> into this rectangle.
     */
    public void assign(Rect that)
    {
        // Copies each edge's value rather than its Int32 object, because the objects given to init
        // must stay in place.
        left.setValue(that.left.getValue());
        top.setValue(that.top.getValue());
        right.setValue(that.right.getValue());
        bottom.setValue(that.bottom.getValue());
    }

    public Object clone()
    {
        // Through the copy constructor, the clone is a separate structure with equal edges.
        return new Rect(this);
    }
}
