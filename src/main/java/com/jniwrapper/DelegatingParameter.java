/*
 * Forwards the Parameter operations overridden here to a wrapped delegate. Buffer binding goes to
 * the delegate field directly. Length, read and write, push and pop, call flags and text go
 * through getValueObject, which a subclass can override to redirect them.
 */
package com.jniwrapper;

/**
 * @see com.jniwrapper.Parameter
 */
public abstract class DelegatingParameter extends Parameter {

    private Parameter delegate;

    public DelegatingParameter(Parameter delegate) {
        // The superclass is given null and 0; the methods below answer from the delegate instead
        // of superclass state.
        super(null, 0);
        this.delegate = delegate;
    }

    protected void acceptIOPerformer(IOPerformer operator, DataBuffer data, int ptr, boolean isFunctionCall, boolean firstCall) {
        // Sends the IO performer to the value object, so with DefaultIOPerformer it is the
        // delegate that gets written and bound to the buffer.
        getValueObject().acceptIOPerformer(operator, data, ptr, isFunctionCall, firstCall);
    }

    protected void setDataBuffer(DataBuffer dataBuffer, int ptr) {
        // Uses the field rather than getValueObject, so the binding stays on the original delegate
        // even when a subclass redirects getValueObject.
        delegate.setDataBuffer(dataBuffer, ptr);
    }

    protected DataBuffer getDataBuffer() {
        return delegate.getDataBuffer();
    }

    protected int getDataBufferOffset() {
        return delegate.getDataBufferOffset();
    }

    protected Parameter getValueObject() {
        // Hook for subclasses; by default it returns the constructor's delegate, and every
        // value-level call below goes through it.
        return delegate;
    }

/**
 * Returns the length of this parameter in bytes.
 */
    public int getLength() {
        return getValueObject().getLength();
    }

    /**
     * Writes data from the Java object to the external memory.
     */
    public void write(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        getValueObject().write(data, ptr, isFunctionCall);
    }

    /**
     * Reads data from the external memory to the Java object.
     */
    public void read(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        getValueObject().read(data, ptr, isFunctionCall);
    }

    void pushArgument(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        getValueObject().pushArgument(data, ptr, isFunctionCall);
    }

    void popArgument(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        getValueObject().popArgument(data, ptr, isFunctionCall);
    }

    long getCallFlags() {
        return getValueObject().getCallFlags();
    }

    public void push(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        getValueObject().push(data, ptr, isFunctionCall);
    }

    public void pop(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        getValueObject().pop(data, ptr, isFunctionCall);
    }

    public String getDebugInfo() {
        return getValueObject().getDebugInfo();
    }

    public String toString() {
        return getValueObject().toString();
    }
}
