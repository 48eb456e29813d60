package com.jniwrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The base of various string array classes with null-terminated strings,
 * supporting different character sizes.
 */
abstract class StringArrayBase extends Parameter {
    private Pointer pointer = null;
    private final int maxLength;
    private final int charLength;

    private int length;

    /**
     * Constructs a <code>StringArrayBase</code> object containing a given array
     * of strings.
     * Its allocation length will depend on string length.
     *
     * @param values     the string array to be represented by the <code>StringArrayBase</code>
     *                   object
     * @param charLength the length of a single character
     */
    protected StringArrayBase(final String[] values, int charLength) {
        this(values, calculateLength(values, charLength), charLength);
    }

    /**
     * Constructs a <code>StringArrayBase</code> object containing a given array
     * of strings and having a specified allocated memory area.
     *
     * @param values       the string array to be represented by the <code>StringArrayBase</code>
     *                     object
     * @param bufferLength the buffer size assigned for storing the represented string
     * @param charLength   the length of a single character
     */
    protected StringArrayBase(final String[] values, int bufferLength, int charLength) {
        super(new ArrayNullBuffer(bufferLength), 0);
        this.charLength = charLength;
        maxLength = bufferLength / charLength;
        length = bufferLength;
        setValue(values);
    }

    private static final int calculateLength(String[] values, int charLength) {
        int res = 0;
        for (int i = 0; i < values.length; i++) {
            res += values[i].length() + 1;
        }
        return (res + 1) * charLength;
    }

    /**
     * Returns the maximum length of the string array represented by this object.
     *
     * @return the maximum length of the string array represented by this object
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the value of the represented string array.
     *
     * @param values value to set
     */
    public final void setValue(String[] values) {
        final byte[] data = toBytes(values);
        getDataBuffer().writeByteArray(getDataBufferOffset(), data);
    }

    /**
     * Returns the byte representation of the string passed in.
     *
     * @param values string array to be converted
     * @return byte representation of <code>value</code>
     */
    public final byte[] toBytes(String[] values) {
        final byte[][] array = new byte[values.length + 1][];
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            array[i] = stringToBytes(values[i]);
            count += array[i].length;
        }
        array[values.length] = stringToBytes("");
        count += array[values.length].length;
        final byte[] data = new byte[count];

        int pos = 0;
        for (int i = 0; i <= values.length; i++) {
            System.arraycopy(array[i], 0, data, pos, array[i].length);
            pos += array[i].length;
        }
        return data;
    }

    /**
     * Returns the value of the represented string array.
     *
     * @return value of the represented string array
     */
    public final String[] getValue() {
        int dBuffOffset = getDataBufferOffset();
        final List list = new LinkedList();
        for (; ;) {
            final byte[] bytes =
                    getDataBuffer()
                            .readByteArray(
                            dBuffOffset,
                            (getStrLen(getDataBuffer(), dBuffOffset) + 1) * charLength
                    );
            final String value = bytesToString(bytes);
            if (value.equals("")) {
                break;
            }
            list.add(value);
            dBuffOffset += bytes.length;
        }
        final Object[] values = list.toArray();
        final String[] strings = new String[values.length];
        System.arraycopy(values, 0, strings, 0, values.length);
        return strings;
    }

    /**
     * Returns the length of a single string character, in bytes.
     */
    protected int getCharLength() {
        return charLength;
    }

    protected abstract int getStrLen(DataBuffer dataBuffer, int dBuffOffset);

    /**
     * used for structure alignment
     */
    protected int getAlignedLength() {
        return getPointer().getAlignedLength();
    }

    /**
     * used for processing string as a return value
     */
    protected Parameter asReturnValue() {
        return getPointer();
    }

    private Pointer getPointer() {
        if (pointer == null) {
            pointer = new Pointer(this);
        }
        return pointer;
    }

    void pushArgument(DataBuffer dataBuffer, int dBuffOffset, boolean buffsOnly) {
        if (buffsOnly) {
            return;
        }
        getPointer().push(dataBuffer, dBuffOffset, false);
    }

    void popArgument(DataBuffer dataBuffer, int dBuffOffset, boolean buffsOnly)
            throws MemoryAccessViolationException {
        if (buffsOnly) {
            super.pop(dataBuffer, dBuffOffset, buffsOnly);
        } else {
            getPointer().pop(dataBuffer, dBuffOffset, false);
        }
    }

    public void write(DataBuffer dataBuffer, int destOffset, boolean reallocatable)
            throws MemoryAccessViolationException {
        int dBuffOffset = getDataBufferOffset();
        while (true) {
            final int strLen = getStrLen(getDataBuffer(), dBuffOffset);
            dataBuffer.writeByteArray(
                    destOffset,
                    getDataBuffer()
                            .readByteArray(
                                    dBuffOffset,
                                    (strLen + 1) * charLength
                            )
            );
            destOffset += (strLen + 1) * charLength;
            dBuffOffset += (strLen + 1) * charLength;
            if (strLen <= 0) {
                break;
            }
        }
    }


    public void read(DataBuffer dataBuffer, int srcOffset, boolean reallocatable) throws MemoryAccessViolationException {
        int dBuffOffset = getDataBufferOffset();
        while (true) {
            final int strLen = getStrLen(dataBuffer, srcOffset);
            getDataBuffer().writeByteArray(
                    dBuffOffset,
                    dataBuffer.readByteArray(srcOffset, (strLen + 1) * charLength)
            );
            srcOffset += (strLen + 1) * charLength;
            dBuffOffset += (strLen + 1) * charLength;
            if (strLen <= 0) {
                break;
            }
        }
    }

    public String getDebugInfo() {
        return getClass().getName() + " value: " + Arrays.asList(getValue()) + ", MaxLength: " + getMaxLength();
    }

    public boolean equals(Object obj) {
        if (obj instanceof StringArrayBase) {
            return Arrays.equals(getValue(), ((StringArrayBase) obj).getValue());
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        final String[] value = getValue();
        return value != null ? Arrays.hashCode(value) : 0;
    }


    protected abstract byte[] stringToBytes(String string);

    protected abstract String bytesToString(byte[] bytes);

    public int getLength() {
        return length;
    }
}
