/*
 * Mirrors the argument block of the OleUIConvert() call as a native structure: a common OleUIHdr,
 * four CLSIDs, aspect, format, link and icon values, two string pointers, and an exclusion count
 * and value. Both constructors first create or clone every member, then pass them in declaration
 * order to the structure through registerFields, so the Java member objects and the native memory
 * are the same thing. Getters for nested structures return those live members, while scalar
 * accessors convert between Java primitives and the wrapped native values.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.types.CLSID;

/**
 * Argument structure for call to <code>OleUIConvert()</code> API.
 *
 */
public class OleUIConvert extends Structure {
    private OleUIHdr hdr;
    private CLSID clsid;
    private CLSID clsidConvertDefault;
    private CLSID clsidActivateDefault;
    private CLSID clsidNew;
    private DvAspect dvAspect;
    private Int16 wFormat;
    private Bool fIsLinkedObject;
    private Int32 hMetaPict;
    /**
     * Points at a 260-character ANSI buffer created in the constructor; the pointer's null flag,
     * not the buffer, decides whether the native side sees a string.
     */
    private Pointer lpszUserType;
    private Bool fObjectsIconChanged;
    private Pointer lpszDefLabel;
    private Int32 cClsidExclude;
    /**
     * Kept as a plain 32-bit value with no buffer behind it; setting cClsidExclude allocates
     * nothing here.
     */
    private Int32 lpClsidExclude;

    public OleUIConvert() {
        hdr = new OleUIHdr();
        clsid = new CLSID();
        clsidConvertDefault = new CLSID();
        clsidActivateDefault = new CLSID();
        clsidNew = new CLSID();
        dvAspect = new DvAspect();
        wFormat = new Int16();
        fIsLinkedObject = new Bool();
        hMetaPict = new Int32();
        // Each string member starts with its own 260-character buffer, so the setters can write
        // text without allocating.
        lpszUserType = new Pointer(new AnsiString(260));
        fObjectsIconChanged = new Bool();
        lpszDefLabel = new Pointer(new AnsiString(260));
        cClsidExclude = new Int32();
        lpClsidExclude = new Int32();

        // Must run after every member is assigned, because init receives these references; a
        // member created later would not be part of the layout.
        registerFields();
    }

    /**
     * Builds a copy by cloning each source member through its own clone() and then registering the
     * clones, so the two structures do not share member objects.
     */
    public OleUIConvert(OleUIConvert object) {
        hdr = (OleUIHdr)object.hdr.clone();
        clsid = (CLSID)object.clsid.clone();
        clsidConvertDefault = (CLSID)object.clsidConvertDefault.clone();
        clsidActivateDefault = (CLSID)object.clsidActivateDefault.clone();
        clsidNew = (CLSID)object.clsidNew.clone();
        dvAspect = (DvAspect)object.dvAspect.clone();
        wFormat = (Int16)object.wFormat.clone();
        fIsLinkedObject = (Bool)object.fIsLinkedObject.clone();
        hMetaPict = (Int32)object.hMetaPict.clone();
        lpszUserType = (Pointer)object.lpszUserType.clone();
        fObjectsIconChanged = (Bool)object.fObjectsIconChanged.clone();
        lpszDefLabel = (Pointer)object.lpszDefLabel.clone();
        cClsidExclude = (Int32)object.cClsidExclude.clone();
        lpClsidExclude = (Int32)object.lpClsidExclude.clone();

        registerFields();
    }

    private void registerFields() {
        // Array order is the native field order, and the 4 passed with it is the alignment used
        // for the layout; reordering entries shifts every later offset.
        init(new Parameter[] {
            hdr,
            clsid,
            clsidConvertDefault,
            clsidActivateDefault,
            clsidNew,
            dvAspect,
            wFormat,
            fIsLinkedObject,
            hMetaPict,
            lpszUserType,
            fObjectsIconChanged,
            lpszDefLabel,
            cClsidExclude,
            lpClsidExclude
        }, (short) 4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public CLSID getClsid() {
        return clsid;
    }

    public CLSID getClsidConvertDefault() {
        return clsidConvertDefault;
    }

    public CLSID getClsidActivateDefault() {
        return clsidActivateDefault;
    }

    public CLSID getClsidNew() {
        return clsidNew;
    }

    public DvAspect getDVASPECT() {
        return dvAspect;
    }

    /**
     * Narrows the wrapped value back to short, so anything stored through setWFormat reads back
     * unchanged.
     */
    public short getWFormat() {
        return (short)wFormat.getValue();
    }

    public void setWFormat(short wFormat) {
        this.wFormat.setValue(wFormat);
    }

    public boolean getFIsLinkedObject() {
        return fIsLinkedObject.getValue();
    }

    public void setFIsLinkedObject(boolean fIsLinkObject) {
        this.fIsLinkedObject.setValue(fIsLinkObject);
    }

    public int getHMetaPict() {
        return (int)hMetaPict.getValue();
    }

    public void setHMetaPict(int hMetaPict) {
        this.hMetaPict.setValue(hMetaPict);
    }

    /**
     * Returns null when the pointer is flagged null; otherwise returns the current text of the
     * referenced buffer.
     */
    public String getLpszUserType() {
        if (lpszUserType.isNull()) {
            return null;
        } else {
            return ((AnsiString)lpszUserType.getReferencedObject()).getValue();
        }
    }

    /**
     * A null argument only sets the null flag and leaves the old buffer text in place. A string
     * clears the flag first and then overwrites the buffer, so a pointer nulled earlier is
     * reattached to the same buffer.
     */
    public void setLpszUserType(String lpszUserType) {
        if (lpszUserType == null) {
            this.lpszUserType.setNull(true);
        } else {
            this.lpszUserType.setNull(false);
            ((AnsiString)this.lpszUserType.getReferencedObject()).setValue(lpszUserType);
        }
    }

    public boolean getFObjectsIconChanged() {
        return fObjectsIconChanged.getValue();
    }

    public void setFObjectsIconChanged(boolean fObjectsIconChanged) {
        this.fObjectsIconChanged.setValue(fObjectsIconChanged);
    }

    public String getLpszDefLabel() {
        if (lpszDefLabel.isNull()) {
            return null;
        } else {
            return ((AnsiString)lpszDefLabel.getReferencedObject()).getValue();
        }
    }

    public void setLpszDefLabel(String lpszDefLabel) {
        if (lpszDefLabel == null) {
            this.lpszDefLabel.setNull(true);
        } else {
            this.lpszDefLabel.setNull(false);
            ((AnsiString)this.lpszDefLabel.getReferencedObject()).setValue(lpszDefLabel);
        }
    }

    public int getCClsidExclude() {
        return (int)cClsidExclude.getValue();
    }

    public void setCClsidExclude(int cClsidExclude) {
        this.cClsidExclude.setValue(cClsidExclude);
    }

    public int getLpClsidExclude() {
        return (int)lpClsidExclude.getValue();
    }

    public void setLpClsidExclude(int lpClsidExclude) {
        this.lpClsidExclude.setValue(lpClsidExclude);
    }

    /**
     * Delegates to the copy constructor, so a clone carries cloned members rather than shared
     * ones.
     */
    public Object clone() {
        return new OleUIConvert(this);
    }
}
