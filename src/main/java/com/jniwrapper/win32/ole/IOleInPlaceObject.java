package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.ComException;

/**
 * The IOleInPlaceObject COM interface: activates and deactivates an in-place object and sets its
 * visible part.
 */
public interface IOleInPlaceObject extends IOleWindow
{
    String INTERFACE_IDENTIFIER = "{00000113-0000-0000-C000-000000000046}";

    /**
     * IOleInPlaceObject::InPlaceDeactivate (slot 5).
     */
    void inPlaceDeactivate() throws ComException;

    /**
     * IOleInPlaceObject::UIDeactivate (slot 6).
     */
    void UIDeactivate() throws ComException;

    /**
     * IOleInPlaceObject::SetObjectRects (slot 7).
     */
    void setObjectRects(Rect posRect, Rect clipRect) throws ComException;
}
