/*
 * Describes the native method table of an IViewObject server so that incoming COM calls are
 * unpacked into typed arguments. The constructor hands the class metadata to the IUnknown table,
 * then appends six callbacks. Each callback pairs a method name with an HResult result and lists
 * the native argument types in call order.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.gdi.LogPalette;
import com.jniwrapper.win32.ole.impl.IAdviseSinkImpl;
import com.jniwrapper.win32.ole.types.AdviceFlags;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.DvAspectInfo;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

public class IViewObjectVTBL extends IUnknownVTBL {

    public IViewObjectVTBL(CoClassMetaInfo metaInfo) {
        // super must run first so the base table is in place before addMembers appends, which puts
        // these six entries after whatever the base class registered.
        super(metaInfo);
        // Array order fixes slot order and follows IViewObject's Draw, GetColorSet, Freeze,
        // Unfreeze, SetAdvise, GetAdvise, so moving an entry would send calls to the wrong
        // handler. Both HDC arguments and the trailing ULONG_PTR are taken as plain Int32 values,
        // while rectangles, aspect info and target devices arrive as const pointers to Rect,
        // DvAspectInfo and DvTargetDevice. OutOnly wrappers mark the slots through which
        // getColorSet, freeze and getAdvise hand values back to the caller.
        addMembers(new VirtualMethodCallback[]{
            new VirtualMethodCallback("draw", new HResult(), new Parameter[]{
                new DvAspect(),         // ULONG
                new Int32(),            // int
                new Pointer.Const(new DvAspectInfo()),     // LPVOID
                new Pointer.Const(new DvTargetDevice()),   // struct DVTARGETDEVICE __RPC_FAR *
                new Int32(),            // HDC
                new Int32(),            // HDC
                new Pointer.Const(new Rect()),             // LPCRECTL
                new Pointer.Const(new Rect()),             // LPCRECTL
                new Int32(),            // BOOL (int *)
                new Int32(),            // ULONG_PTR
            }),

            new VirtualMethodCallback("getColorSet", new HResult(), new Parameter[]{
                new DvAspect(),         // uint
                new Int32(),            // int
                new Pointer.Const(new DvAspectInfo()),     // LPVOID
                new Pointer.Const(new DvTargetDevice()),   // struct DVTARGETDEVICE __RPC_FAR *
                new Int32(),            // HDC
                new Pointer.OutOnly(new Pointer(new LogPalette())),          // LOGPALETTE __RPC_FAR *__RPC_FAR *
            }, 5),

            new VirtualMethodCallback("freeze", new HResult(), new Parameter[]{
                new DvAspect(),         // uint
                new Int32(),            // int
                new Pointer.Const(new DvAspectInfo()),     // LPVOID
                new Pointer.OutOnly(new Int32())
            }, 3),

            new VirtualMethodCallback("unfreeze", new HResult(), new Parameter[]{
                new Int32()
            }),

            new VirtualMethodCallback("setAdvise", new HResult(),
                new Parameter[]{new DvAspect(), new AdviceFlags(), new IAdviseSinkImpl()}),

            new VirtualMethodCallback("getAdvise", new HResult(),
                new Parameter[]{new Pointer.OutOnly(new DvAspect()), new Pointer.OutOnly(new AdviceFlags()),
                    new Pointer.OutOnly(new IAdviseSinkImpl())}),
        });

    }
}
