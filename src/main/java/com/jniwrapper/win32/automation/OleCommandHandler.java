/*
 * Answers OLE command-target requests for the OleContainer set through setOleContainer.
 * queryStatus marks five command IDs (open, new, save, print and print preview) as supported, and
 * exec sends the same IDs to private helpers. Print and print preview call the container's print
 * handler on the calling thread. New, open and save each start a new thread that works on the
 * container, so exec returns before they finish. The container must be set before a supported
 * command reaches exec, since every helper reads it.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.ole.IOleCommandTarget;
import com.jniwrapper.win32.ole.types.OleCmd;
import com.jniwrapper.win32.ole.types.OleCmdExecOpt;
import com.jniwrapper.win32.ole.types.OleCmdText;

import java.io.File;

/**
 * Handles the commands sent to a container.
 */
class OleCommandHandler extends IUnknownImpl implements IOleCommandTarget
{
    /**
     * Container whose handlers and documents the commands act on; null until setOleContainer is
     * called.
     */
    private OleContainer container;

    /**
     * Creates the instance of the <code>OleCommandHandler</code>.
     */
    public OleCommandHandler()
    {
        super();
    }

    public OleContainer getOleContainer()
    {
        return container;
    }

    public void setOleContainer(OleContainer container)
    {
        this.container = container;
    }

    // ### IOleCommandTarget Interface Implementation ###

    public void queryStatus(GUID pguidCmdGroup, Int32 cCmds, OleCmd prgCmds, OleCmdText pCmdText) throws ComException
    {
        // Only the OleCmd referenced by prgCmds is checked and flagged, and cCmds is not read. An
        // unsupported command keeps its flags unchanged.
        if (isSupportedCommand(prgCmds.getCommandID()))
        {
            // mark the command as supported and enabled
            prgCmds.getFlags().setValue(3L);
        }
    }

    public void exec(GUID pguidCmdGroup, Int32 cmdId, OleCmdExecOpt cmdExecOpt, Variant arguments, Variant result) throws ComException
    {
        // IDs other than the five below fall through with no effect and no error, and arguments
        // and result are neither read nor written.
        final long id = cmdId.getValue();

        // OLECMDID_NEW
        if (id == 2L)
        {
            createNewDocument();
        }
        // OLECMDID_OPEN
        else if (id == 1L)
        {
            openDocument();
        }
        // OLECMDID_SAVE
        else if (id == 3L)
        {
            saveDocument();
        }
        // OLECMDID_PRINTPREVIEW
        else if (id == 7L)
        {
            printPreview();
        }
        // OLECMDID_PRINT
        else if (id == 6L)
        {
            printDocument();
        }
    }

    private void printDocument()
    {
        // Printing runs on the thread that called exec. With no print handler the command is
        // silently ignored.
        PrintHandler handler = container.getPrintDocumentHandler();
        if (handler != null)
        {
              handler.print();
        }
    }

    private void printPreview()
    {
        PrintHandler handler = container.getPrintDocumentHandler();
        if (handler != null)
        {
              handler.printPreview();
        }
    }

    private void createNewDocument()
    {
        // A file-operations handler is required even though a new document only uses the current
        // document type; without one, OLECMDID_NEW does nothing.
        if (container.getFileOperationsHandler() != null)
        {
            new Thread()
            {
                public void run()
                {
                    if (container.getCurrentDocumentType() != null)
                    {
                        container.createObject(container.getCurrentDocumentType());
                        container.activate();
                    }
                    else
                    {
                        // This runs inside the worker thread, so the caller of exec never sees it;
                        // it ends that thread as an uncaught exception.
                        throw new RuntimeException("doNew: unknown type of current document");
                    }
                }
            }.start();
        }
    }

    private void openDocument()
    {
        // Captured as a final local so the worker thread uses the handler that existed when the
        // command arrived.
        final FileOperationsHandler fileOperationsHandler = container.getFileOperationsHandler();
        if (fileOperationsHandler != null)
        {
            new Thread()
            {
                public void run()
                {
                    // A null file means nothing is opened and the container stays as it is.
                    File file = fileOperationsHandler.getOpenFile();
                    if (file != null)
                    {
                        container.open(file);
                    }
                }
            }.start();
        }
    }

    private void saveDocument()
    {
        final FileOperationsHandler fileOperationsHandler = container.getFileOperationsHandler();
        if (fileOperationsHandler != null)
        {
            new Thread()
            {
                public void run()
                {
                    // A null file means nothing is saved.
                    File file = fileOperationsHandler.getSaveFile();
                    if (file != null)
                    {
                        container.save(file);
                    }
                }
            }.start();
        }
    }

    /**
     * These IDs must stay in step with the branches in exec, or queryStatus would advertise
     * commands that exec ignores, or the reverse.
     */
    private boolean isSupportedCommand(int commandID)
    {
        // open, new, save, print and print preview
        switch (commandID)
        {
        case 1:
        case 2:
        case 3:
        case 6:
        case 7:
            return true;
        default:
            return false;
        }
    }
}
