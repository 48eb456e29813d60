/*
 * Client wrapper for an IStream COM pointer. Each method calls a numbered slot of the stream's
 * vtable with the stdcall convention; slots 5 to 13 run from Seek to Clone in the interface's
 * order. Results come back through OutOnly pointers wrapped around fresh Java objects, which the
 * methods then return.
 */
package com.jniwrapper.win32.stg.impl;

import com.jniwrapper.Function;
import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.IStream;
import com.jniwrapper.win32.stg.types.LockType;
import com.jniwrapper.win32.stg.types.StatFlag;
import com.jniwrapper.win32.stg.types.StatStg;
import com.jniwrapper.win32.stg.types.StgCommit;
import com.jniwrapper.win32.stg.types.StreamSeek;

/**
 * Client wrapper of the IStream COM interface.
 */
public class IStreamImpl extends IUnknownImpl implements IStream
{
    public static final String INTERFACE_IDENTIFIER = IStream.INTERFACE_IDENTIFIER;
    /**
     * Written fully qualified because the field named IID obscures the type inside its own
     * initializer.
     */
    private static final IID IID = com.jniwrapper.win32.com.types.IID.create(INTERFACE_IDENTIFIER);

    public IStreamImpl()
    {
    }

    public IStreamImpl(IUnknown unknown)
    {
        super(unknown);
    }

    protected IStreamImpl(IUnknownImpl that)
    {
        super(that);
    }

    public IID getIID()
    {
        return IID;
    }

    public Object clone()
    {
        // Copies only the Java wrapper; invokeClone instead asks COM for a second stream over the
        // same bytes with its own seek pointer.
        return new IStreamImpl(this);
    }

    public Int64 seek(Int64 dlibMove, StreamSeek dwOrigin) throws ComException
    {
        Int64 position = new Int64();
        // The new absolute position is written into position, so seeking 10 bytes from the start
        // returns 10.
        invokeStandardVirtualMethod(5, Function.STDCALL_CALLING_CONVENTION, dlibMove, dwOrigin, new Pointer.OutOnly(position));
        return position;
    }

    public void setSize(Int64 libNewSize) throws ComException
    {
        invokeStandardVirtualMethod(6, Function.STDCALL_CALLING_CONVENTION, libNewSize);
    }

    public void copyTo(IStream pstm, Int64 cb, Int64 pcbRead, Int64 pcbWritten) throws ComException
    {
        // pstm is cast to Parameter so that the target interface pointer is passed. The bytes-read
        // and bytes-written counts are written into the caller's Int64 objects, which hold them
        // after the call returns.
        invokeStandardVirtualMethod(7, Function.STDCALL_CALLING_CONVENTION, (Parameter) pstm, cb, new Pointer.OutOnly(pcbRead),
                                    new Pointer.OutOnly(pcbWritten));
    }

    public void commit(StgCommit grfCommitFlags) throws ComException
    {
        invokeStandardVirtualMethod(8, Function.STDCALL_CALLING_CONVENTION, grfCommitFlags);
    }

    public void revert() throws ComException
    {
        invokeStandardVirtualMethod(9, Function.STDCALL_CALLING_CONVENTION);
    }

    public void lockRegion(Int64 libOffset, Int64 cb, LockType dwLockType) throws ComException
    {
        invokeStandardVirtualMethod(10, Function.STDCALL_CALLING_CONVENTION, libOffset, cb, dwLockType);
    }

    public void unlockRegion(Int64 libOffset, Int64 cb, LockType dwLockType) throws ComException
    {
        invokeStandardVirtualMethod(11, Function.STDCALL_CALLING_CONVENTION, libOffset, cb, dwLockType);
    }

    public StatStg stat(StatFlag dwStatFlag) throws ComException
    {
        StatStg result = new StatStg();
        // The output structure comes first and the flag second, following the native Stat argument
        // order.
        invokeStandardVirtualMethod(12, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result), dwStatFlag);
        return result;
    }

    public IStream invokeClone() throws ComException
    {
        IStreamImpl result = new IStreamImpl();
        // The fresh wrapper receives a new interface pointer for a separate COM stream; under COM
        // rules the caller owns that reference.
        invokeStandardVirtualMethod(13, Function.STDCALL_CALLING_CONVENTION, new Pointer.OutOnly(result));
        return result;
    }
}
