package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.automation.OleStr;

/**
 * The IOleInPlaceUIWindow COM interface: negotiates border space of a document or frame window
 * with an in-place active object.
 */
public interface IOleInPlaceUIWindow extends IOleWindow
{
    String INTERFACE_IDENTIFIER = "{00000115-0000-0000-C000-000000000046}";

    /**
     * IOleInPlaceUIWindow::GetBorder (slot 5).
     */
    Rect getBorder() throws ComException;

    /**
     * IOleInPlaceUIWindow::RequestBorderSpace (slot 6).
     */
    void requestBorderSpace(Rect borderwidths) throws ComException;

    /**
     * IOleInPlaceUIWindow::SetBorderSpace (slot 7). The argument may be <code>null</code>.
     */
    void setBorderSpace(Rect borderwidths) throws ComException;

    /**
     * IOleInPlaceUIWindow::SetActiveObject (slot 8).
     */
    void setActiveObject(IOleInPlaceActiveObject activeObject, OleStr objectName) throws ComException;

    /**
     * Makes a client wrapper refer to no object. Client wrappers inherit the working version from
     * IUnknownImpl; a Java server object has no pointer to clear, so by default nothing happens.
     */
    default void setNull()
    {
    }
}
