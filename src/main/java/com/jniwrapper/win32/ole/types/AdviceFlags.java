/*
 * Wraps an ADVF advise-flag value for COM calls. The constants are single bits (1, 2, 4, 16, 64),
 * so PRIMEFIRST combined with ONLYONCE is 2 | 4 = 6, built with the long constructor.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Advise flags (ADVF).
 */
public class AdviceFlags extends ComEnumeration
{
    public static final AdviceFlags NODATA = new AdviceFlags(1);
    public static final AdviceFlags PRIMEFIRST = new AdviceFlags(2);
    public static final AdviceFlags ONLYONCE = new AdviceFlags(4);
    public static final AdviceFlags DATAONSTOP = new AdviceFlags(64);
    public static final AdviceFlags FORCEBUILTIN = new AdviceFlags(16);

    public AdviceFlags()
    {
    }

    public AdviceFlags(long value)
    {
        super(value);
    }

    public AdviceFlags(IntegerParameter value)
    {
        super(value);
    }

    /**
     * Rebuilds the value from getValue so the copy keeps the AdviceFlags type rather than the base
     * enumeration.
     */
    public Object clone()
    {
        return new AdviceFlags(getValue());
    }
}
