/*
 * Base wrapper for the window-related in-place interfaces; its two calls take vtable slots 3 and
 * 4, right after IUnknown. Every subclass shown therefore numbers its own methods from slot 5 or
 * later.
 */
package com.jniwrapper.win32.ole.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IOleWindow;

/**
 * Client wrapper of the IOleWindow COM interface, and base of the wrappers of the interfaces
 * deriving from it.
 */
public class IOleWindowImpl extends IUnknownImpl implements IOleWindow
{
    public static final String INTERFACE_IDENTIFIER = IOleWindow.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IOleWindowImpl()
    {
    }

    public IOleWindowImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IOleWindowImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IOleWindowImpl(this);
    }

    public Int32 getWindow() throws ComException
    {
        // Native code writes the window handle, a 32-bit integer, into this new Int32 through the
        // out-only pointer.
        Int32 result = new Int32();
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    public void contextSensitiveHelp(VariantBool fEnterMode) throws ComException
    {
        // fEnterMode goes by value, and the call returns nothing.
        invokeStandardVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, fEnterMode);
    }
}
