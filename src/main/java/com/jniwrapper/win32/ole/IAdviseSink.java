package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.FormatEtc;
import com.jniwrapper.win32.ole.types.StgMedium;

/**
 * The IAdviseSink COM interface, which receives change notifications. Its native methods return
 * nothing, so they report no errors.
 */
public interface IAdviseSink extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000010F-0000-0000-C000-000000000046}";

    /**
     * IAdviseSink::OnDataChange (slot 3).
     */
    void onDataChange(FormatEtc formatetc, StgMedium stgmed);

    /**
     * IAdviseSink::OnViewChange (slot 4).
     */
    void onViewChange(DvAspect aspect, Int32 lindex);

    /**
     * IAdviseSink::OnRename (slot 5).
     */
    void onRename(IMoniker moniker);

    /**
     * IAdviseSink::OnSave (slot 6).
     */
    void onSave();

    /**
     * IAdviseSink::OnClose (slot 7).
     */
    void onClose();
}
