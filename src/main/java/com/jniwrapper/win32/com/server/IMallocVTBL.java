/*
 * Describes the IMalloc vtable for a Java-implemented allocator, adding its six callbacks after
 * the IUnknown entries in the interface's declared order.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.ULongInt;

public class IMallocVTBL extends IUnknownVTBL
{
    public IMallocVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);

        // Sizes are ULongInt and memory blocks are Pointer.Void; free and heapMinimize have a null
        // return prototype, since those COM methods return nothing. No entry has a trailing
        // number, because none takes an out-only pointer.
        addMembers(
            new VirtualMethodCallback[]{
                new VirtualMethodCallback("alloc", new Pointer.Void(), new Parameter[]{new ULongInt()}),
                new VirtualMethodCallback("realloc", new Pointer.Void(), new Parameter[]{new Pointer.Void(), new ULongInt()}),
                new VirtualMethodCallback("free", null, new Parameter[]{new Pointer.Void()}),
                new VirtualMethodCallback("getSize", new ULongInt(), new Parameter[]{new Pointer.Void()}),
                new VirtualMethodCallback("didAlloc", new Int(), new Parameter[]{new Pointer.Void()}),
                new VirtualMethodCallback("heapMinimize", null, new Parameter[]{}),
            }
        );
    }
}
