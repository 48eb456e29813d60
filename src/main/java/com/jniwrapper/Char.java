/*
 * Holds a one-byte char parameter in a SingleValueBuffer and keeps it in the range 0 to 0xFF.
 * Reads mask the stored byte with 0xFF, so a stored -1 comes back as 255. read and write move that
 * single byte to or from another buffer. push and pop move it as an int-sized slot, but push
 * writes only when the call is not by value and pop reads only when it is.
 */
package com.jniwrapper;

/**
 * Represents  <b>signed char</b>(1 byte long) parameter.
 *
 *
 */
public class Char extends Parameter
{
    public Char()
    {
        this((char) 0);
    }

    public Char(char value)
    {
        super(new SingleValueBuffer(), 0);
        setValue(value);
    }

    public Char(Char src)
    {
        this(src.getValue());
    }

    /**
     * Getter for char data type value.
     *
     * @return char parameter's value
     */
    public char getValue()
    {
        // Without the mask the signed byte would sign-extend, so a stored 0xC8 would become a
        // large char instead of 200.
        return (char) (getDataBuffer().readByte(getDataBufferOffset()) & 0xFF);
    }

    /**
     * Setter for char data type value.
     *
     * @param value char parameter's value
     */
    public void setValue(char value)
    {
        // Any value up to and including 0xFF passes; only larger chars are rejected, before the
        // buffer is touched.
        if (value > 0xFF)
        {
            throw new IllegalArgumentException("value must be less than 255");
        }
        getDataBuffer().writeByte(getDataBufferOffset(), (byte) value);
    }

    long getCallFlags()
    {
        return 4L;
    }

    public int getLength()
    {
        return 1;
    }

    public Object clone()
    {
        return new Char(this);
    }

    public Char toChar()
    {
        return new Char(getValue());
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof Char)
        {
            return getValue() == ((Char) obj).getValue();
        }
        return super.equals(obj);
    }

    public int hashCode()
    {
        return getValue();
    }

    public void write(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        data.writeByte(offset, (byte) getValue());
    }

    public void read(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        setValue((char) (data.readByte(offset) & 0xFF));
    }

    public void push(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        if (!isByValue)
        {
            // The int slot holds the sign-extended byte: char 200 casts to byte -56 and is written
            // as int -56.
            data.writeInt(offset, (byte) getValue());
        }
    }

    public void pop(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        if (isByValue)
        {
            // Masking the int's low byte undoes the sign extension made by push, so -56 is read
            // back as 200.
            setValue((char) (data.readInt(offset) & 0xFF));
        }
    }


    public String getDebugInfo()
    {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }

    public String toString()
    {
        return Character.toString(getValue());
    }
}
