/*
 * Stores one value in a single long field, for accessors at offset zero, each checked by
 * assertZero. Writes widen with sign extension and reads narrow by truncation: writing the short
 * -2 and then reading a byte gives -2, while writing the int 0x1234 and then reading a byte gives
 * 0x34.
 */
package com.jniwrapper;

class SingleValueBuffer extends NullBuffer {
    private long value;

    public void writeInt(int offset, int value) {
        assertZero(offset);
        this.value = value;
    }

    public int readInt(int offset) {
        assertZero(offset);
        return (int)value;
    }

    public void writeLong(int offset, long value) {
        assertZero(offset);
        this.value = value;
    }

    public long readLong(int offset) {
        assertZero(offset);
        return value;
    }

    public byte readByte(int offset) {
        assertZero(offset);
        return (byte) value;
    }

    public void writeShort(int offset, short value) {
        assertZero(offset);
        this.value = value;
    }

    public short readShort(int offset) {
        assertZero(offset);
        return (short)value;
    }

    public void writeByte(int offset, byte value) {
        assertZero(offset);
        this.value = value;
    }
}
