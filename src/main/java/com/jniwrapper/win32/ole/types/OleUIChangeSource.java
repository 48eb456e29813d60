/*
 * Lays out the change-source dialog record. A shared OleUIHdr holds the common leading members,
 * followed by the file-dialog pointer, a four-DWORD reserved block, a link-container interface, a
 * link value, a file length and three strings. Constructors create or clone all nine fields before
 * initFields registers them in order. The three strings are BStr fields whose getters and setters
 * map a Java null to a null BStr and back.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

public class OleUIChangeSource extends Structure {
//	  struct OLEUICHANGESOURCE
//	  {
//		[in] DWORD cbStruct;
//		[in] DWORD dwFlags;
//		[in] HWND hWndOwner;
//		[in] LPCTSTR lpszCaption;
//		[in] void __RPC_FAR *lpfnHook;
//		[in] LPARAM lCustData;
//		[in] HINSTANCE hInstance;
//		[in] LPCTSTR lpszTemplate;
//		[in] void __RPC_FAR *hResource;
//		[in] OPENFILENAME __RPC_FAR *lpOFN;
//		[in] DWORD __RPC_FAR dwReserved1[ 4 ];
//		[in] IOleUILinkContainer __RPC_FAR *lpOleUILinkContainer;
//		[in] DWORD dwLink;
//		[in] LPTSTR lpszDisplayName;
//		[in] ULONG nFileLength;
//		[in] LPTSTR lpszFrom;
//		[in] LPTSTR lpszTo;
//	  } 	OLEUICHANGESOURCE;

    private OleUIHdr hdr;
    /**
     * The OPENFILENAME pointer is kept as a raw Int32, and no structure is attached to it here.
     */
    private Int32 lpOFN;
    /**
     * Four Int32 elements for dwReserved1, kept inline so the members after it land at their
     * offsets.
     */
    private ComplexArray dwReserved1;
    /**
     * Typed as IUnknown although the C member is an IOleUILinkContainer pointer; an IUnknownImpl
     * fills the slot.
     */
    private IUnknown lpOleUILinkContainer;
    private Int32 dwLink;
    /**
     * lpszDisplayName, lpszFrom and lpszTo are BStr objects rather than raw Int32 pointers.
     */
    private BStr lpszDisplayName;
    private Int32 nFileLength;
    private BStr lpszFrom;
    private BStr lpszTo;


    public OleUIChangeSource() {
        hdr = new OleUIHdr();
        lpOFN = new Int32();
        dwReserved1 = new ComplexArray(new Int32(), 4);
        lpOleUILinkContainer = new IUnknownImpl();
        dwLink = new Int32();
        lpszDisplayName = new BStr();
        nFileLength = new Int32();
        lpszFrom = new BStr();
        lpszTo = new BStr();
        initFields();
    }

    public OleUIChangeSource(OleUIChangeSource oleUIChangeSource) {
        hdr = (OleUIHdr)oleUIChangeSource.hdr.clone();
        lpOFN = (Int32)oleUIChangeSource.lpOFN.clone();
        dwReserved1 = (ComplexArray)oleUIChangeSource.dwReserved1.clone();
        // Cast to Parameter to call clone(), then back to IUnknown; initFields needs the same
        // Parameter cast to register the field.
        lpOleUILinkContainer = (IUnknown)
        ((Parameter)oleUIChangeSource.lpOleUILinkContainer).clone();
        dwLink = (Int32)oleUIChangeSource.dwLink.clone();
        lpszDisplayName = (BStr)oleUIChangeSource.lpszDisplayName.clone();
        nFileLength = (Int32)oleUIChangeSource.nFileLength.clone();
        lpszFrom = (BStr)oleUIChangeSource.lpszFrom.clone();
        lpszTo = (BStr)oleUIChangeSource.lpszTo.clone();
        initFields();
    }

    /**
     * hdr comes first, standing for the members from cbStruct through hResource that the sketch
     * shows ahead of lpOFN.
     */
    private void initFields() {
        init(new Parameter[]{
            hdr,
            lpOFN,
            dwReserved1,
            (Parameter)lpOleUILinkContainer,
            dwLink,
            lpszDisplayName,
            nFileLength,
            lpszFrom,
            lpszTo,
        }, (short)4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public int getLpOFN() {
        return (int)lpOFN.getValue();
    }

    public void setLpOFN(int lpOFN) {
        this.lpOFN.setValue(lpOFN);
    }

    public ComplexArray getDwReserved1() {
        return dwReserved1;
    }

    public IUnknown getLpOleUILinkContainer() {
        return lpOleUILinkContainer;
    }

    public int getDwLink() {
        return (int)dwLink.getValue();
    }

    public void setDwLink(int dwLink) {
        this.dwLink.setValue(dwLink);
    }

    /**
     * Checks isNull first so that a null BStr yields a Java null instead of reaching getValue.
     */
    public String getLpszDisplayName() {
        if (lpszDisplayName.isNull()) {
            return null;
        }
        return lpszDisplayName.getValue();
    }

    /**
     * A Java null becomes setNull on the existing BStr and returns early, so setValue is never
     * handed null.
     */
    public void setLpszDisplayName(String lpszDisplayName) {
        if (lpszDisplayName == null) {
            this.lpszDisplayName.setNull();
            return;
        }
        this.lpszDisplayName.setValue(lpszDisplayName);
    }

    public int getNFileLength() {
        return (int)nFileLength.getValue();
    }

    public void setNFileLength(int nFileLength) {
        this.nFileLength.setValue(nFileLength);
    }

    /**
     * Same null mapping as getLpszDisplayName, applied to lpszFrom.
     */
    public String getLpszFrom() {
        if (lpszFrom.isNull()) {
            return null;
        }
        return lpszFrom.getValue();
    }

    /**
     * A null argument clears the BStr through setNull; any other string is written into the same
     * BStr object.
     */
    public void setLpszFrom(String lpszFrom) {
        if (lpszFrom == null) {
            this.lpszFrom.setNull();
            return;
        }
        this.lpszFrom.setValue(lpszFrom);
    }

    public String getLpszTo() {
        if (lpszTo.isNull()) {
            return null;
        }
        return lpszTo.getValue();
    }

    /**
     * Follows the same null-or-set pattern as the other two string setters, writing into lpszTo.
     */
    public void setLpszTo(String lpszTo) {
        if (lpszTo == null) {
            this.lpszTo.setNull();
            return;
        }
        this.lpszTo.setValue(lpszTo);
    }

    /**
     * Clone goes through the copy constructor, so all nine fields are cloned and registered afresh
     * on the copy.
     */
    public Object clone() {
        return new OleUIChangeSource(this);
    }
}
