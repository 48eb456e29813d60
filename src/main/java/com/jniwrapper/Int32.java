package com.jniwrapper;

/**
 * Wrapper class for the 32-bit native type.
 * <p/>
 * Size of the native type is 4 bytes.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * Int32 myInt = new Int32();
 * myInt.setValue(0x12345678);
 * long memoryAddress = myInt.getValue();
 * </pre>
 */
public class Int32 extends AbstractIntegerParameter {

    /**
     * Constructs an <code>Int32</code> instance with a value of 0.
     */
    public Int32() {
        this(0);
    }

    /**
     * Constructs an <code>Int32</code> instance with the selected value.
     *
     * @param value initial value
     */
    public Int32(int value) {
        setValue(value);
    }

    /**
     * Constructs an <code>Int32</code> instance with the selected value.
     *
     * @param integer source value
     */
    public Int32(IntegerParameter integer) {
        this((int) integer.getValue());
    }

    /**
     * Returns 4 (number of bytes that the native 32-bit type occupies in memory).
     *
     * @return number bytes occupied in memory
     */
    public int getLength() {
        return 4;
    }

    /**
     * Returns an exact copy of this <code>Int32</code>.
     *
     * @return the copy
     */
    public Object clone() {
        return new Int32(this);
    }

    public long getValue() {
        return getDataBuffer().readInt(getDataBufferOffset());
    }

    /**
     * Sets this wrapper to the selected value.
     */
    public void setValue(long value) {
        getDataBuffer().writeInt(getDataBufferOffset(), (int) value);
    }

    public void write(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        dataBuffer.writeInt(offset, (int) getValue());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        setValue(dataBuffer.readInt(offset));
    }
}
