package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.stg.IStream;

/**
 * The IOleDocument COM interface: a document object's factory of views.
 */
public interface IOleDocument extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{B722BCC5-4E68-101B-A2BC-00AA00404770}";

    /**
     * IOleDocument::CreateView (slot 3).
     *
     * @param site     the in-place site of the new view
     * @param stream   saved view state, or <code>null</code>
     * @param reserved reserved, 0
     * @return the new view
     */
    IOleDocumentView createView(IOleInPlaceSite site, IStream stream, Int32 reserved) throws ComException;
}
