/*
 * Wraps an OLECMD pair, a command ID and its OleCmdFlags, as a two-field structure registered by
 * initFields in the order the C sketch gives. Constructors create or clone both fields. The flags
 * object is returned live, so callers read or set command state on it directly.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OleCmd extends Structure {
//    struct  tagOLECMD
//    {
//        [in] ULONG cmdID;
//        [in] DWORD cmdf;
//    } 	OLECMD;

    private Int32 commandID;
    private OleCmdFlags flags;

    public OleCmd() {
        commandID = new Int32();
        flags = new OleCmdFlags();
        initFields();
    }

    public OleCmd(OleCmd oleCmd) {
        commandID = (Int32)oleCmd.commandID.clone();
        flags = (OleCmdFlags)oleCmd.flags.clone();

        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            commandID,
            flags
        }, (short)4);
    }

    public int getCommandID() {
        return (int)commandID.getValue();
    }

    public void setCommandID(int commandID) {
        this.commandID.setValue(commandID);
    }

    public OleCmdFlags getFlags() {
        return flags;
    }

    public Object clone() {
        return new OleCmd(this);
    }
}
