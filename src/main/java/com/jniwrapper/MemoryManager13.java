/*
 * Static native accessors that read and write bytes, 16-, 32- and 64-bit integers, pointers,
 * callback references and byte ranges at a base address plus an offset. The static initializer
 * loads the native code and constructs a LicenseChecker before any of them can be used. Every
 * accessor may throw MemoryAccessViolationException.
 */
package com.jniwrapper;

final class MemoryManager13 {
    static {
        // This must run before the first native call, or the JVM has no binding for these methods.
        Library.ensureNativeCode();
        new LicenseChecker();
    }

    protected MemoryManager13() {
    }

    public static native void writeByte(long address, int offset, byte value) throws MemoryAccessViolationException;

    public static native byte readByte(long address, int offset) throws MemoryAccessViolationException;

    public static native void writeInt16(long address, int offset, short value) throws MemoryAccessViolationException;

    public static native short readInt16(long address, int offset) throws MemoryAccessViolationException;

    public static native void writeInt32(long address, int offset, int value) throws MemoryAccessViolationException;

    public static native int readInt32(long address, int offset) throws MemoryAccessViolationException;

    public static native void writeInt64(long address, int offset, long value) throws MemoryAccessViolationException;

    public static native long readInt64(long address, int offset) throws MemoryAccessViolationException;

    /**
     * Copies length bytes from src, starting at srcOffset, into native memory at the given address
     * and offset.
     */
    public static native void writeByteArray(long address, int offset, byte[] src, int srcOffset, int length) throws MemoryAccessViolationException;

    /**
     * This mirrors writeByteArray, filling dest from destOffset with length bytes taken from
     * native memory.
     */
    public static native void readByteArray(long address, int offset, byte[] dest, int destOffset, int length) throws MemoryAccessViolationException;

    public static native void writePointer(long address, int offset, long value) throws MemoryAccessViolationException;

    public static native long readPointer(long address, int offset) throws MemoryAccessViolationException;

    /**
     * Callback references use their own accessors rather than the pointer ones, though both carry
     * a long value.
     */
    public static native void writeCallbackReference(long address, int offset, long value) throws MemoryAccessViolationException;

    public static native long readCallbackReference(long address, int offset) throws MemoryAccessViolationException;
}
