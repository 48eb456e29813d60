/*
 * Builds the vtable description for a Java server of the moniker enumerator interface.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.impl.IEnumMonikerImpl;
import com.jniwrapper.win32.com.impl.IMonikerImpl;

/**
 * Its entries come after those registered by the IUnknownVTBL constructor.
 */
public class IEnumMonikerVTBL extends IUnknownVTBL
{
    /**
     * COM callers index by slot, so the entries keep the interface's declared order of Next, Skip,
     * Reset and Clone.
     */
    public IEnumMonikerVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);

        // The out array prototype for next holds one IMonikerImpl element and comes with an
        // out-only fetched count; next returns a plain Int32 rather than an HResult. Only the
        // clone entry has a trailing number, 0, which is the position of its single out-only
        // pointer.
        addMembers(
            new VirtualMethodCallback[]{
                new VirtualMethodCallback(
                    "next",
                    new Int32(),
                    new Parameter[]{
                        new Int32(),
                        new Pointer.OutOnly(new ComplexArray(new IMonikerImpl(), 1)),
                        new Pointer.OutOnly(new Int32())}
                ),
                new VirtualMethodCallback(
                    "skip",
                    new HResult(),
                    new Parameter[]{
                        new Int32()}
                ),
                new VirtualMethodCallback(
                    "reset",
                    new HResult(),
                    new Parameter[]{}
                ),
                new VirtualMethodCallback(
                    "invokeClone",
                    new HResult(),
                    new Parameter[]{
                        new Pointer.OutOnly(new IEnumMonikerImpl())
                    },
                    0
                )
            }
        );
    }
}
