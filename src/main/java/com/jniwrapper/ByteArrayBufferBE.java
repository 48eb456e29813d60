/*
 * Stores multi-byte integers most significant byte first in a byte array. Short, int and long
 * reads and writes all go through two loops that split a value into bytes, or assemble it from
 * them, one byte at a time using the parent's byte accessors.
 */
package com.jniwrapper;

/**
 * Array-backed data buffer with big-endian byte order, for big-endian platforms.
 */
class ByteArrayBufferBE extends ByteArrayDataBuffer {

    public ByteArrayBufferBE(byte[] bytes) {
        super(bytes);
    }

    public void writeShort(int offset, short value) {
        writeBigEndian(offset, value, 2);
    }

    public short readShort(int offset) {
        return (short) readBigEndian(offset, 2);
    }

    public void writeInt(int offset, int value) {
        writeBigEndian(offset, value, 4);
    }

    public int readInt(int offset) {
        return (int) readBigEndian(offset, 4);
    }

    public void writeLong(int offset, long value) {
        writeBigEndian(offset, value, 8);
    }

    public long readLong(int offset) {
        return readBigEndian(offset, 8);
    }

    private void writeBigEndian(int offset, long value, int length) {
        // Walks from the last byte back to the first and writes the current lowest byte each time,
        // so 0x1234 at length 2 becomes the bytes 0x12 then 0x34.
        for (int i = length - 1; i >= 0; i--) {
            writeByte(offset + i, (byte) value);
            value >>= 8;
        }
    }

    private long readBigEndian(int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending; readInt and readShort
            // then narrow the long, which brings the sign back, so 0xFFFFFFFF read as an int gives
            // -1.
            value = (value << 8) | (readByte(offset + i) & 0xFFL);
        }
        return value;
    }
}
