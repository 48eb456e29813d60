/*
 * Supplies buffers built on java.nio, wrapping byte arrays in ByteBuffer and getting memory
 * buffers from AllocatedMemoryBuffer.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class BufferFactory14 extends DataBufferFactory
{
    public BufferFactory14()
    {
    }

    public DataBuffer createArrayBuffer(byte[] array)
    {
        ByteBuffer buffer = ByteBuffer.wrap(array);
        // A wrapped ByteBuffer starts big-endian, so the native order is set to make multibyte
        // values match the platform.
        buffer.order(ByteOrder.nativeOrder());
        return new ByteBufferDataBuffer(buffer);
    }

    public MemoryBuffer allocateMemoryBuffer(int size)
    {
        return AllocatedMemoryBuffer.allocate(size);
    }

    public MemoryBuffer createExternMemoryBuffer(long handle, int length)
    {
        return AllocatedMemoryBuffer.createExternMemorySource(handle, length);
    }
}
