/*
 * Builds the vtable in two constructor steps: the superclass places the IUnknown entries first,
 * and this constructor appends the IDispatch ones after them. Each entry is a
 * VirtualMethodCallback that declares an HResult return and the native parameter types, and is
 * named after the method it reaches on the server.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * Vtable of the IDispatch interface: IUnknown, then GetTypeInfoCount, GetTypeInfo, GetIDsOfNames
 * and Invoke (slots 3-6), answered by an {@link IDispatchServer}.
 */
public class IDispatchVTBL extends IUnknownVTBL
{
    public IDispatchVTBL(CoClassMetaInfo coClassInfo)
    {
        // Must run before addMembers so that the IUnknown entries take the first slots.
        super(coClassInfo);
        // The order of this array is the slot order. For invoke, the parameters are the DISPID, a
        // reserved IID, the locale and the call flags, then pointers to the DISPPARAMS, the result
        // VARIANT, the EXCEPINFO and the index of a bad argument.
        addMembers(new Parameter[]{
            new VirtualMethodCallback("getTypeInfoCount", new HResult(),
                new Parameter[]{new Pointer.OutOnly(new UInt())}, 0),
            new VirtualMethodCallback("getTypeInfo", new HResult(),
                new Parameter[]{new UInt(), new LocaleID(), new Pointer.OutOnly(new IUnknownImpl())}, 2),
            // only the first name is looked up, as IDispatchServer answers one name at a time
            new VirtualMethodCallback("getIDsOfNames", new HResult(),
                new Parameter[]{new Pointer.Const(new IID()), new Pointer.Const(new ComplexArray(new OleStr(), 1)),
                    new UInt(), new LocaleID(), new Pointer(new ComplexArray(new DispID(), 1))}),
            new VirtualMethodCallback("invoke", new HResult(),
                new Parameter[]{new DispID(), new Pointer.Const(new IID()), new LocaleID(), new UInt16(),
                    new Pointer(new DispParams()), new Pointer(new Variant()), new Pointer(new ExcepInfo()),
                    new Pointer(new UInt())})
        });
    }
}
