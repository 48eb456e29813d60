/*
 * Lays out a DVTARGETDEVICE-style record: an Int32 size, four Int16 offsets and a trailing byte
 * array. Constructors create or clone these six fields and then call initFields to register them
 * in declaration order. Accessors convert between Java int or short values and the wrapped values,
 * while getData exposes the array object itself so callers fill it in place.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class DvTargetDevice extends Structure {
//	  struct DVTARGETDEVICE
//	  {
//		[in] DWORD tdSize;
//		[in] WORD tdDriverNameOffset;
//		[in] WORD tdDeviceNameOffset;
//		[in] WORD tdPortNameOffset;
//		[in] WORD tdExtDevmodeOffset;
//		[size_is][in] char tdData[  ];
//	  } 	DVTARGETDEVICE;

    private Int32 size;
    /**
     * Each offset is a WORD in the native record, hence Int16; the getters narrow getValue() back
     * to short.
     */
    private Int16 driverNameOffset;
    private Int16 deviceNameOffset;
    private Int16 portNameOffset;
    private Int16 extDevModeOffset;
    private ComplexArray data;

    public DvTargetDevice() {
        size = new Int32();
        driverNameOffset = new Int16();
        deviceNameOffset = new Int16();
        portNameOffset = new Int16();
        extDevModeOffset = new Int16();
        // The trailing array is created with a single UInt8 element, so this structure reserves
        // one byte for tdData.
        data = new ComplexArray(new UInt8(), 1);
        initFields();
    }

    public DvTargetDevice(DvTargetDevice dvTargetDevice) {
        size = (Int32)dvTargetDevice.size.clone();
        driverNameOffset = (Int16)dvTargetDevice.driverNameOffset.clone();
        deviceNameOffset = (Int16)dvTargetDevice.deviceNameOffset.clone();
        portNameOffset = (Int16)dvTargetDevice.portNameOffset.clone();
        extDevModeOffset = (Int16)dvTargetDevice.extDevModeOffset.clone();
        data = (ComplexArray)dvTargetDevice.data.clone();
        initFields();
    }

    /**
     * The six fields must stay in this order, size first, then the four offsets, then data, to
     * match the DVTARGETDEVICE members; init uses an alignment of 4.
     */
    private void initFields() {
        init(new Parameter[]{
            size,
            driverNameOffset,
            deviceNameOffset,
            portNameOffset,
            extDevModeOffset,
            data
        }, (short)4);

    }

    /**
     * getValue returns a wider value that is narrowed to int here; the size is only stored and is
     * never computed from the layout.
     */
    public int getSize() {
        return (int)size.getValue();
    }

    public void setSize(int size) {
        this.size.setValue(size);
    }

    public short getDriverNameOffset() {
        return (short)driverNameOffset.getValue();
    }

    public void setDriverNameOffset(short driverNameOffset) {
        this.driverNameOffset.setValue(driverNameOffset);
    }

    public short getDeviceNameOffset() {
        return (short)deviceNameOffset.getValue();
    }

    public void setDeviceNameOffset(short deviceNameOffset) {
        this.deviceNameOffset.setValue(deviceNameOffset);
    }

    public short getPortNameOffset() {
        return (short)portNameOffset.getValue();
    }

    public void setPortNameOffset(short portNameOffset) {
        this.portNameOffset.setValue(portNameOffset);
    }

    public short getExtDevModeOffset() {
        return (short)extDevModeOffset.getValue();
    }

    public void setExtDevModeOffset(short extDevModeOffset) {
        this.extDevModeOffset.setValue(extDevModeOffset);
    }

    /**
     * Returns the live array, so element writes go straight into this structure.
     */
    public ComplexArray getData() {
        return data;
    }

    /**
     * Delegates to the copy constructor, so the copy gets its own field objects and its own
     * registered layout.
     */
    public Object clone() {
        return new DvTargetDevice(this);
    }
}
