package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.ole.types.OleInplaceFrameInfo;

/**
 * The IOleInPlaceSite COM interface: a container's side of the in-place activation of an object.
 */
public interface IOleInPlaceSite extends IOleWindow
{
    String INTERFACE_IDENTIFIER = "{00000119-0000-0000-C000-000000000046}";

    /**
     * IOleInPlaceSite::CanInPlaceActivate (slot 5).
     */
    void canInPlaceActivate() throws ComException;

    /**
     * IOleInPlaceSite::OnInPlaceActivate (slot 6).
     */
    void onInPlaceActivate() throws ComException;

    /**
     * IOleInPlaceSite::OnUIActivate (slot 7).
     */
    void onUIActivate() throws ComException;

    /**
     * IOleInPlaceSite::GetWindowContext (slot 8). All arguments are filled by the callee.
     */
    void getWindowContext(IOleInPlaceFrame ppFrame, IOleInPlaceUIWindow ppDoc, Rect posRect, Rect clipRect,
                          OleInplaceFrameInfo frameInfo) throws ComException;

    /**
     * IOleInPlaceSite::Scroll (slot 9). The SIZE argument is given as its two members.
     */
    void scroll(Int32 scrollExtantX, Int32 scrollExtantY) throws ComException;

    /**
     * IOleInPlaceSite::OnUIDeactivate (slot 10).
     */
    void onUIDeactivate(VariantBool fUndoable) throws ComException;

    /**
     * IOleInPlaceSite::OnInPlaceDeactivate (slot 11).
     */
    void onInPlaceDeactivate() throws ComException;

    /**
     * IOleInPlaceSite::DiscardUndoState (slot 12).
     */
    void discardUndoState() throws ComException;

    /**
     * IOleInPlaceSite::DeactivateAndUndo (slot 13).
     */
    void deactivateAndUndo() throws ComException;

    /**
     * IOleInPlaceSite::OnPosRectChange (slot 14).
     */
    void onPosRectChange(Rect posRect) throws ComException;
}
