/*
 * Implements the DataBuffer reads and writes over a ByteBuffer set at construction or later
 * through setBuffer, using whatever byte order that buffer carries. Scalar accessors use absolute
 * indexes and leave the position alone, while the byte-array methods set the position first.
 * Pointers and callback references are stored at the platform pointer width.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

class ByteBufferDataBuffer implements DataBuffer {

    private ByteBuffer buffer;

    ByteBufferDataBuffer() {
    }

    public ByteBufferDataBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeByte(int offset, byte value) {
        getBuffer().put(offset, value);
    }

    public byte readByte(int offset) {
        return getBuffer().get(offset);
    }

    public void writeShort(int offset, short value) {
        getBuffer().putShort(offset, value);
    }

    public short readShort(int offset) {
        return getBuffer().getShort(offset);
    }

    public void writeInt(int offset, int value) {
        getBuffer().putInt(offset, value);
    }

    public int readInt(int offset) {
        return getBuffer().getInt(offset);
    }

    public void writeLong(int offset, long value) {
        getBuffer().putLong(offset, value);
    }

    public long readLong(int offset) {
        return getBuffer().getLong(offset);
    }

    public void writePointer(int offset, long value) {
        // On an 8-byte platform the full value is stored; otherwise only its low 32 bits are kept.
        if (PlatformContext.getPointerLength() == 8) {
            getBuffer().putLong(offset, value);
        } else {
            getBuffer().putInt(offset, (int) value);
        }
    }

    public long readPointer(int offset) {
        if (PlatformContext.getPointerLength() == 8) {
            return getBuffer().getLong(offset);
        }
        // The mask reads a 32-bit pointer as unsigned: stored bits 0xFFFFFFFF give 4294967295
        // rather than -1.
        return getBuffer().getInt(offset) & 0xFFFFFFFFL;
    }

    public void writeCallbackReference(int offset, long value) {
        writePointer(offset, value);
    }

    public long readCallbackReference(int offset) {
        return readPointer(offset);
    }

    public void writeByteArray(int offset, byte[] value, int dataOffset, int length) {
        // Uses a relative put after setting the position, so the buffer's position ends at offset
        // + length and any later relative access starts from there.
        getBuffer().position(offset);
        getBuffer().put(value, dataOffset, length);
    }

    public void readByteArray(int offset, byte[] value, int dataOffset, int length) {
        getBuffer().position(offset);
        getBuffer().get(value, dataOffset, length);
    }

    public void writeByteArray(int offset, byte[] value) {
        writeByteArray(offset, value, 0, value.length);
    }

    public byte[] readByteArray(int offset, int length) {
        byte[] value = new byte[length];
        readByteArray(offset, value, 0, length);
        return value;
    }

    public void resize(int newLength) {
        // Buffers of this type keep a fixed length; AllocatedMemoryBuffer overrides this to resize
        // its native block.
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
