package com.jniwrapper;

/**
 * Wrapper class for the 64-bit native type.
 * <p/>
 * Size of the native type is 8 bytes.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * Int64 myInt = new Int64();
 * myInt.setValue(0x12345678);
 * long memoryAddress = myInt.getValue();
 * </pre>
 */
public class Int64 extends AbstractIntegerParameter {

    /**
     * Constructs an <code>Int64</code> instance with a value of 0.
     */
    public Int64() {
        this(0);
    }

    /**
     * Constructs an <code>Int64</code> instance with the selected value.
     *
     * @param value initial value
     */
    public Int64(long value) {
        setValue(value);
    }

    /**
     * Constructs an <code>Int64</code> instance with the selected value.
     *
     * @param integer initial value
     */
    public Int64(IntegerParameter integer) {
        this(integer.getValue());
    }

    /**
     * Returns 8 (number of bytes that the native 64-bit type occupies in memory).
     *
     * @return number bytes occupied in memory
     */
    public int getLength() {
        return 8;
    }

    /**
     * Returns an exact copy of this <code>Int64</code>.
     *
     * @return the copy
     */
    public Object clone() {
        return new Int64(this);
    }

    public long getValue() {
        return getDataBuffer().readLong(getDataBufferOffset());
    }

    /**
     * Sets the value of this <code>Int64<code>.
     *
     * @param value new value
     */
    public void setValue(long value) {
        getDataBuffer().writeLong(getDataBufferOffset(), value);
    }

    public void write(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        dataBuffer.writeLong(offset, getValue());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        setValue(dataBuffer.readLong(offset));
    }
}
