/*
 * Keeps a string's bytes in a fixed Java byte array. The bulk copies accept only offset zero,
 * while single-byte access indexes the array directly.
 */
package com.jniwrapper;

class ByteArrayBuffer extends NullBuffer {
    private byte[] bytes;

    public ByteArrayBuffer(int length) {
        bytes = new byte[length];
    }

    public void writeByteArray(int offset, byte[] value) {
        assertZero(offset);
        // Copies the whole value to the start of the array; a value longer than the array makes
        // arraycopy throw.
        System.arraycopy(value, 0, bytes, 0, value.length);
    }

    public byte[] readByteArray(int offset, int length) {
        assertZero(offset);
        final byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }

    public void writeByte(int offset, byte value) {
        bytes[offset] = value;
    }

    public byte readByte(int offset) {
        return bytes[offset];
    }
}
