/*
 * Extends the IPersist vtable with four stream persistence entries, appended after GetClassID, so
 * their order here fixes their slots.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt64;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.stg.impl.IStreamImpl;

/**
 * Vtable of the IPersistStream interface: IPersist, then IsDirty, Load, Save and GetSizeMax
 * (slots 4-7).
 */
public class IPersistStreamVTBL extends IPersistVTBL
{
    public IPersistStreamVTBL(CoClassMetaInfo coClassInfo)
    {
        super(coClassInfo);
        // isDirty declares a plain Int32 result rather than an HResult. load and save receive the
        // stream as an IStreamImpl, and getSizeMax fills a 64-bit size through an out-only
        // pointer.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("isDirty", new Int32(), new Parameter[0]),
            new VirtualMethodCallback("load", new HResult(), new Parameter[]{new IStreamImpl()}),
            new VirtualMethodCallback("save", new HResult(), new Parameter[]{new IStreamImpl(), new VariantBool()}),
            new VirtualMethodCallback("getSizeMax", new HResult(), new Parameter[]{new Pointer.OutOnly(new UInt64())}, 0)
        });
    }
}
