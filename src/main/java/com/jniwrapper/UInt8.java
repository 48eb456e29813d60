/*
 * An unsigned byte parameter. The value sits as one signed byte in the data buffer and is widened
 * back to 0 to 255 when read. As a call argument it takes a full int slot that is written only
 * before the call and read only after it.
 */
package com.jniwrapper;

/**
 * Unsigned 8bit representation.
 */
public class UInt8 extends AbstractIntegerParameter {
    public UInt8() {
        this((short)0);
    }

    public UInt8(short value) {
        setValue(value);
    }

    public UInt8(IntegerParameter parameter) {
        // The cast and the later mask keep only the low byte; for example, 511 becomes 255.
        this((short)parameter.getValue());
    }

    public int getLength() {
        return 1;
    }

    public Object clone() {
        return new UInt8(this);
    }

    public long getValue() {
        // A negative stored byte maps back to its unsigned value; for example, -1 becomes 0xFF + 1
        // - 1 = 255.
        long value = getDataBuffer().readByte(getDataBufferOffset());
        return value >= 0? value : 0xFFL + 1 + value;
    }

    public void setValue(long value) {
        // Masking keeps the low 8 bits, so 300 is stored as 44.
        getDataBuffer().writeByte(getDataBufferOffset(), (byte)(value & 0xFFL));
    }

    long getCallFlags() {
        return 4;
    }

    public void write(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        buffer.writeByte(position, (byte)getValue());
    }

    public void read(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        setValue(buffer.readByte(position) & 0xFF);
    }

    public void push(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        // The argument slot is int-wide and is filled only on the outgoing pass.
        if (!readPerformed) {
            buffer.writeInt(position, (int)getValue());
        }
    }

    public void pop(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        // An int is read back, and setValue then drops everything above the low byte.
        if (readPerformed) {
            setValue(buffer.readInt(position));
        }
    }
}
