package com.jniwrapper;

public class ResizingPointer extends Pointer {
    private long pointerValue = 0;
    private ArrayParameter arrayParameter;
    private boolean deferredAccess = false;

    public ResizingPointer(ArrayParameter refObject) {
        this(refObject, false);
    }

    public ResizingPointer(ArrayParameter refObject, boolean own) {
        super((Parameter) refObject, own);
        this.arrayParameter = refObject;
    }

    public void write(DataBuffer buffer, int position, boolean big) throws MemoryAccessViolationException {
        this.deferredAccess = big;
        super.write(buffer, position, big);
    }

    public void read(DataBuffer buffer, int position, boolean big) throws MemoryAccessViolationException {
        pointerValue = buffer.readPointer(position);
        this.deferredAccess = big;
    }

    public void readArray(int count) {
        if (pointerValue == 0) {
            throw new IllegalStateException("No block to read");
        }

        arrayParameter.forceElementCount(count);
        setExternalSource(pointerValue, ((Parameter) arrayParameter).getLength());
        readReferencedObject(deferredAccess);
    }
}
