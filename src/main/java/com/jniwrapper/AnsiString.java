package com.jniwrapper;

/**
 * Represents ANSI-string.
 *
 * <pre>
 * <font
 * color="#800000">AnsiString</font> myStringField = new
 * AnsiString(100); <font color="#800000">Function</font> fn;
 * fn.addParameter(myStringField);
 * fn.invoke();String value = myStringField.getValue();
 * </pre>
 *
 *
 * @see ZeroTerminatedString
 */
public class AnsiString extends ZeroTerminatedString
{
    private static final int charLength;

    static
    {
        charLength = PlatformContext.getCharLength();
    }

    /**
     * Constructs new empty <code>AnsiString</code> instance with 256-byte maximum length.
     */
    public AnsiString()
    {
        this(256);
    }

    /**
     * Constructs new empty <code>AnsiString</code> instance.
     *
     * @param length maximum length of the new string
     */
    public AnsiString(int length)
    {
        this("", length);
    }

    /**
     * Constructs new string instance.
     *
     * @param value string's value
     */
    public AnsiString(String value)
    {
        this(encodeString(value));
    }

    /**
     * Constructs new string instance.
     *
     * @param value     string's value
     * @param maxLength maximum length of the new string
     */
    public AnsiString(String value, int maxLength)
    {
        this(encodeString(value), maxLength * charLength);
    }

    /**
     * @param bytes array of bytes
     */
    public AnsiString(byte[] bytes)
    {
        this(bytes, bytes.length + charLength);
    }

    /**
     * @param bytes     array of bytes
     * @param maxLength maximum length of the new string
     */
    public AnsiString(byte[] bytes, int maxLength)
    {
        super(bytes, maxLength, charLength);
    }

    /**
     * Constructs new string instance.
     *
     * @param src original instance
     */
    public AnsiString(AnsiString src)
    {
        this(src.getValue(), src.getMaxLength());
    }

    protected String bytesToString(byte[] bytes)
    {
        int i;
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
            // if byte array is zero length then no characters allocated at all. Not even a zero-terminated character
            return new byte[0];
        }

        return string.getBytes();
    }

    public Object clone()
    {
        return new AnsiString(this);
    }

    protected int getStrLen(DataBuffer data, int offset)
    {
        for (int i = offset; i < offset + getLength(); i++)
        {
            if (data.readByte(i) == 0)
            {
                return i - offset;
            }
        }

        return getLength();
    }

    public int getAlignmentRequirement()
    {
        return charLength;
    }
}
