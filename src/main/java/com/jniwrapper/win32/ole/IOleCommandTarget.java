/*
 * Declares the command-dispatch contract: querying the status of a batch of commands in a group,
 * and executing one command with Variant arguments and result. The two methods map to vtable slots
 * 3 and 4, and both report failures through ComException.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.ole.types.OleCmd;
import com.jniwrapper.win32.ole.types.OleCmdExecOpt;
import com.jniwrapper.win32.ole.types.OleCmdText;

/**
 * The IOleCommandTarget COM interface: dispatches commands between an object and its container.
 */
public interface IOleCommandTarget extends IUnknown
{
    /**
     * Braced GUID for this interface; it shares the B722BC prefix seen on IOleDocument and its
     * related interfaces in this package.
     */
    String INTERFACE_IDENTIFIER = "{B722BCCB-4E68-101B-A2BC-00AA00404770}";

    /**
     * IOleCommandTarget::QueryStatus (slot 3).
     */
    void queryStatus(GUID pguidCmdGroup, Int32 cCmds, OleCmd prgCmds, OleCmdText pCmdText) throws ComException;

    /**
     * IOleCommandTarget::Exec (slot 4).
     */
    void exec(GUID pguidCmdGroup, Int32 cmdId, OleCmdExecOpt cmdExecOpt, Variant arguments, Variant result)
        throws ComException;
}
