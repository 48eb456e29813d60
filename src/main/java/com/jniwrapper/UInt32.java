package com.jniwrapper;

/**
 * Representation of the C++ unsigned integer type. This class can hold values
 * in the range from the zero value up to maximum unsigned 32bit value.
 */
public class UInt32 extends AbstractIntegerParameter {
    /**
     * Constructs <b>UInt32</b> and sets zero value.
     */
    public UInt32() {
        this(0L);
    }

    /**
     * Constructs <b>UInt32</b> and sets specified <code>value</code>.
     *
     * @param value a value
     */
    public UInt32(long value) {
        setValue(value);
    }

    /**
     * Constructs <b>UInt32</b> and sets value same to the <code>parameter</code>
     * value.
     *
     * @param parameter an integer parameter
     */
    public UInt32(IntegerParameter parameter) {
        this(parameter.getValue());
    }

    public int getLength() {
        return 4;
    }

    public Object clone() {
        return new UInt32(this);
    }

    public long getValue() {
        long value = getDataBuffer().readInt(getDataBufferOffset());
        return value >= 0? value : 0xFFFFFFFFL + 1 + value;
    }

    public void setValue(long value) {
        getDataBuffer().writeInt(getDataBufferOffset(), (int)(value & 0xFFFFFFFFL));
    }

    public void write(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        buffer.writeInt(position, (int)getValue());
    }

    public void read(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        setValue(buffer.readInt(position) & 0xFFFFFFFFL);
    }
}
