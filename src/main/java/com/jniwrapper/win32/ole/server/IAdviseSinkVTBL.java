package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.impl.IMonikerImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.FormatEtc;
import com.jniwrapper.win32.ole.types.StgMedium;

/**
 * Vtable of the IAdviseSink interface: IUnknown, then OnDataChange, OnViewChange, OnRename, OnSave
 * and OnClose (slots 3-7). These native methods return void, so the callbacks have no return slot.
 */
public class IAdviseSinkVTBL extends IUnknownVTBL
{
    public IAdviseSinkVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        addMembers(new VirtualMethodCallback[]{
            new VirtualMethodCallback("onDataChange", null, new Parameter[]{
                new Pointer.Const(new FormatEtc()),     // FORMATETC *pFormatetc
                new Pointer.Const(new StgMedium())      // STGMEDIUM *pStgmed
            }),
            new VirtualMethodCallback("onViewChange", null, new Parameter[]{
                new DvAspect(),                         // DWORD dwAspect
                new Int32()                             // LONG lindex
            }),
            new VirtualMethodCallback("onRename", null, new Parameter[]{
                new IMonikerImpl()                      // IMoniker *pmk
            }),
            new VirtualMethodCallback("onSave", null, new Parameter[0]),
            new VirtualMethodCallback("onClose", null, new Parameter[0]),
        });
    }
}
