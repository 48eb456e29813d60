package com.jniwrapper;

/**
 * Wrapper class for the byte native type.
 * <p/>
 * Size of the native type is 1 byte.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * Int8 myByte = new Int8();
 * myByte.setValue(0x12);
 * long memoryAddress = myByte.getValue();
 * </pre>
 */
public class Int8 extends AbstractIntegerParameter {

    /**
     * Constructs an <code>Int8</code> instance with a value of 0.
     */
    public Int8() {
        this((byte) 0);
    }

    /**
     * Constructs an <code>Int8</code> instance with the selected value.
     *
     * @param i initial value
     */
    public Int8(byte i) {
        setValue(i);
    }

    /**
     * Constructs an <code>Int8</code> instance with the selected value.
     *
     * @param integer source value
     */
    public Int8(IntegerParameter integer) {
        this((byte) integer.getValue());
    }

    /**
     * Returns 1 (number of bytes that the native byte type occupies in memory).
     *
     * @return number bytes occupied in memory
     */
    public int getLength() {
        return 1;
    }

    /**
     * Returns an exact copy of this <code>Int8</code>.
     *
     * @return the copy
     */
    public Object clone() {
        return new Int8(this);
    }

    public long getValue() {
        return getDataBuffer().readByte(getDataBufferOffset());
    }

    /**
     * Sets the value of this <code>Int8<code>.
     *
     * @param value new value
     */
    public void setValue(long value) {
        getDataBuffer().writeByte(getDataBufferOffset(), (byte) value);
    }

    long getCallFlags() {
        return 4L;
    }

    public void write(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        dataBuffer.writeByte(offset, (byte) getValue());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        setValue(dataBuffer.readByte(offset));
    }

    public void push(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        if (!usePointer) {
            dataBuffer.writeInt(offset, (int) getValue());
        }
    }

    public void pop(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        if (usePointer) {
            setValue(dataBuffer.readInt(offset));
        }
    }
}
