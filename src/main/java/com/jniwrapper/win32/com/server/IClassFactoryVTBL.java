/*
 * Builds the virtual table for the class-factory interface on top of the IUnknown table by adding
 * two callbacks that both return HResult. createInstance takes an outer IUnknown, a const pointer
 * to an IID and an out-only IUnknown pointer, and lockServer takes a VariantBool. Each callback
 * resolves a same-named method on the meta info's instance class.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

public class IClassFactoryVTBL extends IUnknownVTBL {

    public IClassFactoryVTBL(final CoClassMetaInfo coClassInfo) {
        super(coClassInfo);

        // No out index is given, so ppvObject stays in the signature. The Java method must
        // therefore accept (IUnknownImpl, IID, IUnknownImpl), either exactly or through assignable
        // parameter types.
        CoInterfaceVTBL.VirtualMethodCallback[] methods = {
            new CoInterfaceVTBL.VirtualMethodCallback("createInstance",
                    new HResult(), new Parameter[] {
                    new IUnknownImpl(), // pUnkOuter   [in]
                    new Pointer.Const(new IID()), // riid   [in]
                    new Pointer.OutOnly(new IUnknownImpl()), // ppvObject   [out]
            }),
            new CoInterfaceVTBL.VirtualMethodCallback("lockServer",
                    new HResult(), new Parameter[] {
                    new VariantBool(), // fLock   [in]
            })

        };

        addMembers(methods);
    }
}
