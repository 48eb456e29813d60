package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;

/**
 * The IOleInPlaceActiveObject COM interface: the link between an in-place active object and its
 * container's frame and document windows.
 */
public interface IOleInPlaceActiveObject extends IOleWindow
{
    String INTERFACE_IDENTIFIER = "{00000117-0000-0000-C000-000000000046}";

    /**
     * IOleInPlaceActiveObject::TranslateAccelerator (slot 5).
     *
     * @return S_OK if the message was translated, S_FALSE if not; failures throw
     */
    HResult translateAccelerator(Msg msg) throws ComException;

    /**
     * IOleInPlaceActiveObject::OnFrameWindowActivate (slot 6).
     */
    void onFrameWindowActivate(VariantBool fActivate) throws ComException;

    /**
     * IOleInPlaceActiveObject::OnDocWindowActivate (slot 7).
     */
    void onDocWindowActivate(VariantBool fActivate) throws ComException;

    /**
     * IOleInPlaceActiveObject::ResizeBorder (slot 8).
     */
    void resizeBorder(Rect border, IOleInPlaceUIWindow uiWindow, VariantBool fFrameWindow) throws ComException;
}
