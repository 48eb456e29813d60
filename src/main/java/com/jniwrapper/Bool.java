package com.jniwrapper;

import java.util.Arrays;

/**
 * Represents boolean flag.
 *
 *
 */
public class Bool extends Parameter
{
    private static final int valueIndex = PlatformContext.isLittleEndian() ? 0 : PlatformContext.getBoolLength() - 1;
    public static final Bool FALSE = new Bool(false);
    public static final Bool TRUE = new Bool(true);

    /**
     * Construct a new boolean flag.
     */
    public Bool()
    {
        super(new BoolStorage(), 0);
    }

    /**
     * Constructs new <code>Bool</code> instance.
     *
     * @param value flag's value.
     */
    public Bool(boolean value)
    {
        this();
        setValue(value);
    }

    /**
     * Constructs new <code>Bool</code> instance.
     *
     * @param src original instance.
     */
    public Bool(Bool src)
    {
        this(src.getValue());
    }

    /**
     * Получить значение флага.
     *
     * @return <code>true</code> если флаг установлен, иначе - <code>false</code>
     */
    public boolean getValue()
    {
        boolean value = false;

        byte[] bytes = getDataBuffer().readByteArray(getDataBufferOffset(), getLength());
        for (int i = 0; i < getLength(); i++)
        {
            if (bytes[i] != 0)
            {
                value = true;
                break;
            }
        }

        return value;
    }

    /**
     * Установить значение флага.
     *
     * @param value устанавливаемое значение
     */
    public void setValue(boolean value)
    {
        byte[] bytes = new byte[getLength()];
        Arrays.fill(bytes, 0, 0 + getLength(), (byte) 0);
        bytes[valueIndex] = (byte) (value ? 1 : 0);
        getDataBuffer().writeByteArray(getDataBufferOffset(), bytes);
    }

    public int getLength()
    {
        return PlatformContext.getBoolLength();
    }

    public void write(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        data.writeByteArray(offset, getDataBuffer().readByteArray(getDataBufferOffset(), getLength()));
    }

    public void read(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        getDataBuffer().writeByteArray(getDataBufferOffset(), data.readByteArray(offset, getLength()));
    }

    public Object clone()
    {
        return new Bool(this);
    }

    /**
     * Returns a <code>java.lang.Boolean</code> object representing
     * the value of this <code>Bool</code>
     *
     * @return a <code>java.lang.Boolean</code> object representing
     * the value of this <code>Bool</code>
     */
    public Boolean toBoolean()
    {
        return new Boolean(getValue());
    }

    /**
     * Compares <code>Bool</code> object to another <code>Bool</code> object
     * or to another <code>IntegerParameter</code> object
     *
     * @return <code>true<code> if  this <code>Bool</code> object represents
     *                          same <code>boolean</code> value as the argument <code>obj</code> does
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof Bool)
        {
            return getValue() == ((Bool) obj).getValue();
        }

        if (obj instanceof IntegerParameter)
        {
            IntegerParameter param = (IntegerParameter) obj;
            return getValue() == (param.getValue() != 0);
        }

        return super.equals(obj);
    }

    /**
     * @return a hash code value for this object.
     */
    public int hashCode()
    {
        return getValue() ? 1231 : 1237;
    }

    /**
     * <code>DataBuffer</code> implementation that is used to store
     * a parameter's value
     */
    static class BoolStorage extends NullBuffer
    {
        byte[] bytes = new byte[PlatformContext.getBoolLength()];

        public void writeByteArray(int offset, byte[] data)
        {
            assertZero(offset);
            System.arraycopy(data, 0, bytes, 0, bytes.length);
        }

        public byte[] readByteArray(int offset, int length)
        {
            assertZero(offset);
            return bytes;
        }
    }

    public String getDebugInfo()
    {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }

    public String toString()
    {
        return Boolean.toString(getValue());
    }
}
