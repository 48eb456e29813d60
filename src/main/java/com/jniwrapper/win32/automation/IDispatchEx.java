/*
 * Extends IDispatch with getDispID, which looks up a member's DispID by BStr name, and with
 * invokeEx, a member call that also receives the caller.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * The IDispatchEx COM interface of script objects, whose members can be added at run time.
 */
public interface IDispatchEx extends IDispatch
{
    String INTERFACE_IDENTIFIER = "{A6EF9860-C720-11D0-9337-00A0C90DCAA9}";

    /**
     * grfdex carries flags for the lookup, and the result is the member's DispID.
     */
    DispID getDispID(BStr name, UInt32 grfdex) throws ComException;

    /**
     * Unlike IDispatch.invoke, this takes no IID and no argument-error index, and it takes the
     * calling object as an IUnknown.
     */
    void invokeEx(DispID id, LocaleID lcid, UInt16 flags, DispParams params, Variant result, ExcepInfo info,
                  IUnknown caller) throws ComException;
}
