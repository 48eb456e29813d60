/*
 * Supplies byte-array, newly allocated and external-memory buffers, using NativeMemoryFactory for
 * both memory kinds.
 */
package com.jniwrapper;

class BufferFactory13 extends DataBufferFactory
{
    public BufferFactory13()
    {
    }

    public DataBuffer createArrayBuffer(byte[] array)
    {
        // Mac OS arrays get the ByteArrayBufferBE wrapper; every other platform gets
        // ByteArrayDataBuffer.
        if (ParameterTypes.isMacOs())
        {
            return new ByteArrayBufferBE(array);
        }

        return new ByteArrayDataBuffer(array);
    }

    public MemoryBuffer allocateMemoryBuffer(int length)
    {
        return NativeMemoryFactory.allocate(length);
    }

    public MemoryBuffer createExternMemoryBuffer(long handle, int length)
    {
        return NativeMemoryFactory.createExternMemorySource(handle, length);
    }
}
