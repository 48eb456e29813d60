package com.jniwrapper;

/**
 * Representation of the C++ <code>unsigned short</code> type.
 * This class can hold values in the range from 0x0000 up to 0xFFFF.
 */
public class UInt16 extends AbstractIntegerParameter {
    /**
     * Constructs <b>UInt16</b> object and sets zero value.
     */
    public UInt16() {
        this(0);
    }

    /**
     * Constructs <b>UInt16</b> object and sets specified <code>value</code>.
     *
     * @param value a value
     */
    public UInt16(int value) {
        setValue(value);
    }

    /**
     * Constructs <b>UInt16</b> object and sets value same to the <code>parameter</code> value.
     *
     * @param parameter an integer parameter
     */
    public UInt16(IntegerParameter parameter) {
        this((int)parameter.getValue());
    }

    public int getLength() {
        return 2;
    }

    public Object clone() {
        return new UInt16(this);
    }

    public long getValue() {
        long value = getDataBuffer().readShort(getDataBufferOffset());
        return value >= 0? value : 0xFFFFL + 1 + value;
    }

    public void setValue(long value) {
        getDataBuffer().writeShort(getDataBufferOffset(), (short)(value & 0xFFFFL));
    }

    long getCallFlags() {
        return 4;
    }

    public void write(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        buffer.writeShort(position, (short)getValue());
    }

    public void read(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        setValue(buffer.readShort(position) & 0xFFFF);
    }

    public void push(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        if (!readPerformed) {
            buffer.writeInt(position, (int)getValue());
        }
    }

    public void pop(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        if (readPerformed) {
            setValue(buffer.readInt(position));
        }
    }
}
