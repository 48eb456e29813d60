package com.jniwrapper.win32.com.types;

import com.jniwrapper.Int64;

/**
 * Currency value (CY): a signed 64-bit integer holding the amount multiplied by 10000.
 */
public class CY extends Int64
{
    public CY()
    {
    }

    public Object clone()
    {
        CY result = new CY();
        result.setValue(getValue());
        return result;
    }
}
