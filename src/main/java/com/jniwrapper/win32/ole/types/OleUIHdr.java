/*
 * Holds the header shared by the OLE UI argument structures: size, flags, owner window, caption,
 * hook, custom data, instance, template and resource. Seven members are 32-bit integers and two
 * are BStr strings, and each string accessor maps Java null to the BStr's null state and back.
 * Members are registered in declaration order, which fixes their native offsets, and the copy
 * constructor clones each member before registering it.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.automation.types.BStr;

/**
 * Argument structure for call to UI API.
 * 
 *
 */
public class OleUIHdr extends Structure {
    /**
     * Nothing here fills cbStruct in; it keeps its Int32 default until setCbStruct is called.
     */
    private Int32 cbStruct;
    private Int32 dwFlags;
    private Int32 hWndOwner;
    private BStr lpszCaption;
    private Int32 lpfnHook;
    private Int32 lCustData;
    private Int32 hInstance;
    private BStr lpszTemplate;
    private Int32 hResource;

    public OleUIHdr() {
        cbStruct = new Int32();
        dwFlags = new Int32();
        hWndOwner = new Int32();
        lpszCaption = new BStr();
        lpfnHook = new Int32();
        lCustData = new Int32();
        hInstance = new Int32();
        lpszTemplate = new BStr();
        hResource = new Int32();

        // Registration comes after all nine members are created, because init takes the references
        // as they are at this moment.
        registerFields();
    }

    public OleUIHdr(OleUIHdr obj) {
        cbStruct = (Int32)obj.cbStruct.clone();
        dwFlags = (Int32)obj.dwFlags.clone();
        hWndOwner = (Int32)obj.hWndOwner.clone();
        lpszCaption = (BStr)obj.lpszCaption.clone();
        lpfnHook = (Int32)obj.lpfnHook.clone();
        lCustData = (Int32)obj.lCustData.clone();
        hInstance = (Int32)obj.hInstance.clone();
        lpszTemplate = (BStr)obj.lpszTemplate.clone();
        hResource = (Int32)obj.hResource.clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[] {
            cbStruct,
            dwFlags,
            hWndOwner,
            lpszCaption,
            lpfnHook,
            lCustData,
            hInstance,
            lpszTemplate,
            hResource
        }, (short) 4);
    }

    public int getCbStruct() {
        return (int)cbStruct.getValue();
    }

    public void setCbStruct(int cbStruct) {
        this.cbStruct.setValue(cbStruct);
    }

    public int getDwFlags() {
        return (int)dwFlags.getValue();
    }

    public void setDwFlags(int dwFlags) {
        this.dwFlags.setValue(dwFlags);
    }

    public int getHWndOwner() {
        return (int)hWndOwner.getValue();
    }

    public void setHWndOwner(int hWndOwner) {
        this.hWndOwner.setValue(hWndOwner);
    }

    /**
     * Returns null while the BStr is in its null state; otherwise returns its text.
     */
    public String getLpszCaption() {
        if (lpszCaption.isNull()) {
            return null;
        } else {
            return lpszCaption.getValue();
        }
    }

    /**
     * Null puts the BStr in its null state through setNull(). Any other string, including an empty
     * one, is stored as text.
     */
    public void setLpszCaption(String lpszCaption) {
        if (lpszCaption == null) {
            this.lpszCaption.setNull();
        } else {
            this.lpszCaption.setValue(lpszCaption);
        }
    }

    public int getLpfnHook() {
        return (int)lpfnHook.getValue();
    }

    public void setLpfnHook(int lpfnHook) {
        this.lpfnHook.setValue(lpfnHook);
    }

    public int getLCustData() {
        return (int)lCustData.getValue();
    }

    public void setLCustData(int lCustData) {
        this.lCustData.setValue(lCustData);
    }

    public int getHInstance() {
        return (int)hInstance.getValue();
    }

    public void setHInstance(int hInstance) {
        this.hInstance.setValue(hInstance);
    }

    public String getLpszTemplate() {
        if (lpszTemplate.isNull()) {
            return null;
        } else {
            return lpszTemplate.getValue();
        }
    }

    /**
     * Applies the same null mapping as setLpszCaption to the template string.
     */
    public void setLpszTemplate(String lpszTemplate) {
        if (lpszTemplate == null) {
            this.lpszTemplate.setNull();
        } else {
            this.lpszTemplate.setValue(lpszTemplate);
        }
    }

    public int getHResource() {
        return (int)hResource.getValue();
    }

    public void setHResource(int hResource) {
        this.hResource.setValue(hResource);
    }

    /**
     * The clone is built by the copy constructor, so each structure that clones its header gets
     * header members of its own.
     */
    public Object clone() {
        return new OleUIHdr(this);
    }
}
