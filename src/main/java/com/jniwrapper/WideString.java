package com.jniwrapper;

/**
 * The <code>WideString</code> class represents a null-terminated string containing
 * wide characters. It may be returned by any C/C++ function
 * or passed as a parameter to its arguments.
 *
 * @see WideChar
 */
public class WideString extends ZeroTerminatedString {

    private static final int wideCharLength = PlatformContext.getWideCharLength();

    /**
     * Constructs an empty <code>WideString</code> object with a maximum length of 256.
     *
     * @see #getMaxLength()
     */
    public WideString() {
        this(256);
    }

    /**
     * Constructs an empty <code>WideString</code> object with a maximum length
     * of <code>maxLength</code>.
     * <p/>
     * To create a <code>WideString</code> for use as a C-like buffer you have to specify the
     * maximum amount of memory that will be allocated for a string.
     *
     * @param maxLength maximum string length, including the null-termination symbol
     * @see #getMaxLength()
     */
    public WideString(int maxLength) {
        this("", maxLength);
    }

    /**
     * Constructs a <code>WideString</code> object containing a given <code>String</code>.
     * Its maximum length will be big enough to hold the string.
     *
     * @param s the string to be represented by the <code>WideString</code> object
     */
    public WideString(String s) {
        this(toWideBytes(s));
    }

    /**
     * Constructs a <code>WideString</code> object containing a given <code>String</code>
     * and having a specified maximum length.
     * <p/>
     * <b>Note:</b> The maximum length cannot be changed after it is set.
     *
     * @param s         the string to be represented by the <code>WideString</code> object
     * @param maxLength maximum string length, including the null-termination symbol
     * @see #getMaxLength()
     */
    public WideString(String s, int maxLength) {
        this(toWideBytes(s), maxLength * wideCharLength);
    }

    private WideString(byte[] data) {
        this(data, data.length + wideCharLength);
    }

    private WideString(byte[] data, int bufferLength) {
        super(data, bufferLength, wideCharLength);
    }

    // Copy Constructor
    public WideString(WideString wideString) {
        this(wideString.getValue(), wideString.getMaxLength());
    }


    protected String bytesToString(byte[] data) {
        final char[] chars = new char[getMaxLength()];
        int eCount = 0;
        for (; eCount < getMaxLength(); eCount++) {
            final int pos = eCount * getCharLength();
            WideChar aChar = new WideChar();
            aChar.read(data, pos);
            if (aChar.getValue() == 0) {
                break;
            }
            chars[eCount] = aChar.getValue();
        }
        return new String(chars, 0, eCount);
    }


    protected byte[] stringToBytes(String value) {
        return toWideBytes(value);
    }

    private static byte[] toWideBytes(String s) {
        final char[] chars = s.toCharArray();
        final byte[] bytes = new byte[chars.length * wideCharLength];
        for (int i = 0; i < chars.length; i++) {
            int pos = i * wideCharLength;
            new WideChar(chars[i]).write(bytes, pos);
        }
        return bytes;
    }

    public Object clone() {
        return new WideString(this);
    }

    protected int getStrLen(DataBuffer dataBuffer, int dBuffOffset) {
        int i = dBuffOffset;
        for (; i < dBuffOffset + getLength(); i += wideCharLength) {
            boolean isTerm = true;
            for (int k = i; k < i + wideCharLength; k++) {
                if (dataBuffer.readByte(k) != 0) {
                    isTerm = false;
                    break;
                }
            }
            if (isTerm) {
                return (i - dBuffOffset) / wideCharLength;
            }
        }
        return getLength() / wideCharLength;
    }

    /**
     * used for structure alignment
     */
    public int getAlignmentRequirement() {
        return wideCharLength;
    }
}
