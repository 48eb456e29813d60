/*
 * Exposes a native memory area as a MemoryBuffer. Each instance owns one NativeMemoryBlock and
 * registers it with NativeResourceCollector when constructed. Every typed read or write passes the
 * block's handle and an offset to the static MemoryManager13 routines. Instances come from
 * allocate, which reserves new memory of a given size, or from createExternMemorySource, which
 * refers to an existing area by its handle.
 */
package com.jniwrapper;

class NativeMemoryFactory implements MemoryBuffer
{
    private NativeMemoryBlock memory;

    /**
     * Private, so every instance is built by one of the two factory methods, which sets the
     * block's area right after registration.
     */
    private NativeMemoryFactory()
    {
        memory = new NativeMemoryBlock();
        NativeResourceCollector.getInstance().addNativeResource(this, memory);
    }

    public long getHandle()
    {
        return memory.getHandle();
    }

    public int getLength()
    {
        return memory.getSize();
    }

    public void resize(int size)
    {
        memory.resize(size);
    }

    public void setupReallocation(long handle, int newSize)
    {
        memory.setReallocatedArea(handle, newSize);
    }

    public static MemoryBuffer allocate(int size)
    {
        NativeMemoryFactory result = new NativeMemoryFactory();
        result.memory.allocateMemory(size);
        return result;
    }

    public static MemoryBuffer createExternMemorySource(long handle, int size)
    {
        NativeMemoryFactory factory = new NativeMemoryFactory();
        factory.memory.setReferencedArea(handle, size);
        return factory;
    }

    /**
     * The handle is fetched again on every access, so reads and writes follow the block after
     * resize or setupReallocation.
     */
    public void writeByte(int offset, byte value)
    {
        MemoryManager13.writeByte(memory.getHandle(), offset, value);
    }

    public byte readByte(int offset)
    {
        return MemoryManager13.readByte(memory.getHandle(), offset);
    }

    public void writeShort(int offset, short value)
    {
        MemoryManager13.writeInt16(memory.getHandle(), offset, value);
    }

    public short readShort(int offset)
    {
        return MemoryManager13.readInt16(memory.getHandle(), offset);
    }

    public void writeInt(int offset, int value)
    {
        MemoryManager13.writeInt32(memory.getHandle(), offset, value);
    }

    public int readInt(int offset)
    {
        return MemoryManager13.readInt32(memory.getHandle(), offset);
    }

    public void writeLong(int offset, long value)
    {
        MemoryManager13.writeInt64(memory.getHandle(), offset, value);
    }

    public long readLong(int offset)
    {
        return MemoryManager13.readInt64(memory.getHandle(), offset);
    }

    public void writePointer(int offset, long value)
    {
        MemoryManager13.writePointer(memory.getHandle(), offset, value);
    }

    public long readPointer(int offset)
    {
        return MemoryManager13.readPointer(memory.getHandle(), offset);
    }

    public void writeCallbackReference(int offset, long value)
    {
        MemoryManager13.writeCallbackReference(memory.getHandle(), offset, value);
    }

    public long readCallbackReference(int offset)
    {
        return MemoryManager13.readCallbackReference(memory.getHandle(), offset);
    }

    public void writeByteArray(int offset, byte[] bytes, int start, int count)
    {
        MemoryManager13.writeByteArray(memory.getHandle(), offset, bytes, start, count);
    }

    public void readByteArray(int offset, byte[] bytes, int start, int count)
    {
        MemoryManager13.readByteArray(memory.getHandle(), offset, bytes, start, count);
    }

    /**
     * Writes the whole array starting at offset; a 4-byte array written at offset 8 fills bytes 8
     * to 11.
     */
    public void writeByteArray(int offset, byte[] bytes)
    {
        writeByteArray(offset, bytes, 0, bytes.length);
    }

    /**
     * Copies length bytes from offset onward into a newly created array.
     */
    public byte[] readByteArray(int offset, int length)
    {
        byte[] bytes = new byte[length];
        readByteArray(offset, bytes, 0, length);
        return bytes;
    }
}
