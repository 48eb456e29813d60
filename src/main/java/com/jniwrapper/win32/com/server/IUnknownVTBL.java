/*
 * Starts each vtable built here with QueryInterface, AddRef and Release, ahead of any entries a
 * subclass appends.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Vtable of the IUnknown interface (slots 0-2), the start of every COM vtable.
 */
public class IUnknownVTBL extends CoInterfaceVTBL
{
    public IUnknownVTBL(CoClassMetaInfo coClassInfo)
    {
        super(coClassInfo);
        // These three entries must come first, because each subclass calls this constructor before
        // its own addMembers. addRef and release return the new count as a ULongInt rather than an
        // HResult.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("queryInterface", new HResult(),
                new Parameter[]{new Pointer.Const(new IID()), new Pointer.OutOnly(new IUnknownImpl())}),
            new VirtualMethodCallback("addRef", new ULongInt(), new Parameter[0]),
            new VirtualMethodCallback("release", new ULongInt(), new Parameter[0])
        });
    }
}
