package com.jniwrapper;

/**
 * Wrapper class for the <code>short</code> native type.
 * <p/>
 * Size of a native <code>short</code> is 2 bytes.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * Int16 myShort = new Int16();
 * myShort.setValue(0x1234);
 * long memoryAddress = myShort.getValue();
 * </pre>
 */
public class Int16 extends AbstractIntegerParameter {
    /**
     * Constructs an <code>Int16</code> instance with a value of 0.
     */
    public Int16() {
        this((short) 0);
    }

    /**
     * Constructs an <code>Int16</code> instance with the selected value.
     *
     * @param i initial value
     */
    public Int16(short i) {
        setValue(i);
    }

    /**
     * Constructs an <code>Int16</code> instance with the selected value.
     *
     * @param i initial value
     */
    public Int16(int i) {
        setValue(i);
    }

    /**
     * Constructs an <code>Int16</code> instance with the selected value.
     *
     * @param integer source value
     */
    public Int16(IntegerParameter integer) {
        this((short) integer.getValue());
    }

    /**
     * Returns 2 (number of bytes that the native <code>short</code> occupies in memory).
     *
     * @return number bytes occupied in memory
     */
    public int getLength() {
        return 2;
    }

    /**
     * Returns an exact copy of this <code>Int16</code>.
     *
     * @return the copy
     */
    public Object clone() {
        return new Int16(this);
    }

    public long getValue() {
        return getDataBuffer().readShort(getDataBufferOffset());
    }

    /**
     * Sets the value of this <code>Int16<code>.
     *
     * @param value new value
     */
    public void setValue(long value) {
        getDataBuffer().writeShort(getDataBufferOffset(), (short) value);
    }

    long getCallFlags() {
        return 4L;
    }

    public void write(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        dataBuffer.writeShort(offset, (short) getValue());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean usePointer) throws MemoryAccessViolationException {
        setValue(dataBuffer.readShort(offset));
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
