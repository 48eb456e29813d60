/*
 * Calls three of the IPersistStorage methods of a COM object through its vtable, by slot number
 * with the stdcall convention: GetClassID in slot 3, InitNew in slot 5 and SaveCompleted in slot
 * 8. Each call goes through invokeStandardVirtualMethod, and each method declares ComException.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IPersistStorage;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.IStorage;

/**
 * Client wrapper of the IPersistStorage COM interface.
 */
public class IPersistStorageImpl extends IUnknownImpl implements IPersistStorage
{
    public static final String INTERFACE_IDENTIFIER = IPersistStorage.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IPersistStorageImpl()
    {
    }

    public IPersistStorageImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IPersistStorageImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IPersistStorageImpl(this);
    }

    public CLSID getClassID() throws ComException
    {
        CLSID result = new CLSID();
        // Slot 3 is GetClassID from IPersist; the callee fills result through the out-only
        // pointer.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    public void initNew(IStorage storage) throws ComException
    {
        // The storage is handed over as a Parameter, so the IStorage given must also be a
        // Parameter or this cast throws ClassCastException.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, (Parameter) storage);
    }

    /**
     * A <code>null</code> storage is passed as NULL: the object goes back to the storage it was
     * saved to.
     */
    public void saveCompleted(IStorage newStorage) throws ComException
    {
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION, newStorage != null ? (Parameter) newStorage : PTR_NULL);
    }
}
