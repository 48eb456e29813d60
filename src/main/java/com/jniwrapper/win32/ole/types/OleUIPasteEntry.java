/*
 * Describes one pasteable format as a native structure: a FormatEtc, two string pointers each
 * backed by its own 260-character ANSI buffer, a flag set and a scratch value. Members are created
 * or cloned, then registered in declaration order, which fixes their native offsets. The string
 * accessors translate Java null into the pointer's null flag and back.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * OLEUIPASTEENTRY is the structure used to describe each possible format
 * that can be pasted into the application.
 *
 */
public class OleUIPasteEntry extends Structure {
    private FormatEtc fmtetc;
    private Pointer lpstrFormatName;
    private Pointer lpstrResultText;
    /**
     * This is a nested OleUIPasteFlag rather than an int, so it is read and changed through the
     * object that getDwFlags returns.
     */
    private OleUIPasteFlag dwFlags;
    private Int32 dwScratchSpace;

    public OleUIPasteEntry() {
        fmtetc = new FormatEtc();
        lpstrFormatName = new Pointer(new AnsiString(260));
        lpstrResultText = new Pointer(new AnsiString(260));
        dwFlags = new OleUIPasteFlag();
        dwScratchSpace = new Int32();

        registerFields();
    }

    public OleUIPasteEntry(OleUIPasteEntry obj) {
        fmtetc = (FormatEtc)obj.fmtetc.clone();
        lpstrFormatName = (Pointer)obj.lpstrFormatName.clone();
        lpstrResultText = (Pointer)obj.lpstrResultText.clone();
        dwFlags = (OleUIPasteFlag)obj.dwFlags.clone();
        dwScratchSpace = (Int32)obj.dwScratchSpace.clone();

        registerFields();
    }

    private void registerFields() {
        // The trailing comma adds no element; five members are registered.
        init(new Parameter[] {
            fmtetc,
            lpstrFormatName,
            lpstrResultText,
            dwFlags,
            dwScratchSpace,
        }, (short) 4);
    }

    public FormatEtc getFmtetc() {
        return fmtetc;
    }

    public String getLpstrFormatName() {
        if (lpstrFormatName.isNull()) {
            return null;
        } else {
            return ((AnsiString)lpstrFormatName.getReferencedObject()).getValue();
        }
    }

    /**
     * Null sets only the null flag and leaves the buffer text. A string clears the flag before
     * writing, so a pointer nulled earlier is reattached to the same buffer.
     */
    public void setLpstrFormatName(String lpstrFormatName) {
        if (lpstrFormatName == null) {
            this.lpstrFormatName.setNull(true);
        } else {
            this.lpstrFormatName.setNull(false);
            ((AnsiString)this.lpstrFormatName.getReferencedObject()).setValue(lpstrFormatName);
        }
    }

    public String getLpstrResultText() {
        if (lpstrResultText.isNull()) {
            return null;
        } else {
            return ((AnsiString)lpstrResultText.getReferencedObject()).getValue();
        }
    }

    /**
     * Applies the same null-flag handling as setLpstrFormatName, here to the result text.
     */
    public void setLpstrResultText(String lpstrResultText) {
        if (lpstrResultText == null) {
            this.lpstrResultText.setNull(true);
        } else {
            this.lpstrResultText.setNull(false);
            ((AnsiString)this.lpstrResultText.getReferencedObject()).setValue(lpstrResultText);
        }
    }

    public OleUIPasteFlag getDwFlags() {
        return dwFlags;
    }

    public int getDwScratchSpace() {
        return (int)dwScratchSpace.getValue();
    }

    public void setDwScratchSpace(int dwScratchSpace) {
        this.dwScratchSpace.setValue(dwScratchSpace);
    }

    public Object clone() {
        return new OleUIPasteEntry(this);
    }
}
