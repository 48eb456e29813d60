/*
 * A data buffer whose every read, write and resize operation throws UnsupportedOperationException.
 * A single shared instance serves callers that need a buffer with no storage. Subclasses override
 * only the operations they support and use assertZero to restrict the offsets they accept.
 */
package com.jniwrapper;

/**
 * Data buffer that supports no read or write operations
 */
public class NullBuffer implements DataBuffer {
    /**
     * This instance is stateless, so one copy can be shared by every caller of getInstance.
     */
    private static final NullBuffer instance = new NullBuffer();

    /**
     * This helper is for subclasses that store one value: an offset of 0 passes, and any other
     * value, such as 4, throws IllegalArgumentException.
     */
    protected void assertZero(int offset) {
        if (offset != 0) {
            throw new IllegalArgumentException("Invalid offset:" + offset);
        }
    }

    /**
     * Every accessor below fails the same way, so callers must not route real data through this
     * buffer.
     */
    public void writeByte(int offset, byte value) {
        throw new UnsupportedOperationException("Method writeByte() is not implemented");
    }

    public byte readByte(int offset) {
        throw new UnsupportedOperationException("Method readByte() is not implemented");
    }

    public void writeShort(int offset, short value) {
        throw new UnsupportedOperationException("Method writeShort() is not implemented");
    }

    public short readShort(int offset) {
        throw new UnsupportedOperationException("Method readShort() is not implemented");
    }

    public void writeInt(int offset, int value) {
        throw new UnsupportedOperationException("Method writeInt() is not implemented");
    }

    public int readInt(int offset) {
        throw new UnsupportedOperationException("Method readInt() is not implemented");
    }

    public void writeLong(int offset, long value) {
        throw new UnsupportedOperationException("Method writeLong() is not implemented");
    }

    public long readLong(int offset) {
        throw new UnsupportedOperationException("Method readLong() is not implemented");
    }

    public void writePointer(int offset, long value) {
        throw new UnsupportedOperationException("Method writePointer() is not implemented");
    }

    public long readPointer(int offset) {
        throw new UnsupportedOperationException("Method readPointer() is not implemented");
    }

    public void writeCallbackReference(int offset, long value) {
        throw new UnsupportedOperationException("Method writeCallbackReference() is not implemented");
    }

    public long readCallbackReference(int offset) {
        throw new UnsupportedOperationException("Method readCallbackReference() is not implemented");
    }

    public void writeByteArray(int offset, byte[] src, int srcOffset, int length) {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public void readByteArray(int offset, byte[] dest, int destOffset, int length) {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    public void writeByteArray(int offset, byte[] data) {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public byte[] readByteArray(int offset, int length) {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    /**
     * Even resizing is unsupported, so a caller cannot turn this buffer into a usable one.
     */
    public void resize(int length) {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }

    /**
     * Callers share one instance rather than allocating a new empty buffer each time.
     */
    public static NullBuffer getInstance() {
        return instance;
    }

}
