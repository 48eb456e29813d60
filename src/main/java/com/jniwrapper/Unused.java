package com.jniwrapper;

/**
 * Placeholder for a reserved field: it takes the room (length and alignment) of the wrapped
 * parameter, but reads and writes nothing.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * Unused reserved = new Unused(new UInt16());
 * </pre>
 */
public class Unused extends Parameter
{
    private final Parameter parameter;

    /**
     * @param parameter the parameter whose room is kept free
     */
    public Unused(Parameter parameter)
    {
        super(NullBuffer.getInstance(), 0);
        this.parameter = parameter;
    }

    public int getLength()
    {
        return parameter.getLength();
    }

    public int getAlignmentRequirement()
    {
        return parameter.getAlignmentRequirement();
    }

    public void write(DataBuffer dataBuffer, int offset, boolean immediate) throws MemoryAccessViolationException
    {
    }

    public void read(DataBuffer dataBuffer, int offset, boolean immediate) throws MemoryAccessViolationException
    {
    }

    public Object clone()
    {
        return new Unused(parameter);
    }

    public String getDebugInfo()
    {
        return getClass().getName() + " length: " + getLength();
    }
}
