/*
 * Represents a five-field format descriptor: clipboard format, a target-device value, a DvAspect,
 * an index and a TyMed. Fields are created or cloned in the constructors and registered in that
 * order by initFields, which gives the native layout. Simple fields are reached through int or
 * short getters and setters, while aspect and tyMed are handed out as live objects.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class FormatEtc extends Structure {
    /**
     * Stored as Int16, so setClipboardFormat takes a short; a value such as 0xC001 must be passed
     * as (short)0xC001, which is -16383, to carry the same 16 bits.
     */
    private Int16 clipboardFormat;
    /**
     * Kept as a plain Int32 rather than a pointer structure, so callers pass the device as a
     * number.
     */
    private Int32 targetDevice;
    private DvAspect aspect;
    private Int32 index;
    private TyMed tyMed;

    public FormatEtc() {
        clipboardFormat = new Int16();
        targetDevice = new Int32();
        aspect = new DvAspect();
        index = new Int32();
        tyMed = new TyMed();
        initFields();
    }

    public FormatEtc(FormatEtc formatEtc) {
        clipboardFormat = (Int16)formatEtc.clipboardFormat.clone();
        targetDevice = (Int32)formatEtc.targetDevice.clone();
        aspect = (DvAspect)formatEtc.aspect.clone();
        index = (Int32)formatEtc.index.clone();
        tyMed = (TyMed)formatEtc.tyMed.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            clipboardFormat,
            targetDevice,
            aspect,
            index,
            tyMed
        }, (short)4);
    }

    public short getClipboardFormat() {
        return (short)clipboardFormat.getValue();
    }

    public void setClipboardFormat(short clipboardFormat) {
        this.clipboardFormat.setValue(clipboardFormat);
    }

    public int geTargetDevice() {
        return (int)targetDevice.getValue();
    }

    public void setTargetDevice(int targetDevice) {
        this.targetDevice.setValue(targetDevice);
    }

    public DvAspect getAspect() {
        return aspect;
    }

    /**
     * Writes the int through the existing DvAspect object rather than replacing it, so the
     * registered layout keeps pointing at the same field.
     */
    public void setAspect(int aspect) {
        this.aspect.setValue(aspect);
    }

    public int getIndex() {
        return (int)index.getValue();
    }

    public void setIndex(int index) {
        this.index.setValue(index);
    }

    public TyMed getTyMed() {
        return tyMed;
    }

    public Object clone() {
        return new FormatEtc(this);
    }
}
