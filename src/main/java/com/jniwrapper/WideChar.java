/*
 * Holds one wide character in its own buffer. It stores two bytes as a short when the platform
 * wide character length is 2, and four bytes as an int otherwise. push writes a full int only when
 * its flag is false, and pop reads an int back only when its flag is true.
 */
package com.jniwrapper;

/**
 * C wide character (<code>wchar_t</code>) of the platform's wide character length.
 */
public class WideChar extends Parameter
{
    public WideChar()
    {
        this((char) 0);
    }

    public WideChar(char value)
    {
        super(new SingleValueBuffer(), 0);
        setValue(value);
    }

    public WideChar(WideChar src)
    {
        this(src.getValue());
    }

    public char getValue()
    {
        // The cast to char keeps only the low 16 bits of the short or int that was read.
        return (char) readChar(getDataBuffer(), getDataBufferOffset());
    }

    public void setValue(char value)
    {
        writeChar(getDataBuffer(), getDataBufferOffset(), value);
    }

    private int readChar(DataBuffer data, int offset)
    {
        // Any length other than 2 is handled as 4 bytes.
        return getLength() == 2 ? data.readShort(offset) : data.readInt(offset);
    }

    private void writeChar(DataBuffer data, int offset, char value)
    {
        if (getLength() == 2)
        {
            data.writeShort(offset, (short) value);
        }
        else
        {
            data.writeInt(offset, value);
        }
    }

    long getCallFlags()
    {
        return 4L;
    }

    public int getLength()
    {
        return PlatformContext.getWideCharLength();
    }

    public Object clone()
    {
        return new WideChar(this);
    }

    public void write(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        writeChar(data, offset, getValue());
    }

    public void read(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        setValue((char) readChar(data, offset));
    }

    public void push(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        if (!isByValue)
        {
            // Writes a full four-byte int here even when the wide character length is 2.
            data.writeInt(offset, getValue());
        }
    }

    public void pop(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        if (isByValue)
        {
            // Reads four bytes and narrows them to char, keeping the low 16 bits.
            setValue((char) data.readInt(offset));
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
