package com.jniwrapper.win32.ole;

import com.jniwrapper.LongInt;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleClose;
import com.jniwrapper.win32.ui.Wnd;

/**
 * The IOleObject COM interface: the principal means by which an embedded object provides basic
 * functionality to, and communicates with, its container.
 */
public interface IOleObject extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00000112-0000-0000-C000-000000000046}";

    /**
     * IOleObject::SetClientSite (slot 3). A <code>null</code> site is passed as NULL.
     */
    void setClientSite(IOleClientSite clientSite) throws ComException;

    /**
     * IOleObject::SetHostNames (slot 5).
     */
    void setHostNames(OleStr containerApp, OleStr containerObj) throws ComException;

    /**
     * IOleObject::Close (slot 6).
     */
    void close(OleClose saveOption) throws ComException;

    /**
     * IOleObject::DoVerb (slot 11). A <code>null</code> message, site, window or rectangle is
     * passed as NULL.
     */
    void doVerb(LongInt iVerb, Msg lpmsg, IOleClientSite activeSite, LongInt lindex, Wnd hwndParent,
                Rect lprcPosRect) throws ComException;

    /**
     * IOleObject::GetExtent (slot 18).
     *
     * @return the object's extent in HIMETRIC units
     */
    Size getExtent(DvAspect drawAspect) throws ComException;
}
