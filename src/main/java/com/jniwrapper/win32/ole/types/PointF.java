/*
 * Holds a pair of single-precision floats, x then y, as a native structure.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;

/**
 * PointF is a 32 bit floating point equivalent of the PointL structure
 *
 */

public class PointF extends Structure {
    private SingleFloat x;
    private SingleFloat y;

    public PointF() {
        x = new SingleFloat();
        y = new SingleFloat();
        registerFields();
    }

    /**
     * Clones both coordinates and registers the clones, so the copy changes independently of the
     * source.
     */
    public PointF(PointF aPoint) {
        x = (SingleFloat) aPoint.x.clone();
        y = (SingleFloat) aPoint.y.clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[]{
                x,
                y
        }, (short) 4);
    }

    /**
     * The accessors use double but the members are SingleFloat, so precision beyond a float is
     * lost; for example, setX(0.1) reads back as about 0.10000000149.
     */
    public double getX() {
        return x.getValue();
    }

    public void setX(double x) {
        this.x.setValue(x);
    }

    public double getY() {
        return y.getValue();
    }

    public void setY(double y) {
        this.y.setValue(y);
    }

    public Object clone() {
        return new PointF(this);
    }
}
