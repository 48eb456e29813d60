package com.jniwrapper.win32.stg.types;

import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.io.FileTime;

/**
 * This class corresponds to the standard <code>STATSTG</code> structure.
 */
public class StatStg extends Structure
{
    private OleStr pwcsName;
    private UInt32 type;
    private Int64 cbSize;
    private FileTime mtime;
    private FileTime ctime;
    private FileTime atime;
    private UInt32 grfMode;
    private UInt32 grfLocksSupported;
    private CLSID clsid;
    private UInt32 grfStateBits;
    private UInt32 reserved;

    private void initParameters() {
        init(new Parameter[]{
            pwcsName,
            type,
            cbSize,
            mtime,
            ctime,
            atime,
            grfMode,
            grfLocksSupported,
            clsid,
            grfStateBits,
            reserved
        }, (short) 8);
    }

    /**
     * Creates an object of this class.
     */
    public StatStg() {
        pwcsName = new OleStr();
        type = new UInt32();
        cbSize = new Int64();
        mtime = new FileTime();
        ctime = new FileTime();
        atime = new FileTime();
        grfMode = new UInt32();
        grfLocksSupported = new UInt32();
        clsid = new CLSID();
        grfStateBits = new UInt32();
        reserved = new UInt32();
        initParameters();
    }

    /**
     * Creates an object of this class as a copy of the given object of this class.
     */
    public StatStg(StatStg alias) {
        pwcsName = (OleStr)alias.pwcsName.clone();
        type = (UInt32)alias.type.clone();
        cbSize = (Int64)alias.cbSize.clone();
        mtime = (FileTime)alias.mtime.clone();
        ctime = (FileTime)alias.ctime.clone();
        atime = (FileTime)alias.atime.clone();
        grfMode = (UInt32)alias.grfMode.clone();
        grfLocksSupported = (UInt32)alias.grfLocksSupported.clone();
        clsid = (CLSID)alias.clsid.clone();
        grfStateBits = (UInt32)alias.grfStateBits.clone();
        reserved = (UInt32)alias.reserved.clone();
        initParameters();
    }

    /**
     * Retrieves the value of parameter pwcsName.
     *
     * @return Parameter of type OleStr
     */
    public String getPwcsName() {
        if (pwcsName.isNull()) {
            return null;
        }

        return pwcsName.getValue();
    }

    /**
     * Sets the value of parameter pwcsName.
     *
     * @param value Parameter of type OleStr
     */
    public void setPwcsName(String value) {
        if (value == null) {
            pwcsName.setNull();
        } else {
            pwcsName.setValue(value);
        }
    }

    /**
     * Retrieves the value of field type.
     *
     * @return Parameter of type UInt32
     */
    public long getType() {
        return type.getValue();
    }

    /**
     * Sets the value of field <code>type</code>.
     *
     * @param value Parameter of type UInt32
     */
    public void setType(long value) {
        type.setValue(value);
    }

    /**
     * Retrieves the value of parameter cbSize.
     *
     * @return Parameter of type Int64
     */
    public long getCbSize() {
        return cbSize.getValue();
    }

    /**
     * Sets the value of parameter cbSize.
     *
     * @param value Parameter of type Int64
     */
    public void setCbSize(long value) {
        cbSize.setValue(value);
    }

    /**
     * Retrieves the value of parameter mtime.
     *
     * @return Parameter of type FileTime
     */
    public FileTime getMtime() {
        return mtime;
    }

    /**
     * Retrieves the value of parameter ctime.
     *
     * @return Parameter of type FileTime
     */
    public FileTime getCtime() {
        return ctime;
    }

    /**
     * Retrieves the value of parameter atime.
     *
     * @return Parameter of type FileTime
     */
    public FileTime getAtime() {
        return atime;
    }

    /**
     * Retrieves the value of parameter grfMode.
     *
     * @return Parameter of type UInt32
     */
    public long getGrfMode() {
        return grfMode.getValue();
    }

    /**
     * Sets the value of parameter grfMode.
     *
     * @param value Parameter of type UInt32
     */
    public void setGrfMode(long value) {
        grfMode.setValue(value);
    }

    /**
     * Retrieves the value of parameter grfLocksSupported.
     *
     * @return Parameter of type UInt32
     */
    public long getGrfLocksSupported() {
        return grfLocksSupported.getValue();
    }

    /**
     * Sets the value of parameter grfLocksSupported.
     *
     * @param value Parameter of type UInt32
     */
    public void setGrfLocksSupported(long value) {
        grfLocksSupported.setValue(value);
    }

    /**
     * Retrieves the value of parameter clsid.
     *
     * @return Parameter of type CLSID
     */
    public CLSID getClsid() {
        return clsid;
    }

    /**
     * Retrieves the value of parameter grfStateBits.
     *
     * @return Parameter of type UInt32
     */
    public long getGrfStateBits() {
        return grfStateBits.getValue();
    }

    /**
     * Sets the value of parameter grfStateBits.
     *
     * @param value Parameter of type UInt32
     */
    public void setGrfStateBits(long value) {
        grfStateBits.setValue(value);
    }

    /**
     * Retrieves the value of parameter reserved.
     *
     * @return Parameter of type UInt32
     */
    public long getReserved() {
        return reserved.getValue();
    }

    /**
     * Sets the value of parameter reserved.
     *
     * @param value Parameter of type UInt32
     */
    public void setReserved(long value) {
        reserved.setValue(value);
    }

    /**
     * Creates a copy of this object.
     */
    public Object clone() {
        return new StatStg(this);
    }
}
