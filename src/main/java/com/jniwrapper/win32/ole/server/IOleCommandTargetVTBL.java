/*
 * Describes the native signatures of IOleCommandTarget's two methods, QueryStatus and Exec, placed
 * after the three IUnknown slots that the superclass constructor builds from the meta info. Both
 * return an HResult and receive the command group GUID through a const pointer.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.ole.types.OleCmd;
import com.jniwrapper.win32.ole.types.OleCmdExecOpt;
import com.jniwrapper.win32.ole.types.OleCmdText;

/**
 * Vtable of the IOleCommandTarget interface: IUnknown, then QueryStatus and Exec (slots 3-4).
 */
public class IOleCommandTargetVTBL extends IUnknownVTBL
{
    public IOleCommandTargetVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        // QueryStatus gets a count and a pointer to the first OLECMD of that many entries, so with
        // cCmds = 3 the pointer addresses three consecutive OLECMD structures. Exec's two VARIANT
        // pointers carry its input and output arguments.
        addMembers(new VirtualMethodCallback[]{
            new VirtualMethodCallback("queryStatus", new HResult(), new Parameter[]{
                new Pointer.Const(new GUID()),          // const GUID *pguidCmdGroup
                new Int32(),                            // ULONG cCmds
                new Pointer(new OleCmd()),              // OLECMD prgCmds[]
                new Pointer(new OleCmdText())           // OLECMDTEXT *pCmdText
            }),
            new VirtualMethodCallback("exec", new HResult(), new Parameter[]{
                new Pointer.Const(new GUID()),          // const GUID *pguidCmdGroup
                new Int32(),                            // DWORD nCmdID
                new OleCmdExecOpt(),                    // DWORD nCmdexecopt
                new Pointer(new Variant()),             // VARIANT *pvaIn
                new Pointer(new Variant())              // VARIANT *pvaOut
            }),
        });
    }
}
