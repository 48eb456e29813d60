/*
 * Mirrors the OleUIInsertObject() argument block: an OleUIHdr, a CLSID, a file-name buffer and its
 * count, exclusion values, an IID, a render option, three COM interface members and several 32-bit
 * values. The constructors create or clone all fourteen members and then register them in
 * declaration order, which is the native layout. Interface members are held by their interface
 * types but are also Parameter objects, so they are cast to Parameter wherever cloning or
 * registration needs it.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.impl.IOleClientSiteImpl;
import com.jniwrapper.win32.stg.IStorage;
import com.jniwrapper.win32.stg.impl.IStorageImpl;

/**
 * Argument structure for call to <code>OleUIInsertObject()</code> API.
 *
 */
public class OleUIInsertObject extends Structure {
    private OleUIHdr hdr;
    private CLSID clsid;
    private Pointer lpszFile;
    /**
     * Nothing here keeps cchFile in step with the 260-character buffer behind lpszFile; each is
     * set on its own.
     */
    private Int32 cchFile;
    private Int32 cClsidExclude;
    private Int32 lpClsidExclude;
    private IID iid;
    private OleRender oleRender;
    private Int32 lpFormatEtc;
    private IOleClientSite lpIOleClientSite;
    private IStorage lpIStorage;
    /**
     * Holds an IUnknownImpl from construction on, and getPpvObj returns that same registered
     * object rather than a copy.
     */
    private IUnknown ppvObj;
    private Int32 sc;
    private Int32 hMetaPict;

    public OleUIInsertObject() {
        hdr = new OleUIHdr();
        clsid = new CLSID();
        lpszFile = new Pointer(new AnsiString(260));
        cchFile = new Int32();
        cClsidExclude = new Int32();
        lpClsidExclude = new Int32();
        iid = new IID();
        oleRender = new OleRender();
        lpFormatEtc = new Int32();
        lpIOleClientSite = new IOleClientSiteImpl();
        lpIStorage = new IStorageImpl();
        ppvObj = new IUnknownImpl();
        sc = new Int32();
        hMetaPict = new Int32();

        registerFields();
    }

    public OleUIInsertObject(OleUIInsertObject obj) {
        hdr = (OleUIHdr)obj.hdr.clone();
        clsid = (CLSID)obj.clsid.clone();
        lpszFile = (Pointer)obj.lpszFile.clone();
        cchFile = (Int32)obj.cchFile.clone();
        cClsidExclude = (Int32)obj.cClsidExclude.clone();
        lpClsidExclude = (Int32)obj.lpClsidExclude.clone();
        iid = (IID)obj.iid.clone();
        oleRender = (OleRender)obj.oleRender.clone();
        lpFormatEtc = (Int32)obj.lpFormatEtc.clone();
        // Each interface member is cast to Parameter only to reach clone() and then cast back; the
        // Impl classes used by the default constructor satisfy both types.
        lpIOleClientSite = (IOleClientSite)((Parameter)obj.lpIOleClientSite).clone();
        lpIStorage = (IStorage)((Parameter)obj.lpIStorage).clone();
        ppvObj = (IUnknown)((Parameter)obj.ppvObj).clone();
        sc = (Int32)obj.sc.clone();
        hMetaPict = (Int32)obj.hMetaPict.clone();

        registerFields();
    }

    private void registerFields() {
        // Java permits the trailing comma after hMetaPict and it adds no element, so exactly
        // fourteen members are registered.
        init(new Parameter[] {
            hdr,
            clsid,
            lpszFile,
            cchFile,
            cClsidExclude,
            lpClsidExclude,
            iid,
            oleRender,
            lpFormatEtc,
            (Parameter)lpIOleClientSite,
            (Parameter)lpIStorage,
            (Parameter)ppvObj,
            sc,
            hMetaPict,
        }, (short) 4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public CLSID getClsid() {
        return clsid;
    }

    /**
     * Returns null when the pointer is flagged null; otherwise returns the text now in the
     * 260-character buffer.
     */
    public String getLpszFile() {
        if (lpszFile.isNull()) {
            return null;
        } else {
            return ((AnsiString)lpszFile.getReferencedObject()).getValue();
        }
    }

    /**
     * Null only flags the pointer and keeps the buffer contents. A string clears the flag and then
     * overwrites the buffer.
     */
    public void setLpszFile(String lpszFile) {
        if (lpszFile == null) {
            this.lpszFile.setNull(true);
        } else {
            this.lpszFile.setNull(false);
            ((AnsiString)this.lpszFile.getReferencedObject()).setValue(lpszFile);
        }
    }

    public int getCchFile() {
        return (int)cchFile.getValue();
    }

    public void setCchFile(int cchFile) {
        this.cchFile.setValue(cchFile);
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

    public IID getIid() {
        return iid;
    }

    /**
     * Returns the live OleRender member, so changing it changes this structure directly.
     */
    public OleRender getOLERENDER() {
        return oleRender;
    }

    public int getLpFormatEtc() {
        return (int)lpFormatEtc.getValue();
    }

    public void setLpFormatEtc(int lpFormatEtc) {
        this.lpFormatEtc.setValue(lpFormatEtc);
    }

    public IOleClientSite getLpIOleClientSite() {
        return lpIOleClientSite;
    }

    public IStorage getLpIStorage() {
        return lpIStorage;
    }

    public IUnknown getPpvObj() {
        return ppvObj;
    }

    public int getSc() {
        return (int)sc.getValue();
    }

    public void setSc(int sc) {
        this.sc.setValue(sc);
    }

    public int getHMetaPict() {
        return (int)hMetaPict.getValue();
    }

    public void setHMetaPict(int hMetaPict) {
        this.hMetaPict.setValue(hMetaPict);
    }

    /**
     * Delegates to the copy constructor, so the clone owns cloned members, including the interface
     * wrappers.
     */
    public Object clone() {
        return new OleUIInsertObject(this);
    }
}
