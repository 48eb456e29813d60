/*
 * Lays out an OLEINPLACEFRAMEINFO record in the five-member order of the C sketch: cb, the MDI
 * flag, the frame window, an accelerator handle and the entry count. Constructors create or clone
 * the fields, and initFields registers them. All values cross the API as Java ints except the
 * accelerator handle, which is a Handle read and written as a long.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.Handle;

public class OleInplaceFrameInfo extends Structure {
//  typedef struct tagOIFI
//  {
//	  UINT cb;
//	  BOOL fMDIApp;
//	  HWND hwndFrame;
//	  HACCEL haccel;
//	  UINT cAccelEntries;
//  } OLEINPLACEFRAMEINFO;

    private Int32 cb;
    private Int32 fmdiApp;
    /**
     * hwndFrame is an Int32 while haccel is a Handle, so the window is exchanged as a 32-bit int
     * and the accelerator as a long.
     */
    private Int32 hwndFrame;
    private Handle haccel;
    private Int32 cAccelEntries;

    public OleInplaceFrameInfo() {
        cb = new Int32();
        fmdiApp = new Int32();
        hwndFrame = new Int32();
        haccel = new Handle();
        cAccelEntries = new Int32();
        initFields();
    }

    public OleInplaceFrameInfo(OleInplaceFrameInfo oleInplaceFrameInfo) {
        cb = (Int32)oleInplaceFrameInfo.cb.clone();
        fmdiApp = (Int32)oleInplaceFrameInfo.fmdiApp.clone();
        hwndFrame = (Int32)oleInplaceFrameInfo.hwndFrame.clone();
        haccel = (Handle)oleInplaceFrameInfo.haccel.clone();
        cAccelEntries = (Int32)oleInplaceFrameInfo.cAccelEntries.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            cb,
            fmdiApp,
            hwndFrame,
            haccel,
            cAccelEntries
        }, (short)4);

    }

    /**
     * cb is only stored; nothing here derives it from the layout, so the caller sets it.
     */
    public int getCb() {
        return (int)cb.getValue();
    }

    public void setCb(int cb) {
        this.cb.setValue(cb);
    }

    /**
     * The BOOL is held in an Int32, where any nonzero value means true, so callers should compare
     * with 0 rather than 1.
     */
    public int getFMDIApp() {
        return (int)fmdiApp.getValue();
    }

    public void setFMDIApp(int fmdiApp) {
        this.fmdiApp.setValue(fmdiApp);
    }

    public int getHwndFrame() {
        return (int)hwndFrame.getValue();
    }

    public void setHwndFrame(int hwndFrame) {
        this.hwndFrame.setValue(hwndFrame);
    }

    public long getHaccel() {
        return haccel.getValue();
    }

    public void setHaccel(long haccel) {
        this.haccel.setValue(haccel);
    }

    public int getCAccelEntries() {
        return (int)cAccelEntries.getValue();
    }

    public void setCAccelEntries(int cAccelEntries) {
        this.cAccelEntries.setValue(cAccelEntries);
    }

    public Object clone() {
        return new OleInplaceFrameInfo(this);
    }
}
