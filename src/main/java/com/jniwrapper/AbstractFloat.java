/*
 * Holds a floating-point parameter's value as raw bytes in a private fixed-size FPStorage, and
 * leaves conversion between double and bytes to subclasses through convertToDouble and
 * convertToBytes. setValue encodes a double and stores it, and getValue reads the stored bytes
 * back and decodes them. write and read move the stored bytes unchanged to or from another
 * DataBuffer. FPStorage accepts only offset zero, so this parameter's own bytes always start at
 * the beginning of its array.
 */
package com.jniwrapper;

/**
 * <p/>
 * Base class for float point parameters such as <code>SingleFloat</code> or
 * <code>DoubleFloat</code>
 *
 *
 */
public abstract class AbstractFloat extends Parameter implements FloatParameter
{
    private final int length;

    /**
     * Constructs new <code>AbstractFloat</code> object with
     * the specified length and the value of <code>value</code>
     *
     * @param value float parameter's value
     * @param length float parameter's length
     */
    protected AbstractFloat(double value, int length)
    {
        // The storage is sized once from length, and super is given offset zero, which is the only
        // offset FPStorage accepts.
        super(new FPStorage(length), 0);
        this.length = length;
        setValue(value);
    }

    public int getLength()
    {
        return length;
    }

    public void write(DataBuffer buffer, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        // isByValue plays no part here; exactly getLength() stored bytes are copied out to buffer
        // at offset.
        byte[] bytes = getDataBuffer().readByteArray(getDataBufferOffset(), getLength());
        buffer.writeByteArray(offset, bytes, 0, getLength());
    }

    public void read(DataBuffer buffer, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        byte[] bytes = buffer.readByteArray(offset, getLength());
        // If the source holds fewer than getLength() bytes at offset, the failure comes from
        // buffer.readByteArray.
        getDataBuffer().writeByteArray(getDataBufferOffset(), bytes);
    }

    public double getValue()
    {
        byte[] bytes = getDataBuffer().readByteArray(getDataBufferOffset(), getLength());
        return convertToDouble(bytes);
    }

    protected abstract double convertToDouble(byte[] value);

    protected abstract byte[] convertToBytes(double value);

    public void setValue(double value)
    {
        byte[] bytes = convertToBytes(value);
        // If convertToBytes returns fewer bytes than the storage holds, only those leading bytes
        // change; if it returns more, System.arraycopy throws IndexOutOfBoundsException.
        getDataBuffer().writeByteArray(getDataBufferOffset(), bytes);
    }

    long getCallFlags()
    {
        return 1L;
    }

    /**
     * Special <code>DataBuffer</code> implementation that is used to store
     * the parameter's value
     *
     *
     */
    static class FPStorage extends NullBuffer
    {
        byte[] bytes;

        /**
         * Constructs new <code>FPStorage</code> instance with the specified
         * length
         *
         * @param length byte array length
         */
        public FPStorage(int length)
        {
            bytes = new byte[length];
        }

        public byte[] readByteArray(int offset, int length)
        {
            assertZero(offset);
            byte[] result = new byte[length];
            // Returns a new copy of the first length bytes, so changing the result leaves the
            // stored value alone; a length above the array size throws.
            System.arraycopy(bytes, 0, result, 0, length);
            return result;
        }

        public void writeByteArray(int offset, byte[] data)
        {
            assertZero(offset);
            // The whole of data is copied, so its length must not exceed the storage length.
            System.arraycopy(data, 0, bytes, 0, data.length);
        }

        public void writeByteArray(int offset, byte[] data, int dataOffset, int length)
        {
            assertZero(offset);
            System.arraycopy(data, dataOffset, bytes, 0, length);
        }

        public void readByteArray(int offset, byte[] buf, int bufOffset, int length)
        {
            assertZero(offset);
            System.arraycopy(bytes, 0, buf, bufOffset, length);
        }
    }

    public String getDebugInfo()
    {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }

    public String toString()
    {
        return Double.toString(getValue());
    }
}
