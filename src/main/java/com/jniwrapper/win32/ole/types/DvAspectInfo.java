package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class DvAspectInfo extends Structure {

    /**
     * A data presentation object can be optimized, or is able to be optimized for more efficient
     * rendering to a target device.
     */
    public static final int DVASPECTINFOFLAG_CANOPTIMIZE = 1;

//	  struct DVASPECTINFO
//	  {
//		[in] ULONG cb;
//		[in] DWORD dwFlags;
//	  } 	DVASPECTINFO;

    private Int32 size;
    private UInt32 flags;

    public DvAspectInfo() {
        size = new Int32();
        flags = new UInt32();
        initFields();
    }

    public DvAspectInfo(DvAspectInfo dvAspectInfo) {
        size = (Int32)dvAspectInfo.size.clone();
        flags = (UInt32)dvAspectInfo.flags.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            size,
            flags
        }, (short)4);

    }

    public int getSize() {
        return (int)size.getValue();
    }

    public void setSize(int size) {
        this.size.setValue(size);
    }

    public UInt32 getFlags() {
        return flags;
    }

    public Object clone() {
        return new DvAspectInfo(this);
    }
}
