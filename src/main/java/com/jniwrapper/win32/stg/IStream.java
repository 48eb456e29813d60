package com.jniwrapper.win32.stg;

import com.jniwrapper.Int64;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.stg.types.LockType;
import com.jniwrapper.win32.stg.types.StatFlag;
import com.jniwrapper.win32.stg.types.StatStg;
import com.jniwrapper.win32.stg.types.StgCommit;
import com.jniwrapper.win32.stg.types.StreamSeek;

/**
 * A stream object is an object that encapsulates a stream.
 * <B> This interface is used to read and write to the stream.</B>
 * This interface is implemented by objects that know how to manipulate streams. Standard manipulations
 * such as creating, opening, or deleting a stream are not performed through this interface.
 * <p>
 * <B>Notes to Callers</B><br>
 * <UL>
 * <LI>Streams are always sequential (byte) streams. That is, the Read and Write methods manipulate a
 * single, contiguous byte sequence. Any notion of record types is specific to the storage device used
 * to persist the stream.</LI>
 * <LI>Implementers of this interface should return as much information as possible in the STATSTG structure.
 * However, if the implementer omits a particular field of the STATSTG structure, the caller
 * will have to open the stream with the STGM_READ or STGM_READWRITE flag and read the information.</LI>
 * </UL>
 */
public interface IStream extends IUnknown {
  /**
   * UUID of IStream
   */
  public static final String INTERFACE_IDENTIFIER = "{0000000C-0000-0000-C000-000000000046}";

  /**
   * Changes the seek pointer to a new location relative to the beginning of the stream,
   * to the end of the stream, or to the current seek pointer.
   * 
   * @param dlibMove displacement to be added to the location indicated by the dwOrigin parameter.
   *          If dwOrigin is STREAM_SEEK_SET, this is interpreted as an unsigned value rather than a
   *          signed value.
   * @param dwOrigin the origin for the displacement specified in dlibMove.
   * @return an <code>Int64</code> value specifying the new seek pointer location
   *         (relative to the beginning of the stream).
   * @throws ComException
   */
  Int64 seek(Int64 dlibMove, StreamSeek dwOrigin) throws ComException;

  /**
   * Changes the size of the stream object.
   * 
   * @param libNewSize Specifies the new size of the stream object as a 64-bit value.
   *          If libNewSize is larger than the current size, the stream is extended, and the extended part is
   *          filled with zeros. If libNewSize is smaller than the current size, the stream is truncated to
   *          the specified size.
   * @throws ComException
   */
  void setSize(Int64 libNewSize) throws ComException;

  /**
   * Copies a specified number of bytes from the current seek pointer in the stream to the current
   * seek pointer in another stream.
   * 
   * @param pstm Must contain a valid non-null stream pointer.
   * @param cb Specifies the number of bytes to copy from the source stream.
   * @param pcbRead The actual number of bytes read from the source.
   * @param pcbWritten The actual number of bytes written to the destination.
   * @throws ComException
   */
  void copyTo(IStream pstm, Int64 cb, Int64 pcbRead, Int64 pcbWritten) throws ComException;

  /**
   * Ensures that any changes made to a stream object that is open in transacted mode are reflected in the parent storage.
   * 
   * @param grfCommitFlags Controls how the changes for the stream object are committed.
   *          If the stream is a newly created stream (for example, from the IStorage::CreateStream method), any transacted mode flags may be specified.
   *          If the stream was opened in direct mode, only the STGC_DEFAULT commit flag has any effect.
   *          If the stream was opened in transacted mode, the STGC_DEFAULT, STGC_OVERWRITE, or STGC_ONLYIFCURRENT commit flag may be specified.
   * @throws ComException
   */
  void commit(StgCommit grfCommitFlags) throws ComException;

  /**
   * Discards all changes that have been made to a transacted stream since the last
   * IStream::Commit call.
   * 
   * @throws ComException
   */
  void revert() throws ComException;

  /**
   * Restricts access to a specified range of bytes in the stream.
   * Supporting this functionality is optional because some file systems do not provide this capability.
   * 
   * @param libOffset The byte offset for the beginning of the range.
   * @param cb The length of the range, in bytes, to restrict.
   * @param dwLockType The requested restrictions on accessing the range.
   * @throws ComException
   */
  void lockRegion(Int64 libOffset, Int64 cb, LockType dwLockType) throws ComException;

  /**
   * Removes the access restriction on a range of bytes previously restricted with IStream::LockRegion.
   * 
   * @param libOffset The byte offset for the beginning of the range.
   * @param cb The length, in bytes, of the range to restrict.
   * @param dwLockType The access restrictions previously placed on the range.
   * @throws ComException
   */
  void unlockRegion(Int64 libOffset, Int64 cb, LockType dwLockType) throws ComException;

  /**
   * Retrieves the STATSTG structure for this stream.
   * 
   * @param dwStatFlag Members in the STATSTG structure that this method does not return, thus saving a
   *          memory allocation operation.
   * @return a {@link StatStg} value containing all statistics of the stream.
   * @throws ComException
   */
  public StatStg stat(StatFlag dwStatFlag) throws ComException;

  /**
   * Creates a new stream object with its own seek pointer that references the same bytes as
   * the original stream.
   * 
   * @return an <code>IStream</code> object that is a new stream object with its own seek pointer
   *         that references the same bytes as the original stream.
   * @throws ComException
   */
  public IStream invokeClone() throws ComException;
}
