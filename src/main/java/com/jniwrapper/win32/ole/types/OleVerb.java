/*
 * Holds one verb entry as a native structure: a 32-bit verb number, a BStr name, 32-bit flags and
 * an OleVerbAttrib set. The constructors create or clone each member and then register them in
 * that order.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.automation.types.BStr;

public class OleVerb extends Structure {
    private Int32 lVerb;
    private BStr lpszVerbName;
    private Int32 fuFlags;
    private OleVerbAttrib grfAttribs;

    public OleVerb() {
        lVerb = new Int32();
        lpszVerbName = new BStr();
        fuFlags = new Int32();
        grfAttribs = new OleVerbAttrib();

        registerFields();
    }

    public OleVerb(OleVerb obj) {
        lVerb = (Int32)obj.lVerb.clone();
        lpszVerbName = (BStr)obj.lpszVerbName.clone();
        fuFlags = (Int32)obj.fuFlags.clone();
        grfAttribs = (OleVerbAttrib)obj.grfAttribs.clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[] {
            lVerb,
            lpszVerbName,
            fuFlags,
            grfAttribs
        }, (short) 4);
    }

    public int getLVerb() {
        return (int)lVerb.getValue();
    }

    public void setLVerb(int lVerb) {
        this.lVerb.setValue(lVerb);
    }

    /**
     * Returns null while the BStr is null; otherwise returns its text.
     */
    public String getLpszVerbName() {
        if (lpszVerbName.isNull()) {
            return null;
        } else {
            return lpszVerbName.getValue();
        }
    }

    /**
     * Null puts the BStr in its null state; any other string, empty included, is stored as text.
     */
    public void setLpszVerbName(String lpszVerbName) {
        if (lpszVerbName == null) {
            this.lpszVerbName.setNull();
        } else {
            this.lpszVerbName.setValue(lpszVerbName);
        }
    }

    public int getFuFlags() {
        return (int)fuFlags.getValue();
    }

    public void setFuFlags(int fuFlags) {
        this.fuFlags.setValue(fuFlags);
    }

    /**
     * Returns the live OleVerbAttrib member, so attribute changes go straight into this structure.
     */
    public OleVerbAttrib getGrfAttribs() {
        return grfAttribs;
    }

    public Object clone() {
        return new OleVerb(this);
    }
}
