/*
 * Builds the vtable description for a Java server implementing IMoniker. The IPersistStreamVTBL
 * constructor runs first, and the fifteen entries added here follow IMoniker's own method order
 * from BindToObject to IsSystemMoniker, because COM clients call through fixed slot positions.
 * Each entry gives the callback name, its return prototype and its parameter prototypes.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.impl.IEnumMonikerImpl;
import com.jniwrapper.win32.com.impl.IMonikerImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.impl.IBindCtxImpl;

/**
 * Extends the persist-stream table because IMoniker derives from IPersistStream, so the moniker
 * slots follow the persistence ones.
 */
public class IMonikerVTBL extends IPersistStreamVTBL
{
    /**
     * Reordering, adding or dropping an entry would shift every later slot and send client calls
     * to the wrong callback.
     */
    public IMonikerVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);

        // Each entry with a trailing number has an out-only pointer at that zero-based position,
        // the last one in its list. For example, parseDisplayName takes five parameters and names
        // position 4, its IMonikerImpl result, not the out-only Int32 eaten count at position 3.
        // isEqual and isRunning take no out parameter and return a plain Int32, since S_FALSE is
        // an ordinary answer for both. reduce takes an in-out Pointer for the moniker to the left,
        // unlike the out-only pointers elsewhere.
        addMembers(
            new VirtualMethodCallback[]{
                new VirtualMethodCallback(
                    "bindToObject",
                    new HResult(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new IMonikerImpl(),
                        new Pointer.Const(new IID()),
                        new Pointer.OutOnly(new IUnknownImpl())
                    },
                    3),
                new VirtualMethodCallback(
                    "bindToStorage",
                    new HResult(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new IMonikerImpl(),
                        new Pointer.Const(new IID()),
                        new Pointer.OutOnly(new IUnknownImpl())
                    },
                    3),
                new VirtualMethodCallback(
                    "reduce",
                    new HResult(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new Int32(),
                        new Pointer(new IMonikerImpl()),
                        new Pointer.OutOnly(new IMonikerImpl())
                    },
                    3),
                new VirtualMethodCallback(
                    "composeWith",
                    new HResult(),
                    new Parameter[]{
                        new IMonikerImpl(),
                        new VariantBool(),
                        new Pointer.OutOnly(new IMonikerImpl())
                    },
                    2),
                new VirtualMethodCallback(
                    "enumerate",
                    new HResult(),
                    new Parameter[]{
                        new VariantBool(),
                        new Pointer.OutOnly(new IEnumMonikerImpl())
                    },
                    1),
                new VirtualMethodCallback(
                    "isEqual",
                    new Int32(),
                    new Parameter[]{
                        new IMonikerImpl()}),
                new VirtualMethodCallback(
                    "hash",
                    new HResult(),
                    new Parameter[]{
                        new Pointer.OutOnly(new Int32())
                    },
                    0),
                new VirtualMethodCallback(
                    "isRunning",
                    new Int32(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new IMonikerImpl(),
                        new IMonikerImpl()
                    }),
                new VirtualMethodCallback(
                    "getTimeOfLastChange",
                    new HResult(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new IMonikerImpl(),
                        new Pointer.OutOnly(new CY())
                    },
                    2),
                new VirtualMethodCallback(
                    "inverse",
                    new HResult(),
                    new Parameter[]{
                        new Pointer.OutOnly(new IMonikerImpl())
                    }, 0),
                new VirtualMethodCallback(
                    "commonPrefixWith",
                    new HResult(),
                    new Parameter[]{
                        new IMonikerImpl(),
                        new Pointer.OutOnly(new IMonikerImpl())
                    }, 1),
                new VirtualMethodCallback(
                    "relativePathTo",
                    new HResult(),
                    new Parameter[]{
                        new IMonikerImpl(),
                        new Pointer.OutOnly(new IMonikerImpl())
                    }, 1),
                new VirtualMethodCallback(
                    "getDisplayName",
                    new HResult(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new IMonikerImpl(),
                        new Pointer.OutOnly(new OleStr())
                    }, 2),
                new VirtualMethodCallback(
                    "parseDisplayName",
                    new HResult(),
                    new Parameter[]{
                        new IBindCtxImpl(),
                        new IMonikerImpl(),
                        new OleStr(),
                        new Pointer.OutOnly(new Int32()),
                        new Pointer.OutOnly(new IMonikerImpl())
                    }, 4),
                new VirtualMethodCallback(
                    "isSystemMoniker",
                    new HResult(),
                    new Parameter[]{
                        new Pointer.OutOnly(new Int32())
                    }, 0),                            
            }
        );
    }
}
