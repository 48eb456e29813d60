/*
 * Keeps a fixed-size Java byte array behind the NullBuffer type and copies byte arrays in and out
 * at given offsets. Out-of-range offsets raise the usual array exceptions.
 */
package com.jniwrapper;

class ArrayNullBuffer extends NullBuffer {

    private byte[] bytes;

    public ArrayNullBuffer(int length) {
        bytes = new byte[length];
    }

    public void writeByteArray(int offset, byte[] source) {
        System.arraycopy(source, 0, bytes, offset, source.length);
    }

    public byte[] readByteArray(int offset, int length) {
        byte[] data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, length);
        return data;
    }

    public void writeByte(int offset, byte value) {
        bytes[offset] = value;
    }

    public byte readByte(int offset) {
        return bytes[offset];
    }

}
