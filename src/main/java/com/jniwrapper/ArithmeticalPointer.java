/*
 * Pointer whose written address is the pointed-to memory's handle moved by a byte offset, which
 * add and subtract change. writePointer adds the offset; readPointer recovers it from the address
 * it reads.
 */
package com.jniwrapper;

public class ArithmeticalPointer extends Pointer
{
    private int arithmeticOffset = 0;

    public ArithmeticalPointer(Parameter value)
    {
        super(value);
    }

    public void add(int value)
    {
        arithmeticOffset += value;
    }

    public void subtract(int value)
    {
        arithmeticOffset -= value;
    }

    public int getArithmeticOffset()
    {
        return arithmeticOffset;
    }

    protected void writePointer(DataBuffer data, int offset) throws MemoryAccessViolationException
    {
        checkMemHandleLength();

        data.writePointer(offset, getPointerHandle() + arithmeticOffset);
    }

    protected void readPointer(DataBuffer data, int offset) throws MemoryAccessViolationException
    {
        long handle = data.readPointer(offset);

        if (handle != 0)
        {
            // Derives the offset by subtraction: reading 0x1010 against a handle of 0x1000 gives
            // 16; a zero address instead marks the pointer null and leaves the offset unchanged.
            arithmeticOffset = (int) (handle - getPointerHandle());
        }
        else
        {
            setNull(true);
        }
    }

}
