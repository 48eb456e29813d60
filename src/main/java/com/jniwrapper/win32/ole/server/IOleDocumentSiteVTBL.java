/*
 * Describes the native signature of IOleDocumentSite's single method, ActivateMe, which follows
 * the three IUnknown slots built by the superclass constructor.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ole.impl.IOleDocumentViewImpl;

/**
 * Vtable of the IOleDocumentSite interface: IUnknown, then ActivateMe (slot 3).
 */
public class IOleDocumentSiteVTBL extends IUnknownVTBL
{
    public IOleDocumentSiteVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        // The view arrives as an interface pointer passed directly rather than through an out
        // pointer, so IOleDocumentViewImpl itself describes it.
        addMembers(new VirtualMethodCallback[]{
            new VirtualMethodCallback("activateMe", new HResult(), new Parameter[]{
                new IOleDocumentViewImpl()              // IOleDocumentView *pViewToActivate
            }),
        });
    }
}
