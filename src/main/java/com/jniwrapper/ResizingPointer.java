/*
 * A pointer to an array whose element count is known only after the native call. read stores the
 * raw address and the access flag but does not load the target. readArray later fixes the element
 * count and loads the array from that stored address. write also records the flag, so a later
 * readArray reuses it.
 */
package com.jniwrapper;

public class ResizingPointer extends Pointer {
    private long pointerValue = 0;
    private ArrayParameter arrayParameter;
    private boolean deferredAccess = false;

    public ResizingPointer(ArrayParameter refObject) {
        this(refObject, false);
    }

    public ResizingPointer(ArrayParameter refObject, boolean isNull) {
        super((Parameter) refObject, isNull);
        this.arrayParameter = refObject;
    }

    public void write(DataBuffer buffer, int position, boolean immediate) throws MemoryAccessViolationException {
        this.deferredAccess = immediate;
        super.write(buffer, position, immediate);
    }

    public void read(DataBuffer buffer, int position, boolean immediate) throws MemoryAccessViolationException {
        // Only the address is captured here; the referenced array is not read because its length
        // is not yet known.
        pointerValue = buffer.readPointer(position);
        this.deferredAccess = immediate;
    }

    public void readArray(int count) {
        // Zero means read has not run yet or the native side stored a null pointer.
        if (pointerValue == 0) {
            throw new IllegalStateException("No block to read");
        }

        // The count must be forced before getLength is taken, because the external source size
        // below comes from the array's current length.
        arrayParameter.forceElementCount(count);
        setExternalSource(pointerValue, ((Parameter) arrayParameter).getLength());
        readReferencedObject(deferredAccess);
    }
}
