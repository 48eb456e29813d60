/*
 * Appends the single GetClassID entry after the IUnknown entries that the superclass constructor
 * lays down; its CLSID is filled through an out-only pointer.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.types.CLSID;

/**
 * Vtable of the IPersist interface: IUnknown, then GetClassID (slot 3).
 */
public class IPersistVTBL extends IUnknownVTBL
{
    public IPersistVTBL(CoClassMetaInfo coClassInfo)
    {
        super(coClassInfo);
        addMembers(new Parameter[]{
            new VirtualMethodCallback("getClassID", new HResult(), new Parameter[]{new Pointer.OutOnly(new CLSID())}, 0)
        });
    }
}
