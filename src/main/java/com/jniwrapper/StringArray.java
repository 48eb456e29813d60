/*
 * An array-of-strings parameter that picks a wide or narrow implementation when it is built, from
 * the platform setting or an explicit flag. It forwards sizing, alignment, buffer binding,
 * marshalling and value access to that one delegate. The superclass gets a null buffer and length
 * zero, so the delegate owns every byte. Unlike Str, it does not override toString, so it keeps
 * the inherited behaviour.
 */
package com.jniwrapper;

public class StringArray extends Parameter {
    /**
     * Set only in the constructors, so an instance never switches between the wide and narrow
     * forms after creation.
     */
    private StringArrayBase delegate;

    public StringArray() {
        super(null, 0);
        // Without an explicit flag, the platform's Unicode setting decides, the same rule that the
        // other constructors without a flag apply.
        delegate = PlatformContext.isUnicode()? new WideStringArray() : new PlatformString();
    }

    public StringArray(boolean unicode) {
        super(null, 0);
        delegate = unicode? new WideStringArray() : new PlatformString();
    }

    public StringArray(String[] strings) {
        this(strings, PlatformContext.isUnicode());
    }

    public StringArray(String[] strings, boolean unicode) {
        // The superclass receives no buffer; getDataBuffer and setDataBuffer below route all
        // buffer access to the delegate.
        super(null, 0);
        delegate = unicode? new WideStringArray(strings) : new PlatformString(strings);
    }

    public StringArray(int maxLength) {
        this(maxLength, PlatformContext.isUnicode());
    }

    public StringArray(int maxLength, boolean unicode) {
        super(null, 0);
        delegate = unicode? new WideStringArray(maxLength) : new PlatformString(maxLength);
    }

    public StringArray(String[] strings, int maxLength) {
        this(strings, maxLength, PlatformContext.isUnicode());
    }

    public StringArray(String[] strings, int maxLength, boolean unicode) {
        super(null, 0);
        delegate = unicode? new WideStringArray(strings, maxLength) : new PlatformString(strings, maxLength);
    }

    public StringArray(StringArray array) {
        // Copies text, capacity and encoding into a new delegate, so the copy does not share
        // storage with the source array.
        this(array.getValue(), array.getMaxLength(), array.isUnicode());
    }

    public boolean isUnicode() {
        // The encoding is inferred from the delegate's character width. For example, if the
        // platform wide char is 2 bytes, width 2 means Unicode and width 1 means the narrow form.
        return delegate.getCharLength() >= PlatformContext.getWideCharLength();
    }

    public int getLength() {
        return delegate.getLength();
    }

    /**
     * Alignment and length come from the delegate, so any enclosing structure lays out this array
     * exactly as the wrapped implementation reports.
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
     * Only the delegate is rebound; the superclass keeps the null buffer it got at construction.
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
     * Both native-call paths, the performer visit and push/pop, operate on the delegate's bytes at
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
     * The clone is built through the copy constructor, so its contents and encoding match but its
     * storage is separate.
     */
    public Object clone() {
        return new StringArray(this);
    }

    /**
     * Equality is delegated only between two StringArray objects; any other type goes to the
     * superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj instanceof StringArray) {
            StringArray rhs = (StringArray)obj;
            return delegate.equals(rhs.delegate);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // Hashes the delegate so that it matches equals.
        return delegate != null? delegate.hashCode() : 0;
    }

    public int getMaxLength() {
        return delegate.getMaxLength();
    }

    /**
     * The value is replaced through the delegate, whose capacity rules decide how longer input is
     * handled.
     */
    public void setValue(String[] text) {
        delegate.setValue(text);
    }

    public String[] getValue() {
        return delegate.getValue();
    }

    public String getDebugInfo() {
        return getClass().getName() + " Delegate: " + delegate.toString();
    }
}
