package com.jniwrapper.win32.ole.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.com.types.CLSID;

public class OleUIChangeIcon extends Structure {
//	  struct OLEUICHANGEICON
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
//		[in] HGLOBAL hMetaPict;
//		[in] CLSID clsid;
//		[size_is][in] TCHAR szIconExe[ 260 ];
//		[in] int cchIconExe;
//	  } 	OLEUICHANGEICON;

    private OleUIHdr hdr;
    private Int32 hMetaPict;
    private CLSID clsid;
    private ComplexArray szIconExe;
    private Int32 cchIconExe;

    public OleUIChangeIcon() {
        hdr = new OleUIHdr();
        hMetaPict = new Int32();
        clsid = new CLSID();
        szIconExe = new ComplexArray(new UInt8(), 260);
        cchIconExe = new Int32();
        initFields();
    }

    public OleUIChangeIcon(OleUIChangeIcon oleUIChangeIcon) {
        hdr = (OleUIHdr)oleUIChangeIcon.hdr.clone();
        hMetaPict = (Int32)oleUIChangeIcon.hMetaPict.clone();
        clsid = (CLSID)oleUIChangeIcon.clsid.clone();
        szIconExe = (ComplexArray)oleUIChangeIcon.szIconExe.clone();
        cchIconExe = (Int32)oleUIChangeIcon.cchIconExe.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            hdr,
            hMetaPict,
            clsid,
            szIconExe,
            cchIconExe
        }, (short)4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public int getHMetaPict() {
        return (int)hMetaPict.getValue();
    }

    public void setHMetaPict(int hMetaPict) {
        this.hMetaPict.setValue(hMetaPict);
    }

    public CLSID getClsid() {
        return clsid;
    }

    public ComplexArray getSzIconExe() {
        return szIconExe;
    }

    public int getCchIconExe() {
        return (int)cchIconExe.getValue();
    }

    public void setCchIconExe(int cchIconExe) {
        this.cchIconExe.setValue(cchIconExe);
    }

    public Object clone() {
        return new OleUIChangeIcon(this);
    }
}
