/*
 * Describes one array dimension as an unsigned 32-bit element count followed by a signed 32-bit
 * lower bound, and is passed in arrays to array creation. Negative counts are rejected, and both
 * values default to 0.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class SafeArrayBound extends Structure
{

    private UInt32 count = new UInt32();
    private Int32 lowerBound = new Int32();

    public SafeArrayBound()
    {
        this(0, 0);
    }

    public SafeArrayBound(int count)
    {
        this(count, 0);
    }

    public SafeArrayBound(int count, int lowerBound)
    {
        if (count < 0)
        {
            throw new IllegalArgumentException();
        }

        // Fields are registered before their values are set.
        init(new Parameter[]{
            this.count, this.lowerBound
        }, (short) 8);

        this.count.setValue(count);
        this.lowerBound.setValue(lowerBound);
    }

    SafeArrayBound(SafeArrayBound other)
    {
        // Copies values into fresh fields, so a clone changes independently of its source.
        this();
        count.setValue(other.count.getValue());
        lowerBound.setValue(other.lowerBound.getValue());
    }

    public int getCount()
    {
        return (int)count.getValue();
    }

    public void setCount(long value)
    {
        count.setValue(value);
    }

    public int getLowerBound()
    {
        return (int)lowerBound.getValue();
    }

    public void setLowerBound(int lowerBound)
    {
        this.lowerBound.setValue(lowerBound);
    }

    public Object clone()
    {
        return new SafeArrayBound(this);
    }
}
