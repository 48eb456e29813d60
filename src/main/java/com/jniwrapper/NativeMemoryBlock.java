/*
 * Tracks one native memory area by its handle and size, and records whether the area is owned
 * (allocated or reallocated here) or external (only referenced). Only owned memory is freed
 * through MemoryManager or resized. freeMemory resets handle and size to zero, so a second release
 * has no effect.
 */
package com.jniwrapper;

/**
 * Memory block provides facilities to manage native memory.
 */
class NativeMemoryBlock implements NativeResource {

    private long handle;

    private int size;

    /**
     * True for an area set through setReferencedArea, which this block must neither free nor
     * reallocate.
     */
    private boolean external;

    public NativeMemoryBlock() {
        setArea(0, 0);
    }

    public void freeMemory() {
        if (!external && handle != 0) {
            MemoryManager.free(handle);
        }
        setArea(0, 0);
    }

    public void allocateMemory(int length) {
        if (handle == 0) {
            setArea(MemoryManager.alloc(length), length);
            external = false;
        } else {
            throw new IllegalStateException("Memory is already allocated");
        }
    }

    public void setReferencedArea(long hnd, int length) {
        // Referencing the area already held does nothing; otherwise any owned memory is freed
        // before the new area is taken.
        if (handle != hnd) {
            freeMemory();
            setArea(hnd, length);
            external = true;
        }
    }

    private void setArea(long hnd, int length) {
        handle = hnd;
        size = length;
    }

    /**
     * Takes ownership of a handle without freeing the previous one, for an area that was already
     * reallocated elsewhere.
     */
    public void setReallocatedArea(long hnd, int length) {
        setArea(hnd, length);
        external = false;
    }

    long getHandle() {
        return handle;
    }

    int getSize() {
        return size;
    }

    public void release() {
        freeMemory();
    }

    public final void resize(int newLength) {
        if (handle == 0) {
            throw new IllegalStateException("Memory is not allocated yet");
        } else if (external) {
            throw new IllegalStateException("External memory cannot be reallocated");
        } else {
            final long hnd = MemoryManager.realloc(handle, newLength);
            setArea(hnd, newLength);
        }
    }
}
