package com.jniwrapper.win32.ole;

import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.AdviceFlags;
import com.jniwrapper.win32.ole.types.FormatEtc;

/**
 * The IOleCache COM interface: controls the presentation data cached inside an embedded object.
 */
public interface IOleCache extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000011E-0000-0000-C000-000000000046}";

    /**
     * IOleCache::Cache (slot 3).
     *
     * @return the connection identifier of the new cache entry
     */
    UInt32 cache(FormatEtc formatetc, AdviceFlags advf) throws ComException;
}
