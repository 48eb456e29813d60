package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

/**
 * The IOleDocumentSite COM interface: lets a document object bypass the normal activation
 * sequence and ask its site to activate it as a document object.
 */
public interface IOleDocumentSite extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{B722BCC7-4E68-101B-A2BC-00AA00404770}";

    /**
     * IOleDocumentSite::ActivateMe (slot 3).
     *
     * @param view the view to activate; it may be a null wrapper, meaning the site creates one
     */
    void activateMe(IOleDocumentView view) throws ComException;
}
