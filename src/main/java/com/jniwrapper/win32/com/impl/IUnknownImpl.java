/*
 * Wraps a native COM interface pointer as a pointer-sized Parameter, so it can be passed to and
 * returned from native calls, and calls the interface's methods through its virtual table. A
 * non-null wrapper holds an extern buffer over the interface pointer, and the vtable address is
 * read from that buffer's first slot. Each time a pointer is attached or shared, a
 * MemoryBufferImpl registers a NativeResourceImpl with the shared NativeResourceCollector. That
 * resource's release calls the pointer's Release slot, on the creator thread's OLE message loop
 * when one exists. Calls go through invokeVirtualMethod, which puts the interface pointer first,
 * and invokeStandardVirtualMethod, which turns a negative HRESULT into a ComException.
 */
package com.jniwrapper.win32.com.impl;

import com.jniwrapper.AutoDeleteParameter;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Function;
import com.jniwrapper.FunctionCall;
import com.jniwrapper.IOPerformer;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.MemoryBuffer;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.NullBuffer;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.jniwrapper.ULongInt;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;

public class IUnknownImpl extends Parameter implements IUnknown, AutoDeleteParameter
{
  protected static Pointer.Void PTR_NULL = new Pointer.Void();
  public final static String INTERFACE_IDENTIFIER = "{00000000-0000-0000-C000-000000000046}";
  /**
   * The IUnknown identifier; getIID returns it unless a subclass overrides getIID.
   */
  private final static IID iid = IID.create(INTERFACE_IDENTIFIER);
  /**
   * One native pointer, 4 or 8 bytes depending on the platform; used both as this parameter's
   * length and as the size of each extern buffer.
   */
  private static final int pointerLength = PlatformContext.getPointerLength();
  private static final Logger logger = Logger.getInstance(IUnknownImpl.class);

  /**
   * Copied into every MemoryBufferImpl that attachPointer or copyFrom creates; when false, the
   * registered resource skips the Release call.
   */
  private boolean autoDelete = true;
  private MemoryBufferImpl memoryBuffer;
  /**
   * Address read from the first pointer-sized slot of the COM object; every virtual call
   * dispatches through it, and it is 0 while the wrapper is null.
   */
  private long vtblPointer = 0;

  // Thread that created this COM object
  private Thread creatorThread = null;
  /**
   * Reused by every invokeStandardVirtualMethod call on this wrapper; its value is copied into a
   * fresh HResult before returning.
   */
  private HResult hResult = new HResult();

  /**
   * Stays true until a non-zero pointer is attached; while it is set, getHandleValue reports 0.
   */
  private boolean nullFlag = true;

  public IUnknownImpl()
  {
    // Starts with no real data buffer and offset 0; the native pointer arrives later through read,
    // fromVoidPointer, copyFrom or an out parameter.
    super(NullBuffer.getInstance(), 0);
    // Recorded so that releasing the native resource can be posted to this thread's OLE message
    // loop.
    this.creatorThread = Thread.currentThread();
  }

  protected IUnknownImpl(IUnknownImpl unknown) throws ComException
  {
    this();
    copyFrom(unknown);
  }

  public IUnknownImpl(IUnknown unknown)
  {
    this();
    // getIID is virtual, so a subclass's own interface identifier is requested, and the answer is
    // attached to this wrapper through the out parameter.
    unknown.queryInterface(getIID(), this);
  }

  public IUnknownImpl(CLSID clsid, ClsCtx clsContext) throws ComException
  {
    this();
    // coCreateInstance writes the new object's interface pointer into this wrapper; no outer
    // controller is given.
    ComFunctions.coCreateInstance(clsid, null, clsContext, this);
  }

  public IUnknownImpl(CLSID clsid, IUnknown unknownController,
                      ClsCtx clsContext) throws ComException
  {
    this();
    // The controller is passed as the outer unknown for aggregation.
    ComFunctions.coCreateInstance(clsid, unknownController, clsContext, this);
  }

  /**
   * Returns handle value
   *
   * @return the long representing the native pointer to COM object.
   */
  private long getHandleValue()
  {
    // A null wrapper reports 0, so write hands native code a null pointer.
    if (isNull() || (memoryBuffer == null))
    {
      return 0;
    }
    return memoryBuffer.getHandle();
  }

  /**
   * Tells whether this wrapper holds no COM pointer.
   *
   * @return true if <b>this</b> is null.
   */
  public boolean isNull()
  {
    return nullFlag;
  }

  /**
   * Sets this variable to null.
   */
  public void setNull()
  {
    // Only drops this wrapper's buffer and vtable; it makes no Release call itself.
    if (!nullFlag)
    {
      nullFlag = true;
      memoryBuffer = null;
      vtblPointer = 0;
    }
  }

  public void write(DataBuffer buffer, int offset, boolean deepCopy) throws
    MemoryAccessViolationException
  {
    buffer.writePointer(offset, getHandleValue());
    // A deep copy gives the pointer to native code, so autoDelete is switched off and the
    // registered resource will not Release it.
    if (deepCopy)
    {
      setAutoDelete(false);
    }
  }

  public void read(DataBuffer buffer, int offset, boolean deepCopy) throws
    MemoryAccessViolationException
  {
    long handleValue = buffer.readPointer(offset);
    // attachPointer treats 0 as null and ignores a value equal to the current handle.
    this.attachPointer(handleValue);

    if (deepCopy)
    {
      setAutoDelete(false);
    }
  }

  /**
   * Sets the value from <code>Pointer.Void</code>.
   *
   * @param ptr the <code>Pointer.Void</code> instance.
   */
  public void fromVoidPointer(Pointer.Void ptr)
  {
    // Switched off before attachPointer, so the MemoryBufferImpl it creates carries autoDelete
    // false and no Release is issued for this pointer.
    setAutoDelete(false);
    DataBuffer dataBuffer = getDataBuffer();
    // Only when the parameter is bound to a real buffer, not the NullBuffer from construction, is
    // the pointer also stored there to keep native memory in step.
    if (dataBuffer != null && dataBuffer != NullBuffer.getInstance())
    {
      dataBuffer.writePointer(getDataBufferOffset(), ptr.getValue());
    }
    this.attachPointer(ptr.getValue());
  }

  /**
   * Assigns the given <code>IUnknown</code> to this <code>IUnknownImpl</code>.
   *
   * @param unknown <code>IUnknown</code> object
   */

  public void setValue(IUnknown unknown)
  {
    // A value that is not an IUnknownImpl is wrapped first, which queries it for the IUnknown
    // identifier.
    final IUnknownImpl unknownImpl = (unknown instanceof IUnknownImpl ? (IUnknownImpl) unknown : new IUnknownImpl(
      unknown));
    Pointer.Void tmp = new Pointer.Void();
    unknownImpl.asVoidPointer(tmp);
    // Because fromVoidPointer disables autoDelete, this wrapper will not Release the pointer it
    // receives.
    fromVoidPointer(tmp);
  }

  /**
   * Stores <b>this</b> as a <code>Pointer.Void</code>.
   *
   * @param ptr the <code>Pointer.Void</code> instance.
   */
  public void asVoidPointer(Pointer.Void ptr)
  {
    ptr.setValue(getHandleValue());
  }

  /**
   * Attaches COM pointer to this wrapper class.
   */
  private void attachPointer(long handleValue)
  {
    // Zero makes the wrapper null; a pointer equal to the current one keeps the existing buffer,
    // so a second resource is never registered for it.
    if (handleValue == 0)
    {
      setNull();
    }
    else if (handleValue != getHandleValue())
    {
      nullFlag = false;
      // Views pointerLength bytes at the COM object's address; the object's first pointer is its
      // vtable.
      MemoryBuffer buffer = DataBufferFactory.getInstance()
          .createExternMemoryBuffer(handleValue, pointerLength);
      // Each newly attached pointer gets its own resource, which calls slot getReleaseIndex() when
      // released, subject to autoDelete.
      memoryBuffer = new MemoryBufferImpl(buffer, getReleaseIndex(), autoDelete, creatorThread);
      vtblPointer = memoryBuffer.readPointer(0);
    }
  }

  protected void acceptIOPerformer(IOPerformer performer, DataBuffer buffer,
                                   int offset, boolean isUpcall,
                                   boolean isExc)
  {
    super.acceptIOPerformer(performer, buffer, offset, isUpcall, isExc);
    // On an upcall the native side supplies the pointer, so it is read; otherwise the current
    // handle is written out. isExc is passed on as deepCopy.
    if (isUpcall)
    {
      this.read(buffer, offset, isExc);
    }
    else
    {
      this.write(buffer, offset, isExc);
    }
  }

  /*
  *    @see com.jniwrapper.Parameter#getLength
  */
  public int getLength()
  {
    // One pointer wide whether or not the wrapper is null.
    return pointerLength;
  }

  /**
   * Gets a flag indicating whether:
   * - for subcomponents: this component will be deleted during the
   * deletion of the parent component.;
   * - for autonomous components: this component will be deleted during
   * garbage collect.
   *
   * @return the <code>autoDelete</code> value
   * @see #setAutoDelete(boolean)
   */
  public boolean isAutoDelete()
  {
    return autoDelete;
  }

  /**
   * Sets a flag indicating whether:
   * - for subcomponents: this component will be deleted during the
   * deletion of the parent component;
   * - for autonomous components: this component will be deleted during
   * garbage collect.
   *
   * @param autoDelete the new value of autoDelete flag;
   */
  public void setAutoDelete(boolean autoDelete)
  {
    this.autoDelete = autoDelete;
    // The field governs future buffers; updating the current buffer's resource applies the change
    // to the pointer already held.
    if (memoryBuffer != null)
    {
      memoryBuffer.setAutoDelete(autoDelete);
    }
  }

  public void dumpVTBL()
  {
    // Prints to standard output; the vtable line appears only when non-null.
    System.out.println("----- Full interface dump");

    System.out.println("Interface: " + getClass().getName());

    System.out.println("Pointer to interface: " + Long.toHexString(
      getHandleValue()));
    if (!isNull())
    {
      System.out.println("VTBL pointer: " + Long.toHexString(vtblPointer));
    }
    System.out.println("----- End of interface dump");
  }

  public static boolean isSameObject(IUnknown unknown1, IUnknown unknown2)
  {
    // Both sides are reduced to plain IUnknownImpl wrappers; a subclass is re-queried for the
    // IUnknown identifier. Under COM identity rules, two wrappers of different interfaces on one
    // object then give the same pointer and compare equal.
    return toImpl(unknown1).getHandleValue() == toImpl(unknown2).getHandleValue();
  }

  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    // Any object that is not an IUnknown is unequal.
    if (obj instanceof IUnknown)
    {
      return IUnknownImpl.isSameObject(this, (IUnknown) obj);
    }

    return false;
  }

  public int hashCode()
  {
    // Uses the same identity pointer as equals, so equal wrappers hash alike; the cast keeps only
    // the low 32 bits of a 64-bit address. For a subclass, each call makes a QueryInterface call
    // and a temporary wrapper.
    return (int) toImpl(this).getHandleValue();
  }

  private static IUnknownImpl toImpl(IUnknown iUnknown)
  {
    // Uses exact class equality, not instanceof, so every subclass goes through QueryInterface.
    if (iUnknown.getClass().equals(IUnknownImpl.class))
    {
      return (IUnknownImpl) iUnknown;
    }
    else
    {
      return new IUnknownImpl(iUnknown);
    }
  }

  /**
   * @see IUnknown#queryInterface(IUnknown)
   */
  public final void queryInterface(IUnknown iUnknownResult) throws ComException
  {
    // The result's own IID selects the interface; the argument must be an IUnknownImpl or the cast
    // throws ClassCastException.
    queryInterface(((IUnknownImpl) iUnknownResult).getIID(), iUnknownResult);
  }

  /**
   * @see IUnknown#queryInterface(IID, IUnknown)
   */
  public final void queryInterface(IID iid, IUnknown iUnknownResult) throws
    ComException
  {
    // Slot 0 of a COM vtable is QueryInterface. The IID goes by const pointer, and the result goes
    // as an out-only pointer, so the new interface pointer is read back into iUnknownResult. A
    // failing HRESULT throws.
    invokeStandardVirtualMethod(0, Function.STDCALL_CALLING_CONVENTION, new Pointer.Const(
      iid), new Pointer.OutOnly((Parameter) iUnknownResult));
  }

  /**
   * @see IUnknown#addRef()
   */
  public final ULongInt addRef()
  {
    final ULongInt ret = new ULongInt();
    // Slot 1 is AddRef; the returned count lands in ret and no HRESULT check is made.
    invokeVirtualMethod(1, Function.STDCALL_CALLING_CONVENTION, ret);
    return ret;
  }

  /**
   * @see IUnknown#release()
   */
  public final ULongInt release()
  {
    final ULongInt ret = new ULongInt();
    // Slot 2 is Release; the new count is returned unchecked.
    invokeVirtualMethod(2, Function.STDCALL_CALLING_CONVENTION, ret);
    return ret;
  }

  // Virtual table index used when the native resource is released
  private final int getReleaseIndex()
  {
    // Same slot as release(); NativeResourceImpl calls it when freeing the pointer.
    return 2;
  }

  public IID getIID()
  {
    return iid;
  }

  public Object clone()
  {
    try
    {
      // The copy shares the pointer through copyFrom, which adds a reference.
      return new IUnknownImpl(this);
    }
    catch (ComException e)
    {
      // On failure the error is logged and clone returns null.
      logger.error("", e);
    }
    return null;
  }

  /**
   * Makes this wrapper refer to the same COM object as the given one.
   * If the given wrapper's class is assignable to this class, the pointer is
   * shared and its reference count incremented; otherwise the interface is
   * queried from it.
   */
  private void copyFrom(IUnknownImpl from) throws ComException
  {
    // A null source leaves this wrapper null as well.
    if (from.isNull())
    {
      this.setNull();
    }
    else if (getClass().isAssignableFrom(from.getClass())) //For classes
    {
      if (!from.isNull())
      {
        // Drops any pointer held before taking the new one.
        if (!nullFlag)
        {
          setNull();
        }
        nullFlag = false;

        // Reuses the source's extern buffer but registers a separate resource, so each wrapper
        // releases the pointer once; the addRef below supplies the matching extra reference.
        memoryBuffer =
            new MemoryBufferImpl(
                from.memoryBuffer.buffer,
                getReleaseIndex(), autoDelete, creatorThread);
        vtblPointer = this.memoryBuffer.readPointer(0);
        from.addRef();
      }
      else
      {
        this.setNull();
      }
    }
    else if (from instanceof IUnknown) //For interfaces
    {
      // For a class this wrapper cannot hold directly, the source is asked through QueryInterface
      // for this wrapper's IID, and the answer is attached here.
      from.queryInterface(this);
    }
  }

  public final String getInterfaceIdentifier()
  {
    return getIID().toString();
  }

  // ---------------------------------------------------------------------------
  // Auxiliary methods for calling COM interface methods.
  // ---------------------------------------------------------------------------

  protected final void invokeVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter ret, Parameter[] parameters)
  {
    // One slot longer than the arguments. Slot 0 holds this wrapper, which writes the interface
    // pointer as COM's implicit this argument; two arguments give an array of length 3.
    Parameter[] params = new Parameter[parameters != null ? parameters.length + 1 : 1];
    params[0] = this;
    if (parameters != null)
    {
      System.arraycopy(parameters, 0, params, 1, parameters.length);
    }
    // Dispatches to the given slot of vtblPointer through the shared FunctionCall instance.
    FunctionCall.getSharedInstance().callVirtual(
      vtblPointer,
      virtualTableIndex, callingConvention,
      ret, params);
  }

  protected final void invokeVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter ret)
  {
    // With no arguments, the array holds only the interface pointer.
    invokeVirtualMethod(virtualTableIndex, callingConvention, ret, (Parameter[]) null);
  }

  protected final void invokeVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter ret, Parameter param)
  {
    invokeVirtualMethod(virtualTableIndex, callingConvention, ret, new Parameter[]{param});
  }

  protected final void invokeVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter ret, Parameter param1, Parameter param2)
  {
    invokeVirtualMethod(virtualTableIndex, callingConvention, ret, new Parameter[]{param1, param2});
  }

  protected final void invokeVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter ret,
                                           Parameter param1, Parameter param2, Parameter param3)
  {
    invokeVirtualMethod(virtualTableIndex, callingConvention, ret, new Parameter[]{param1, param2, param3});
  }

  protected final void invokeVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter ret,
                                           Parameter param1, Parameter param2, Parameter param3, Parameter param4)
  {
    invokeVirtualMethod(virtualTableIndex, callingConvention, ret, new Parameter[]{param1, param2, param3, param4});
  }

  public final HResult invokeStandardVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter[] parameters) throws
    ComException
  {
    invokeVirtualMethod(virtualTableIndex, callingConvention, hResult, parameters);
    // A failure HRESULT has its high bit set, so it is negative as an int and thrown; 0 or 1 are
    // returned.
    int code = (int) hResult.getValue();
    if (code < 0)
    {
      throw new ComException(code);
    }
    // A fresh copy, so later calls that reuse the shared hResult field do not change the value a
    // caller holds.
    return new HResult((int) hResult.getValue());
  }

  protected final HResult invokeStandardVirtualMethod(int virtualTableIndex, byte callingConvention) throws ComException
  {
    return invokeStandardVirtualMethod(virtualTableIndex, callingConvention, (Parameter[]) null);
  }

  protected final HResult invokeStandardVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter param) throws
    ComException
  {
    return invokeStandardVirtualMethod(virtualTableIndex, callingConvention, new Parameter[]{param});
  }

  protected final HResult invokeStandardVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter param1,
                                                      Parameter param2) throws ComException
  {
    return invokeStandardVirtualMethod(virtualTableIndex, callingConvention, new Parameter[]{param1, param2});
  }

  protected final HResult invokeStandardVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter param1,
                                                      Parameter param2, Parameter param3) throws ComException
  {
    return invokeStandardVirtualMethod(virtualTableIndex, callingConvention, new Parameter[]{param1, param2, param3});
  }

  protected final HResult invokeStandardVirtualMethod(int virtualTableIndex, byte callingConvention, Parameter param1,
                                                      Parameter param2, Parameter param3, Parameter param4) throws ComException
  {
    return invokeStandardVirtualMethod(virtualTableIndex, callingConvention,
                                       new Parameter[]{param1, param2, param3, param4});
  }

  /**
   * Returns string with additional debug information about this object.
   * Default implementation returns handle value.
   */
  public String getDebugInfo()
  {
    // Shows 0 for a null wrapper.
    return "IUnknownImpl (0x" + Long.toHexString(this.getHandleValue()) + ")";
  }

//---------------------------------------------------------------------
  /**
   * Wrapper class for memory buffer. Manages native resources associated with
   * this memory buffer.
   */
  public static class MemoryBufferImpl implements MemoryBuffer {

    // Handles native resources
    private static NativeResourceCollector resourceCollector = NativeResourceCollector.getInstance();

    // Target buffer
    private MemoryBuffer buffer;

    // Resource for target buffer
    private NativeResourceImpl resource;

    public MemoryBufferImpl(MemoryBuffer buffer, int releaseIndex, boolean autoDelete, Thread creator) {
      this.buffer = buffer;
      // The resource reads the vtable from the handle itself, so releasing does not depend on this
      // buffer.
      resource = new NativeResourceImpl(buffer.getHandle(), releaseIndex, autoDelete);
      resource.setCreator(creator);
      // Pairs this buffer with its resource in the shared collector; the resource's release is
      // what calls the COM Release slot.
      resourceCollector.addNativeResource(this, resource);
    }

    public void setAutoDelete(boolean autoDelete) {
      resource.setAutoDelete(autoDelete);
    }

    public long getHandle() {
      // This and every other MemoryBuffer method delegate unchanged to the wrapped buffer.
      return buffer.getHandle();
    }

    public int getLength() {
      return buffer.getLength();
    }

    public void setupReallocation(long handle, int length) {
      buffer.setupReallocation(handle, length);
    }

    public void writeByte(int offset, byte aByte) {
      buffer.writeByte(offset, aByte);
    }

    public byte readByte(int offset) {
      return buffer.readByte(offset);
    }

    public void writeShort(int offset, short aShort) {
      buffer.writeShort(offset, aShort);
    }

    public short readShort(int offset) {
      return buffer.readShort(offset);
    }

    public void writeInt(int offset, int anInt) {
      buffer.writeInt(offset, anInt);
    }

    public int readInt(int offset) {
      return buffer.readInt(offset);
    }

    public void writeLong(int offset, long aLong) {
      buffer.writeLong(offset, aLong);
    }

    public long readLong(int offset) {
      return buffer.readLong(offset);
    }

    public void writePointer(int offset, long aLong) {
      buffer.writePointer(offset, aLong);
    }

    public long readPointer(int offset) {
      return buffer.readPointer(offset);    
    }

    public void writeCallbackReference(int offset, long aLong) {
      buffer.writeCallbackReference(offset, aLong);
    }

    public long readCallbackReference(int offset) {
      return buffer.readCallbackReference(offset);
    }

    public void writeByteArray(int offset, byte[] array, int startIndex, int count) {
      buffer.writeByteArray(offset, array, startIndex, count);
    }

    public void readByteArray(int offset, byte[] array, int startIndex, int count) {
      buffer.readByteArray(offset, array, startIndex, count);
    }

    public void writeByteArray(int offset, byte[] array) {
      buffer.writeByteArray(offset, array);
    }

    public byte[] readByteArray(int offset, int length) {
      return buffer.readByteArray(offset, length);
    }

    public void resize(int byteLength) {
      buffer.resize(byteLength);
    }
  }

  /**
   * This class is used to handle the native resources associated with the wrapper object.
   */
  private static class NativeResourceImpl implements NativeResource {
    private long handle;
    private long vtbl;
    private int releaseIndex;
    private boolean autoDelete;

    // Thread that created the buffer
    private Thread creator;

    private NativeResourceImpl(long handle, int releaseIndex, boolean autoDelete) {
      this.handle = handle;
      // The vtable is captured at creation, so releaseNative works with only the handle and this
      // address.
      this.vtbl = DataBufferFactory.getInstance().createExternMemoryBuffer(handle,
              pointerLength).readPointer(0);
      this.releaseIndex = releaseIndex;
      this.autoDelete = autoDelete;
    }

    public void setAutoDelete(boolean autoDelete) {
      this.autoDelete = autoDelete;
    }

    private OleMessageLoop getMessageLoop() {
      // Gives null when the creator thread has no loop; release then runs directly on the calling
      // thread.
      return OleMessageLoop.get(creator);
    }

    public void setCreator(Thread creator) {
      this.creator = creator;
    }

    public void release() {
      // Release the resources in the creator thread's message loop, if there is one
      if (getMessageLoop() != null) {
        // Posts the Release call to the creator thread's loop, so it runs there later, not during
        // this call.
        getMessageLoop().doInvokeLater(new Runnable() {
          public void run() {
            releaseNative();
          }
        });
      }
      else {
        releaseNative();
      }
    }

    private void releaseNative() {
      // Skipped when autoDelete is off or the handle is already released; zeroing the handle makes
      // repeated calls do nothing.
      if (autoDelete && handle != 0) {
        // Calls slot releaseIndex with the handle as the only argument, COM's this pointer; with
        // ret null, the returned count is discarded.
        FunctionCall.getSharedInstance().callVirtual(vtbl, releaseIndex,
            Function.STDCALL_CALLING_CONVENTION, null, new Parameter[] { new Pointer.Void(handle) });
        handle = 0;
      }
    }
  }
}
