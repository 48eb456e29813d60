/*
 * Holds a Win32 SIZE: a width cx and a height cy, laid out in that order as given to init, and
 * read and written as int.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * SIZE structure.
 */
public class Size extends Structure
{
    private final Int32 cx = new Int32();
    private final Int32 cy = new Int32();

    public Size()
    {
        init(new Parameter[]{cx, cy});
    }

    public Size(int cx, int cy)
    {
        this();
        setCx(cx);
        setCy(cy);
    }

    public int getCx()
    {
        return (int) cx.getValue();
    }

    public void setCx(int value)
    {
        cx.setValue(value);
    }

    public int getCy()
    {
        return (int) cy.getValue();
    }

    public void setCy(int value)
    {
        cy.setValue(value);
    }

    public Object clone()
    {
        // Built from the current values, so the clone shares no fields with this structure.
        return new Size(getCx(), getCy());
    }
}
