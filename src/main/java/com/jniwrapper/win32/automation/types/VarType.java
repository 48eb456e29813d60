package com.jniwrapper.win32.automation.types;

import com.jniwrapper.UInt16;

/**
 * Type code of a VARIANT or of the elements of a SAFEARRAY (VARTYPE), an unsigned 16-bit value.
 *
 * @see Variant
 */
public class VarType extends UInt16
{
    public VarType()
    {
    }

    public VarType(int value)
    {
        super(value);
    }

    public Object clone()
    {
        return new VarType((int) getValue());
    }
}
