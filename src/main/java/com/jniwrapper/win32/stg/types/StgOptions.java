/*
 * Models a native structure of four fields (two 16-bit values, an unsigned long and a BSTR path)
 * that Java code can read and write through typed accessors. Each constructor first fills every
 * field and then calls initParameters, which hands the fields to the Structure base so they form
 * its memory layout.
 */
package com.jniwrapper.win32.stg.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.automation.types.BStr;

/**
 * This class corresponds to the standard <code>STGOPTIONS</code> structure.
 */
public class StgOptions extends Structure
{
    private UInt16 usVersion;
    private UInt16 reserved;
    private ULongInt ulSectorSize;
    private BStr pwcsTemplateFile;

    public StgOptions() {
        usVersion = new UInt16();
        reserved = new UInt16();
        ulSectorSize = new ULongInt();
        pwcsTemplateFile = new BStr();

        // The Parameter array captures the field references as they are now, so this call must
        // come after every field is assigned or nulls would be registered.
        initParameters();
    }

    /**
     * Builds each field through that field's own clone() and then registers the new fields, as the
     * default constructor does.
     */
    public StgOptions(StgOptions value) {
        usVersion = (UInt16)value.usVersion.clone();
        reserved = (UInt16)value.reserved.clone();
        ulSectorSize = (ULongInt)value.ulSectorSize.clone();
        pwcsTemplateFile = (BStr)value.pwcsTemplateFile.clone();

        initParameters();
    }

    /**
     * Array order sets the order of the fields in the structure's layout, so it must match the
     * native field order.
     */
    private void initParameters() {
        init(new Parameter[]{
            usVersion,
            reserved,
            ulSectorSize,
            pwcsTemplateFile,
        }, (short) 8);
    }

    public int getUsVersion() {
        // A UInt16 value is at most 65535, so narrowing it to int loses nothing.
        return (int)usVersion.getValue();
    }

    public void setUsVersion(int usVersion) {
        this.usVersion.setValue(usVersion);
    }

    public int getReserved() {
        return (int)reserved.getValue();
    }

    public void setReserved(int reserved) {
        this.reserved.setValue(reserved);
    }

    public long getUlSectorSize() {
        return ulSectorSize.getValue();
    }

    public void setUlSectorSize(long ulSectorSize) {
        this.ulSectorSize.setValue(ulSectorSize);
    }

    /**
     * Null maps both ways, so a null template file reads back as Java null and
     * setPwcsTemplateFile(null) stores it as null again.
     */
    public String getPwcsTemplateFile() {
        if (pwcsTemplateFile.isNull()) {
            return null;
        }

        return pwcsTemplateFile.getValue();
    }

    public void setPwcsTemplateFile(String value) {
        if (value == null) {
            pwcsTemplateFile.setNull();
        } else {
            pwcsTemplateFile.setValue(value);
        }
    }

    /**
     * Creates a copy of this object.
     */
    public Object clone() {
        return new StgOptions(this);
    }
}
