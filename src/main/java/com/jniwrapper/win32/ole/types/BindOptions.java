/*
 * Mirrors a four-field bind-options structure in native memory: a size, BindFlags, a StgMode and a
 * tick-count deadline. Each constructor creates or clones the field objects and then calls
 * initFields, which registers them in that order as the structure layout. Getters return the live
 * field objects or their values, so changes made through them land in the same memory.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.stg.types.StgMode;

public class BindOptions extends Structure {
    private Int32 size;
    private BindFlags flags;
    private StgMode mode;
    private Int32 tickCountDeadline;

    public BindOptions() {
        size = new Int32();
        flags = new BindFlags();
        mode = new StgMode();
        tickCountDeadline = new Int32();
        initFields();
    }

    public BindOptions(BindOptions bindOptions) {
        size = (Int32)bindOptions.size.clone();
        flags = (BindFlags)bindOptions.flags.clone();
        mode = (StgMode)bindOptions.mode.clone();
        tickCountDeadline = (Int32)bindOptions.tickCountDeadline.clone();
        initFields();
    }

    /**
     * The array order is the native layout order, with an alignment of 4; reordering shifts every
     * following offset.
     */
    private void initFields() {
        init(new Parameter[]{
            size,
            flags,
            mode,
            tickCountDeadline
        }, (short)4);
    }

    public int getSize() {
        return (int)size.getValue();
    }

    public void setSize(int size) {
        this.size.setValue(size);
    }

    public BindFlags getFlags() {
        return flags;
    }

    public StgMode getMode() {
        return mode;
    }

    public int getTickCountDeadline() {
        return (int)tickCountDeadline.getValue();
    }

    public void setTickCountDeadline(int tickCountDeadline) {
        this.tickCountDeadline.setValue(tickCountDeadline);
    }

    public Object clone() {
        return new BindOptions(this);
    }
}
