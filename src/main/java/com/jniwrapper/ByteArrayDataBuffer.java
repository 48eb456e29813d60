/*
 * Serves a caller-supplied Java byte array as a DataBuffer and stores multi-byte integers
 * little-endian, with the least significant byte at the lowest offset, whatever the host order.
 * Pointer and callback-reference slots are 8 or 4 bytes, as PlatformContext.getPointerLength()
 * decides. resize swaps in a new array, so anyone still holding the original array stops seeing
 * later writes.
 */
package com.jniwrapper;

class ByteArrayDataBuffer implements DataBuffer {

    private byte[] bytes;

    public ByteArrayDataBuffer(byte[] bytes) {
        // The array is kept as given, not copied, so writes show up in the caller's array until
        // resize replaces it.
        this.bytes = bytes;
    }

    public void writeByte(int offset, byte value) {
        bytes[offset] = value;
    }

    public byte readByte(int offset) {
        return bytes[offset];
    }

    public void writeShort(int offset, short value) {
        bytes[offset + 0] = (byte) (value);
        bytes[offset + 1] = (byte) (value >> 8);
    }

    public short readShort(int offset) {
        // Masking each byte with 0xFF stops sign extension; for example, bytes 0x34 then 0x12 give
        // 0x1234.
        return (short) ((bytes[offset + 0] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8));
    }

    public void writeInt(int offset, int value) {
        bytes[offset + 0] = (byte) (value);
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    public int readInt(int offset) {
        return (bytes[offset + 0] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8)
                | ((bytes[offset + 2] & 0xFF) << 16)
                | ((bytes[offset + 3] & 0xFF) << 24);
    }

    public void writeLong(int offset, long value) {
        bytes[offset + 0] = (byte) (value);
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
        bytes[offset + 4] = (byte) (value >> 32);
        bytes[offset + 5] = (byte) (value >> 40);
        bytes[offset + 6] = (byte) (value >> 48);
        bytes[offset + 7] = (byte) (value >> 56);
    }

    public long readLong(int offset) {
        // The 0xFFL mask widens each byte to long before shifting, since an int shift of 32 or
        // more would wrap its distance modulo 32 and corrupt the upper half.
        return (bytes[offset + 0] & 0xFFL)
                | ((bytes[offset + 1] & 0xFFL) << 8)
                | ((bytes[offset + 2] & 0xFFL) << 16)
                | ((bytes[offset + 3] & 0xFFL) << 24)
                | ((bytes[offset + 4] & 0xFFL) << 32)
                | ((bytes[offset + 5] & 0xFFL) << 40)
                | ((bytes[offset + 6] & 0xFFL) << 48)
                | ((bytes[offset + 7] & 0xFFL) << 56);
    }

    public void writePointer(int offset, long value) {
        if (PlatformContext.getPointerLength() == 8) {
            writeLong(offset, value);
        } else {
            // On 4-byte platforms the upper 32 bits of the value are dropped.
            writeInt(offset, (int) value);
        }
    }

    public long readPointer(int offset) {
        if (PlatformContext.getPointerLength() == 8) {
            return readLong(offset);
        }
        // The mask keeps 4-byte addresses unsigned, so stored bytes 00 00 00 80 read back as
        // 2147483648 rather than a negative long.
        return readInt(offset) & 0xFFFFFFFFL;
    }

    public void writeCallbackReference(int offset, long value) {
        writePointer(offset, value);
    }

    public long readCallbackReference(int offset) {
        return readPointer(offset);
    }

    public void writeByteArray(int offset, byte[] source, int sourceOffset, int length) {
        System.arraycopy(source, sourceOffset, bytes, offset, length);
    }

    public void readByteArray(int offset, byte[] dest, int destOffset, int length) {
        System.arraycopy(bytes, offset, dest, destOffset, length);
    }

    public void writeByteArray(int offset, byte[] source) {
        writeByteArray(offset, source, 0, source.length);
    }

    public byte[] readByteArray(int offset, int length) {
        byte[] data = new byte[length];
        readByteArray(offset, data, 0, length);
        return data;
    }

    public void resize(int length) {
        // An equal length is a no-op. Otherwise the first min(old, new) bytes carry over: growing
        // from 4 to 8 keeps 4 bytes and zero-fills the rest, and shrinking from 8 to 4 keeps the
        // first 4.
        if (length != bytes.length) {
            byte[] newBytes = new byte[length];
            System.arraycopy(bytes, 0, newBytes, 0, Math.min(length, bytes.length));
            bytes = newBytes;
        }
    }

}
