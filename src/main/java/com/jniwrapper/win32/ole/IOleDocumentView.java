package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

/**
 * The IOleDocumentView COM interface: a view of a document object, activated by its container.
 */
public interface IOleDocumentView extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{B722BCC6-4E68-101B-A2BC-00AA00404770}";

    /**
     * IOleDocumentView::SetInPlaceSite (slot 3).
     */
    void setInPlaceSite(IOleInPlaceSite site) throws ComException;

    /**
     * IOleDocumentView::SetRect (slot 6).
     */
    void setRect(Rect viewRect) throws ComException;

    /**
     * IOleDocumentView::Show (slot 9).
     */
    void show(VariantBool fShow) throws ComException;

    /**
     * IOleDocumentView::UIActivate (slot 10).
     */
    void UIActivate(VariantBool fUIActivate) throws ComException;

    /**
     * IOleDocumentView::CloseView (slot 12).
     */
    void closeView(Int32 dwReserved) throws ComException;
}
