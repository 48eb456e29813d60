/*
 * Declares the two IClassFactory calls beyond IUnknown: creating a new object and keeping its
 * server loaded.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.types.IID;

/**
 * The IClassFactory COM interface.
 */
public interface IClassFactory extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00000001-0000-0000-C000-000000000046}";

    /**
     * ppvObject is the wrapper that receives the new object's interface named by riid.
     */
    void createInstance(IUnknown pUnkOuter, IID riid, IUnknown ppvObject) throws ComException;

    void lockServer(VariantBool fLock) throws ComException;
}
