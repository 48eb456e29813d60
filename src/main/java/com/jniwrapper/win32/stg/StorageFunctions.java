package com.jniwrapper.win32.stg;

import com.jniwrapper.Const;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.stg.impl.ILockBytesImpl;
import com.jniwrapper.win32.stg.impl.IStorageImpl;
import com.jniwrapper.win32.stg.impl.IStreamImpl;
import com.jniwrapper.win32.stg.types.StgFmt;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.stg.types.StgOptions;
import com.jniwrapper.win32.system.GlobalMemoryBlock;

import java.io.File;
import java.io.IOException;

/**
 * This class contains OLE COM API related to storages and streams.
 */
public class StorageFunctions {

  private static Function findOleFunction(String functionName) {
    return OleFunctions.getInstance().getFunction(functionName);
  }

  /**
   * Indicates whether the specified pathName identifies a storage object that was created
   * in Microsoft Windows compound file format.
   * 
   * @param fileName Path name of the file to check.
   * @return true if the file is compound file.
   * @throws com.jniwrapper.win32.com.ComException
   *
   * @throws java.io.IOException
   */
  public static boolean stgIsStorageFile(String fileName) throws ComException, IOException {
    if(!new File(fileName).exists()){
      throw new IOException();
    }
    final Function stgIsStorageFileFunction = findOleFunction("StgIsStorageFile");
    final Int32 result = new Int32();
    stgIsStorageFileFunction.invoke(result, (fileName == null) ? new Handle() : new BStr(fileName));
    long value = result.getValue();
    if( value < 0) {
      throw new ComException((int)value);
    }
    return (value == 0);
  }

  /**
   * Opens an existing root storage object in the compound file
   * 
   * @param fileName A zero-terminated string containing the absolute path of the file from which to open the root storage object.
   * @param stgPriority Must be NULL.
   * @param grfMode May combine with other entries from STGM
   * @param pSnbExclude Must be NULL.
   * @return the root IStorage.
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static IStorage stgOpenStorage(String fileName, IStorage stgPriority, StgMode grfMode, BStr pSnbExclude)
      throws ComException {
    final IStorageImpl result = new IStorageImpl();
    final Function stgOpenStorageFunction = findOleFunction("StgOpenStorage");
    final HResult hResult = new HResult();
    stgOpenStorageFunction.invoke(hResult, new Parameter[]{
        (fileName == null) ? new Handle() : new BStr(fileName),
        (stgPriority == null) ? new Handle() : new Const((Parameter) stgPriority),
        grfMode,
        (pSnbExclude == null) ? new Handle() : pSnbExclude,
        new Int32(),
        (result == null) ? new Handle() : new Pointer.OutOnly(result)
    });
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Creates a new storage object.
   * 
   * @return the created storage.
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static IStorage stgCreateStorageEx(BStr pwcsName, StgMode grfMode, StgFmt stgfmt, UInt32 grfAttrs,
                                            StgOptions pStgOptions, Pointer.Void reserved, IID riid) throws ComException {
    final IStorageImpl result = new IStorageImpl();
    final Function stgCreateStorageExFunction = findOleFunction("StgCreateStorageEx");
    final HResult hResult = new HResult();
    stgCreateStorageExFunction.invoke(hResult, new Parameter[]{
        (pwcsName == null) ? new Handle() : pwcsName,
        grfMode,
        stgfmt,
        grfAttrs,
        (pStgOptions == null) ? new Handle()
            : new Pointer.Const(pStgOptions),
        reserved,
        (riid == null) ? new Handle() : new Pointer.Const(riid),
        (result == null) ? new Handle() : new Pointer.OutOnly(result)
    });
    ComException.checkResult(hResult);

    return result;
  }

  /**
   * Opens an existing root storage object in the compound file
   * 
   * @return the opened storage.
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static IStorage stgOpenStorageEx(BStr pwcsName, StgMode grfMode, StgFmt stgfmt, UInt32 grfAttrs,
                                          StgOptions pStgOptions, Pointer.Void reserved, IID riid) throws ComException {
    final IStorageImpl result = new IStorageImpl();
    final Function stgOpenStorageExFunction = findOleFunction("StgOpenStorageEx");
    final HResult hResult = new HResult();
    stgOpenStorageExFunction.invoke(hResult, new Parameter[]{
        (pwcsName == null) ? new Handle() : pwcsName,
        grfMode,
        stgfmt,
        grfAttrs,
        (pStgOptions == null) ? new Handle()
            : new Pointer.Const(pStgOptions),
        reserved,
        (riid == null) ? new Handle() : new Pointer.Const(riid),
        (result == null) ? new Handle() : new Pointer.OutOnly(result)
    });
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Creates a new compound file storage object and returning the root level storage object.
   * 
   * @param pwcsName A zero-terminated, OLESTR string naming the compound file.
   * @param grfMode Any combination from {StgMode} enum.
   * @param reserved Must be zero.
   * @return the IStorage object.
   * @throws com.jniwrapper.win32.com.ComException
   *
   * @see com.jniwrapper.win32.stg.types.StgMode
   */
  public static IStorage stgCreateDocfile(BStr pwcsName, StgMode grfMode, Int32 reserved) throws ComException {
    final IStorageImpl result = new IStorageImpl();
    result.setAutoDelete(false);
    final Function stgCreateDocfileFunction = findOleFunction("StgCreateDocfile");
    final HResult hResult = new HResult();
    stgCreateDocfileFunction.invoke(hResult, new Parameter[]{
        (pwcsName == null) ? new Handle() : pwcsName, grfMode, reserved,
        (result == null) ? new Handle() : new Pointer.OutOnly(result)
    });
    ComException.checkResult(hResult);
    return result;
  }


  /**
   * Returns a global memory handle that references the byte array used to support an ILockBytes implementation.
   * 
   * @param pLkbyt ILockBytes interface pointer that references the byte array whose global memory handle you are requesting.
   *               The ILockBytes implementation must be one that was created in memory or one
   *               that implements ISupportGlobalMemory.
   * @return the {@link GlobalMemoryBlock}.
   * @throws com.jniwrapper.win32.com.ComException
   *          if the call fails, for example for ILockBytes implementations other than
   *          those returned by {@link #createILockBytesOnHGlobal}
   * @see ILockBytes
   * @see GlobalMemoryBlock
   */
  public static GlobalMemoryBlock getGlobalFromILockBytes(ILockBytes pLkbyt) throws ComException {
    final GlobalMemoryBlock result = new GlobalMemoryBlock();
    final Function getHGlobalFromILockBytesFunction = findOleFunction("GetHGlobalFromILockBytes");
    final HResult hResult = new HResult();
    getHGlobalFromILockBytesFunction.invoke(hResult, (pLkbyt == null) ? new Handle() : new Const((Parameter) pLkbyt), new Pointer.OutOnly(result));
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Creates an ILockBytes object on a global memory handle.
   * 
   * @param hGlobal Handle to a global memory block from which to create the new ILockBytes object. The global memory block must be either fixed (not movable) or locked.
   * @param fDeleteOnRelease Indicates if the underlying global memory block should be freed when the
   *                         returned ILockBytes object is finally released. If the value is TRUE, this
   *                         responsibility is assumed by the returned ILockBytes object. Otherwise, the caller must free
   *                         the global memory.
   * @return new ILockBytes object.
   * @throws com.jniwrapper.win32.com.ComException
   */
  public static ILockBytes createILockBytesOnHGlobal(GlobalMemoryBlock hGlobal, boolean fDeleteOnRelease) throws ComException {
    final ILockBytesImpl result = new ILockBytesImpl();
    final Function createILockBytesOnHGlobalFunction = findOleFunction("CreateILockBytesOnHGlobal");
    final HResult hResult = new HResult();
    createILockBytesOnHGlobalFunction.invoke(
        hResult, hGlobal, new VariantBool(fDeleteOnRelease),
        new Pointer.OutOnly(result)
    );
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Creates a stream object on a MemoryBlock handle.
   * 
   * @param glMemory a global memory object.
   * @param fDeleteOnRelease Indicates whether the underlying global memory object should be freed
   *                         when the returned stream object is released. Specify TRUE to delete it, and FALSE otherwise.
   * @return the created stream.
   * @throws com.jniwrapper.win32.com.ComException
   */
  public static IStream createStreamOnHGlobal(GlobalMemoryBlock glMemory, boolean fDeleteOnRelease) throws ComException {
    final IStreamImpl result = new IStreamImpl();
    final Function createStreamOnHGlobalFunction = findOleFunction("CreateStreamOnHGlobal");
    final HResult hResult = new HResult();
    createStreamOnHGlobalFunction.invoke(hResult, glMemory, new VariantBool(fDeleteOnRelease),
        new Pointer.OutOnly(result)
    );
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Creates an Edit mode compound file storage object on the supplied ILockBytes object.
   * 
   * @param pLkbyt The ILockBytes object on which this new file is to be created.
   * @param grfMode Any combination from the {@link com.jniwrapper.win32.stg.types.StgMode} enumeration.
   * @param reserved Must be zero.
   * @return the created storage.
   * @throws com.jniwrapper.win32.com.ComException
   */
  public static IStorage stgCreateDocfileOnILockBytes(ILockBytes pLkbyt, StgMode grfMode, Int32 reserved)
      throws ComException {
    final IStorageImpl result = new IStorageImpl();
    final Function stgCreateDocfileOnILockBytesFunction = findOleFunction("StgCreateDocfileOnILockBytes");
    final HResult hResult = new HResult();
    stgCreateDocfileOnILockBytesFunction.invoke(hResult,
        (pLkbyt == null) ? new Handle() : new Const((Parameter) pLkbyt),
        grfMode,
        reserved,
        new Pointer.OutOnly(result)
    );
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Supplies the top-level IStorage object related to a specified ILockBytes object.
   * 
   * @param pLkbyt ILockBytes object from which an IStorage is to be opened.
   * @param stgPriority Must be NULL.
   * @param grfMode Any combination from the {@link com.jniwrapper.win32.stg.types.StgMode} enumeration.
   * @param pSnbExclude Must be NULL.
   * @param reserved Must be zero.
   * @return the top-level IStorage.
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static IStorage stgOpenStorageOnILockBytes(ILockBytes pLkbyt, IStorage stgPriority, StgMode grfMode,
                                                    BStr pSnbExclude, Int32 reserved) throws ComException {
    final IStorageImpl result = new IStorageImpl();
    final Function stgOpenStorageOnILockBytesFunction = findOleFunction("StgOpenStorageOnILockBytes");
    final HResult hResult = new HResult();
    stgOpenStorageOnILockBytesFunction.invoke(
        hResult, new Parameter[]{
        (pLkbyt == null) ? new Handle() : new Const((Parameter) pLkbyt),
        (stgPriority == null) ? new Handle() : new Const((Parameter) stgPriority),
        grfMode,
        (pSnbExclude == null) ? new Handle() : pSnbExclude,
        reserved,
        (result == null) ? new Handle() : new Pointer.OutOnly(result)
    }
    );
    ComException.checkResult(hResult);
    return result;
  }


  /**
   * Verifies whether the current ILockBytes contains a valid docfile. It is typically called before
   * attempting to open a root storage object on the ILockBytes.
   * 
   * @param pLkbyt ILockBytes to verify.
   * @return Returns S_OK (0) if the function is successful and the ILockBytes object contains a valid docfile, or a failure code if it does not.
   */
  public static Int32 stgIsStorageILockBytes(ILockBytes pLkbyt) {
    final Int32 result = new Int32();
    final Function stgIsStorageILockBytesFunction = findOleFunction("StgIsStorageILockBytes");
    stgIsStorageILockBytesFunction.invoke(
        result,
        (pLkbyt == null) ? new Handle() : new Const((Parameter) pLkbyt)
    );
    return result;
  }

  /**
   * Reads a CLSID from an open storage object.
   * 
   * @param pStg Storage object from which to read the class identifier.
   * @return the CLSID
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static CLSID readClassStg(IStorage pStg) throws ComException {
    final CLSID result = new CLSID();
    final Function readClassStgFunction = findOleFunction("ReadClassStg");
    final HResult hResult = new HResult();
    readClassStgFunction.invoke(
        hResult,
        (pStg == null) ? new Handle() : new Const((Parameter) pStg),
        new Pointer.OutOnly(result)

    );
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Writes a class identifier (CLSID) to the property set in the storage object.
   * 
   * @param pStg Pointer to the storage object to be used to write the class identifier to the
   *             underlying storage object. This storage object must have been opened with STGM_WRITE or
   *             STGM_READWRITE permitted to allow this operation to succeed.
   * @param rclsid Reference to the CLSID to be written to the storage object.
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static void writeClassStg(IStorage pStg, CLSID rclsid) throws ComException {
    final Function writeClassStgFunction = findOleFunction("WriteClassStg");
    final HResult hResult = new HResult();
    writeClassStgFunction.invoke(
        hResult,
        (pStg == null) ? new Handle() : new Const((Parameter) pStg),
        (rclsid == null) ? new Handle() : new Pointer.Const(rclsid)

    );
    ComException.checkResult(hResult);
  }

  /**
   * Reads a CLSID from a stream.
   * 
   * @param pStm The open stream from which the CLSID is to be read.
   * @return the CLSID
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static CLSID readClassStm(IStream pStm) throws ComException {
    final CLSID result = new CLSID();
    final Function readClassStmFunction = findOleFunction("ReadClassStm");
    final HResult hResult = new HResult();
    readClassStmFunction.invoke(
        hResult,
        (pStm == null) ? new Handle() : new Const((Parameter) pStm),
        new Pointer.OutOnly(result)

    );
    ComException.checkResult(hResult);
    return result;
  }

  /**
   * Writes a class identifier in the stream.
   * 
   * @param pStm The stream to write to. The stream must be open, and the seek pointer must be at the location
   *             where the CLSID is stored when you call this method.
   * @param rclsid Reference to the CLSID to be written to the stream.
   * @throws com.jniwrapper.win32.com.ComException
   *
   */
  public static void writeClassStm(IStream pStm, CLSID rclsid) throws ComException {
    final Function writeClassStmFunction = findOleFunction("WriteClassStm");
    final HResult hResult = new HResult();
    writeClassStmFunction.invoke(
        hResult,
        (pStm == null) ? new Handle() : new Const((Parameter) pStm),
        (rclsid == null) ? new Handle() : new Pointer.Const(rclsid)

    );
    ComException.checkResult(hResult);
  }

}
