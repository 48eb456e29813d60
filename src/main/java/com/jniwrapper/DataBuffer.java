package com.jniwrapper;

/**
 * Byte-addressed storage in which a {@link Parameter} keeps its value. Values are stored in the
 * platform byte order; pointers and callback references take the platform pointer size.
 */
public interface DataBuffer {
    void writeByte(int offset, byte value);

    byte readByte(int offset);

    void writeShort(int offset, short value);

    short readShort(int offset);

    void writeInt(int offset, int value);

    int readInt(int offset);

    void writeLong(int offset, long value);

    long readLong(int offset);

    void writePointer(int offset, long value);

    long readPointer(int offset);

    void writeCallbackReference(int offset, long value);

    long readCallbackReference(int offset);

    void writeByteArray(int offset, byte[] src, int srcOffset, int length);

    void readByteArray(int offset, byte[] dest, int destOffset, int length);

    void writeByteArray(int offset, byte[] data);

    byte[] readByteArray(int offset, int length);

    void resize(int length);
}
