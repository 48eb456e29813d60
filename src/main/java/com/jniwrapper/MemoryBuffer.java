package com.jniwrapper;

/**
 * A data buffer that lives in native memory at a known address.
 */
public interface MemoryBuffer extends DataBuffer {
    /**
     * Returns the native address of the buffer.
     */
    long getHandle();

    /**
     * Returns the buffer length in bytes.
     */
    int getLength();

    /**
     * Points the buffer at a block that native code has reallocated.
     */
    void setupReallocation(long handle, int newLength);
}
