/*
 * Maps a native rectangle of four ints, whose getters and setters go through the native-backed Int
 * fields.
 */
package com.jniwrapper.util;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class JAWT_Rectangle extends Structure implements Cloneable {
    private Int x = new Int();
    private Int y = new Int();
    private Int width = new Int();
    private Int height = new Int();

    public JAWT_Rectangle() {
        // This order fixes the structure's layout: x, y, width, then height.
        init(new Parameter[] {x, y, width, height});
    }

    public int getHeight() {
        return (int)height.getValue();
    }

    public void setHeight(int newHeight) {
        this.height.setValue(newHeight);
    }

    public int getWidth() {
        return (int)width.getValue();
    }

    public void setWidth(int newWidth) {
        this.width.setValue(newWidth);
    }

    public int getX() {
        return (int)x.getValue();
    }

    public void setX(int newX) {
        this.x.setValue(newX);
    }

    public int getY() {
        return (int)y.getValue();
    }

    public void setY(int newY) {
        this.y.setValue(newY);
    }

    public Object clone() {
        // Builds a new rectangle and copies the four values into it, so the clone has its own
        // fields and changing it leaves this one unchanged.
        JAWT_Rectangle rect = new JAWT_Rectangle();
        rect.setX(getX());
        rect.setY(getY());
        rect.setWidth(getWidth());
        rect.setHeight(getHeight());
        return rect;
    }

}
