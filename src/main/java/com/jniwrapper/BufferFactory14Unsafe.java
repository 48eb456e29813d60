/*
 * Supplies buffers that wrap byte arrays in ByteArrayDataBuffer and take both allocated and
 * external memory from UnsafeMemoryBuffer.
 */
package com.jniwrapper;

class BufferFactory14Unsafe extends DataBufferFactory
{
    public BufferFactory14Unsafe()
    {
    }

    public DataBuffer createArrayBuffer(byte[] array)
    {
        return new ByteArrayDataBuffer(array);
    }

    public MemoryBuffer allocateMemoryBuffer(int size)
    {
        return UnsafeMemoryBuffer.allocate(size);
    }

    public MemoryBuffer createExternMemoryBuffer(long handle, int length)
    {
        return UnsafeMemoryBuffer.createExternMemoryBuffer(handle, length);
    }
}
