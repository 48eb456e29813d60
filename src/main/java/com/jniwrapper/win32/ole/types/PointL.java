/*
 * Holds a pair of 32-bit integers, x then y, as a native structure, with int accessors and a
 * cloning copy constructor.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * PointL is a 32 bit integer equivalent of the POINT structure.
 *
 */

public class PointL extends Structure {
    private Int32 x;
    private Int32 y;

    public PointL() {
        x = new Int32();
        y = new Int32();
        registerFields();
    }

    public PointL(PointL aPoint) {
        x = (Int32) aPoint.x.clone();
        y = (Int32) aPoint.y.clone();

        registerFields();
    }

    private void registerFields() {
        // x is registered before y, so x sits at the lower offset.
        init(new Parameter[]{
                x,
                y
        }, (short) 4);
    }

    /**
     * Narrows the Int32 value to int, so values stored through setX read back unchanged.
     */
    public int getX() {
        return (int) x.getValue();
    }

    public void setX(int x) {
        this.x.setValue(x);
    }

    public int getY() {
        return (int) y.getValue();
    }

    public void setY(int y) {
        this.y.setValue(y);
    }

    public Object clone() {
        return new PointL(this);
    }
}
