package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int16;
import com.jniwrapper.IntegerParameter;

/**
 * Automation boolean (VARIANT_BOOL), a 16-bit value: true is stored as -1 (0xFFFF) and false as 0.
 * Any non-zero value reads as true.
 */
public class VariantBool extends Int16
{
    private static final short VARIANT_TRUE = -1;
    private static final short VARIANT_FALSE = 0;

    /**
     * Creates a false value.
     */
    public VariantBool()
    {
    }

    public VariantBool(boolean value)
    {
        setBooleanValue(value);
    }

    /**
     * Creates a value that is true when <code>value</code> is not zero.
     */
    public VariantBool(IntegerParameter value)
    {
        this(value.getValue() != 0);
    }

    public boolean getBooleanValue()
    {
        return getValue() != 0;
    }

    public void setBooleanValue(boolean value)
    {
        setValue(value ? VARIANT_TRUE : VARIANT_FALSE);
    }

    public Object clone()
    {
        VariantBool result = new VariantBool();
        result.setValue(getValue());
        return result;
    }
}
