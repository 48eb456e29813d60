package com.jniwrapper.util;

/**
 * A set of bit flags held in one integer value.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * FlagSet set = new FlagSet(0x2003);
 * set.contains(0x2000); // true
 * </pre>
 */
public class FlagSet
{
    private long flags;

    /**
     * Creates an empty set.
     */
    public FlagSet()
    {
        this(0);
    }

    /**
     * @param flags the bits of the set
     */
    public FlagSet(long flags)
    {
        this.flags = flags;
    }

    /**
     * @return the bits of the set
     */
    public long getFlags()
    {
        return flags;
    }

    /**
     * Tells whether every bit of <code>flag</code> is in the set.
     *
     * @param flag one flag or several flags OR-ed together
     * @return <code>true</code> if all the bits of <code>flag</code> are set
     */
    public boolean contains(long flag)
    {
        return (flags & flag) == flag;
    }
}
