package com.jniwrapper.win32.automation;

import java.io.File;

/**
 * Handles the file commands of the document of an {@link OleContainer}. An application hands one
 * to {@link OleContainer#setFileOperationsHandler(FileOperationsHandler)}; the container asks it
 * for files when the embedded object sends OLECMDID_OPEN or OLECMDID_SAVE, and tells it when a
 * document was created, opened or saved.
 */
public interface FileOperationsHandler
{
    /**
     * @return the file to open, or <code>null</code> to open nothing
     */
    File getOpenFile();

    /**
     * @return the file to save to, or <code>null</code> to save nothing
     */
    File getSaveFile();

    /**
     * Called after the document was saved to <code>file</code>.
     */
    void documentSaved(File file);

    /**
     * Called after the document was opened from <code>file</code>.
     */
    void documentOpened(File file);

    /**
     * Called after a new document was created.
     */
    void newDocumentCreated();

    /**
     * Tells the handler which container it serves.
     *
     * @param container the container, or <code>null</code> when the handler is detached from it
     */
    void setContainer(OleContainer container);
}
