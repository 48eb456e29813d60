package com.jniwrapper;

/**
 * The base of various string classes with null-terminated strings,
 * supporting different character sizes.
 */
public abstract class ZeroTerminatedString extends Parameter implements StringParameter {

    private Pointer pointer = null;
    private final int maxLength;
    private final int charLength;
    private int length;

    /**
     * Constructs a <code>ZeroTerminatedString</code> object containing a given byte array
     * and having a specified buffer size.
     *
     * @param value        the string to be represented by the <code>ZeroTerminatedString</code>
     *                     object
     * @param bufferLength the buffer size assigned for storing the represented string
     * @param charLength   the length of a single character, in bytes
     */
    protected ZeroTerminatedString(byte[] value, int bufferLength, int charLength) {
        super(new ByteArrayBuffer(bufferLength), 0);
        this.charLength = charLength;
        this.maxLength = bufferLength / charLength;
        this.length = bufferLength;
        writeBytes(value);
    }

    /**
     * Returns the maximum length of the string represented by this object.
     * <p/>
     * The maximum length is derived from the buffer size passed to the constructor of the object.
     * It cannot be changed after the object is created.
     *
     * @return the maximum length of the string represented by this object
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the value of the represented string.
     *
     * @param value value to set
     */
    public final void setValue(String value) {
        final byte[] data = stringToBytes(value);
        writeBytes(data);
    }

    private void writeBytes(byte[] value) {
        getDataBuffer().writeByteArray(getDataBufferOffset(), value);
        if (value.length < getLength()) {
            for (int i = 0; i < getCharLength(); i++) {
                getDataBuffer().writeByte(getDataBufferOffset() + value.length + i, (byte) 0);
            }
        }
    }

    /**
     * Returns the value of the represented string.
     *
     * @return value of the represented string
     */
    public final String getValue() {

        byte[] bytes = getDataBuffer()
                .readByteArray(
                        getDataBufferOffset(),
                        (getStrLen(getDataBuffer(), getDataBufferOffset()) + 1) * charLength
                );

        return bytesToString(bytes);
    }


    /**
     * Returns the length of a single string character, in bytes.
     */
    protected int getCharLength() {
        return charLength;
    }

    protected abstract int getStrLen(DataBuffer dataBuffer, int dBuffOffset);

    void pushArgument(DataBuffer dataBuffer, int dBuffOffset, boolean buffsOnly) {
        if (buffsOnly) {
            return;
        }
        getPointer().push(dataBuffer, dBuffOffset, false);
    }

    /**
     * used for structure alignment adjustment
     */
    public int getLength() {
        return length;
    }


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

        dataBuffer.writeByteArray(
                destOffset,
                getDataBuffer().readByteArray(
                        getDataBufferOffset(),
                        (getStrLen(getDataBuffer(), getDataBufferOffset()) + 1) * charLength
                )
        );
    }

    public void read(DataBuffer dataBuffer, int srcOffset, boolean reallocatable)
            throws MemoryAccessViolationException {
        final byte[] bytes =
                dataBuffer.readByteArray(srcOffset, (getStrLen(dataBuffer, srcOffset) + 1) * charLength);
        getDataBuffer().writeByteArray(getDataBufferOffset(), bytes);
    }

    public String getDebugInfo() {
        return getClass().getName() + " value: " + getValue() + ", MaxLength: " + getMaxLength();
    }

    public boolean equals(Object obj) {
        if (obj instanceof ZeroTerminatedString) {
            return getValue().equals(((ZeroTerminatedString) obj).getValue());
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        final String value = getValue();
        return value != null ? value.hashCode() : 0;
    }


    protected abstract byte[] stringToBytes(String string);

    protected abstract String bytesToString(byte[] bytes);


    public String toString() {
        return getValue();
    }
}
