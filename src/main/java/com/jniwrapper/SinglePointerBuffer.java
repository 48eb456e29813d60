/*
 * A buffer that stores exactly one pointer value in a Java field. It accepts only offset zero, and
 * every other operation keeps the unsupported behaviour it inherits from NullBuffer.
 */
package com.jniwrapper;

/**
 * Data buffer that holds a single pointer value at offset zero
 */
class SinglePointerBuffer extends NullBuffer {
    private long pointer;

    public long readPointer(int offset) {
        // Any offset other than 0 throws IllegalArgumentException, because the single stored value
        // has no other position.
        assertZero(offset);
        return pointer;
    }

    public void writePointer(int offset, long value) {
        assertZero(offset);
        pointer = value;
    }
}
