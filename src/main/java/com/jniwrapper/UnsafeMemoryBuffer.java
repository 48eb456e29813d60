/*
 * Reads and writes native memory through sun.misc.Unsafe at the block's handle plus a byte offset,
 * in host byte order, without checking offsets against getLength(). Instances come from allocate,
 * which reserves a new block, or from createExternMemoryBuffer, which wraps an existing address.
 * In both cases the constructor registers the block with NativeResourceCollector against the
 * buffer. Loading the class first runs the license check and then fetches the Unsafe instance, and
 * a failure in either aborts class initialisation.
 */
package com.jniwrapper;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

class UnsafeMemoryBuffer implements MemoryBuffer {

    private static Unsafe unsafe;

    private NativeMemoryBlock memory = new NativeMemoryBlock();

    private UnsafeMemoryBuffer() {
        // Registers the memory block as a native resource owned by this buffer.
        NativeResourceCollector.getInstance().addNativeResource(this, memory);
    }

    public void writeByte(int offset, byte value) {
        unsafe.putByte(getAddress(offset), value);
    }

    /**
     * The address is recomputed from the block's current handle on every access; for example,
     * handle 0x1000 with offset 8 gives 0x1008.
     */
    private long getAddress(int offset) {
        return getHandle() + offset;
    }

    public byte readByte(int offset) {
        return unsafe.getByte(getAddress(offset));
    }

    public void writeShort(int offset, short value) {
        unsafe.putShort(getAddress(offset), value);
    }

    public short readShort(int offset) {
        return unsafe.getShort(getAddress(offset));
    }

    public void writeInt(int offset, int value) {
        unsafe.putInt(getAddress(offset), value);
    }

    public int readInt(int offset) {
        return unsafe.getInt(getAddress(offset));
    }

    public void writeLong(int offset, long value) {
        unsafe.putLong(getAddress(offset), value);
    }

    public long readLong(int offset) {
        return unsafe.getLong(getAddress(offset));
    }

    public void writePointer(int offset, long value) {
        // putAddress stores a native-pointer-sized value, unlike the fixed-width methods above.
        unsafe.putAddress(getAddress(offset), value);
    }

    public long readPointer(int offset) {
        return unsafe.getAddress(getAddress(offset));
    }

    public void writeCallbackReference(int offset, long value) {
        writePointer(offset, value);
    }

    public long readCallbackReference(int offset) {
        return readPointer(offset);
    }

    public void writeByteArray(int offset, byte[] source, int sourceOffset, int length) {
        // Bulk copies go through MemoryManager13 with the base handle and the offset, not through
        // Unsafe.
        MemoryManager13.writeByteArray(getHandle(), offset, source, sourceOffset, length);
    }

    public void readByteArray(int offset, byte[] dest, int destOffset, int length) {
        MemoryManager13.readByteArray(getHandle(), offset, dest, destOffset, length);
    }

    public void writeByteArray(int offset, byte[] source) {
        writeByteArray(offset, source, 0, source.length);
    }

    public byte[] readByteArray(int offset, int length) {
        byte[] data = new byte[length];
        readByteArray(offset, data, 0, length);
        return data;
    }

    public long getHandle() {
        return memory.getHandle();
    }

    public int getLength() {
        return memory.getSize();
    }

    public void resize(int size) {
        memory.resize(size);
    }

    public void setupReallocation(long address, int size) {
        memory.setReallocatedArea(address, size);
    }

    public static MemoryBuffer allocate(int length) {
        UnsafeMemoryBuffer buffer = new UnsafeMemoryBuffer();
        buffer.memory.allocateMemory(length);
        return buffer;
    }

    public static MemoryBuffer createExternMemoryBuffer(long address, int length) {
        UnsafeMemoryBuffer buffer = new UnsafeMemoryBuffer();
        buffer.memory.setReferencedArea(address, length);
        return buffer;
    }

    static {
        // This runs before the Unsafe lookup, so an exception from the license check fails class
        // initialisation.
        new LicenseChecker();
        Class unsafeClass = null;
        try {
            unsafeClass = Unsafe.class;
            // The Unsafe singleton is read reflectively from its private static field, and
            // setAccessible is needed because the field is private.
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            unsafe = (Unsafe) unsafeField.get(null);
        } catch (Exception e) {
            // initCause keeps the reflection error attached to the thrown exception.
            throw (IllegalStateException) new IllegalStateException("Cannot get the Unsafe").initCause(e);
        }
    }
}
