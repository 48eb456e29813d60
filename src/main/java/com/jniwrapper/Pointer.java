package com.jniwrapper;

/**
 * A C pointer to a referenced parameter. When the pointer is written, the referenced object is
 * placed in a native memory block that the pointer owns (and is bound to it, so that it reads what
 * native code writes there); when a non-null address is read, the referenced object is bound to the
 * memory at that address.
 * <p/>
 * The <code>immediate</code> flag tells the direction: <code>false</code> for a function call made
 * from Java, <code>true</code> for a callback called from native code. A plain pointer hands its
 * referenced object over in both directions, {@link Const} only towards the callee and
 * {@link OutOnly} only back from it.
 */
public class Pointer extends Parameter {
    public static final int POINTER_LENGTH = PlatformContext.getPointerLength();

    private Parameter referencedObject;
    private MemoryBuffer memory;
    private boolean external;
    private boolean nullFlag;

    public Pointer(Parameter referenced) {
        this(referenced, false);
    }

    /**
     * @param referenced the referenced object
     * @param isNull     whether the pointer starts as a null pointer
     */
    public Pointer(Parameter referenced, boolean isNull) {
        super(NullBuffer.getInstance(), 0);
        referencedObject = referenced;
        nullFlag = isNull;
    }

    public Parameter getReferencedObject() {
        return referencedObject;
    }

    /** Makes this a pointer to referenced (a null pointer if referenced is null). */
    public void setReferencedObject(Parameter referenced) {
        referencedObject = referenced;
        nullFlag = false;
    }

    public void setReferencedObject(Parameter referenced, boolean isNull) {
        setReferencedObject(referenced);
        setNull(isNull);
    }

    public boolean isNull() {
        return nullFlag || referencedObject == null;
    }

    /**
     * Makes this a null pointer, or a pointer to its referenced object again; the referenced object
     * is kept either way.
     */
    public void setNull(boolean isNull) {
        nullFlag = isNull;
    }

    public int getLength() {
        return POINTER_LENGTH;
    }

    /**
     * Returns the address of the referenced object's memory, or 0 if it has none yet.
     */
    long getPointerHandle() {
        return memory == null ? 0 : memory.getHandle();
    }

    /**
     * Makes sure that native memory for the referenced object exists and is big enough.
     */
    void checkMemHandleLength() {
        int length = referencedObject == null ? 0 : referencedObject.getLength();
        if (memory == null || (external && memory.getLength() < length)) {
            memory = DataBufferFactory.getInstance().allocateMemoryBuffer(length);
            external = false;
        } else if (memory.getLength() < length) {
            memory.resize(length);
        }
    }

    /**
     * Binds this pointer to memory that native code owns.
     */
    protected void setExternalSource(long address, int size) {
        if (memory == null || memory.getHandle() != address || memory.getLength() < size) {
            memory = DataBufferFactory.getInstance().createExternMemoryBuffer(address, size);
            external = true;
        }
    }

    /**
     * Binds the referenced object to the memory this pointer points to.
     */
    protected void readReferencedObject(boolean immediate) {
        referencedObject.acceptIOPerformer(new ReadPerformer(), memory, 0, true, immediate);
    }

    /**
     * Places the referenced object in the memory this pointer points to.
     */
    void writeReferencedObject(boolean immediate) {
        checkMemHandleLength();
        referencedObject.acceptIOPerformer(new DefaultIOPerformer(), memory, 0, false, immediate);
    }

    protected void writePointer(DataBuffer buffer, int offset) {
        buffer.writePointer(offset, isNull() ? 0 : getPointerHandle());
    }

    protected void readPointer(DataBuffer buffer, int offset) {
        long address = buffer.readPointer(offset);
        setNull(address == 0);
        if (address != 0 && referencedObject != null) {
            setExternalSource(address, referencedObject.getLength());
        }
    }

    public void write(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
        if (!isNull()) {
            writeReferencedObject(immediate);
        }
        writePointer(buffer, offset);
    }

    public void read(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
        readPointer(buffer, offset);
        if (!isNull()) {
            readReferencedObject(immediate);
        }
    }

    public void push(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
        if (!immediate) {
            write(buffer, offset, false);
        } else if (!isNull()) {
            // a callback hands the referenced object back to its caller's memory
            writeReferencedObject(true);
        }
    }

    public void pop(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
        if (immediate) {
            read(buffer, offset, true);
        } else if (!isNull() && memory != null) {
            // after a call the referenced object takes what the callee left in its memory
            readReferencedObject(false);
        }
    }

    protected void acceptIOPerformer(IOPerformer performer, DataBuffer buffer, int offset, boolean deffed, boolean immediate) {
        performer.doPointerIO(this, buffer, offset, immediate);
    }

    /**
     * Stores the address of the referenced object in <code>target</code>, placing the object in
     * native memory first if it has none yet.
     */
    public void asVoidPointer(Pointer.Void target) {
        if (!isNull()) {
            writeReferencedObject(false);
        }
        target.setValue(isNull() ? 0 : getPointerHandle());
    }

    public Object clone() {
        Parameter referent = referencedObject == null ? null : (Parameter) referencedObject.clone();
        Pointer result;
        try {
            result = (Pointer) getClass().getConstructor(new Class[]{Parameter.class}).newInstance(new Object[]{referent});
        } catch (Exception e) {
            result = new Pointer(referent);
        }
        result.setNull(isNull());
        return result;
    }

    public String getDebugInfo() {
        return getClass().getName() + " value: 0x" + Long.toHexString(isNull() ? 0 : getPointerHandle())
                + (referencedObject == null ? "" : "\n" + indent(referencedObject.getDebugInfo(), 4));
    }

    /**
     * Returns true if Pointer has read the value of <code>parameter</code> itself; otherwise the
     * caller binds the parameter to the buffer.
     */
    static boolean tryReadValue(Parameter parameter, DataBuffer buffer, int offset) {
        if (parameter instanceof Pointer) {
            ((Pointer) parameter).read(buffer, offset, false);
            return true;
        }
        // a callback has no value to read back
        return parameter instanceof Callback;
    }

    /**
     * Returns true if <code>parameter</code> already lives in <code>buffer</code> at
     * <code>offset</code>, so that copying it there can be skipped.
     */
    static boolean isAlreadyWritten(Parameter parameter, DataBuffer buffer, int offset) {
        return parameter.getDataBuffer() == buffer && parameter.getDataBufferOffset() == offset;
    }

    /**
     * A pointer whose referenced object only goes to the callee: it is written before a call and
     * read when a callback receives it, but never handed back.
     */
    public static class Const extends Pointer {
        public Const(Parameter referenced) {
            super(referenced);
        }

        public void push(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
            if (!immediate) {
                write(buffer, offset, false);
            }
        }

        public void pop(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
            if (immediate) {
                read(buffer, offset, true);
            }
        }
    }

    /**
     * A pointer whose referenced object only comes back from the callee: it is read after a call,
     * and written back when a callback returns, but a callback does not read it when called.
     */
    public static class OutOnly extends Pointer {
        public OutOnly(Parameter referenced) {
            super(referenced);
        }

        public void pop(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
            if (immediate) {
                readPointer(buffer, offset);
            } else {
                super.pop(buffer, offset, false);
            }
        }
    }

    /**
     * An untyped pointer (<code>void*</code>) holding a raw address.
     */
    public static class Void extends Parameter {
        public Void() {
            this(0);
        }

        public Void(long address) {
            super(new SinglePointerBuffer(), 0);
            setValue(address);
        }

        public long getValue() {
            return getDataBuffer().readPointer(getDataBufferOffset());
        }

        public void setValue(long address) {
            getDataBuffer().writePointer(getDataBufferOffset(), address);
        }

        public boolean isNull() {
            return getValue() == 0;
        }

        public int getLength() {
            return POINTER_LENGTH;
        }

        public void write(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
            buffer.writePointer(offset, getValue());
        }

        public void read(DataBuffer buffer, int offset, boolean immediate) throws MemoryAccessViolationException {
            setValue(buffer.readPointer(offset));
        }

        /**
         * Points <code>pointer</code> at this address and binds its referenced object there.
         */
        public void asTypedPointer(Pointer pointer) {
            pointer.read(getDataBuffer(), getDataBufferOffset(), false);
        }

        /**
         * Returns the function at this address.
         */
        public Function asFunction() {
            return new Function(getValue(), Function.defaultCallingConvention);
        }

        public Object clone() {
            return new Void(getValue());
        }

        public String getDebugInfo() {
            return getClass().getName() + " value: 0x" + Long.toHexString(getValue());
        }

        public String toString() {
            return "0x" + Long.toHexString(getValue());
        }
    }
}
