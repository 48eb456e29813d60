/*
 * Calls the IPersistFile methods of a COM object through its vtable, each by slot number with the
 * stdcall convention. Slot 3 is GetClassID from IPersist, and IsDirty, Load, Save, SaveCompleted
 * and GetCurFile follow in slots 4 to 8. Every method except isDirty goes through
 * invokeStandardVirtualMethod and declares ComException; isDirty uses invokeVirtualMethod and
 * hands the status value back unchecked. Out values are returned by filling a freshly built object
 * through Pointer.OutOnly.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IPersistFile;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.types.StgMode;

/**
 * Client wrapper of the IPersistFile COM interface.
 */
public class IPersistFileImpl extends IUnknownImpl implements IPersistFile
{
    public static final String INTERFACE_IDENTIFIER = IPersistFile.INTERFACE_IDENTIFIER;
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IPersistFileImpl()
    {
    }

    public IPersistFileImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IPersistFileImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        return new IPersistFileImpl(this);
    }

    public CLSID getClassID() throws ComException
    {
        CLSID result = new CLSID();
        // The callee writes the class identifier into result through the out-only pointer; the
        // empty CLSID only supplies the storage.
        invokeStandardVirtualMethod(3, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }

    /**
     * Returns the raw HRESULT: S_OK (0) if the object changed since it was last saved, S_FALSE (1)
     * if not.
     */
    public Int32 isDirty()
    {
        Int32 result = new Int32();
        invokeVirtualMethod(4, Function.STDCALL_CALLING_CONVENTION, result);
        return result;
    }

    public void load(OleStr fileName, StgMode stgMode) throws ComException
    {
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, fileName, stgMode);
    }

    /**
     * A <code>null</code> file name saves to the current file.
     */
    public void save(OleStr filename, VariantBool remember) throws ComException
    {
        // A null name is passed as a new Pointer.Void, so the callee receives a NULL string
        // pointer rather than a Java null argument.
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, filename != null ? (Parameter) filename : new Pointer.Void(),
                                    remember);
    }

    public void saveCompleted(OleStr filename) throws ComException
    {
        // Same NULL mapping as in save: a null name becomes a new Pointer.Void.
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, filename != null ? (Parameter) filename : new Pointer.Void());
    }

    /**
     * The returned string is allocated by the callee with the COM task allocator.
     */
    public OleStr getCurFile() throws ComException
    {
        OleStr result = new OleStr();
        // The string pointer comes back through the out-only pointer into result.
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }
}
