package com.jniwrapper.win32.ole;

import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.ole.types.OleMenuGroupWidths;

/**
 * The IOleInPlaceFrame COM interface: the top-level frame window of a container during in-place
 * activation (menus, status text, accelerators).
 */
public interface IOleInPlaceFrame extends IOleInPlaceUIWindow
{
    String INTERFACE_IDENTIFIER = "{00000116-0000-0000-C000-000000000046}";

    /**
     * IOleInPlaceFrame::InsertMenus (slot 9).
     */
    void insertMenus(Int32 sharedMenu, OleMenuGroupWidths menuWidths) throws ComException;

    /**
     * IOleInPlaceFrame::SetMenu (slot 10).
     */
    void setMenu(Int32 sharedMenu, Int32 oleMenu, Int32 activeObjectWindow) throws ComException;

    /**
     * IOleInPlaceFrame::RemoveMenus (slot 11).
     */
    void removeMenus(Int32 sharedMenu) throws ComException;

    /**
     * IOleInPlaceFrame::SetStatusText (slot 12).
     */
    void setStatusText(OleStr statusText) throws ComException;

    /**
     * IOleInPlaceFrame::EnableModeless (slot 13).
     */
    void enableModeless(VariantBool enable) throws ComException;

    /**
     * IOleInPlaceFrame::TranslateAccelerator (slot 14).
     */
    void translateAccelerator(Msg msg, Int16 commandId) throws ComException;
}
