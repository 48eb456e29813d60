package com.jniwrapper.win32.automation;

/**
 * Prints the document of an {@link OleContainer}. An application hands one to
 * {@link OleContainer#setPrintDocumentHandler(PrintHandler)}; the container calls it when the
 * embedded object asks for printing (OLECMDID_PRINT, OLECMDID_PRINTPREVIEW) and closes a print
 * preview before its object goes away.
 */
public interface PrintHandler
{
    /**
     * Prints the document.
     */
    void print();

    /**
     * Shows the print preview of the document.
     */
    void printPreview();

    /**
     * @return <code>true</code> while a print preview is shown
     */
    boolean isInPrintPreview();

    /**
     * Closes the print preview.
     */
    void closePrintPreview();

    /**
     * Tells the handler which container it serves.
     *
     * @param container the container, or <code>null</code> when the handler is detached from it
     */
    void setContainer(OleContainer container);
}
