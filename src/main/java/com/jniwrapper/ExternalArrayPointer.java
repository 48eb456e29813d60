package com.jniwrapper;

/**
 * This class is used to obtain all elements from C/C++ pointer as an array of elements.
 * Since it is not always possible to determine how many elements of the array should
 * be read from some C/C++ pointer you should call <code>readArray()</code> method
 * to read as much elements as you want.
 */
public class ExternalArrayPointer extends Pointer {

    private boolean readReferenced = false;
    private boolean arrayLoaded = true;

    /**
     * Creates an empty ExternalArrayPointer.
     * @param array the <code>ArrayParameter</code> object to be used to determine pointer's target type
     */
    public ExternalArrayPointer(ArrayParameter array) {
        this(array, false);
    }

    /**
     * Creates an empty ExternalArrayPointer.
     * @param array the <code>ArrayParameter</code> object to be used to determine pointer's target type
     * @param readReferenced if true referenced object will be read on 'read' operation
     */
    public ExternalArrayPointer(ArrayParameter array, boolean readReferenced) {
        super((Parameter) array, readReferenced);
    }

    public void read(DataBuffer data, int ptr, boolean readReferenced) throws MemoryAccessViolationException {
        arrayLoaded = false;
        super.read(data, ptr, readReferenced);
        this.readReferenced = readReferenced;
    }

    public void write(DataBuffer data, int ptr, boolean isFunctionCall) throws MemoryAccessViolationException {
        if (arrayLoaded) {
            super.write(data, ptr, isFunctionCall);
        } else {
            writePointer(data, ptr);
        }
    }

    protected void readReferencedObject(boolean forcePrune) {
        // DO NOT READ ANYTHING HERE
        // Array contents are read by readArray().
    }

    public Parameter getReferencedObject() {
        if (isNull()) {
            arrayLoaded = true;
        } else if (!arrayLoaded) {
            int count = getReferencedArray().getElementCount();
            readArray(count);
        }
        return super.getReferencedObject();
    }

    protected void setExternalSource(long ptr, int size) {
        super.setExternalSource(ptr, 0);
    }

    /**
     * Reads the elements that are located by the <code>ExternalArrayPointer</code> in the memory.
     * @param elementCount count of elements to be read
     */
    public void readArray(int elementCount) {
        long ptr = getPointerHandle();
        if (ptr == 0 && elementCount > 0) {
            throw new IllegalStateException("No block to read");
        }
        ArrayParameter array = getReferencedArray();
        array.forceElementCount(elementCount);
        if (elementCount > 0) {
            Parameter p = (Parameter) array;
            super.setExternalSource(ptr, p.getLength());
            super.readReferencedObject(readReferenced);
        }

        arrayLoaded = true;
    }

    private ArrayParameter getReferencedArray() {
        return (ArrayParameter) super.getReferencedObject();
    }
}
