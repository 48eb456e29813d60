/*
 * A string parameter that picks wide or narrow storage when it is built, from the platform setting
 * or an explicit flag. It forwards its layout, buffer, marshalling and value calls to that single
 * delegate. Str keeps no data of its own: the superclass gets a null buffer and length zero, and
 * all bytes belong to the delegate. Encoding, capacity and text can therefore only be read back
 * through the delegate.
 */
package com.jniwrapper;

/**
 * This is a universal string class. It represents the string with Ascii or Unicode internal encoding depending on what is defined with
 * systemwide <code>PlatformContext</code>.
 *
 * @see PlatformContext#isUnicode
 */
public class Str extends Parameter implements StringParameter {
    /**
     * Assigned only in the constructors and never replaced, so one Str always keeps the encoding
     * it was built with.
     */
    private ZeroTerminatedString delegate;

    public Str() {
        // No buffer is handed to the superclass; buffer access is redirected to the delegate by
        // the getDataBuffer and setDataBuffer overrides below.
        super(null, 0);
        delegate = PlatformContext.isUnicode()? new WideString() : new AnsiString();
    }

    public Str(String text) {
        this(text, PlatformContext.isUnicode());
    }

    public Str(String text, boolean unicode) {
        super(null, 0);
        delegate = unicode? new WideString(text) : new AnsiString(text);
    }

    public Str(int maxLength) {
        this(maxLength, PlatformContext.isUnicode());
    }

    public Str(int maxLength, boolean unicode) {
        super(null, 0);
        delegate = unicode? new WideString(maxLength) : new AnsiString(maxLength);
    }

    public Str(String text, int maxLength) {
        this(text, maxLength, PlatformContext.isUnicode());
    }

    public Str(String text, int maxLength, boolean unicode) {
        super(null, 0);
        delegate = unicode? new WideString(text, maxLength) : new AnsiString(text, maxLength);
    }

    public Str(Str str) {
        // Rebuilds from the source's text, capacity and encoding, so the copy gets its own
        // delegate instead of sharing the source's.
        this(str.getValue(), str.getMaxLength(), str.isUnicode());
    }

    /**
     * The encoding is not stored but inferred from the delegate's character width. For example, if
     * the platform wide char is 2 bytes, a delegate with width 2 counts as Unicode and one with
     * width 1 does not.
     */
    public boolean isUnicode() {
        return delegate.getCharLength() >= PlatformContext.getWideCharLength();
    }

    public int getLength() {
        return delegate.getLength();
    }

    /**
     * Layout and call-flag queries are answered entirely by the delegate, so a Str sizes and
     * aligns exactly as the wide or narrow string it wraps.
     */
    protected int getAlignedLength() {
        return delegate.getAlignedLength();
    }

    protected Parameter asReturnValue() {
        return delegate.asReturnValue();
    }

    protected int getDataBufferOffset() {
        return delegate.getDataBufferOffset();
    }

    protected DataBuffer getDataBuffer() {
        return delegate.getDataBuffer();
    }

    /**
     * Rebinding goes to the delegate alone, because the superclass holds only the null buffer
     * given at construction.
     */
    protected void setDataBuffer(DataBuffer buffer, int offset) {
        delegate.setDataBuffer(buffer, offset);
    }

    public void write(byte[] data, int position) {
        delegate.write(data, position);
    }

    public void read(byte[] data, int position) {
        delegate.read(data, position);
    }

    long getCallFlags() {
        return delegate.getCallFlags();
    }

    /**
     * Both native-call paths, the I/O performer visit and push/pop, act on the delegate's bytes at
     * the given position.
     */
    protected void acceptIOPerformer(IOPerformer iop, DataBuffer buff, int position, boolean direct, boolean readPerformed) {
        delegate.acceptIOPerformer(iop, buff, position, direct, readPerformed);
    }

    public int getAlignmentRequirement() {
        return delegate.getAlignmentRequirement();
    }

    void pushArgument(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        delegate.pushArgument(buffer, position, readPerformed);
    }

    void popArgument(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        delegate.popArgument(buffer, position, readPerformed);
    }

    public void push(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        delegate.push(buffer, position, readPerformed);
    }

    public void pop(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        delegate.pop(buffer, position, readPerformed);
    }

    public void write(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        delegate.write(buffer, position, readPerformed);
    }

    public void read(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        delegate.read(buffer, position, readPerformed);
    }

    /**
     * The clone goes through the copy constructor, so it repeats the source's text, capacity and
     * encoding with a separate buffer.
     */
    public Object clone() {
        return new Str(this);
    }

    /**
     * Two Str objects are equal when their delegates are; any other argument falls back to the
     * superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Str) {
            Str rhs = (Str)obj;
            return delegate.equals(rhs.delegate);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // Hashes the delegate so that it agrees with equals.
        return delegate != null? delegate.hashCode() : 0;
    }

    public int getMaxLength() {
        return delegate.getMaxLength();
    }

    public void setValue(String text) {
        delegate.setValue(text);
    }

    public String getValue() {
        return delegate.getValue();
    }

    public String getDebugInfo() {
        return getClass().getName() + " Delegate: " + delegate.toString();
    }

    /**
     * Returns the text itself rather than debug details; getDebugInfo gives the delegate's
     * description.
     */
    public String toString() {
        return getValue();
    }
}
