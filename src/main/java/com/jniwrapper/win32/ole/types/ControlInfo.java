package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.Handle;

public class ControlInfo extends Structure {

    /**
     * Control handles keystrokes that use the ENTER key (for example, the application's container does not process
     * any accelerators that use ENTER).
     */
    public static final int CTRLINFO_EATS_RETURN = 1;

    /**
     * Control handles the ESC key (for example, the application's container does not process any interior accelerators
     * that use ESC).
     */
    public static final int CTRLINFO_EATS_ESCAPE = 2;

    private Int32 size;
    private Handle accelHandle;
    private Int16 numAccels;
    private UInt32 flags;

    public ControlInfo() {
        size = new Int32();
        accelHandle = new Handle();
        numAccels = new Int16();
        flags = new UInt32();
        initFields();
    }

    public ControlInfo(ControlInfo controlInfo) {
        size = (Int32)controlInfo.size.clone();
        accelHandle = (Handle)controlInfo.accelHandle.clone();
        numAccels = (Int16)controlInfo.numAccels.clone();
        flags = (UInt32)controlInfo.flags.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            size,
            accelHandle,
            numAccels,
            flags,
        }, (short)4);

    }

    public int getSize() {
        return (int)size.getValue();
    }

    public int getAccelHandle() {
        return (int)accelHandle.getValue();
    }

    public short getNumAccels() {
        return (short)numAccels.getValue();
    }

    public UInt32 getFlags() {
        return flags;
    }

    public Object clone() {
        return new ControlInfo(this);
    }
}
