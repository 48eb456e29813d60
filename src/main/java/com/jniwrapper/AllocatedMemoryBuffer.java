/*
 * Wraps a block of native memory in a DataBuffer whose ByteBuffer is rebuilt from the block's
 * handle and size each time the block is set up or changed. The factory methods either allocate a
 * new owned block or refer to an existing area. resize and setupReallocation change the block
 * first and then rebuild the view.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AllocatedMemoryBuffer extends ByteBufferDataBuffer implements MemoryBuffer {
    private NativeMemoryBlock memory = new NativeMemoryBlock();

    private AllocatedMemoryBuffer() {
        // Hands the block to the resource collector together with this owner as soon as the object
        // exists.
        NativeResourceCollector.getInstance().addNativeResource(this, memory);
    }

    public long getHandle() {
        return memory.getHandle();
    }

    public int getLength() {
        return memory.getSize();
    }

    public void resize(int newLength) {
        memory.resize(newLength);
        refreshBuffer();
    }

    public void setupReallocation(long hnd, int newLength) {
        memory.setReallocatedArea(hnd, newLength);
        refreshBuffer();
    }

    public static MemoryBuffer allocate(int length) {
        final AllocatedMemoryBuffer buff = new AllocatedMemoryBuffer();
        buff.memory.allocateMemory(length);
        buff.refreshBuffer();
        return buff;
    }

    /**
     * Must run after every change to the block, because a reallocated area may have a new handle
     * and size that the previous ByteBuffer does not describe; native order makes multi-byte
     * values match the platform layout.
     */
    private void refreshBuffer() {
        final ByteBuffer byteBuffer = MemoryManager.createBuffer(memory.getHandle(), memory.getSize());
        byteBuffer.order(ByteOrder.nativeOrder());
        setBuffer(byteBuffer);
    }

    public static MemoryBuffer createExternMemorySource(long hnd, int length) {
        final AllocatedMemoryBuffer buff = new AllocatedMemoryBuffer();
        buff.memory.setReferencedArea(hnd, length);
        buff.refreshBuffer();
        return buff;
    }
}
