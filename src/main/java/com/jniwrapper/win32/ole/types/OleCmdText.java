/*
 * Lays out a command-text record: flags, an actual-length count, a buffer size and an inline
 * character buffer. Constructors create or clone the four fields before initFields registers them
 * in that order. Counts are plain ints with getters and setters, and getBuffer returns the live
 * array for filling or reading.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OleCmdText extends Structure {
//    struct  tagOLECMDTEXT
//    {
//        [in] DWORD cmdtextf;
//        [out] ULONG cwActual;
//        [in] ULONG cwBuf;
//        [size_is][in] WCHAR rgwz[ 1 ];
//    } 	OLECMDTEXT;

    private OleCmdTextFlags flags;
    /**
     * Corresponds to cwActual, marked [out] in the sketch, so it is filled by the callee rather
     * than the caller.
     */
    private Int32 numActualChars;
    private Int32 bufSize;

    private ComplexArray buffer;

    public OleCmdText() {
        flags = new OleCmdTextFlags();
        numActualChars = new Int32();
        bufSize = new Int32();
        // Reserves 512 UInt8 elements inline; bufSize is a separate field that the constructor
        // leaves at its default, so callers set it themselves.
        buffer = new ComplexArray(new UInt8(), 512);
        initFields();
    }

    public OleCmdText(OleCmdText oleCmdText) {
        flags = (OleCmdTextFlags)oleCmdText.flags.clone();
        numActualChars = (Int32)oleCmdText.numActualChars.clone();
        bufSize = (Int32)oleCmdText.bufSize.clone();
        buffer = (ComplexArray)oleCmdText.buffer.clone();

        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            flags,
            numActualChars,
            bufSize,
            buffer
        }, (short)4);
    }

    public OleCmdTextFlags getFlags() {
        return flags;
    }

    public int getNumActualChars() {
        return (int)numActualChars.getValue();
    }

    public void setNumActualChars(int numActualChars) {
        this.numActualChars.setValue(numActualChars);
    }

    public int getBufSize() {
        return (int)bufSize.getValue();
    }

    public void setBufSize(int bufSize) {
        this.bufSize.setValue(bufSize);
    }

    public ComplexArray getBuffer() {
        return buffer;
    }

    public Object clone() {
        return new OleCmdText(this);
    }
}
