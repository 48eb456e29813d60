/*
 * Encodes and decodes strings for StringArrayBase, using the platform character width from
 * PlatformContext as the size of the zero terminator. encodeString appends one terminator to the
 * default-charset bytes of each string. bytesToString cuts the bytes at the first zero. getStrLen
 * measures a string directly in a DataBuffer.
 */
package com.jniwrapper;

class PlatformString extends StringArrayBase
{
    private static final int charLength = PlatformContext.getCharLength();
    private static final byte[] terminator = new byte[charLength];

    static
    {
        for (int i = 0; i < terminator.length; i++)
        {
            terminator[i] = 0;
        }
    }

    public PlatformString()
    {
        this(1024);
    }

    public PlatformString(int length)
    {
        this(new String[0], length);
    }

    public PlatformString(String[] values)
    {
        super(values, charLength);
    }

    public PlatformString(String[] values, int length)
    {
        // The length is given in characters and turned into bytes: 1024 characters with a 2-byte
        // width give 2048.
        super(values, length * charLength, charLength);
    }

    public PlatformString(PlatformString src)
    {
        this(src.getValue(), src.getMaxLength());
    }

    protected String bytesToString(byte[] bytes)
    {
        int i;
        // Decoding stops at the first zero byte, or else at getMaxLength() bytes, with the default
        // charset.
        for (i = 0; i < getMaxLength(); i++)
        {
            if (bytes[i] == 0)
            {
                break;
            }
        }

        return new String(bytes, 0, i);
    }

    protected byte[] stringToBytes(String string)
    {
        return encodeString(string);
    }

    private static byte[] encodeString(String string)
    {
        if (string.length() == 0)
        {
            // Returns a copy, so no caller can change the shared terminator.
            return terminator.clone();
        }

        byte[] bytes = string.getBytes();
        // With a 1-byte width, "ab" gives three bytes: 'a', 'b' and a single zero.
        byte[] result = new byte[bytes.length + charLength];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        System.arraycopy(terminator, 0, result, bytes.length, terminator.length);

        return result;
    }

    public Object clone()
    {
        return new PlatformString(this);
    }

    protected int getStrLen(DataBuffer data, int offset)
    {
        // Counts the bytes before the first zero within getLength() bytes from offset; if no zero
        // is found, the answer is getLength().
        for (int i = offset; i < offset + getLength(); i++)
        {
            if (data.readByte(i) == 0)
            {
                return i - offset;
            }
        }

        return getLength();
    }
}
