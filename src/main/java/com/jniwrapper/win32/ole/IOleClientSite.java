/*
 * Declares the container-side calls an embedded object makes: saving itself, asking for a moniker
 * or its container, showing itself, reporting window visibility and requesting a new layout. Each
 * method maps to one vtable slot from 3 to 8, after IUnknown's three slots, and signals failure
 * through ComException.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.OleGetMoniker;
import com.jniwrapper.win32.ole.types.OleWhichMk;

/**
 * The IOleClientSite COM interface: an embedded object's view of its container.
 */
public interface IOleClientSite extends IUnknown
{
    /**
     * Fixed GUID identifying IOleClientSite, written in braced text form.
     */
    String INTERFACE_IDENTIFIER = "{00000118-0000-0000-C000-000000000046}";

    /**
     * IOleClientSite::SaveObject (slot 3).
     */
    void saveObject() throws ComException;

    /**
     * IOleClientSite::GetMoniker (slot 4).
     */
    IMoniker getMoniker(OleGetMoniker dwAssign, OleWhichMk dwWhichMoniker) throws ComException;

    /**
     * IOleClientSite::GetContainer (slot 5).
     */
    IOleContainer getContainer() throws ComException;

    /**
     * IOleClientSite::ShowObject (slot 6).
     */
    void showObject() throws ComException;

    /**
     * IOleClientSite::OnShowWindow (slot 7).
     */
    void onShowWindow(VariantBool fShow) throws ComException;

    /**
     * IOleClientSite::RequestNewObjectLayout (slot 8).
     */
    void requestNewObjectLayout() throws ComException;
}
