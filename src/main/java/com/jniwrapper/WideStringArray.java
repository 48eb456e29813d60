/*
 * Stores strings as wide characters for StringArrayBase, supplying the encoding, the decoding and
 * the length scan for the platform's wide character width. Encoding writes each char's bytes low
 * byte first and ends with a terminator made of zero bytes. Decoding and the length scan both stop
 * at the first zero character.
 */
package com.jniwrapper;

class WideStringArray extends StringArrayBase
{
    private static final int wideCharLength = PlatformContext.getWideCharLength();
    /**
     * Holds one wide character of zero bytes, copied after every encoded string.
     */
    private static final byte[] terminator = new byte[wideCharLength];

    static
    {
        for (int i = 0; i < terminator.length; i++)
        {
            terminator[i] = 0;
        }
    }

    public WideStringArray()
    {
        // The no-argument form reserves room for 1024 characters.
        this(1024);
    }

    public WideStringArray(int length)
    {
        this(new String[0], length);
    }

    public WideStringArray(String[] values)
    {
        super(values, wideCharLength);
    }

    public WideStringArray(String[] values, int length)
    {
        // The length here counts characters, so it is scaled to bytes; 10 characters at width 4
        // reserve 40 bytes.
        super(values, length * wideCharLength, wideCharLength);
    }

    public WideStringArray(WideStringArray src)
    {
        this(src.getValue(), src.getMaxLength());
    }

    protected String bytesToString(byte[] bytes)
    {
        // The result holds at most getMaxLength characters, so decoding stops there even if no
        // zero character is found.
        char[] chr = new char[getMaxLength()];

        int i;
        for (i = 0; i < getMaxLength(); i++)
        {
            int index = i * getCharLength();
            // Each character is rebuilt from only the first two bytes of its slot, so at width 4
            // the upper two bytes are ignored.
            byte b1 = bytes[index + 1];
            char x = combineBytes(bytes[index], b1);

            if (x == 0)
            {
                break;
            }
            chr[i] = x;
        }

        return new String(chr, 0, i);
    }

    private char combineBytes(byte lo, byte hi)
    {
        // Joins a low byte and a high byte into one char; the bytes 0x41 and 0x00 give 'A'.
        int loInt = lo & 0xFF;
        int hiInt = (hi & 0xFF) << 8;
        return (char) (hiInt | loInt);
    }

    protected byte[] stringToBytes(String string)
    {
        return encodeString(string);
    }

    private static byte[] encodeString(String string)
    {
        char[] chars = string.toCharArray();
        // there is an additional character - zero-terminated character
        byte[] bytes = new byte[(chars.length + 1) * wideCharLength];
        for (int i = 0; i < chars.length; i++)
        {
            int curCharacter = chars[i];
            // Emits the char least significant byte first; at width 4 the upper two bytes come out
            // zero, so 'A' becomes 41 00 00 00.
            for (int j = 0; j < wideCharLength; j++)
            {
                bytes[i * wideCharLength + j] = (byte) (curCharacter & 0xFF);
                curCharacter >>= Byte.SIZE;
            }
        }

        // Puts the terminator in the last slot, directly after the final character.
        System.arraycopy(terminator, 0, bytes, chars.length * wideCharLength, terminator.length);
        return bytes;
    }

    public Object clone()
    {
        return new WideStringArray(this);
    }

    protected int getStrLen(DataBuffer data, int offset)
    {
        // Scans whole wide characters across the parameter's length and returns the index of the
        // first one whose bytes are all zero; "AB" followed by a zero character gives 2.
        for (int i = offset; i < offset + getLength(); i += wideCharLength)
        {
            boolean isZeroCharacter = true;
            for (int j = i; j < i + wideCharLength; j++)
            {
                if (data.readByte(j) != 0)
                {
                    isZeroCharacter = false;
                    break;
                }
            }
            if (isZeroCharacter)
            {
                return (i - offset) / wideCharLength;
            }
        }

        // When no zero character is found, the full capacity in characters is returned.
        return getLength() / wideCharLength;
    }
}
