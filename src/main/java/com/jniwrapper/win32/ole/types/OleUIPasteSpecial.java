/*
 * Mirrors the OleUIPasteSpecial() argument block: an OleUIHdr, the source IDataObject, 32-bit
 * values and counts for paste entries, link types and exclusions, the selected index, a link flag,
 * a metafile handle and a size. All twelve members are created or cloned and then registered in
 * declaration order, which sets the native layout. Nested structures and the interface member are
 * exposed as live objects; the other members go through int and boolean accessors.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.ole.IDataObject;
import com.jniwrapper.win32.ole.impl.IDataObjectImpl;

/**
 * Argument structure for call to <code>OleUIPasteSpecial()</code> API.
 *
 */
public class OleUIPasteSpecial extends Structure {
    private OleUIHdr hdr;
    private IDataObject lpSrcDataObj;
    /**
     * A plain 32-bit value, not a Java array of OleUIPasteEntry; nothing here ties it to
     * cPasteEntries, so the two are set separately.
     */
    private Int32 arrPasteEntries;
    private Int32 cPasteEntries;
    /**
     * arrLinkTypes and cLinkTypes follow the same pattern: a bare value with a separate count.
     */
    private Int32 arrLinkTypes;
    private Int32 cLinkTypes;
    private Int32 cClsidExclude;
    private Int32 lpClsidExclude;
    private Int32 nSelectedIndex;
    private Bool fLink;
    /**
     * Unlike the Int32 hMetaPict in OleUIConvert and OleUIInsertObject, this one is a Handle, yet
     * its accessors still pass it as an int.
     */
    private Handle hMetaPict;
    private Size sizel;

    public OleUIPasteSpecial() {
        hdr = new OleUIHdr();
        lpSrcDataObj = new IDataObjectImpl();
        arrPasteEntries = new Int32();
        cPasteEntries = new Int32();
        arrLinkTypes = new Int32();
        cLinkTypes = new Int32();
        cClsidExclude = new Int32();
        lpClsidExclude = new Int32();
        nSelectedIndex = new Int32();
        fLink = new Bool();
        hMetaPict = new Handle();
        sizel = new Size();

        registerFields();
    }

    public OleUIPasteSpecial(OleUIPasteSpecial obj) {
        hdr = (OleUIHdr)obj.hdr.clone();
        // The interface member is cast to Parameter to clone it, then back to IDataObject.
        lpSrcDataObj = (IDataObject)((Parameter)obj.lpSrcDataObj).clone();
        arrPasteEntries = (Int32)obj.arrPasteEntries.clone();
        cPasteEntries = (Int32)obj.cPasteEntries.clone();
        arrLinkTypes = (Int32)obj.arrLinkTypes.clone();
        cLinkTypes = (Int32)obj.cLinkTypes.clone();
        cClsidExclude = (Int32)obj.cClsidExclude.clone();
        lpClsidExclude = (Int32)obj.lpClsidExclude.clone();
        nSelectedIndex = (Int32)obj.nSelectedIndex.clone();
        fLink = (Bool)obj.fLink.clone();
        hMetaPict = (Handle)obj.hMetaPict.clone();
        sizel = (Size)obj.sizel.clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[] {
            hdr,
            (Parameter)lpSrcDataObj,
            arrPasteEntries,
            cPasteEntries,
            arrLinkTypes,
            cLinkTypes,
            cClsidExclude,
            lpClsidExclude,
            nSelectedIndex,
            fLink,
            hMetaPict,
            sizel
        }, (short) 4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public IDataObject getLpSrcDataObj() {
        return lpSrcDataObj;
    }

    public int getArrPasteEntries() {
        return (int)arrPasteEntries.getValue();
    }

    public void setArrPasteEntries(int arrPasteEntries) {
        this.arrPasteEntries.setValue(arrPasteEntries);
    }

    public int getCPasteEntries() {
        return (int)cPasteEntries.getValue();
    }

    public void setCPasteEntries(int cPasteEntries) {
        this.cPasteEntries.setValue(cPasteEntries);
    }

    public int getArrLinkTypes() {
        return (int)arrLinkTypes.getValue();
    }

    public void setArrLinkTypes(int arrLinkTypes) {
        this.arrLinkTypes.setValue(arrLinkTypes);
    }

    public int getCLinkTypes() {
        return (int)cLinkTypes.getValue();
    }

    public void setCLinkTypes(int cLinkTypes) {
        this.cLinkTypes.setValue(cLinkTypes);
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

    public int getNSelectedIndex() {
        return (int)nSelectedIndex.getValue();
    }

    public void setNSelectedIndex(int nSelectedIndex) {
        this.nSelectedIndex.setValue(nSelectedIndex);
    }

    public boolean getFLink() {
        return fLink.getValue();
    }

    public void setFLink(boolean fLink) {
        this.fLink.setValue(fLink);
    }

    /**
     * Narrows the Handle's value to int, so any bits above the low 32 are dropped; for example,
     * 0x100000001 reads back as 1.
     */
    public int getHMetaPict() {
        return (int)hMetaPict.getValue();
    }

    public void setHMetaPict(int hMetaPict) {
        this.hMetaPict.setValue(hMetaPict);
    }

    /**
     * Returns the live Size member, whose fields are changed in place.
     */
    public Size getSizel() {
        return sizel;
    }

    /**
     * Delegates to the copy constructor, giving the clone its own members.
     */
    public Object clone() {
        return new OleUIPasteSpecial(this);
    }
}
