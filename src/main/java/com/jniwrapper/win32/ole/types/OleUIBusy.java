package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OleUIBusy extends Structure {
//	  struct OLEUIBUSY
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
//		[in] HTASK hTask;
//
//		[in] HWND __RPC_FAR *lphWndDialog;
//
//	  } 	OLEUIBUSY;

    private OleUIHdr hdr;
    private Int32 hTask;
    private Int32 lphWndDialog;

    public OleUIBusy() {
        hdr = new OleUIHdr();
        hTask = new Int32();
        lphWndDialog = new Int32();
        initFields();
    }

    public OleUIBusy(OleUIBusy oleUIBusy) {
        hdr = (OleUIHdr)oleUIBusy.hdr.clone();
        hTask = (Int32)oleUIBusy.hTask.clone();
        lphWndDialog = (Int32)oleUIBusy.lphWndDialog.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            hdr,
            hTask,
            lphWndDialog
        }, (short)4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public int getHTask() {
        return (int)hTask.getValue();
    }

    public void setHTask(int hTask) {
        this.hTask.setValue(hTask);
    }

    public int getLphWndDialog() {
        return (int)lphWndDialog.getValue();
    }

    public void setLphWndDialog(int lphWndDialog) {
        this.lphWndDialog.setValue(lphWndDialog);
    }

    public Object clone() {
        return new OleUIBusy(this);
    }
}
