/*
 * Names the class object registration flags as RegCls constants, stored as 32-bit unsigned values.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.IntegerParameter;

/**
 * Class object registration flags (REGCLS).
 */
public class RegCls extends ComEnumeration
{
    /**
     * SINGLEUSE is 0, with no bit set; each of the other constants is a single bit: 1, 2, 4 and 8.
     */
    public static final RegCls SINGLEUSE = new RegCls(0);
    public static final RegCls MULTIPLEUSE = new RegCls(1);
    public static final RegCls MULTI_SEPARATE = new RegCls(2);
    public static final RegCls SUSPENDED = new RegCls(4);
    public static final RegCls SURROGATE = new RegCls(8);

    public RegCls()
    {
    }

    public RegCls(long value)
    {
        super(value);
    }

    public RegCls(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new RegCls(getValue());
    }
}
