/*
 * Describes the native signatures of the six IOleClientSite methods that a Java object must serve
 * to act as an OLE client site. The superclass constructor sets up the three IUnknown slots from
 * the meta info. The constructor then appends one callback per method, each pairing a name with an
 * HResult return and the types of its native arguments.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.impl.IMonikerImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ole.impl.IOleContainerImpl;
import com.jniwrapper.win32.ole.types.OleGetMoniker;
import com.jniwrapper.win32.ole.types.OleWhichMk;

/**
 * Vtable of the IOleClientSite interface: IUnknown, then SaveObject, GetMoniker, GetContainer,
 * ShowObject, OnShowWindow and RequestNewObjectLayout (slots 3-8).
 */
public class IOleClientSiteVTBL extends IUnknownVTBL
{
    public IOleClientSiteVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        // Array order must follow the interface's method order, because COM callers reach each
        // method by slot position. The trailing 2 on getMoniker and the trailing 0 on getContainer
        // equal the position of the OutOnly pointer in each parameter array.
        addMembers(new VirtualMethodCallback[]{
            new VirtualMethodCallback("saveObject", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("getMoniker", new HResult(), new Parameter[]{
                new OleGetMoniker(),                    // DWORD dwAssign
                new OleWhichMk(),                       // DWORD dwWhichMoniker
                new Pointer.OutOnly(new IMonikerImpl()) // IMoniker **ppmk
            }, 2),
            new VirtualMethodCallback("getContainer", new HResult(), new Parameter[]{
                new Pointer.OutOnly(new IOleContainerImpl()) // IOleContainer **ppContainer
            }, 0),
            new VirtualMethodCallback("showObject", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onShowWindow", new HResult(), new Parameter[]{
                new VariantBool()                       // BOOL fShow
            }),
            new VirtualMethodCallback("requestNewObjectLayout", new HResult(), new Parameter[0]),
        });
    }
}
